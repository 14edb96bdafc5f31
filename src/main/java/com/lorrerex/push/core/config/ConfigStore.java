/*
 * Persists the push client's state in one private SharedPreferences file: a generated guid plus
 * the last push id, last pull time, pull interval, pull delay and a delayed flag. Every accessor
 * reopens the file through the held application context, so ContextHolder.init must run first.
 */
package com.lorrerex.push.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ConfigStore {
    private static final String PREFS_NAME = "lorrerex_push_config";

    /**
     * Synchronized so two first callers cannot each create a different guid; apply updates the
     * in-memory preferences at once, so the next call reads the stored value.
     */
    public static synchronized String getGuid() {
        String guid = prefs().getString("guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs().edit().putString("guid", guid).apply();
        }
        return guid;
    }

    /**
     * Unset numbers read as 0 and the delayed flag as false.
     */
    public static long getLastPushId() {
        return prefs().getLong("lastPushId", 0);
    }

    public static void setLastPushId(long lastPushId) {
        prefs().edit().putLong("lastPushId", lastPushId).apply();
    }

    public static long getLastPullTime() {
        return prefs().getLong("lastPullTime", 0);
    }

    public static void setLastPullTime(long lastPullTime) {
        prefs().edit().putLong("lastPullTime", lastPullTime).apply();
    }

    public static long getPullIntervalMs() {
        return prefs().getLong("pullIntervalMs", 0);
    }

    public static void setPullIntervalMs(long pullIntervalMs) {
        prefs().edit().putLong("pullIntervalMs", pullIntervalMs).apply();
    }

    public static long getPullDelayMs() {
        return prefs().getLong("pullDelayMs", 0);
    }

    public static void setPullDelayMs(long pullDelayMs) {
        prefs().edit().putLong("pullDelayMs", pullDelayMs).apply();
    }

    public static boolean isPullDelayed() {
        return prefs().getBoolean("pullDelayed", false);
    }

    public static void setPullDelayed(boolean pullDelayed) {
        prefs().edit().putBoolean("pullDelayed", pullDelayed).apply();
    }

    private static SharedPreferences prefs() {
        return ContextHolder.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
