/*
 * Counts push arrivals and clicks in a private preferences file and queues a result report for
 * each event. reportEvent maps the event to a kind, bumps that kind's counter, stores the push id
 * as its label, and then runs a ReportResultTask on the thread pool. getPushStats and
 * getClickStats read the same keys back.
 */
package com.lorrerex.push.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrerex.push.core.config.AppConfig.PlatformTag;
import com.lorrerex.push.core.proto.PushClientidRequest.Plat;
import com.lorrerex.push.core.proto.RequestItem;
import com.lorrerex.push.core.util.TaskExecutor;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public class StatsReporter {
    public static final String TAG = "StatsReporter";
    private static final String PREFS_NAME = "lorrerex_push_stats";

    public static class StatsInfo {
        public int count;
        public String label;
    }

    public static StatsInfo getPushStats(Context context) {
        return getStats(context, "push");
    }

    public static StatsInfo getClickStats(Context context) {
        return getStats(context, "click");
    }

    /**
     * Maps a known platform tag to its Plat value; any other tag, including null, gives 0.
     */
    public static int getPlatformId(String tag) {
        if (PlatformTag.MI_TAG.equals(tag)) {
            return Plat.Xiaomi.getValue();
        } else if (PlatformTag.HW_TAG.equals(tag)) {
            return Plat.Huawei.getValue();
        } else if (PlatformTag.GT_TAG.equals(tag)) {
            return Plat.Getui.getValue();
        } else if (PlatformTag.MZ_TAG.equals(tag)) {
            return Plat.Meizu.getValue();
        }
        return 0;
    }

    static List<RequestItem> buildRequestItems(String cmdNo, byte... bytes) {
        // Wraps the command name and encoded bytes in a single-item list.
        return Collections.singletonList(new RequestItem(cmdNo, 1, ByteString.of(bytes)));
    }

    /**
     * Synchronized so concurrent events cannot both read the same count and lose an increment.
     * Example: two ARRIVE events leave push_count at 2 and push_label at the second push id. Any
     * event other than ARRIVE or CLICK changes no counter but is still reported.
     */
    public static synchronized void reportEvent(String platform, String pushId, String event) {
        Context context = ContextHolder.getInstance().getContext();
        String kind = "ARRIVE".equals(event) ? "push" : "CLICK".equals(event) ? "click" : null;
        if (kind != null) {
            StatsInfo stats = getStats(context, kind);
            prefs(context).edit().putInt(kind + "_count", stats.count + 1).putString(kind + "_label", pushId).apply();
        }
        TaskExecutor.execute(new ReportResultTask(platform, pushId));
    }

    private static StatsInfo getStats(Context context, String kind) {
        StatsInfo stats = new StatsInfo();
        stats.count = prefs(context).getInt(kind + "_count", 0);
        stats.label = prefs(context).getString(kind + "_label", "");
        return stats;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
