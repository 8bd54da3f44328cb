/*
 * Executes a Retrofit 2 call synchronously and maps both I/O failures and non-2xx responses to
 * RetrofitError. It does so through one shared Factory whose Gson converter later reads error
 * bodies.
 */
package support_retrofit;

import com.google.gson.Gson;

import java.io.IOException;

import retrofit.Call;
import retrofit.Response;
import support_retrofit.converter.GsonConverter;

/**
 * Runs a Retrofit 2 call the Retrofit 1 way: the body comes back, any failure is thrown as a
 * RetrofitError.
 */
public final class SupportRetrofit {
    private static final SupportRetrofitError.Factory ERRORS = new SupportRetrofitError.Factory(new GsonConverter(new Gson()));

    private SupportRetrofit() {
    }

    /**
     * Blocks until the call is done; a success without body gives null.
     */
    public static <T> T execute(Call<T> call) throws RetrofitError {
        Response<T> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            throw ERRORS.toRetrofitError(e);
        }
        // A response that is not a success is thrown as an HTTP-kind error; on success the
        // converted body is returned as is.
        if (!response.isSuccess()) {
            throw ERRORS.toRetrofitError(response);
        }
        return response.body();
    }
}
