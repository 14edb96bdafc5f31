package com.lorrerex.push.core.notify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lorrerex.push.common.base.PushListener;
import com.lorrerex.push.core.config.AppConfig;
import com.lorrerex.push.core.config.AppConfig.ApiUrls;
import com.lorrerex.push.core.config.AppConfig.PlatformTag;
import com.lorrerex.push.core.config.ConfigStore;
import com.lorrerex.push.core.config.ContextHolder;
import com.lorrerex.push.core.config.StatsReporter;
import com.lorrerex.push.core.model.CustomerInfo;
import com.lorrerex.push.core.model.PushInfo;
import com.lorrerex.push.core.proto.AppRequest;
import com.lorrerex.push.core.proto.AppResponse;
import com.lorrerex.push.core.proto.BuilderId;
import com.lorrerex.push.core.proto.MiscCommand;
import com.lorrerex.push.core.proto.PushReq;
import com.lorrerex.push.core.proto.PushResp;
import com.lorrerex.push.core.proto.RequestItem;
import com.lorrerex.push.core.proto.ResponseItem;
import com.lorrerex.push.core.util.DebugLogger;
import com.lorrerex.push.core.util.IntentUtils;
import com.lorrerex.push.core.util.Logger;
import com.lorrerex.push.core.util.ProtocolUtils;
import com.lorrerex.push.core.util.UserAgentBuilder;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

public class PullHelper {
    static ScheduledFuture<?> pullFuture;
    private static final String TAG = "PullHelper";
    private static PushListener listener;

    public static void setListener(Context context, PushListener pushListener) {
        listener = pushListener;
    }

    public static void schedulePull(Context context) {
        if (pullFuture == null) {
            boolean isPullDelayed = ConfigStore.isPullDelayed();
            ConfigStore.setPullDelayed(false);
            long pullDelayMs = ConfigStore.getPullDelayMs();
            final long delayInMillis = isPullDelayed ? pullDelayMs : 0; // 第一次请求的延时
            long pullIntervalMs = ConfigStore.getPullIntervalMs();
            final long pullIntervalInMillis = pullIntervalMs > AppConfig.PULL_INTERVAL_MS ? pullIntervalMs : AppConfig.PULL_INTERVAL_MS; // 两次请求之间的时间差
            pullFuture = Executors.newScheduledThreadPool(8).scheduleAtFixedRate(
                    new PushBroadcaster(), delayInMillis / 1000, pullIntervalInMillis / 1000,
                    TimeUnit.SECONDS);
            new Thread(new PullScheduler()).start();
        }
    }

    public static void pullNow(Context context) {
        Log.i(TAG, "Start pull ...");
        new PullThread(context).start();
    }

    public static void dispatchResponse(Context context, PushResp pushResp, String type) {
        if (pushResp != null && pushResp.style != null) {
            PushInfo pushInfo = new PushInfo();
            pushInfo.platform = type;
            pushInfo.iconUrl = pushResp.style.iconRes;
            pushInfo.builderId = BuilderId.fromValue(pushResp.style.builderId);
            if (pushInfo.builderId == BuilderId.TYPE_Normal) { // 普通通知类型
                pushInfo.normalInfo = new PushInfo.NormalInfo();
                pushInfo.normalInfo.title = pushResp.title;
                pushInfo.normalInfo.content = pushResp.content;
                pushInfo.normalInfo.actionType = pushResp.action.actionType;
                pushInfo.normalInfo.url = pushResp.action.url;
                pushInfo.normalInfo.activityName = pushResp.action.activity;
                pushInfo.normalInfo.intent = pushResp.action.intent;
                NotificationBuilder.showNormal(context, pushInfo);
            } else if (pushInfo.builderId == BuilderId.TYPE_Progress) { //进度通知类型
                pushInfo.progresInfo = new PushInfo.ProgressInfo();
                pushInfo.progresInfo.downloadUrl = pushResp.action.url;
                pushInfo.progresInfo.error = "";
                NotificationBuilder.showProgress(context, pushInfo, 0);
            } else if (pushInfo.builderId == BuilderId.TYPE_BigText) { // 大文版通知
                pushInfo.bigTextInfo = new PushInfo.BigTextInfo();
                pushInfo.bigTextInfo.title = pushResp.title;
                pushInfo.bigTextInfo.content = pushResp.content;
                pushInfo.bigTextInfo.bigTitle = pushResp.title;
                pushInfo.bigTextInfo.bigContent = pushResp.content;
                pushInfo.bigTextInfo.actionType = pushResp.action.actionType;
                pushInfo.bigTextInfo.url = pushResp.action.url;
                pushInfo.bigTextInfo.activityName = pushResp.action.activity;
                pushInfo.bigTextInfo.intent = pushResp.action.intent;
                NotificationBuilder.showBigText(context, pushInfo);
            } else if (pushInfo.builderId == BuilderId.TYPE_BigPicture) { // 大图type
                pushInfo.bigPictureInfo = new PushInfo.BigPictureInfo();
                pushInfo.bigPictureInfo.title = pushResp.title;
                pushInfo.bigPictureInfo.content = pushResp.content;
                pushInfo.bigPictureInfo.picUrl = pushResp.bigPicUrl;
                pushInfo.bigPictureInfo.actionType = pushResp.action.actionType;
                pushInfo.bigPictureInfo.url = pushResp.action.url;
                pushInfo.bigPictureInfo.activityName = pushResp.action.activity;
                pushInfo.bigPictureInfo.intent = pushResp.action.intent;
                NotificationBuilder.showBigPicture(context, pushInfo);
            } else if (pushInfo.builderId == BuilderId.TYPE_Hangup) { // 上悬type
                pushInfo.hangupInfo = new PushInfo.HangupInfo();
                pushInfo.hangupInfo.title = pushResp.title;
                pushInfo.hangupInfo.content = pushResp.content;
                pushInfo.hangupInfo.actionType = pushResp.action.actionType;
                pushInfo.hangupInfo.url = pushResp.action.url;
                pushInfo.hangupInfo.activityName = pushResp.action.activity;
                pushInfo.hangupInfo.intent = pushResp.action.intent;
                NotificationBuilder.showHangup(context, pushInfo);
            } else if (pushInfo.builderId == BuilderId.TYPE_Media) { // 媒体
                pushInfo.mediaInfo = new PushInfo.MediaInfo();
                pushInfo.mediaInfo.title = pushResp.title;
                pushInfo.mediaInfo.content = pushResp.content;
                pushInfo.mediaInfo.mediaUrl = pushResp.action.url;
                NotificationBuilder.showMedia(context, pushInfo);
            } else if (pushInfo.builderId == BuilderId.TYPE_Customer) { //自定义通知
                pushInfo.customerInfo = new CustomerInfo();
                pushInfo.customerInfo.title = pushResp.title;
                pushInfo.customerInfo.content = pushResp.content;
                pushInfo.customerInfo.actionType = pushResp.action.actionType;
                pushInfo.customerInfo.url = pushResp.action.url;
                pushInfo.customerInfo.activityName = pushResp.action.activity;
                pushInfo.customerInfo.intent = IntentUtils.parseIntent(context, pushResp.action.intent);
                NotificationBuilder.showCustomer(pushInfo, listener);
            } else if (pushInfo.builderId == BuilderId.TYPE_APP_UPDATE) { // 应用升级
                pushInfo.appUpdateInfo = new PushInfo.AppUpdateInfo();
                pushInfo.appUpdateInfo.title = pushResp.title;
                pushInfo.appUpdateInfo.content = pushResp.content;
                pushInfo.appUpdateInfo.url = pushResp.action.url;
                NotificationBuilder.showAppUpdate(context, pushInfo);
            } else if (pushInfo.builderId == BuilderId.TYPE_SDK_UPDATE) { // SDK升级
                pushInfo.sdkUpdateInfo = new PushInfo.SDKUpdateInfo();
                pushInfo.sdkUpdateInfo.title = pushResp.title;
                pushInfo.sdkUpdateInfo.content = pushResp.content;
                pushInfo.sdkUpdateInfo.url = pushResp.action.url;
                NotificationBuilder.showSdkUpdate(context, pushInfo);
            }
            reportArrival(type);
        }
    }

    private static void reportArrival(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (type.equalsIgnoreCase(PlatformTag.HH_TAG)) {
                StatsReporter.reportEvent(PlatformTag.HH_TAG, "MSG_DIY", "ARRIVE");
            } else if (type.equalsIgnoreCase(PlatformTag.HW_TAG)) {
                StatsReporter.reportEvent(PlatformTag.HW_TAG, "MSG_DIY", "ARRIVE");
            } else if (type.equalsIgnoreCase(PlatformTag.MI_TAG)) {
                StatsReporter.reportEvent(PlatformTag.MI_TAG, "MSG_DIY", "ARRIVE");
            } else if (type.equalsIgnoreCase(PlatformTag.MZ_TAG)) {
                StatsReporter.reportEvent(PlatformTag.MZ_TAG, "MSG_DIY", "ARRIVE");
            } else {
                StatsReporter.reportEvent(PlatformTag.GT_TAG, "MSG_DIY", "ARRIVE");
            }
        }
    }

    public static PushResp decodeResponse(String string) {
        PushResp pushResp = null;
        ByteString base64Bytes = ByteString.decodeBase64(string);
        try {
            pushResp = PushResp.ADAPTER.decode(base64Bytes);
            DebugLogger.print(TAG + pushResp.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return pushResp;
    }

    static class PullThread extends Thread {
        private Context context;

        public PullThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                Context context = ContextHolder.getInstance().getContext();
                URL url = new URL(ApiUrls.GET_PUSH_URL);
                Logger.log(TAG, "url : " + ApiUrls.GET_PUSH_URL);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                String guid = ConfigStore.getGuid();
                conn.setRequestProperty("guid", guid);
                String ua = UserAgentBuilder.build(context, "HHPush", "1.16");
                conn.setRequestProperty("hhua", ua);
                String appBuildId = "16";
                long lastPushId = ConfigStore.getLastPushId();
                String pkgType = ContextHolder.getInstance().getContext().getPackageName();
                String sdkVersion = "16";
                long reportTs = System.currentTimeMillis();
                long lastPullTimestamp = ConfigStore.getLastPullTime();

                PushReq pushReq = new PushReq(appBuildId, lastPushId, pkgType, "hh", "2", "1.16", sdkVersion, guid, reportTs, lastPullTimestamp);
                AppRequest request = ProtocolUtils.buildAppRequest(buildRequestItems(MiscCommand.GetPush.toString(), PushReq.ADAPTER.encode(pushReq)), AppConfig.PRODUCT_TYPE, 0);
                AppResponse res = ProtocolUtils.exchange(conn, request);
                ProtocolUtils.handleResponse(res);
                Logger.log(TAG, "res : " + res);
                List<ResponseItem> items = res.rsps;
                for (ResponseItem item : items) {
                    ByteString content = item.binBody;
                    if (item.binBody.size() <= 0) {
                        continue;
                    }
                    PushResp pushResp = PushResp.ADAPTER.decode(content);
                    dispatchResponse(context, pushResp, PlatformTag.HH_TAG);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.log(TAG, "ex : " + ex.toString());
            }
        }
    }

    private static List<RequestItem> buildRequestItems(String cmdNo, byte... bytes) {
        List<RequestItem> requestItems = new ArrayList<>();
        requestItems.add(new RequestItem(cmdNo, 1, ByteString.of(bytes)));
        return requestItems;
    }

    private static class PushBroadcaster implements Runnable {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction(AppConfig.PUSH_ACTION_PREFIX);
            ContextHolder.getInstance().getContext().sendBroadcast(intent);
        }
    }


}
