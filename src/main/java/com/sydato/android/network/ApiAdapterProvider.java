/*
 * Builds one lazily created Retrofit from the newer retrofit package for the API host. An OkHttp
 * interceptor copies the ApiUtils headers onto every request.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.app.activity.settings.Settings;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class ApiAdapterProvider {

    /**
     * Created on the first get() and reused afterwards. The Context passed at that point is kept
     * by the interceptor, and the host is read only once.
     */
    private static Retrofit adapter;

    public static Retrofit get(final Context context) {
        if (adapter == null) {
            adapter = init(context);
        }
        return adapter;
    }

    private static Retrofit init(final Context context) {

        OkHttpClient okHttpClient = new OkHttpClient();

        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder builder = original.newBuilder();
                Request request = ApiUtils.setHeaders(builder, context);

                return chain.proceed(request);
            }
        });

        String apiHost = Settings.getAPIHost(context);

        // GsonConverterFactory.create() uses a default Gson, so the type adapters registered in
        // ApiUtil.GSON do not apply to responses from this adapter.
        return new Retrofit.Builder()
                .baseUrl(apiHost)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
