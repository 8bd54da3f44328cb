/*
 * Decides whether this app build is still supported. It fetches JSON from the min-app endpoint of
 * the API host, with the platform and URL-encoded app id as the query, and compares
 * min_version_code with the installed version code. A lower installed version gives an
 * incompatible result that carries the server's message, or the default update string when the
 * message is empty. An I/O or JSON failure, or a missing field, gives a compatible result with no
 * message.
 */
package com.sydato.android.app.activity.minapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.controller.Build;
import com.sydato.android.network.ApiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether this app version may still be used: the server names the minimum version code of the
 * app and, for older versions, the message to show. When the server cannot be asked the app is
 * taken as compatible, so it still starts offline.
 */
public class Compatibility {

    private static final String PATH = "/service/v2/minapp/";
    /**
     * Used for both connect and read, so an unreachable server soon falls through to the
     * compatible result.
     */
    private static final int TIMEOUT_MS = 3000;

    public final boolean isCompatible;
    public final String message;

    private Compatibility(boolean isCompatible, String message) {
        this.isCompatible = isCompatible;
        this.message = message;
    }

    /**
     * Asks the server; blocks, so call it off the main thread.
     */
    public static Compatibility getCompatibility(Context context) {
        PackageInfo packageInfo = Build.getPackageInfo(context);
        // Without package info the version counts as 0, so any positive minimum marks the app
        // incompatible.
        int versionCode = packageInfo == null ? 0 : packageInfo.versionCode;
        try {
            JSONObject answer = fetch(context);
            // Example: installed 120 with server minimum 125 gives incompatible; a missing minimum
            // defaults to 0, which gives compatible.
            if (versionCode < answer.optInt("min_version_code", 0)) {
                String message = answer.optString("message");
                return new Compatibility(false,
                        TextUtils.isEmpty(message) ? Build.getStringUpdateNeeded(context) : message);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return new Compatibility(true, null);
    }

    private static JSONObject fetch(Context context) throws IOException, JSONException {
        String url = Settings.getAPIHost(context) + PATH + "?platform=android&app_id="
                + URLEncoder.encode(Build.getAppId(context), "UTF-8");
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        ApiUtils.setHeaders(connection, context);
        InputStream in = connection.getInputStream();
        try {
            return new JSONObject(IOUtils.toString(in, "UTF-8"));
        } finally {
            // Closed even when reading or parsing throws.
            in.close();
        }
    }
}
