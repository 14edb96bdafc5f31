package com.lorrerex.push.common.crash;

import android.content.Context;

import com.lorrerex.push.core.config.AppConfig;
import com.lorrerex.push.core.config.ContextHolder;
import com.lorrerex.push.core.util.AppVersion;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public CrashHandler() {
        this.context = ContextHolder.getInstance().getContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        writeCrashLog(ex);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void writeCrashLog(Throwable ex) {
        BufferedWriter logWriter = null;
        try {
            String appInfo = getAppInfo();
            StringBuilder sb = new StringBuilder();
            sb.append(dateFormat.format(new Date())).append("\n");
            if (appInfo != null) {
                sb.append(appInfo);
            }
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            printWriter.flush();
            writer.flush();
            String result = writer.toString();
            printWriter.close();
            writer.close();
            if (ex != null) {
                sb.append("\n").append(result);
            }
            File file = new File(AppConfig.StoragePaths.CRASH_LOG_PATH);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            file.createNewFile();
            logWriter = new BufferedWriter(new FileWriter(file, true));
            logWriter.append(sb.toString());
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (logWriter != null) {
                try {
                    logWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getAppInfo() {
        StringBuilder sb = new StringBuilder();
        Context applicationContext = ContextHolder.getInstance().getContext();
        sb.append(applicationContext.getPackageName())
                .append("\nversionName:" + AppVersion.getVersionName(applicationContext))
                .append("\nversionCode:" + AppVersion.getVersionCode(applicationContext));
        return sb.toString();
    }
}
