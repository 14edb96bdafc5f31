/*
 * Exposes the running device's API level for version checks.
 */
package com.lorrerex.push.core.util;

import android.os.Build;

public class SystemInfo {
    public static final int SDK_INT = Build.VERSION.SDK_INT;
}
