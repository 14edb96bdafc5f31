package com.lorrerex.push.common.platform;

import android.text.TextUtils;

import com.lorrerex.push.core.proto.PushClientidRequest;
import com.lorrerex.push.core.proto.RequestItem;
import com.lorrerex.push.core.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class RequestManager {
    public static final String PLAT_XIAOMI = "plat_xiaomi";
    public static final String PLAT_HUAWEI = "plat_huawei";
    public static final String PLAT_GETUI = "plat_getui";
    public static final String PLAT_MEIZU = "plat_meizu";

    private static final String TAG = "RequestManager";
    private static RequestManager instance;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 上传服务端
     * @param platform
     * @param token
     */
    public void uploadClientId(String platform, String token) {
        if (!TextUtils.isEmpty(token)) {
            TaskExecutor.execute(new ClientIdUploadTask(this, platform, token));
        }
    }

    int getPlatformCode(String platform) {
        int platCode = -1;
        if (!TextUtils.isEmpty(platform)) {
            if (platform.equals(PLAT_XIAOMI)) {
                platCode = PushClientidRequest.Plat.Xiaomi.getValue();
            } else if (platform.equals(PLAT_HUAWEI)) {
                platCode = PushClientidRequest.Plat.Huawei.getValue();
            } else if (platform.equals(PLAT_GETUI)) {
                platCode = PushClientidRequest.Plat.Getui.getValue();
            } else if (platform.equals(PLAT_MEIZU)) {
                platCode = PushClientidRequest.Plat.Meizu.getValue();
            }
        }
        return platCode;
    }

    List<RequestItem> buildRequestItems(String cmdNo, byte... bytes) {
        List<RequestItem> requestItems = new ArrayList<>();
        requestItems.add(new RequestItem(cmdNo, 1, ByteString.of(bytes)));
        return requestItems;
    }
}
