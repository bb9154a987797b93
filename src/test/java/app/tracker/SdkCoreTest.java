package app.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SdkCoreTest extends SdkTestBase {

    @Test
    public void startSendsInstallEventAndGetsSessionFromTheAppIdsHost() throws Exception {
        SdkCore.getInstance(app, "SandBox-app");
        await(() -> prefs().isAppInstallEventSent() && prefs().getToken() != null);
        assertEquals("sdk-sandbox.api.example", claims(prefs().getToken()).getString("iss"));

        resetSdk();
        prefs().setToken(null);
        SdkCore.getInstance(app, "production-app");
        await(() -> prefs().getToken() != null);
        assertEquals("sdk-service.api.example", claims(prefs().getToken()).getString("iss"));
    }

    @Test
    public void appSwitchedOffRemotelyStaysOffFromTheNextStart() throws Exception {
        SdkCore.getInstance(app, "sandbox-off");
        // the main looper's clock stands still, so only the config response is let through
        long end = System.currentTimeMillis() + 10_000;
        while (!prefs().isAppOff() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(prefs().isAppOff());

        resetSdk();
        SdkCore.getInstance(app, "sandbox-off");
        pass(1_000);
        assertFalse(prefs().isAppInstallEventSent());
        assertNull(prefs().getToken());
    }

    @Test
    public void globalSwitchOffHoldsUntilTheConfigTurnsItBackOn() throws Exception {
        prefs().setOff(true);
        SdkCore.getInstance(app, "sandbox-app");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> !prefs().isOff());
        pass(500);
        assertFalse(prefs().isAppInstallEventSent());
        assertNull(prefs().getToken());

        resetSdk();
        SdkCore.getInstance(app, "sandbox-app");
        await(() -> prefs().isAppInstallEventSent() && prefs().getToken() != null);
    }

    @Test
    public void failedInstallEventIsLoggedAndSentOnceOnTheNextStart() throws Exception {
        prefs().setToken(token(nowSeconds() + 3600, null));
        withoutNetwork(() -> {
            SdkCore.getInstance(app, "sandbox-app");
            await(() -> installErrors() == 1);
            assertFalse(prefs().isAppInstallEventSent());
        });

        resetSdk();
        SdkCore.getInstance(app, "sandbox-app");
        await(() -> prefs().isAppInstallEventSent());

        resetSdk();
        withoutNetwork(() -> {
            SdkCore.getInstance(app, "sandbox-app");
            pass(1_000);
            assertEquals(1, installErrors());
        });
    }

    /** Sends every request to a closed port, so none gets a response. */
    private static void withoutNetwork(Work work) throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            work.run();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    private interface Work {
        void run() throws Exception;
    }

    private static long installErrors() {
        return ShadowLog.getLogsForTag("nSureSDK").stream().filter(log -> log.msg.equals("sendInstallEventIfNeeded error:unknown")).count();
    }
}
