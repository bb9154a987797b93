package model;

import java.util.concurrent.TimeUnit;

/**
 * The inactivity timeout used when the session token names none: 30 minutes.
 */
public class DefaultTimeout extends TimeoutSetting {
    public DefaultTimeout() {
        super(TimeUnit.MINUTES.toSeconds(30));
    }
}
