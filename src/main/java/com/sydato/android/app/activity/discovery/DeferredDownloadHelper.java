/*
 * Asks a remote endpoint once for a pending guide download and tells a listener whether one was
 * found. checkForDownload builds an HTTP client that stamps a User-Agent on each request and caps
 * connect and read time at 1.5 seconds each. It then enqueues the call with this object as the
 * callback. The response body is kept as the URI and a guide id is parsed from it; the getters
 * expose both once the listener fires with true.
 */
package com.sydato.android.app.activity.discovery;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.sydato.android.R;
import com.sydato.android.network.DeferredDownloadApi;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class DeferredDownloadHelper implements Callback<ResponseBody> {
    interface DeferredDownloadListener {
        void onDeferredDownloadWaiting(boolean canDownload);
    }

    private final DeferredDownloadListener listener;

    /**
     * -1 means no guide was found; the flag passed to the listener is derived from this sentinel.
     */
    private int guideId = -1;
    private String guideUri = "";

    public DeferredDownloadHelper(DeferredDownloadListener listener) {
        super();
        this.listener = listener;
    }

    public void checkForDownload(final Context context) {
        OkHttpClient client = new OkHttpClient();
        client.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Stays empty if the package lookup fails, so the request still goes out with an
                // empty User-Agent.
                String userAgent = "";

                try {
                    PackageInfo myInfo =
                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                    userAgent = "Guidebook/" + myInfo.versionName + "_"
                            + context.getResources().getInteger(R.integer.gb_version)
                            + " (Linux; Android " + Build.VERSION.RELEASE
                            + "; " + Build.MODEL + " Build/" + Build.DISPLAY + "; "
                            + Locale.getDefault().toString() + ")";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                Request request = chain.request();
                Request userAgentRequest = request.newBuilder()
                        .header("User-Agent", userAgent).build();
                return chain.proceed(userAgentRequest);
            }
        });

        client.setConnectTimeout(1500L, TimeUnit.MILLISECONDS);
        client.setReadTimeout(1500L, TimeUnit.MILLISECONDS);

        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl("https://deferred.example")
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(new Gson()))
                        .build();

        DeferredDownloadApi deferredDownloadApi = retrofit.create(DeferredDownloadApi.class);
        Call<ResponseBody> deferredDownloadCall = deferredDownloadApi.getDeferredDownloadGuide();
        deferredDownloadCall.enqueue(this);
    }

    public int getDeferredDownloadId() {
        return guideId;
    }

    public String getDeferredDownloadUri() {
        return guideUri;
    }

    @Override
    public void onResponse(retrofit.Response<ResponseBody> response) {
        // A missing body leaves guideId at -1, so the listener is told false.
        if (response.body() != null) {
            try {
                guideUri = response.body().string();
            } catch (IOException e) {
                // ignore error
            }

            String[] gbUrlSplit = guideUri.split("/");
            if (gbUrlSplit.length == 5) {
                // A non-numeric part leaves guideId at -1, and the listener is still called.
                try {
                    guideId = Integer.parseInt(gbUrlSplit[gbUrlSplit.length - 2]);
                } catch (NumberFormatException e) {
                    // ignore error
                }
            }
        }
        listener.onDeferredDownloadWaiting(guideId != -1);
    }

    @Override
    public void onFailure(Throwable t) {
        // Network errors and timeouts report no download, so the caller can go on.
        listener.onDeferredDownloadWaiting(false);
    }
}
