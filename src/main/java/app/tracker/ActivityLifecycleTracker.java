/*
 * Tracks whether the app as a whole is in the foreground and drives the shared SessionManager from
 * that state. A pause schedules a check on the main thread 500 ms later. If no activity resumes
 * before the check runs, the app counts as backgrounded and the session timer is cancelled. A
 * resume removes any pending check and, when returning from the background, starts the session and
 * rearms the inactivity timer. Every started activity also gets a touch hook.
 */
package app.tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts true, so the very first resume is not treated as a return from the background;
     * SdkCore starts the first session itself.
     */
    private boolean inForeground = true;
    private Runnable pendingPause;
    private boolean paused = true;
    private final SdkCore sdk;

    public ActivityLifecycleTracker(SdkCore sdk) {
        this.sdk = sdk;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (pendingPause != null) handler.removeCallbacks(pendingPause);
        // The Runnable is kept in the field so a later pause or resume can remove it before it
        // fires; the paused flag catches a resume that happened in between.
        handler.postDelayed(pendingPause = new Runnable() {
            @Override
            public void run() {
                if (inForeground && paused) {
                    inForeground = false;
                    SessionManager.getInstance(sdk.context).timer.cancel();
                }
            }
        }, 500);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        new ActivityTouchHook(this.sdk, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !inForeground;
        inForeground = true;
        if (pendingPause != null) handler.removeCallbacks(pendingPause);
        if (wasBackground) {
            SessionManager.getInstance(sdk.context).startSession();
            SessionManager.getInstance(sdk.context).resetInactivityTimer();
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
