/*
 * Central factory for API clients built on two libraries: the support_retrofit RestAdapter behind
 * AccountApi and the push and old photo APIs, and the newer Retrofit behind newRetrofit2Api. Each
 * cached adapter is created once on first use and points at Settings.getAPIHost. Each one adds the
 * shared ApiUtils headers through an interceptor, enables Stetho on a fresh OkHttpClient, and
 * converts JSON with the single GSON instance, whose registered deserializers shape both responses
 * and errors. parseError maps a RetrofitError to an ErrorResponse for ApiRequest. The public
 * builder methods let callers reuse the host, headers and converter with their own client.
 */
package com.sydato.android.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydato.android.ProviderAccount;
import com.sydato.android.app.activity.attendees.connection.UserProfile;
import com.sydato.android.app.activity.photos.GetAlbumResponse;
import com.sydato.android.app.activity.photos.legacy.PhotoApiOld;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ErrorResponseDeserializer;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.model.ScheduleConnectionsResponse;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.parsing.AttendeeDeserializer;
import com.sydato.android.parsing.GuideDetailsResponseDeserializer;
import com.sydato.android.parsing.ProviderAccountDeserializer;
import com.sydato.android.parsing.RecommendGuidesResponseDeserializer;
import com.sydato.android.parsing.SaveProfileResponseDeserializer;
import com.sydato.android.parsing.ScheduleConnectionsResponseDeserializer;
import com.sydato.android.parsing.UserProfileDeserializer;
import com.sydato.android.parsing.UserSignInResponseDataDeserializer;
import com.sydato.android.stetho.Stetho;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import support_retrofit.RestAdapter;
import support_retrofit.RetrofitError;
import support_retrofit.SupportRetrofitError;
import support_retrofit.client.Client;
import support_retrofit.client.OkClient;
import support_retrofit.converter.GsonConverter;

public class ApiUtil {

    /**
     * Shared by both adapter kinds and by ERROR_FACTORY, so a deserializer registered here applies
     * to every body decoded through ApiUtil's adapters. In the date pattern, kk is the hour of day
     * from 1 to 24, as SimpleDateFormat reads it.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(UserSignInResponse.Data.class, new UserSignInResponseDataDeserializer())
            .registerTypeAdapter(SaveProfileResponse.class, new SaveProfileResponseDeserializer())
            .registerTypeAdapter(ErrorResponse.class, new ErrorResponseDeserializer())
            .registerTypeAdapter(Attendee.class, new AttendeeDeserializer())
            .registerTypeAdapter(GetAlbumResponse.class, new GetAlbumResponse.Deserializer())
            .registerTypeAdapter(ScheduleConnectionsResponse.class, new ScheduleConnectionsResponseDeserializer())
            .registerTypeAdapter(GuideDetailsResponseDeserializer.GuideDetailsResponse.class, new GuideDetailsResponseDeserializer())
            .registerTypeAdapter(RecommendGuidesResponseDeserializer.RecommendGuidesResponse.class, new RecommendGuidesResponseDeserializer())
            .registerTypeAdapter(ProviderAccount.class, new ProviderAccountDeserializer())
            .registerTypeAdapter(UserProfile.class, new UserProfileDeserializer())
            .setDateFormat("yyyy'-'MM'-'dd'T'kk:mm:ss")
            .create();
    /**
     * Gives SupportRetrofitError's factory the same GSON-backed converter used for normal
     * responses.
     */
    public static final SupportRetrofitError.Factory ERROR_FACTORY = new SupportRetrofitError.Factory(new GsonConverter(GSON));

    /**
     * Both caches start null and are filled on first use. The Context given at that point is
     * captured by the header interceptor and reused for every later call.
     */
    private static RestAdapter adapterSecure;

    private static Retrofit retrofitSecure;

    /**
     * Interfaces given here are read by the newer Retrofit, while newApi and the other factories
     * below go through the support_retrofit RestAdapter.
     */
    public static <T> T newRetrofit2Api(final Context context, final Class<T> api) {
        return getSecureRetrofit(context).create(api);
    }

    public static AccountApi newApi(final Context context) {
        return getSecureRestAdapter(context).create(AccountApi.class);
    }

    public static <T> T newApi(final Context context, final Class<T> api) {
        return getSecureRestAdapter(context).create(api);
    }

    public static GcmPushSubscriptionApi newPushApi(final Context context) {
        return getSecureRestAdapter(context).create(GcmPushSubscriptionApi.class);
    }

    public static PhotoApiOld newPhotoApi(final Context context) {
        return getSecureRestAdapter(context).create(PhotoApiOld.class);
    }

    /**
     * Network failures become NetworkError without reading the body. Otherwise the body is decoded
     * as ErrorResponse through e.getBodyAs. A null result, or any exception while decoding, falls
     * back to ErrorUnknown carrying the RetrofitError message.
     */
    public static ErrorResponse parseError(RetrofitError e) {
        ErrorResponse error;

        if (e.isNetworkError()) {
            error = new ErrorResponse.NetworkError();

        } else {
            try {
                error = (ErrorResponse) e.getBodyAs(ErrorResponse.class);
                if (error == null) {
                    error = new ErrorResponse.ErrorUnknown(e.getMessage());
                }
            } catch (Exception e2) {
                error = new ErrorResponse.ErrorUnknown(e.getMessage());
            }
        }

        return error;
    }

    /**
     * @return a cached RestAdapter for account Api calls
     */
    public static RestAdapter getSecureRestAdapter(final Context context) {
        if (adapterSecure == null) {
            adapterSecure = initSecureRestAdapter(context);
        }
        return adapterSecure;
    }

    /**
     * @return a cached Retrofit for account Api calls
     */
    public static Retrofit getSecureRetrofit(final Context context) {
        if (retrofitSecure == null) {
            retrofitSecure = initSecureRetrofit(context);
        }
        return retrofitSecure;
    }

    /**
     * Each call makes a new OkHttpClient with Stetho enabled, so builders obtained here share no
     * client with the cached Retrofit.
     */
    public static Retrofit.Builder retrofitBuilder(final Context context) {
        final OkHttpClient okHttpClient = new OkHttpClient();
        Stetho.enable(okHttpClient);
        return retrofitBuilder(context, okHttpClient);
    }

    /**
     * @return a Retrofit.Builder with the API_HOST, request headers, and JSON converter
     */
    public static Retrofit.Builder retrofitBuilder(final Context context, final OkHttpClient okHttpClient) {

        String apiHost = Settings.getAPIHost(context);

        // Call this once per OkHttpClient. Each call adds another interceptor, and addHeader
        // appends rather than replaces, so a second call would send every header twice.
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder builder = original.newBuilder();
                // The headers go onto a copy made with newBuilder, and the copy is what proceeds
                // down the chain.
                Request request = ApiUtils.setHeaders(builder, context);

                return chain.proceed(request);

            }
        });

        return new Retrofit.Builder()
                .baseUrl(apiHost)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GSON));
    }

    /**
     * @return a RestAdapter.Builder with the API_HOST, request headers and JSON converter
     */
    public static RestAdapter.Builder compatBuilder(final Context context) {
        // Wraps a new Stetho-enabled OkHttpClient in OkClient, the Client type that RestAdapter
        // takes.
        final OkHttpClient okHttpClient = new OkHttpClient();
        Stetho.enable(okHttpClient);
        return compatBuilder(context, new OkClient(okHttpClient));
    }

    /**
     * @return a RestAdapter.Builder with the API_HOST, request headers, JSON converter and provided Client
     */
    public static RestAdapter.Builder compatBuilder(final Context context, Client client) {

        String apiHost = Settings.getAPIHost(context);

        // Logging is off, the RequestInterceptor below adds the shared headers to each request,
        // and GSON converts bodies in both directions.
        return new RestAdapter.Builder()
                .setEndpoint(apiHost)
                .setClient(client)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new RequestInterceptor(context))
                .setConverter(new GsonConverter(GSON));
    }

    /**
     * @return a secure Retrofit for account Api calls
     */
    private static Retrofit initSecureRetrofit(final Context context) {
        return init(context);
    }

    /**
     * @return a secure RestAdapter for account Api calls
     */
    private static RestAdapter initSecureRestAdapter(final Context context) {
        return initRestAdapter(context);
    }

    /**
     * @return a Retrofit initialized with the GB headers
     */
    private static Retrofit init(final Context context) {
        return ApiUtil.retrofitBuilder(context).build();
    }

    /**
     * @return a RestAdapter initialized with the GB headers
     */
    private static RestAdapter initRestAdapter(final Context context) {

        return ApiUtil.compatBuilder(context)
                .build();

    }

    /**
     * Adapts ApiUtils.setHeaders to support_retrofit's interceptor interface, keeping the Context
     * given when the adapter was built.
     */
    private static class RequestInterceptor implements support_retrofit.RequestInterceptor {

        private final Context context;

        private RequestInterceptor(final Context context) {
            this.context = context;
        }

        @Override
        public void intercept(RequestFacade request) {
            ApiUtils.setHeaders(request, context);
        }
    }
}
