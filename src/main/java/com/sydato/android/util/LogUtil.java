/*
 * Routes error logging through one static helper.
 */
package com.sydato.android.util;

import android.util.Log;

public class LogUtil {

    /** Logs an error message or error object (its string form) under tag. */
    public static void e(String tag, Object error) {
        // String.valueOf writes "null" for a null error instead of throwing.
        Log.e(tag, String.valueOf(error));
    }
}
