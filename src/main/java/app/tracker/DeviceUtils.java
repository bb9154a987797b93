/*
 * Helpers for device identity and request metadata. getDeviceId returns the stored id, or makes
 * one from a random lowercase UUID and saves it. In a new id, characters 26–29 hold a
 * four-hex-digit Fletcher-16 checksum of that same UUID with those positions set to zero. The
 * other helpers give a comma-joined manufacturer, brand and model string and a random numeric
 * request id.
 */
package app.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;

public class DeviceUtils {

    public static String getDeviceId(Context context){
        String deviceId = PrefsStore.getInstance(context).generalPrefs.getString("deviceId", null);

        // Once an id is stored, every call returns it, so the checksum is computed only on first
        // use.
        if(!TextUtils.isEmpty(deviceId)) return deviceId;
        deviceId = UUID.randomUUID().toString().toUpperCase();

        StringBuilder sb = new StringBuilder(deviceId.toLowerCase());
        sb.setCharAt(26,'0');
        sb.setCharAt(27,'0');
        sb.setCharAt(28,'0');
        sb.setCharAt(29,'0');

        String uuidstring = sb.toString();
        // UUID text is ASCII, so each character becomes exactly one byte whatever the platform
        // charset.
        int[] sums = fletcherReference16(uuidstring.getBytes());
        byte[] checksumBytes = {(byte) sums[0], (byte) sums[1]};
        // sums[0] is the high byte: sums {0x1a, 0x05} give 0x1a05 and the text "1a05". Values
        // under 0x1000 print fewer digits, e.g. "3f", which is padded to "003f" below.
        String checksum = String.format("%X", (checksumBytes[0] & 0xff) << 8 | checksumBytes[1] & 0xff).toLowerCase();
        // normalise the checksum to exactly four hex digits
        if (checksum.length() < 4) {
            StringBuilder padded = new StringBuilder();
            while (padded.length() < 4 - checksum.length()) {
                padded.append("0");
            }
            checksum = padded.append(checksum).toString();
        } else if (checksum.length() > 4) {
            checksum = checksum.substring(checksum.length() - 4);
        }
        sb.setCharAt(26,checksum.charAt(0));
        sb.setCharAt(27,checksum.charAt(1));
        sb.setCharAt(28,checksum.charAt(2));
        sb.setCharAt(29,checksum.charAt(3));

        deviceId = sb.toString();

        SharedPreferences.Editor editor = PrefsStore.getInstance(context).generalPrefs.edit();
        editor.putString("deviceId", deviceId);
        // commit writes synchronously, so the id is on disk before it is returned.
        editor.commit();

        return deviceId;
    }

    //algorithm based on 16 bit fletcher-16 reference
    public static int[] fletcherReference16(byte[] data) {
        // Both sums start at 0xff, not 0, and are folded after each block of at most 359 bytes to
        // keep the int sums small; the array is returned as {sum2, sum1}.
        int sum1 = 0xff, sum2 = 0xff;
        int tlen;
        int index = 0;
        int len = data.length;
        // Process blocks of at most 359 bytes
        while (len > 0) {
            tlen = len >= 359 ? 359 : len;
            len -= tlen;
            // The do/while needs tlen ≥ 1, which the outer loop guarantees; an empty array skips
            // straight to the final fold.
            do {
                sum1 += (data[index++]) & 0xff;
                sum2 += sum1;
            } while ((--tlen) > 0);
            sum1 = (sum1 & 0xff) + (sum1 >> 8);
            sum2 = (sum2 & 0xff) + (sum2 >> 8);
        }
        // Second reduction step to reduce sums to 8 bits
        sum1 = (sum1 & 0xff) + (sum1 >> 8);
        sum2 = (sum2 & 0xff) + (sum2 >> 8);
        return new int[]{sum2, sum1};
    }

    public static String getDeviceInfo(){
        return (Build.MANUFACTURER != null ? Build.MANUFACTURER : "UNKNOWN")
                + ","
                + (Build.BRAND != null ? Build.BRAND : "UNKNOWN")
                + ","
                + (Build.MODEL != null ? Build.MODEL : "UNKNOWN")
                + ",";
    }

    public static String newRequestId(){
        Random r = new Random();
        StringBuilder sb = new StringBuilder();

        // Appends whole random ints, which may be negative, until the text reaches at least 20
        // characters, so the result can be longer than 20 and contain '-'.
        while(sb.length() < 20){
            sb.append(r.nextInt());
        }
        return sb.toString();
    }
}
