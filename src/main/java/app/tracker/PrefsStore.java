/*
 * A process-wide wrapper over three private SharedPreferences files: one for the session token,
 * one for the install-sent flag, and a general one for the device id and the two remote off
 * switches. getInstance creates the store once with double-checked locking, so only the Context
 * from the first call is used. Every setter writes with commit, which blocks until the value is
 * saved.
 */
package app.tracker;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static volatile PrefsStore instance;
    private SharedPreferences jwtPrefs;
    private SharedPreferences installPrefs;
    /**
     * Public so that DeviceUtils can read and write the deviceId key directly.
     */
    public SharedPreferences generalPrefs;
    public PrefsStore(Context context) {
        jwtPrefs = context.getSharedPreferences("nsure_jwtPref", Context.MODE_PRIVATE);
        installPrefs = context.getSharedPreferences("nsure_appInstall", Context.MODE_PRIVATE);
        generalPrefs = context.getSharedPreferences("nsure_generalStorage", Context.MODE_PRIVATE);
    }
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore(context);
                }
            }
        }
        return instance;
    }

    public void markAppInstallEventSent(){
        SharedPreferences.Editor editor = installPrefs.edit();
        editor.putBoolean("sentAppInstallEvent", true);
        editor.commit();
    }

    public boolean isAppInstallEventSent(){
        return installPrefs.getBoolean("sentAppInstallEvent", false);
    }

    public void setOff(boolean val){
        SharedPreferences.Editor editor = generalPrefs.edit();
        editor.putBoolean("off", val);
        editor.commit();
    }

    public boolean isOff(){
        return generalPrefs.getBoolean("off", false);
    }

    public void setAppOff(boolean val){
        SharedPreferences.Editor editor = generalPrefs.edit();
        editor.putBoolean("appOff", val);
        editor.commit();
    }

    public boolean isAppOff(){
        return generalPrefs.getBoolean("appOff", false);
    }

    /**
     * Stores the session token string that SessionManager later turns back into SessionData.
     */
    public void setToken(String val){
        SharedPreferences.Editor editor = jwtPrefs.edit();
        editor.putString("token", val);
        editor.commit();
    }

    public String getToken(){
        // Null means no token has been saved, which makes startSession request a new session.
        return jwtPrefs.getString("token", null);
    }
}
