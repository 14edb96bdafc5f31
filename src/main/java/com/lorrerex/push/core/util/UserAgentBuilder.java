/*
 * Builds a user-agent string, e.g. "P/1.0 (com.app; 2.5; Android 13)" for product P, version 1.0
 * and app version 2.5.
 */
package com.lorrerex.push.core.util;

import android.content.Context;
import android.os.Build;

public class UserAgentBuilder {
    public static String build(Context context, String product, String version) {
        return product + "/" + version + " (" + context.getPackageName() + "; " + AppVersion.getVersionName(context)
                + "; Android " + Build.VERSION.RELEASE + ")";
    }
}
