package app.tracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceUtilsTest extends SdkTestBase {

    @Test
    public void deviceIdIsMadeOnceAndCarriesItsFletcher16Checksum() {
        String id = DeviceUtils.getDeviceId(app);
        assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(id, prefs().generalPrefs.getString("deviceId", null));
        assertEquals(id, DeviceUtils.getDeviceId(app));

        int[] sums = DeviceUtils.fletcherReference16((id.substring(0, 26) + "0000" + id.substring(30)).getBytes());
        assertEquals(String.format("%02x%02x", sums[0], sums[1]), id.substring(26, 30));
    }

    @Test
    public void fletcher16GivesTheReferenceChecksumHighByteFirst() {
        assertArrayEquals(new int[]{0xc8, 0xf0}, DeviceUtils.fletcherReference16("abcde".getBytes()));
        assertArrayEquals(new int[]{0x20, 0x57}, DeviceUtils.fletcherReference16("abcdef".getBytes()));
    }
}
