/*
 * Keeps one session per process. It loads a saved token from PrefsStore and asks the service for a
 * new session when there is none or the current one expires within a minute; it then saves the
 * returned token. startSession is the entry point, called at SDK start, on return from the
 * background and after each successful request. A Timer, rearmed at most every 10 seconds by
 * touches and resumes, calls requestSession when the configured inactivity timeout passes.
 */
package app.tracker;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import model.DefaultTimeout;
import model.SessionData;
import model.TimeoutSetting;

public class SessionManager {
    private static volatile SessionManager instance;
    private final Context context;
    /**
     * Null until a token is loaded or a session response arrives.
     */
    protected SessionData session;
    /**
     * Replaced on each rearm, because a cancelled Timer cannot schedule again;
     * ActivityLifecycleTracker cancels it when the app goes to the background.
     */
    protected Timer timer = new Timer();
    protected SessionManager(Context context) {
        this.context = context;
        this.lastActivityMillis = System.currentTimeMillis();
    }

    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(context);
                }
            }
        }
        return instance;
    }

    protected void requestSession() {
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.path("session")
                    .appendQueryParameter("clientTimestamp", String.valueOf(System.currentTimeMillis()))
                    .appendQueryParameter("clientRequestId", DeviceUtils.newRequestId())
                    .appendQueryParameter("deviceId", DeviceUtils.getDeviceId(this.context));

            // A null body makes ApiRequest send a GET, with the query string carried in the path.
            ApiClient.getInstance(context).post(null, builder.build().toString(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        session = new SessionData(response.getString("data"));
                        PrefsStore.getInstance(context).setToken(session.token);
                        // startSession then rereads the token just saved, so the session in use is
                        // rebuilt from what was stored.
                        startSession();
                    } catch (Exception e) {
                        Logger.debug(e.getLocalizedMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                      try {
                        Logger.debug(error.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Logger.debug(e.getLocalizedMessage());
        }
    }

    protected boolean isSessionExpired() {
        long expirationThreshold = 60000; //1 minute
        //smallest unit is seconds
        Date date = new Date((long) (Math.floor(new Date().getTime() / 1000) * 1000) + expirationThreshold);
        Date expiry = session.config.expiry;

        if (expiry != null && date.after(expiry)) {
            return true;
        } else return false;
    }

    /*****************************************
     * inactivity timer functions start
     *****************************************/
    private long lastActivityMillis;
    private long resetMillis = TimeUnit.SECONDS.toMillis(10);

    public void resetInactivityTimer() {
        // Throttle: within 10 s of the last reset, or of construction, nothing happens; touches at
        // 0 s and 4 s rearm only once.
        if (System.currentTimeMillis() - lastActivityMillis < resetMillis) return;

        Logger.debug("Reset activity timer");
        lastActivityMillis = System.currentTimeMillis();

        try {
            TimeoutSetting inactivityTimeout = null;
            timer.cancel();

            inactivityTimeout = session.config.timeouts.get("inactivityTimeout");
            // Falls back to DefaultTimeout when the config has no inactivityTimeout entry.
            if (inactivityTimeout == null) inactivityTimeout = new DefaultTimeout();

            final long period = inactivityTimeout.getTimeoutMillis();

            // A period of zero or less leaves no timer running.
            if (period > 0) {
                timer = new Timer();
                timer.schedule(new SessionTimeoutTask(this), period);
            }
        } catch (Exception e) {
            // Any failure here, such as there being no session yet, falls back to startSession,
            // which may request one.
            startSession();
        }
    }
    /*****************************************
     * inactivity timer functions end
     *****************************************/

    public void startSession() {
        Logger.debug("Start session");

        if (RemoteConfig.getInstance(context).isDisabled()) return;

        String json = PrefsStore.getInstance(context).getToken();
        // A saved token replaces the in-memory session on every call.
        if (json != null) session = new SessionData(json);

        if (session == null) {
            requestSession();
        } else {
            if (isSessionExpired()) requestSession();
        }
    }
}
