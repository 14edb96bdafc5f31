/*
 * Writes a debug-level log line under the fixed tag DebugLogger.
 */
package com.lorrerex.push.core.util;

import android.util.Log;

public class DebugLogger {
    public static void print(String msg) {
        Log.d("DebugLogger", msg);
    }
}
