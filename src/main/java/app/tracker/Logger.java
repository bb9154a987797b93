package app.tracker;

import android.util.Log;

import java.util.Locale;

public class Logger {
    private static final boolean LOGV = Log.isLoggable("nSureSDK", Log.VERBOSE);

    public static void debug(String format, Object... args) {
        Log.d("nSureSDK", format(format, args));
    }

    public static String format(String format, Object... args) {
        // With no args the text passes through untouched. Otherwise it is a format string, so a
        // literal "%" in it needs escaping.
        String msg = args != null && args.length > 0 ? String.format(Locale.US, format, args) : format;
        return String.format(Locale.US, "%s", msg);
    }
}
