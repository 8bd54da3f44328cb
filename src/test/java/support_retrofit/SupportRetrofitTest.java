/*
 * Checks SupportRetrofit.execute against canned answers and no network. An OkHttp interceptor
 * answers every call with the given status and JSON. A 200 answer must give the converted Guide. A
 * 409 must throw a RetrofitError that is not a network error, that carries the status, and whose
 * error body converts into a Guide with its error field set.
 */
package support_retrofit;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SupportRetrofitTest {
    static class Guide {
        String name;
        /**
         * Set only from the 409 error body; name is set only in the 200 case.
         */
        String error;
    }

    interface GuideApi {
        @GET("guides/1")
        Call<Guide> guide();
    }

    /** An API whose every call is answered with the given status and body, without a network. */
    private static GuideApi api(final int code, final String json) {
        OkHttpClient client = new OkHttpClient();
        // The interceptor never calls chain.proceed, so it ends the chain and nothing is sent to
        // localhost.
        client.interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) {
                return new com.squareup.okhttp.Response.Builder().request(chain.request())
                        .protocol(Protocol.HTTP_1_1).code(code).message("m")
                        .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
            }
        });
        return new Retrofit.Builder().baseUrl("http://localhost/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(GuideApi.class);
    }

    @Test
    public void executeGivesBodyOrThrowsRetrofitError() {
        assertEquals("Expo 2016", SupportRetrofit.execute(api(200, "{\"name\":\"Expo 2016\"}").guide()).name);
        try {
            SupportRetrofit.execute(api(409, "{\"error\":\"taken\"}").guide());
            // Reached only if execute returned instead of throwing.
            fail();
        } catch (RetrofitError e) {
            assertFalse(e.isNetworkError());
            assertEquals(409, e.getResponse().getStatus());
            // The error body is expected to convert with the type passed in, here back into a
            // Guide.
            assertEquals("taken", ((Guide) e.getBodyAs(Guide.class)).error);
        }
    }
}
