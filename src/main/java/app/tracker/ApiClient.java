/*
 * Sends JSON requests to the SDK service through one lazily created Volley queue. post builds the
 * URL from the sandbox flag and a relative path, then adds fixed SDK headers, the app id from the
 * SdkCore singleton and a User-Agent. The User-Agent is built from the OS level, the device info
 * and the app's version, and the request is queued as an ApiRequest. Failures reach only the
 * caller's error listener: it gets the Volley error when the server answered, and null when there
 * was no network response.
 */
package app.tracker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.json.JSONObject;

public class ApiClient {
    private static volatile ApiClient instance;
    /**
     * SdkCore sets this after construction; it chooses between the sandbox and the production base
     * URL.
     */
    protected boolean sandbox;
    private RequestQueue queue;
    private final Context context;

    public ApiClient(Context context) {
        // getQueue fills the queue field itself, so this assignment stores the same object.
        this.queue = getQueue(context);
        this.context = context;
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        return instance;
    }

    private RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public void post(JSONObject body, String path, final Response.Listener<JSONObject> success, final Response.ErrorListener failure) {
        String url = (sandbox ? "https://sdk-sandbox.api.example" : "https://sdk-service.api.example") + "/" + path;

        VolleyLog.DEBUG = true;

        HashMap<String, Object> headers = new HashMap<>();
        headers.put("x-nsure-sdk-api-version", "0.1.0");
        headers.put("x-nsure-sdk-client-type", "android-mobile");
        headers.put("x-nsure-sdk-client-version",  "1.2.0");
        // SdkCore.instance must be set before any post, or reading appId here throws.
        headers.put("x-nsure-app-id",  SdkCore.instance.appId);
        headers.put("Content-Type",  "application/json;charset=UTF-8");
        headers.put("Accept",  "application/json");


        StringBuilder userAgent = new StringBuilder();
        userAgent.append("Android, ");
        userAgent.append(Build.VERSION.SDK_INT);
        userAgent.append(",");
        userAgent.append(DeviceUtils.getDeviceInfo());
        // For SDK level 33 with versionName 2.0 and code 20, the agent reads "Android,
        // 33,<manufacturer>,<brand>,<model>,2.0(20)". If the package lookup fails, the version
        // part is left off.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            userAgent.append(packageInfo.versionName);
            userAgent.append('(');
            userAgent.append(packageInfo.versionCode);
            userAgent.append(')');
        } catch (Exception e) {
        }
        headers.put("User-Agent", userAgent.toString());

        Response.Listener<JSONObject> successHandler = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                success.onResponse(response);
            }
        };

        Response.ErrorListener errorHandler = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without a network response the error is replaced by null, so failure listeners
                // must accept a null argument.
                if(error!=null && error.networkResponse!=null) {
                    if (failure != null) failure.onErrorResponse(error);
                }
                else {
                    if (failure != null) failure.onErrorResponse(null);
                }
            }
        };

        Request request = new ApiRequest(url, headers, body, successHandler, errorHandler);

        this.getQueue(this.context).add(request);
    }

}
