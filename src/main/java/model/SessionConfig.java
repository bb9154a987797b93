package model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * What a session token grants: when it expires, and its timeouts by name.
 */
public class SessionConfig {
    public Date expiry;
    public Map<String, TimeoutSetting> timeouts = new HashMap<>();
}
