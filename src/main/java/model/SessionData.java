package model;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session token, a JWT, and the claims the SDK reads from its payload: "exp" (seconds since the
 * epoch) and "timeouts" (name to seconds). The signature is the backend's to check, not the SDK's.
 */
public class SessionData {
    public final String token;
    public final SessionConfig config = new SessionConfig();

    public SessionData(String token) {
        this.token = token;
        String[] parts = token.split("\\.");
        if (parts.length != 3) throw new IllegalArgumentException("Session token is not a JWT");
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            if (claims.has("exp")) config.expiry = new Date(claims.getLong("exp") * 1000);
            JSONObject timeouts = claims.optJSONObject("timeouts");
            if (timeouts != null) {
                for (Iterator<String> names = timeouts.keys(); names.hasNext(); ) {
                    String name = names.next();
                    config.timeouts.put(name, new TimeoutSetting(timeouts.getLong(name)));
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Session token payload is not readable", e);
        }
    }
}
