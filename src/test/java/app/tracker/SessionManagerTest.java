package app.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import model.SessionData;

public class SessionManagerTest extends SdkTestBase {

    @Test
    public void storedTokenIsReusedUntilItHasExpired() throws Exception {
        String valid = token(nowSeconds() + 3600, null);
        prefs().setToken(valid);
        SdkCore.getInstance(app, "sandbox-app");
        await(() -> prefs().isAppInstallEventSent());
        pass(500);
        assertEquals(valid, prefs().getToken());

        resetSdk();
        String expired = token(nowSeconds() - 120, null);
        prefs().setToken(expired);
        SdkCore.getInstance(app, "sandbox-app");
        await(() -> !expired.equals(prefs().getToken()));
        assertTrue(new SessionData(prefs().getToken()).config.expiry.getTime() > System.currentTimeMillis());
    }

    @Test
    public void fingerLiftStartsTheTokensInactivityTimerWhichRenewsTheSession() throws Exception {
        String token = token(nowSeconds() + 3600, "{\"inactivityTimeout\":1}");
        ActivityController<Activity> activity = startWithActivity(token);

        touch(activity, MotionEvent.ACTION_DOWN);
        touch(activity, MotionEvent.ACTION_UP);
        touch(activity, MotionEvent.ACTION_UP);
        assertEquals(1, ShadowLog.getLogsForTag("nSureSDK").stream().filter(log -> log.msg.equals("Reset activity timer")).count());
        await(() -> !token.equals(prefs().getToken()));
    }

    @Test
    public void backgroundCancelsTheTimerAndTheReturnRestartsIt() throws Exception {
        ActivityController<Activity> activity = startWithActivity(token(nowSeconds() + 3600, null));
        touch(activity, MotionEvent.ACTION_UP);

        activity.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        activity.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(timerRunning());

        activity.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(timerRunning());

        String expired = token(nowSeconds() - 120, null);
        prefs().setToken(expired);
        allowReset();
        activity.resume();
        assertTrue(timerRunning());
        await(() -> !expired.equals(prefs().getToken()));
    }

    @Test
    public void exceptionMessagesAreLoggedAsTheyAreEvenWithAPercentOrNull() {
        Logger.debug("Value 100% is not a token");
        Logger.debug(null);
        assertEquals("Value 100% is not a token", ShadowLog.getLogsForTag("nSureSDK").get(0).msg);
        assertEquals("null", ShadowLog.getLogsForTag("nSureSDK").get(1).msg);
    }

    private ActivityController<Activity> startWithActivity(String token) throws Exception {
        prefs().setToken(token);
        SdkCore.getInstance(app, "sandbox-app");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        await(() -> prefs().isAppInstallEventSent());
        allowReset();
        return activity;
    }

    /** Moves the last activity back past the 10 s throttle instead of waiting for it. */
    private void allowReset() throws Exception {
        field(SessionManager.class, "lastActivityMillis").set(SessionManager.getInstance(app), 0L);
    }

    private static void touch(ActivityController<Activity> activity, int action) {
        activity.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 300, 0));
    }

    private boolean timerRunning() {
        try {
            SessionManager.getInstance(app).timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60_000);
            return true;
        } catch (IllegalStateException cancelled) {
            return false;
        }
    }
}
