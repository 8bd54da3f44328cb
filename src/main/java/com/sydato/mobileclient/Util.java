/*
 * Turns a failed Retrofit response into an Error with its error body and status code, and wraps
 * DiskLruCache commit and abort so their IOExceptions are ignored.
 */
package com.sydato.mobileclient;

import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.DiskLruCache;

import java.io.IOException;

class Util {
    /**
     * A null response yields code 0 and no body; the message is null in both branches.
     */
    public static Error errorFromResponse(retrofit.Response response) {
        final Error ret;
        if (response == null) {
            ret = new Error(null, null, 0);
        } else {
            String body = responseBody(response);
            int code = responseCode(response);
            ret = new Error(null, body, code);
        }
        return ret;
    }

    public static String responseBody(retrofit.Response response) {
        String ret = null;
        if (response != null) {
            ResponseBody body = response.errorBody();
            if (body != null) {
                try {
                    // Reading the body consumes it; an IOException leaves the result null.
                    ret = body.string();
                } catch (IOException e) {}
            }
        }
        return ret;
    }

    public static int responseCode(retrofit.Response response) {
        // Code is 0 when there is no raw response.
        return response.raw() == null?0:response.code();
    }

    /**
     * Failures are swallowed, so callers cannot tell whether the entry was stored.
     */
    public static void commitQuitely(DiskLruCache.Editor editor) {
        try {
            editor.commit();
        } catch (IOException e) {
        }
    }

    public static void abortQuietly(DiskLruCache.Editor editor) {
        try {
            editor.abort();
        } catch (IOException e) {
        }
    }
}
