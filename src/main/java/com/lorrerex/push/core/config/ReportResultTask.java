package com.lorrerex.push.core.config;

import android.content.Context;

import com.lorrerex.push.core.config.AppConfig.ApiUrls;
import com.lorrerex.push.core.proto.AppRequest;
import com.lorrerex.push.core.proto.AppResponse;
import com.lorrerex.push.core.proto.MiscCommand;
import com.lorrerex.push.core.proto.PushResultReq;
import com.lorrerex.push.core.util.Logger;
import com.lorrerex.push.core.util.ProtocolUtils;
import com.lorrerex.push.core.util.UserAgentBuilder;

import java.net.URL;
import java.net.URLConnection;

final class ReportResultTask implements Runnable {
    final String platform;
    final String pushId;

    ReportResultTask(String platform, String pushId) {
        this.platform = platform;
        this.pushId = pushId;
    }

    @Override
    public void run() {
        try {
            final Context context = ContextHolder.getInstance().getContext();
            URL url = new URL(ApiUrls.REPORT_RESULT_URL);
            Logger.log(StatsReporter.TAG, "url : " + ApiUrls.REPORT_RESULT_URL);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("guid", ConfigStore.getGuid());
            String ua = UserAgentBuilder.build(context, "HHPush", "1.16");
            conn.setRequestProperty("hhua", ua);
            String packageName = context.getPackageName();
            int platId = StatsReporter.getPlatformId(platform);
            int eventKey = PushResultReq.EventKey.init.getValue();
            String eventTime = String.valueOf(System.currentTimeMillis());
            Logger.log(StatsReporter.TAG, "eventTime : " + eventTime);
            StatsReporter.StatsInfo pushStats = StatsReporter.getPushStats(context);
            StatsReporter.StatsInfo clickStats = StatsReporter.getClickStats(context);
            PushResultReq resultReq = new PushResultReq(0, packageName, pushId, platId, eventKey, eventTime, "init", pushStats.count, clickStats.count, pushStats.label, clickStats.label, 0);
            AppRequest request = ProtocolUtils.buildAppRequest(
                    StatsReporter.buildRequestItems(MiscCommand.ReportPushResult.toString(), PushResultReq.ADAPTER.encode(resultReq)),
                    AppConfig.PRODUCT_TYPE, 0);
            AppResponse resp = ProtocolUtils.exchange(conn, request);
            ProtocolUtils.handleResponse(resp);
            Logger.log(StatsReporter.TAG, "res : " + resp);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(StatsReporter.TAG, "ex : " + e.toString());
        }
    }
}
