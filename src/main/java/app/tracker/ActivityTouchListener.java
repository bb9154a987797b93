/*
 * Turns touch-up events on a window into inactivity-timer resets.
 */
package app.tracker;

import android.view.MotionEvent;
import android.view.View;

public class ActivityTouchListener implements View.OnTouchListener {
    private final SdkCore sdk;

    public ActivityTouchListener(ActivityTouchHook hook, SdkCore sdk) {
        this.sdk = sdk;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) SessionManager.getInstance(sdk.context).resetInactivityTimer();
        // Returning false leaves the event unconsumed, so the normal view dispatch still handles
        // it.
        return false;
    }
}
