package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionDataTest {

    @Test
    public void tokenPayloadGivesExpiryAndTimeouts() {
        SessionData session = new SessionData(jwt("{\"exp\":1800000000,\"timeouts\":{\"inactivityTimeout\":300}}"));
        assertEquals(1800000000000L, session.config.expiry.getTime());
        assertEquals(300_000L, session.config.timeouts.get("inactivityTimeout").getTimeoutMillis());

        SessionData bare = new SessionData(jwt("{}"));
        assertNull(bare.config.expiry);
        assertTrue(bare.config.timeouts.isEmpty());
        assertEquals(30 * 60_000L, new DefaultTimeout().getTimeoutMillis());
    }

    @Test
    public void unreadableTokenThrowsUnchecked() {
        for (String token : new String[]{"not-a-token", jwt("[1]"), "e30.@@@.c2ln"}) {
            try {
                new SessionData(token);
                fail(token);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    private static String jwt(String payload) {
        return "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }
}
