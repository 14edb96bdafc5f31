/*
 * Builds AppRequests, sends one over a URLConnection and stores the pull settings a response
 * carries in ConfigStore.
 */
package com.lorrerex.push.core.util;

import com.lorrerex.push.core.config.ConfigStore;
import com.lorrerex.push.core.proto.AppRequest;
import com.lorrerex.push.core.proto.AppResponse;
import com.lorrerex.push.core.proto.ProductType;
import com.lorrerex.push.core.proto.RequestItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.List;

public class ProtocolUtils {
    public static AppRequest buildAppRequest(List<RequestItem> items, ProductType productType, int flag) {
        return new AppRequest(items, productType, flag);
    }

    // sends the request on conn and reads its response, closing both streams
    public static AppResponse exchange(URLConnection conn, AppRequest request) throws IOException {
        // The body is written and its stream closed before the input is read, since reading the
        // input completes the request.
        try (OutputStream out = conn.getOutputStream()) {
            AppRequest.ADAPTER.encode(out, request);
        }
        try (InputStream in = conn.getInputStream()) {
            return AppResponse.ADAPTER.decode(in);
        }
    }

    /**
     * A null response is ignored, and each absent field leaves the stored value as it was.
     */
    public static void handleResponse(AppResponse res) {
        if (res == null) {
            return;
        }
        if (res.lastPushId != null) {
            ConfigStore.setLastPushId(res.lastPushId);
            // The pull time is stamped only when a lastPushId arrives.
            ConfigStore.setLastPullTime(System.currentTimeMillis());
        }
        if (res.pullIntervalMs != null) {
            ConfigStore.setPullIntervalMs(res.pullIntervalMs);
        }
        if (res.pullDelayMs != null) {
            ConfigStore.setPullDelayMs(res.pullDelayMs);
            // A delay always raises the delayed flag; nothing here clears it.
            ConfigStore.setPullDelayed(true);
        }
    }
}
