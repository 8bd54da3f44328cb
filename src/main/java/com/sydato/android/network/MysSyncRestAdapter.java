/*
 * Keeps one lazily built RestAdapter for schedule sync in a static field, shared by every caller.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.stetho.Stetho;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import support_retrofit.RestAdapter;
import support_retrofit.client.Client;
import support_retrofit.client.OkClient;

public class MysSyncRestAdapter {
    private static RestAdapter adapter = null;

    public static RestAdapter getInstance(Context context) {
        // Built on the first call only, so the endpoint from Settings at that time is kept; later
        // host changes and later contexts are not seen.
        if (adapter == null) {
            OkHttpClient okClient = new OkHttpClient();
            Stetho.enable(okClient);
            // Reads may wait up to 300 seconds.
            okClient.setReadTimeout(300, TimeUnit.SECONDS);
            Client client = new OkClient(okClient);
            // Logs requests and responses in full.
            adapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .setEndpoint(Settings.getAPIHost(context))
                    .setClient(client)
                    .build();
        }
        return adapter;
    }
}
