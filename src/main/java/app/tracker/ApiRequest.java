/*
 * A Volley request that sends JSON with caller-supplied headers and parses the reply into a
 * JSONObject. It uses GET when there is no body and POST otherwise. A reply that is not valid JSON
 * but has text is wrapped as {"data": text} instead of failing.
 */
package app.tracker;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends JsonObjectRequest {
    private HashMap<String, Object> headers;

    public ApiRequest(String url, HashMap<String, Object> headers, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(jsonRequest == null ? Request.Method.GET : Request.Method.POST, url, jsonRequest, listener, errorListener);

        this.headers = headers;
    }

    @Override
    public Map getHeaders() {
        // Returns the caller's map as is; every value ApiClient puts in it is a String.
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        try {
            // The charset comes from the Content-Type header, and HttpHeaderParser falls back to
            // Volley's default when none is given.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            // a non-JSON body is wrapped under "data"
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject jsonResponse = new JSONObject();
                    jsonResponse.put("data", jsonString);
                    return Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException jsonException) {
                }
            }
            // An empty body, or a wrap that itself fails, ends as a ParseError carrying the
            // original JSON exception.
            return Response.error(new ParseError(je));
        }
    }
}
