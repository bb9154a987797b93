/*
 * Installs a touch listener on an activity's decor view so that touches feed the session
 * inactivity timer.
 */
package app.tracker;

import android.app.Activity;

public class ActivityTouchHook {

    public ActivityTouchHook(SdkCore sdk, Activity activity) {
        attach(sdk, activity);
    }

    private void attach(SdkCore sdk, Activity activity) {
        activity.getWindow().getDecorView().setOnTouchListener(new ActivityTouchListener(this, sdk));
    }
}
