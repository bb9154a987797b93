package example;

import android.app.Application;

import app.tracker.SdkCore;

/**
 * An app that embeds the SDK: it starts it with one line in onCreate. The app id comes from the
 * system property example.appId.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkCore.getInstance(this, System.getProperty("example.appId", "sandbox-example"));
    }
}
