/*
 * Carries one decoded push: platform, icon name, builderId and one info object per notification
 * kind. Each NotificationBuilder show method reads only its own field. Only a builderId of
 * TYPE_Hangup selects the high-importance channel.
 */
package com.lorrerex.push.core.model;

import android.graphics.Bitmap;

import com.lorrerex.push.core.proto.BuilderId;

public class PushInfo {
    public String platform;
    /**
     * Read as a drawable resource name in the app package, not fetched; an unknown name falls back
     * to the app icon.
     */
    public String iconUrl;
    public BuilderId builderId;
    public NormalInfo normalInfo;
    public ProgressInfo progresInfo;
    public BigTextInfo bigTextInfo;
    public BigPictureInfo bigPictureInfo;
    public HangupInfo hangupInfo;
    public MediaInfo mediaInfo;
    public CustomerInfo customerInfo;
    public AppUpdateInfo appUpdateInfo;
    public SDKUpdateInfo sdkUpdateInfo;

    public static class TextInfo {
        public String title;
        public String content;
    }

    // the tap target that a server's action names
    public static class ActionInfo extends TextInfo {
        public Integer actionType;
        public String url;
        public String activityName;
        /**
         * An intent URI string, parsed by IntentUtils when actionType is 3.
         */
        public String intent;
    }

    public static class NormalInfo extends ActionInfo {
    }

    public static class HangupInfo extends ActionInfo {
    }

    public static class BigTextInfo extends ActionInfo {
        public String bigTitle;
        public String bigContent;
    }

    public static class BigPictureInfo extends ActionInfo {
        public String picUrl;
        /**
         * Shown as the expanded picture by showLoadedPicture.
         */
        public Bitmap bitmap;
    }

    public static class ProgressInfo {
        public String downloadUrl;
        public String error;
    }

    public static class MediaInfo extends TextInfo {
        public String mediaUrl;
    }

    public static class AppUpdateInfo extends TextInfo {
        public String url;
    }

    public static class SDKUpdateInfo extends TextInfo {
        public String url;
    }
}
