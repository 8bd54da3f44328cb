/*
 * Wraps the Stetho library's setup: initialize is called once with the app's context, and enable
 * is called for each OkHttp client whose traffic should be inspectable.
 */
package com.sydato.android.stetho;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.facebook.stetho.okhttp.StethoInterceptor;
import com.squareup.okhttp.OkHttpClient;

/**
 * Hands the app and its HTTP clients to Facebook's Stetho, so Chrome's developer tools can inspect
 * them. The inspector only starts in a debuggable build.
 */
public final class Stetho {
    private Stetho() {
    }

    public static void initialize(Context context) {
        // FLAG_DEBUGGABLE is set only in debuggable builds, so other builds never start the
        // inspector.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            com.facebook.stetho.Stetho.initializeWithDefaults(context);
        }
    }

    /**
     * The interceptor reports the client's traffic only while an inspector is attached.
     */
    public static void enable(OkHttpClient client) {
        // This is added to the client's list without any check, so each call on the same client
        // adds one more interceptor.
        client.networkInterceptors().add(new StethoInterceptor());
    }
}
