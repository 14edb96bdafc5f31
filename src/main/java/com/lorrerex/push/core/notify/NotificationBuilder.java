package com.lorrerex.push.core.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lorrerex.push.common.base.PushListener;
import com.lorrerex.push.core.config.AppConfig;
import com.lorrerex.push.core.config.StatsReporter;
import com.lorrerex.push.core.model.PushInfo;
import com.lorrerex.push.core.proto.BuilderId;
import com.lorrerex.push.core.util.IntentUtils;
import com.lorrerex.push.core.util.SystemInfo;
import com.lorrerex.push.core.util.TaskExecutor;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationBuilder {
    // actionType values of a push's action; any other opens the app
    static final int ACTION_URL = 1;
    static final int ACTION_ACTIVITY = 2;
    static final int ACTION_INTENT = 3;
    static final String EXTRA_PLATFORM = "platform";
    static final String EXTRA_TARGET = "target";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static Context clickReceiverContext;

    public static void showNormal(Context context, PushInfo pushInfo) {
        PushInfo.NormalInfo info = pushInfo.normalInfo;
        show(context, builder(context, pushInfo, info.title, info.content, target(context, info)));
    }

    public static void showProgress(Context context, PushInfo pushInfo, int progress) {
        show(context, builder(context, pushInfo, null, pushInfo.progresInfo.downloadUrl, null)
                .setProgress(100, progress, false));
    }

    public static void showBigText(Context context, PushInfo pushInfo) {
        PushInfo.BigTextInfo info = pushInfo.bigTextInfo;
        show(context, builder(context, pushInfo, info.title, info.content, target(context, info))
                .setStyle(new Notification.BigTextStyle().setBigContentTitle(info.bigTitle).bigText(info.bigContent)));
    }

    public static void showBigPicture(Context context, PushInfo pushInfo) {
        TaskExecutor.execute(new BigPictureLoader(pushInfo.bigPictureInfo.picUrl, pushInfo, context));
    }

    // called by BigPictureCallback once the picture is loaded
    static void showLoadedPicture(Context context, PushInfo pushInfo) {
        PushInfo.BigPictureInfo info = pushInfo.bigPictureInfo;
        show(context, builder(context, pushInfo, info.title, info.content, target(context, info))
                .setStyle(new Notification.BigPictureStyle().bigPicture(info.bitmap).setSummaryText(info.content)));
    }

    public static void showHangup(Context context, PushInfo pushInfo) {
        PushInfo.HangupInfo info = pushInfo.hangupInfo;
        show(context, builder(context, pushInfo, info.title, info.content, target(context, info)));
    }

    public static void showMedia(Context context, PushInfo pushInfo) {
        PushInfo.MediaInfo info = pushInfo.mediaInfo;
        show(context, builder(context, pushInfo, info.title, info.content, view(info.mediaUrl)));
    }

    public static void showAppUpdate(Context context, PushInfo pushInfo) {
        PushInfo.AppUpdateInfo info = pushInfo.appUpdateInfo;
        show(context, builder(context, pushInfo, info.title, info.content, view(info.url)));
    }

    public static void showSdkUpdate(Context context, PushInfo pushInfo) {
        PushInfo.SDKUpdateInfo info = pushInfo.sdkUpdateInfo;
        show(context, builder(context, pushInfo, info.title, info.content, view(info.url)));
    }

    public static void showCustomer(PushInfo pushInfo, PushListener listener) {
        if (listener != null) {
            listener.onCustomerMessage(pushInfo.customerInfo);
        }
    }

    static void register(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (SystemInfo.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private static Notification.Builder builder(Context context, PushInfo pushInfo, String title, String content,
                                                Intent target) {
        boolean high = pushInfo.builderId == BuilderId.TYPE_Hangup;
        Notification.Builder builder;
        if (SystemInfo.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = high ? "lorrerex_push_high" : "lorrerex_push";
            manager(context).createNotificationChannel(new NotificationChannel(channelId, high ? "Push (heads-up)" : "Push",
                    high ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = TextUtils.isEmpty(pushInfo.iconUrl) ? 0
                : context.getResources().getIdentifier(pushInfo.iconUrl, "drawable", context.getPackageName());
        if (target == null) {
            target = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        registerClickReceiver(context);
        Intent click = new Intent(AppConfig.NOTIFICATION_CLICK_ACTION).setPackage(context.getPackageName())
                .putExtra(EXTRA_PLATFORM, pushInfo.platform).putExtra(EXTRA_TARGET, target);
        return builder.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(high ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, NEXT_ID.getAndIncrement(), click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    private static void show(Context context, Notification.Builder builder) {
        manager(context).notify(NEXT_ID.getAndIncrement(), builder.build());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent target(Context context, PushInfo.ActionInfo info) {
        int type = info.actionType == null ? 0 : info.actionType;
        if (type == ACTION_URL) {
            return view(info.url);
        } else if (type == ACTION_ACTIVITY) {
            return new Intent().setClassName(context, info.activityName);
        } else if (type == ACTION_INTENT) {
            return IntentUtils.parseIntent(context, info.intent);
        }
        return null;
    }

    private static Intent view(String url) {
        return TextUtils.isEmpty(url) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    // one receiver on the application context counts each tap and opens its target
    private static synchronized void registerClickReceiver(Context context) {
        Context app = context.getApplicationContext();
        if (app == clickReceiverContext) {
            return;
        }
        clickReceiverContext = app;
        register(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                StatsReporter.reportEvent(intent.getStringExtra(EXTRA_PLATFORM), "MSG_DIY", "CLICK");
                Intent target = intent.getParcelableExtra(EXTRA_TARGET);
                if (target != null) {
                    receiverContext.startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }, AppConfig.NOTIFICATION_CLICK_ACTION);
    }
}
