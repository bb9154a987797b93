/*
 * The entry point that wires the SDK together for one app id. The constructor turns on sandbox
 * mode when the app id starts with "sandbox" in any case, registers lifecycle tracking and starts
 * a remote config fetch. 100 ms later, on the main thread, it passes the sandbox flag to
 * ApiClient, sends the one-time install event if needed and starts a session. getInstance builds
 * the object once, so later calls ignore their arguments.
 */
package app.tracker;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class SdkCore {
    /**
     * Package-visible so ApiClient can read the app id for its headers.
     */
    static volatile SdkCore instance;
    protected Context context;
    protected String appId;
    protected boolean sandbox = true;

    public SdkCore(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        // For example, "Sandbox-42" selects the sandbox service.
        this.sandbox = appId.toLowerCase().startsWith("sandbox");
        registerLifecycle();

        RemoteConfig.getInstance(context).fetch(context, this.appId);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance(context).sandbox = sandbox;
                sendInstallEventIfNeeded();
                SessionManager.getInstance(context).startSession();
            }
        }, 100);
    }

    public static SdkCore getInstance(Context context, String appId) {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new SdkCore(context, appId);
                }
            }
        }
        return instance;
    }

    private void registerLifecycle() {
        // Only an Application context can register callbacks; with any other context there is no
        // foreground tracking and no touch hook.
        if (context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
        }
    }

    private void sendInstallEventIfNeeded(){
        try {
            boolean sent = PrefsStore.getInstance(context).isAppInstallEventSent();
            // Sends only while no successful send is recorded and remote config has not switched
            // the SDK off. The flag is set only on success, so a failed post is tried again on the
            // next start.
            if(!sent && !RemoteConfig.getInstance(context).isDisabled()) {
                JSONObject metadata = new JSONObject();
                metadata.put("type", "appInstall");
                metadata.put("clientTimestamp", String.valueOf(System.currentTimeMillis()));
                metadata.put("clientRequestId", DeviceUtils.newRequestId());

                JSONObject device = new JSONObject();
                device.put("id", DeviceUtils.getDeviceId(context));
                device.put("type", "Android");
                device.put("model", DeviceUtils.getDeviceInfo());
                device.put("osVersion", Build.VERSION.RELEASE);

                JSONObject body = new JSONObject();
                body.put("metadata", metadata);
                body.put("device", device);

                ApiClient.getInstance(context).post(body, "events", new InstallSuccessListener(this), new InstallErrorListener(this));
            }
        }catch (Exception e){
            Log.e("nSureSDK", Logger.format("sendInstallEventIfNeeded Exception:" + e.getMessage()));
        }
    }
}
