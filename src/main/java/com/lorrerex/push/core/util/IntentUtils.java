/*
 * Parses an intent URI string into an Intent, or returns null.
 */
package com.lorrerex.push.core.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class IntentUtils {
    public static Intent parseIntent(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            // Any parse exception, such as one from a launchFlags value that is not a number, is
            // logged and yields null.
            return Intent.parseUri(uri, 0);
        } catch (Exception e) {
            Logger.log("IntentUtils", "bad intent : " + e);
            return null;
        }
    }
}
