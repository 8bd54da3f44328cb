/*
 * Builds and caches the header set sent with API requests and applies it to OkHttp builders,
 * support_retrofit request facades and plain URLConnections. The header map is made on first use
 * and kept for the life of the process. It includes a per-install UUID and a hash of it, which are
 * read from or written to private SharedPreferences the first time either is requested. get()
 * performs a GET carrying these headers and returns the whole body as a string.
 */
package com.sydato.android.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

import support_retrofit.RequestInterceptor;

public class ApiUtils {
    /**
     * Filled once by makeGuidebookHeaders and never rebuilt, so the User-Agent keeps the locale
     * and version read at first use.
     */
    private static Map<String, String> headers;

    private static final String PREFS_NAME = "UID";

    private static final String KEY_UID = "UID";

    private static final String KEY_UID_HASH = "UIDhash";

    private static final String PREVIEW_POSTFIX = "_preview";

    private static String _UUID;

    private static String _UUIDHash;

    private ApiUtils() {
    }

    public static String get(String url, Context context) throws IOException {
        URLConnection conn = new URL(url).openConnection();
        setHeaders(conn, context);
        return IOUtils.toString(conn.getInputStream());
    }

    public static String getUUID(final Context context) {
        createUUIDIfNecessary(context);
        return _UUID;
    }

    public static String getUUIDHash(final Context context) {
        createUUIDIfNecessary(context);
        return _UUIDHash;
    }

    /**
     * The first call in a process loads the stored UUID and hash, or creates and stores new ones
     * when none exist, so the value stays the same across restarts.
     */
    private static void createUUIDIfNecessary(final Context context) {
        if (_UUID == null) {
            SharedPreferences s = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            if (s.contains(KEY_UID)) {
                restoreUUID(s);
            } else {
                makeUUID(s);
            }
        }
    }

    /**
     * Presence is judged by KEY_UID alone, so a missing hash entry comes back null. The hash is
     * read as stored, not recomputed.
     */
    private static void restoreUUID(final SharedPreferences s) {
        _UUID = s.getString(KEY_UID, null);
        _UUIDHash = s.getString(KEY_UID_HASH, null);
    }

    /**
     * The hash is the decimal String.hashCode of the UUID text and can be negative. commit writes
     * synchronously, before the values are first used.
     */
    private static void makeUUID(final SharedPreferences s) {
        _UUID = UUID.randomUUID().toString();
        _UUIDHash = String.valueOf(_UUID.hashCode());

        SharedPreferences.Editor editor = s.edit();
        editor.putString(KEY_UID, _UUID);
        editor.putString(KEY_UID_HASH, _UUIDHash);
        editor.commit();
    }

    /**
     * For example, "guide_preview" gives true, "guide" gives false, and null gives false.
     */
    public static boolean isPreview(final String identifier) {
        return identifier == null ? false : identifier.endsWith(PREVIEW_POSTFIX);
    }

    public static Bundle makeGuidebookHeadersBundle(final Context context) {
        Bundle headersBundle = new Bundle();

        for (String header : getHeaders(context).keySet()) {
            headersBundle.putString(header, getHeaders(context).get(header));
        }

        return headersBundle;
    }

    public static Request setHeaders(final Request.Builder requestBuilder, final Context context) {
        for (String header : getHeaders(context).keySet()) {
            requestBuilder.addHeader(header, getHeaders(context).get(header));
        }
        return requestBuilder.build();
    }

    public static void setHeaders(final RequestInterceptor.RequestFacade requestFacade, final Context context) {
        for (String header : getHeaders(context).keySet()) {
            requestFacade.addHeader(header, getHeaders(context).get(header));
        }
    }

    /**
     * setRequestProperty replaces any value the connection already had for the same key.
     */
    public static void setHeaders(final URLConnection connection, final Context context) {
        for (String key : getHeaders(context).keySet()) {
            String value = getHeaders(context).get(key);
            connection.setRequestProperty(key, value);
        }
    }

    public static Map<String, String> getHeaders(final Context context) {
        if (headers == null) {
            makeGuidebookHeaders(context);
        }
        return headers;
    }

    private static void makeGuidebookHeaders(final Context context) {
        headers = new HashMap<>();
        headers.put("Accept", "*/*");
        headers.put("Accept-Language", "en-us");
        headers.put("User-Agent", makeUserAgent(context));
        headers.put("X-GB-UID", getUUID(context));
        headers.put("X-GB-SUID", getUUIDHash(context));
        // Asks the server to close the connection after each response.
        headers.put("Connection", "close");
    }

    /**
     * Produces a string shaped like <prefix>/2.1_45 (<model>; Android 9; en_US), where 2.1 is
     * versionName, 45 is R.integer.gb_version, and en_US comes from Locale.toString.
     */
    private static String makeUserAgent(final Context context) {
        PackageInfo myInfo = Build.getPackageInfo(context);

        return "Guidebook/"
                + myInfo.versionName
                + "_"
                + context.getResources().getInteger(R.integer.gb_version)
                + " ("
                + android.os.Build.MODEL
                + "; Android "
                + android.os.Build.VERSION.RELEASE
                + "; "
                + Locale.getDefault().toString()
                + ")";
    }
}
