package com.sydato.android.app;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydato.android.app.activity.photos.GetAlbumResponse;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.stetho.Stetho;
import com.sydato.mobileclient.MobileClient;
import com.squareup.okhttp.OkHttpClient;

import retrofit.GsonConverterFactory;

/**
 * Class for accessing {@link MobileClient} from the android project.
 * Access through this class makes it easier to keep settings and configuration centralized.
 */
public class GuidebookMobileClient {

    /**
     * Shared client, created on first use.
     */
    private static MobileClient client;

    /**
     * Returns the shared client for accessing Guidebook webservices.
     *
     * @param context Context used to create the client.
     *
     * @return {@link MobileClient} for accessing Guidebook webservices.
     */
    public static MobileClient get(Context context) {
        // Lazily builds one client for the whole process; the context and API host of the first
        // call are kept for later calls. The check is not synchronized.
        if (client == null) {
            // Albums need a custom Gson deserializer, so the default converter is not used.
            Gson gson = new GsonBuilder().registerTypeAdapter(GetAlbumResponse.class, new GetAlbumResponse.Deserializer()).create();
            OkHttpClient clientWithStetho = new OkHttpClient();
            // The HTTP client is handed to Stetho before the MobileClient is built on it.
            Stetho.enable(clientWithStetho);
            client = MobileClient.newDefault(context, clientWithStetho, GsonConverterFactory.create(gson), Settings.getAPIHost(context));
        }

        return client;
    }
}
