/*
 * A Timer task that requests a fresh session once the inactivity timeout elapses; it runs on the
 * Timer's own thread.
 */
package app.tracker;

import java.util.TimerTask;

public class SessionTimeoutTask extends TimerTask {
    private final SessionManager sessionManager;

    public SessionTimeoutTask(SessionManager sessionManager) {
        super();
        this.sessionManager = sessionManager;
    }

    @Override
    public void run() {
        sessionManager.requestSession();
    }
}
