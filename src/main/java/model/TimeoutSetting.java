package model;

import java.util.concurrent.TimeUnit;

public class TimeoutSetting {
    private final long timeoutMillis;

    public TimeoutSetting(long seconds) {
        this.timeoutMillis = TimeUnit.SECONDS.toMillis(seconds);
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
