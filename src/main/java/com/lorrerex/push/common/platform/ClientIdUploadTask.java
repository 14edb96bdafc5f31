/*
 * Uploads one push platform's client token to the server on a background thread. run opens a
 * connection to the upload URL and tags it with the stored guid and a user-agent header. It wraps
 * a PushClientidRequest in an AppRequest built through the RequestManager, exchanges it, and lets
 * ProtocolUtils store any pull settings from the reply. Any failure is logged and the task ends
 * without retry.
 */
package com.lorrerex.push.common.platform;

import android.content.Context;

import com.lorrerex.push.core.config.AppConfig;
import com.lorrerex.push.core.config.AppConfig.ApiUrls;
import com.lorrerex.push.core.config.ConfigStore;
import com.lorrerex.push.core.config.ContextHolder;
import com.lorrerex.push.core.proto.AppRequest;
import com.lorrerex.push.core.proto.AppResponse;
import com.lorrerex.push.core.proto.MiscCommand;
import com.lorrerex.push.core.proto.PushClientidRequest;
import com.lorrerex.push.core.util.Logger;
import com.lorrerex.push.core.util.ProtocolUtils;
import com.lorrerex.push.core.util.UserAgentBuilder;

import java.net.URL;
import java.net.URLConnection;

final class ClientIdUploadTask implements Runnable {
    private static final String TAG = "ClientIdUploadTask";
    private final RequestManager manager;
    private final String platform;
    private final String token;

    ClientIdUploadTask(RequestManager manager, String platform, String token) {
        this.manager = manager;
        this.platform = platform;
        this.token = token;
    }

    @Override
    public void run() {
        try {
            Context context = ContextHolder.getInstance().getContext();
            URLConnection conn = new URL(ApiUrls.UPLOAD_CLIENT_ID_URL).openConnection();
            // Output must be enabled before exchange writes the request body.
            conn.setDoOutput(true);
            // The same guid goes in the header and inside the encoded request body.
            String guid = ConfigStore.getGuid();
            conn.setRequestProperty("guid", guid);
            conn.setRequestProperty("hhua", UserAgentBuilder.build(context, "HHPush", "1.16"));
            PushClientidRequest req = new PushClientidRequest(manager.getPlatformCode(platform), token, guid,
                    context.getPackageName());
            AppRequest request = ProtocolUtils.buildAppRequest(manager.buildRequestItems(
                    MiscCommand.UploadClientId.toString(), PushClientidRequest.ADAPTER.encode(req)),
                    AppConfig.PRODUCT_TYPE, 0);
            AppResponse resp = ProtocolUtils.exchange(conn, request);
            ProtocolUtils.handleResponse(resp);
            Logger.log(TAG, "res : " + resp);
        } catch (Exception e) {
            Logger.log(TAG, "ex : " + e);
        }
    }
}
