/*
 * Robolectric tests for pulling, scheduled pulls, showing every builder type, customer pushes,
 * taps and arrival reports. Pushes are either queued on a PushServerStub or dispatched as if
 * received, and the tests check the pulls, reports and headers it records. Posted notifications
 * are read through the shadow NotificationManager. await polls a condition while running the main
 * looper and is shared with PlatformTest.
 */
package com.lorrerex.push.core.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.lorrerex.push.core.config.AppConfig.PlatformTag;
import com.lorrerex.push.core.config.ConfigStore;
import com.lorrerex.push.core.config.ContextHolder;
import com.lorrerex.push.core.config.StatsReporter;
import com.lorrerex.push.core.model.CustomerInfo;
import com.lorrerex.push.core.proto.BuilderId;
import com.lorrerex.push.core.proto.PushResp;
import com.lorrerex.push.core.proto.PushResultReq;
import com.lorrerex.push.stub.PushServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PullHelperTest {
    private Application context;
    private PushServerStub server;

    @Before
    public void setUp() throws Exception {
        server = PushServerStub.start();
        context = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().init(context);
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so tasks posted to it get to
     * run; passing the deadline fails with "timed out".
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : notifications()) {
            // String.valueOf turns a missing title into "null", as with the progress notification.
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    /**
     * Passes title, title plus " text", url, a Style with the type's value and an Action of
     * actionType, url and intent into a PushResp.
     */
    private static PushResp push(BuilderId type, String title, int actionType, String url, String intent) {
        return new PushResp(title, title + " text", url, new PushResp.Style(null, type.getValue()),
                new PushResp.Action(actionType, url, null, intent));
    }

    private void dispatch(PushResp push) {
        // Encodes the push to base64 and decodes it back, so dispatchResponse sees it as a
        // received payload for the HH_TAG platform.
        PullHelper.dispatchResponse(context, PullHelper.decodeResponse(push.encodeByteString().base64()), PlatformTag.HH_TAG);
    }

    /**
     * True once any recorded report has exactly these push and click counts.
     */
    private boolean reported(int pushCount, int clickCount) {
        for (PushResultReq report : server.reports) {
            if (report.pushCount == pushCount && report.clickCount == clickCount) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pullNowShowsEachQueuedPushOnce() throws Exception {
        server.queued.add(push(BuilderId.TYPE_Normal, "normal", 0, null, null));
        server.queued.add(push(BuilderId.TYPE_BigText, "big text", 0, null, null));
        PullHelper.pullNow(context);
        // Two queued pushes must become two notifications, with the stored guid sent as a header
        // and the app package as pkgType.
        await(() -> notifications().size() == 2);
        assertTrue(titles().containsAll(Arrays.asList("normal", "big text")));
        assertTrue(server.guidHeaders.contains(ConfigStore.getGuid()));
        assertEquals(context.getPackageName(), server.pulls.get(0).pkgType);

        PullHelper.pullNow(context);
        await(() -> server.pulls.size() == 2);
        // The second pull must carry lastPushId 2, saved from the first reply, and after a short
        // wait no further notification may appear.
        assertEquals(2L, (long) server.pulls.get(1).lastPushId);
        Thread.sleep(300);
        assertEquals(2, notifications().size());
    }

    @Test
    public void schedulePullPullsWhenTheBroadcastArrives() throws Exception {
        server.queued.add(push(BuilderId.TYPE_Hangup, "scheduled", 0, null, null));
        // A delay is stored and flagged before scheduling, as handleResponse does for a reply
        // carrying pullDelayMs.
        ConfigStore.setPullDelayMs(1000);
        ConfigStore.setPullDelayed(true);
        PullHelper.schedulePull(context);
        await(() -> titles().contains("scheduled"));
        // Cancelling the future stops the scheduled pull from running on into later tests.
        PullHelper.pullFuture.cancel(true);
    }

    @Test
    public void dispatchShowsEveryBuilderType() throws Exception {
        Bitmap picture = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 3-by-2 PNG is served at /pic.png so the big-picture push has a real image to load.
        server.files.put("/pic.png", png.toByteArray());
        BuilderId[] types = {BuilderId.TYPE_Normal, BuilderId.TYPE_Progress, BuilderId.TYPE_BigText,
                BuilderId.TYPE_BigPicture, BuilderId.TYPE_Hangup, BuilderId.TYPE_Media, BuilderId.TYPE_APP_UPDATE,
                BuilderId.TYPE_SDK_UPDATE};
        for (BuilderId type : types) {
            // Every push uses ACTION_URL with the picture URL, so each has a tap target.
            dispatch(push(type, type.name(), NotificationBuilder.ACTION_URL, server.base + "/pic.png", null));
        }
        await(() -> notifications().size() == types.length);
        List<String> titles = titles();
        for (BuilderId type : types) {
            // Each type must appear by its name except TYPE_Progress, whose notification has no
            // title.
            assertEquals(type != BuilderId.TYPE_Progress, titles.contains(type.name()));
        }
        Notification bigPicture = notifications().get(titles.indexOf("TYPE_BigPicture"));
        // A width of 3 shows the loaded bitmap was attached to the big-picture notification.
        assertEquals(3, ((Bitmap) bigPicture.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
    }

    @Test
    public void customerPushReachesTheListenerOnly() {
        List<CustomerInfo> received = new ArrayList<>();
        PullHelper.setListener(context, received::add);
        dispatch(push(BuilderId.TYPE_Customer, "custom", NotificationBuilder.ACTION_INTENT, null,
                "intent:#Intent;action=com.example.OPEN;end"));
        dispatch(push(BuilderId.TYPE_Customer, "malformed", NotificationBuilder.ACTION_INTENT, null,
                "intent:#Intent;launchFlags=x;end"));
        assertEquals("custom", received.get(0).title);
        assertEquals("com.example.OPEN", received.get(0).intent.getAction());
        // The first intent URI parses to its action, the malformed one leaves intent null, and
        // neither push posts a notification.
        assertNull(received.get(1).intent);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void tapOpensTheUrlAndCountsTheClick() throws Exception {
        dispatch(push(BuilderId.TYPE_Normal, "tap", NotificationBuilder.ACTION_URL, "https://example.org/news", null));
        // Sending the content intent fires the click broadcast; reported(1, 1) then waits for a
        // report counting one arrival and one click.
        notifications().get(0).contentIntent.send();
        await(() -> reported(1, 1));
        // The receiver must have started an ACTION_VIEW activity for the pushed URL.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/news", started.getDataString());
    }

    @Test
    public void arrivalsAreReportedWithTheirCounts() throws Exception {
        server.queued.add(push(BuilderId.TYPE_Normal, "one", 0, null, null));
        server.queued.add(push(BuilderId.TYPE_Normal, "two", 0, null, null));
        PullHelper.pullNow(context);
        // Two arrivals must lead to a report with pushCount 2 and clickCount 0, and every report
        // must carry the platform id and package name.
        await(() -> reported(2, 0));
        for (PushResultReq report : server.reports) {
            assertEquals(StatsReporter.getPlatformId(PlatformTag.HH_TAG), (int) report.platId);
            assertEquals(context.getPackageName(), report.pkgName);
        }
    }
}
