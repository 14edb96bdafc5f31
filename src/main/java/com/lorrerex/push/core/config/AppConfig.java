/*
 * Holds the SDK's fixed settings: product type, timing constants, broadcast actions, storage
 * paths, server URLs and the platform tag strings used by the rest of the push code. StoragePaths
 * reads the application context from ContextHolder in its static initializer. So ContextHolder
 * must hold a context before any path constant is first read.
 */
package com.lorrerex.push.core.config;

import android.os.Environment;

import com.lorrerex.push.core.proto.ProductType;

import java.io.File;

public class AppConfig {
    public static final ProductType PRODUCT_TYPE = ProductType.HHPush;
    public static final long RETRY_INTERVAL_MS = 5 * 1000;
    /**
     * PullHelper.schedulePull uses this as the lower bound for the pull period: a configured
     * interval below 60000 ms is raised to it.
     */
    public static final long PULL_INTERVAL_MS = 60 * 1000;
    /**
     * Also the action of the periodic broadcast that PullHelper sends.
     */
    public static final String PUSH_ACTION_PREFIX = "com.lorrerex.push";
    public static final String NOTIFICATION_CLICK_ACTION = PUSH_ACTION_PREFIX + ".notification_click";

    public static class StoragePaths {
        /**
         * Evaluated once when StoragePaths is loaded, e.g. package com.example.app gives <external
         * storage>/data/com.example.app.
         */
        public static final String STORAGE_ROOT = Environment.getExternalStorageDirectory() + File.separator + "data"
                + File.separator + ContextHolder.getInstance().getContext().getPackageName();
        public static final String CACHE_DIR = STORAGE_ROOT + File.separator + "/cache/";
        /**
         * CrashHandler appends every crash record to this file.
         */
        public static final String CRASH_LOG_PATH = STORAGE_ROOT + File.separator + "crash.txt";
        public static final String PLUGIN_JAR_PATH = ContextHolder.getInstance()
                .getContext().getFilesDir() + "/data/pushplugintemp.jar";
    }

    public static class ApiUrls {
        // the system property lorrerex.push.server (scheme://host:port) points every URL at another server
        private static final String SERVER = System.getProperty("lorrerex.push.server");
        public static final String PUSH_API_BASE_URL = at("https://push.example/api/");
        public static final String GET_PUSH_URL = PUSH_API_BASE_URL + "GetPush";
        public static final String UPLOAD_CLIENT_ID_URL = PUSH_API_BASE_URL + "UploadClientId";
        public static final String REPORT_RESULT_URL = at("http://report.example/api/ReportPushResult");
        public static final String UPDATE_VERSION_URL = at("https://misc.example/api/UpdateVersion");

        private static String at(String url) {
            // The regex replaces only the scheme and host, keeping the path. For example, with the
            // property set to a value S, the GetPush URL becomes S followed by /api/GetPush. The
            // property is used as a replacement string, so any $ or \ in it is read as a group
            // reference or an escape.
            return SERVER == null ? url : url.replaceFirst("^https?://[^/]+", SERVER);
        }
    }

    public static class PlatformTag {
        /**
         * PullHelper.reportArrival compares incoming platform types against these tags
         * case-insensitively to choose which tag to report.
         */
        public static final String MI_TAG = "PUSH_MI";
        public static final String HW_TAG = "PUSH_HW";
        public static final String HH_TAG = "PUSH_HH";
        public static final String GT_TAG = "PUSH_GT";
        public static final String MZ_TAG = "PUSH_MZ";
    }

    public static class OpenType {
        public static final String TYPE_SERVICE = "type_service";
        public static final String TYPE_ACTIVITY = "type_activity";
    }
}
