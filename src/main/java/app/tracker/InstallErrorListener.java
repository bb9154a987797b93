/*
 * Logs a failed install-event post, with the HTTP status when a Volley error is given and
 * "unknown" otherwise.
 */
package app.tracker;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class InstallErrorListener implements Response.ErrorListener {
    public InstallErrorListener(SdkCore sdk) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("nSureSDK", Logger.format("sendInstallEventIfNeeded error:" + (error != null ? error.networkResponse.statusCode : "unknown")));
    }
}
