package com.lorrerex.push.common.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorrerex.push.core.util.SystemInfo;

public abstract class BasePlatform {
    protected Context mContext;

    /**
     * 主要用于打开或关闭Log输入
     * @param enable
     */
    protected abstract void openLog(boolean enable);

    /**
     * 注册，获取token
     *
     * @param context
     */
    public abstract void registPush(Context context);

    /**
     * 判断是否正确初始化
     */
    protected abstract boolean shouldInit();

    public void unRegistedPush() {

    }

    public boolean isNougat() {
        return SystemInfo.SDK_INT >= Build.VERSION_CODES.N;
    }

    protected static String getMetaStringValue(Context context, String key) {
        String value = "";
        try {
            value = getApplicationInfo(context).metaData.getString(key, "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    protected static String getMetaIntValue(Context context, String key) {
        String value = "";
        try {
            value = value + getApplicationInfo(context).metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    private static ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }
}
