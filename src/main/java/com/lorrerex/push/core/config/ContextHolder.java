/*
 * Process-wide holder of the context that ConfigStore and other code read; getContext returns null
 * until init runs.
 */
package com.lorrerex.push.core.config;

import android.content.Context;

public class ContextHolder {
    private static final ContextHolder INSTANCE = new ContextHolder();
    private Context context;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Stores the application context so a passed Activity is not retained.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
