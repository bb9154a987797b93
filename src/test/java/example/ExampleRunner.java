package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import app.tracker.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host's part for ExampleApp under Robolectric: one activity, a finger lift after the
 * 10 s throttle, then a trip to the background and back. Prints the SDK's log. Not part of the
 * test run: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRunner {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        System.out.println("== activity started; waiting past the 10 s throttle");
        pass(10_500);
        long now = SystemClock.uptimeMillis();
        System.out.println("== finger lifted");
        activity.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0));
        pass(500);
        System.out.println("== to the background");
        activity.pause().stop();
        pass(1_000);
        System.out.println("== back to the foreground");
        activity.start().resume();
        pass(1_000);
        activity.pause().stop().destroy();
        PrefsStore prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication());
        System.out.println("== install event sent: " + prefs.isAppInstallEventSent() + "; session token: " + prefs.getToken());
    }

    /** Lets the given real time pass, with the main looper's clock kept in step. */
    private static void pass(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
