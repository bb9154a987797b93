package app.tracker;

import java.util.TimerTask;

public class SessionTimeoutTask extends TimerTask {
    private final SessionManager session;

    public SessionTimeoutTask(SessionManager session) {
        super();
        this.session = session;
    }

    @Override
    public void run() {
        // Runs on the Timer's own thread, not the main thread.
        session.requestSession();
    }
}
