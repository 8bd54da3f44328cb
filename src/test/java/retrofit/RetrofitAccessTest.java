/*
 * Checks RetrofitAccess.parseResponse on raw OkHttp responses built in memory, using a Gson
 * converter. A 200 body must be converted into a Guide. A 404 must give no body and keep its code,
 * with the error JSON still readable as text through errorBody().
 */
package retrofit;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RetrofitAccessTest {
    static class Guide {
        String name;
    }

    @SuppressWarnings("unchecked")
    private static Response<Guide> parse(int code, String json) throws Exception {
        // The unchecked cast narrows the factory's converter for Guide.class to Converter<Guide>.
        Converter<Guide> converter = (Converter<Guide>) GsonConverterFactory.create().get(Guide.class);
        // OkHttp's builder requires the request, protocol and code; the message text is arbitrary.
        com.squareup.okhttp.Response raw = new com.squareup.okhttp.Response.Builder()
                .request(new Request.Builder().url("http://localhost/guides/1").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(ResponseBody.create(MediaType.parse("application/json"), json))
                .build();
        return RetrofitAccess.parseResponse(converter, raw);
    }

    @Test
    public void successBodyIsConverted() throws Exception {
        Response<Guide> response = parse(200, "{\"name\":\"Expo 2016\"}");
        assertTrue(response.isSuccess());
        assertEquals("Expo 2016", response.body().name);
    }

    @Test
    public void errorBodyIsKeptUnconverted() throws Exception {
        Response<Guide> response = parse(404, "{\"error\":\"no such guide\"}");
        assertFalse(response.isSuccess());
        assertNull(response.body());
        assertEquals(404, response.code());
        // The error body must come back as the exact JSON text, unconverted.
        assertEquals("{\"error\":\"no such guide\"}", response.errorBody().string());
    }
}
