/*
 * Records a successful install-event post in preferences, so later SDK starts skip sending it
 * again.
 */
package app.tracker;

import com.android.volley.Response;

import org.json.JSONObject;

class InstallSuccessListener implements Response.Listener<JSONObject> {
    private final SdkCore sdk;

    public InstallSuccessListener(SdkCore sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onResponse(JSONObject response) {
        PrefsStore.getInstance(this.sdk.context).markAppInstallEventSent();
    }
}
