package app.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Test
    public void jsonBodyIsParsedOtherTextWrappedAndEmptyBodyRefused() throws Exception {
        assertEquals(true, parse("{\"ok\":true}").result.getBoolean("ok"));
        assertEquals("a.b.c", parse("a.b.c").result.getString("data"));
        assertTrue(parse("").error instanceof ParseError);
    }

    private static Response<JSONObject> parse(String body) {
        ApiRequest request = new ApiRequest("https://sdk.api.example/", new HashMap<String, Object>(), null, null, null);
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8), new HashMap<String, String>()));
    }
}
