package app.tracker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the SDK as an app does, against the stand-in backend, and clears its singletons after. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();

    protected PrefsStore prefs() {
        return PrefsStore.getInstance(app);
    }

    @After
    public void resetSdk() throws Exception {
        SessionManager sessions = (SessionManager) instanceOf(SessionManager.class);
        if (sessions != null) sessions.timer.cancel();
        for (Class<?> type : new Class<?>[]{ApiClient.class, RemoteConfig.class}) {
            Object client = instanceOf(type);
            RequestQueue queue = client == null ? null : (RequestQueue) field(type, "queue").get(client);
            if (queue != null) queue.stop();
        }
        for (Class<?> type : new Class<?>[]{SdkCore.class, ApiClient.class, RemoteConfig.class, SessionManager.class, PrefsStore.class}) {
            field(type, "instance").set(null, null);
        }
    }

    private static Object instanceOf(Class<?> type) throws Exception {
        return field(type, "instance").get(null);
    }

    protected static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            pass(20);
        }
    }

    protected static void pass(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** A session token as the backend shapes it; the SDK checks no signature. */
    protected static String token(long expirySeconds, String timeouts) {
        String payload = "{\"exp\":" + expirySeconds + (timeouts == null ? "" : ",\"timeouts\":" + timeouts) + "}";
        return "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    protected static JSONObject claims(String token) throws Exception {
        return new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
    }

    protected static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
