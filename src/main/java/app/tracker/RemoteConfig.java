/*
 * Holds two kill switches, a global one and one per app id, and refreshes them from a remote JSON
 * config. The constructor seeds both from PrefsStore, so the last known state applies before any
 * fetch returns. fetch issues a GET with no headers, and applyConfig copies any values found into
 * memory and into preferences. isDisabled is true when either switch is on.
 */
package app.tracker;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {

    private static RemoteConfig instance;
    private RequestQueue queue;
    private boolean globalOff = false;
    private boolean appOff = false;
    private String appId = "";

    public RemoteConfig(Context context) {
       globalOff = PrefsStore.getInstance(context).isOff();
       appOff = PrefsStore.getInstance(context).isAppOff();
    }

    public static RemoteConfig getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfig(context);
        }
        return instance;
    }

    public boolean isDisabled(){
        return appOff || globalOff;
    }

    public void fetch(final Context context, String appId) {
        this.appId = appId;

        VolleyLog.DEBUG = true;

        // A null body makes ApiRequest send a GET.
        Request request = new ApiRequest("https://sdk.api.example/mobile-config/config.json", new HashMap<String, Object>(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    applyConfig(context,response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so the stored switch values stay in effect.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue.add(request);
    }

    private void applyConfig(final Context context, JSONObject response) throws JSONException {
        // Keys missing from the reply leave the current values untouched; for example
        // {"configurations":{}} changes nothing.
        if (response.has("off")) {
            globalOff = response.getBoolean("off");
            PrefsStore.getInstance(context).setOff(globalOff);
        }
        if (response.has("configurations")) {
            JSONObject configurations = response.getJSONObject("configurations");

            // Uses the app id saved by the latest fetch call; an entry for it without a boolean
            // "off" throws JSONException, which ends the update.
            if (configurations != null && configurations.has(this.appId)) {
                appOff = configurations.getJSONObject(this.appId).getBoolean("off");
                PrefsStore.getInstance(context).setAppOff(appOff);
            }
        }
    }
}
