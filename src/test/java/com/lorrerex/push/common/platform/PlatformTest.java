/*
 * Robolectric tests for client-id upload, the crash log and reading platform keys from meta-data.
 * They run against a PushServerStub that records what it receives. setUp points ContextHolder at
 * the test application and keeps the mutable PackageInfo, so each test can change the version or
 * meta-data the code reads.
 */
package com.lorrerex.push.common.platform;

import static com.lorrerex.push.core.notify.PullHelperTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.lorrerex.push.common.crash.CrashHandler;
import com.lorrerex.push.core.config.AppConfig;
import com.lorrerex.push.core.config.ContextHolder;
import com.lorrerex.push.core.proto.PushClientidRequest;
import com.lorrerex.push.stub.PushServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private Application context;
    private PushServerStub server;
    private PackageInfo packageInfo;

    @Before
    public void setUp() throws Exception {
        server = PushServerStub.start();
        context = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().init(context);
        packageInfo = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
    }

    /**
     * Minimal platform whose registPush just stores what the meta-data helpers return.
     */
    static class KeyedPlatform extends BasePlatform {
        String appKey;
        String appId;

        @Override
        protected void openLog(boolean enable) {
        }

        @Override
        public void registPush(Context context) {
            appKey = getMetaStringValue(context, "APP_KEY");
            appId = getMetaIntValue(context, "APP_ID");
        }

        @Override
        protected boolean shouldInit() {
            return true;
        }
    }

    @Test
    public void uploadClientIdSendsThePlatformCodeAndToken() throws Exception {
        // The empty-token call comes first; the test expects it to send nothing.
        RequestManager.getInstance().uploadClientId(RequestManager.PLAT_HUAWEI, "");
        RequestManager.getInstance().uploadClientId(RequestManager.PLAT_HUAWEI, "token-1");
        await(() -> server.uploads.size() == 1);
        // Waits a little longer so that a late second upload would still be counted before
        // asserting exactly one.
        Thread.sleep(300);
        assertEquals(1, server.uploads.size());
        PushClientidRequest upload = server.uploads.get(0);
        // The body must carry the platform code, token and this app's package name.
        assertEquals(PushClientidRequest.Plat.Huawei.getValue(), (int) upload.plat);
        assertEquals("token-1", upload.clientId);
        assertEquals(context.getPackageName(), upload.pkgName);
    }

    @Test
    public void uncaughtExceptionIsAppendedToTheCrashLog() throws Exception {
        packageInfo.versionName = "2.5";
        packageInfo.versionCode = 25;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is installed as the process default and restored in finally, so later tests
        // keep the previous one.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            // join returns only after the dying thread has run the default handler, so the log is
            // complete when read.
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        String log = new String(Files.readAllBytes(Paths.get(AppConfig.StoragePaths.CRASH_LOG_PATH)), StandardCharsets.UTF_8);
        // The log must hold the package name followed by the versionName and versionCode set
        // above, then the exception with its stack frames.
        assertTrue(log, log.contains(context.getPackageName() + "\nversionName:2.5\nversionCode:25"));
        assertTrue(log, log.contains("IllegalStateException: boom\n\tat "));
    }

    @Test
    public void platformReadsItsKeysFromMetaData() {
        Bundle metaData = new Bundle();
        metaData.putString("APP_KEY", "key-1");
        metaData.putInt("APP_ID", 42);
        packageInfo.applicationInfo.metaData = metaData;
        KeyedPlatform platform = new KeyedPlatform();
        platform.registPush(context);
        assertEquals("key-1", platform.appKey);
        // APP_ID is stored as the int 42 but must come back as the string "42".
        assertEquals("42", platform.appId);
        assertTrue(platform.isNougat());
    }
}
