package com.lorrerex.push.core.notify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorrerex.push.core.model.PushInfo;
import com.lorrerex.push.core.util.TaskExecutor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class BigPictureLoader implements Runnable {

    final String imageUrl;
    final PushInfo pushInfo;
    final Context context;

    BigPictureLoader(String imageUrl, PushInfo pushInfo, Context context) {
        this.imageUrl = imageUrl;
        this.pushInfo = pushInfo;
        this.context = context;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Bitmap bmp;
                try (InputStream is = conn.getInputStream()) {
                    bmp = BitmapFactory.decodeStream(is);
                }
                pushInfo.bigPictureInfo.bitmap = bmp;
                TaskExecutor.post(new BigPictureCallback(this));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
