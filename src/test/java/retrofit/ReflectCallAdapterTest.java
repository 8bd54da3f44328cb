/*
 * Checks that a ReflectCallAdapter subclass, returned by a custom call adapter factory, receives
 * the Retrofit's own OkHttpClient, a request factory and the call's arguments in adapt. The
 * adapter returns the built request's URL. That shows 42 was filled into guides/{id} against the
 * base URL.
 */
package retrofit;

import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Type;

import retrofit.http.GET;
import retrofit.http.Path;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReflectCallAdapterTest {
    interface GuideApi {
        @GET("guides/{id}")
        Object guide(@Path("id") int id);
    }

    @Test
    public void adaptGetsTheCallsPartsAndRebuildsItsRequest() {
        final OkHttpClient client = new OkHttpClient();
        GuideApi api = new Retrofit.Builder().baseUrl("http://localhost/").client(client)
                .addCallAdapterFactory(new CallAdapter.Factory() {
                    @Override
                    public CallAdapter<?> get(Type type) {
                        return new ReflectCallAdapter<Object>() {
                            @Override
                            protected Object adapt(OkHttpClient c, RequestFactory requestFactory, Converter<Object> converter, Object[] args) {
                                // The client given to the builder must be the one passed to the
                                // adapter.
                                assertEquals(client, c);
                                // The request is built from the call's arguments and its URL
                                // becomes the call's result.
                                return requestFactory.create(args).urlString();
                            }

                            @Override
                            public Type responseType() {
                                // The converter is looked up for this type, though this adapter
                                // never converts a body.
                                return String.class;
                            }
                        };
                    }
                })
                .addConverterFactory(GsonConverterFactory.create()).build().create(GuideApi.class);
        assertEquals("http://localhost/guides/42", api.guide(42));
    }
}
