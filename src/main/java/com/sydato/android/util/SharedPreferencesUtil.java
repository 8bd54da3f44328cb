/*
 * Stores each named long or boolean preference in its own private preferences file, whose name is
 * also the key; values are written with apply and read back with fixed defaults.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    public static <T> void setPreference(Context context, String prefName, T value, PREF_TYPE type) {
        SharedPreferences.Editor editor =  getPreference(context, prefName).edit();

        switch (type) {

            case LONG:

                // A value whose type does not match the given PREF_TYPE is not written, but apply
                // still runs with no change.
                if (value instanceof Long) {
                    editor.putLong(prefName, (Long) value);
                }

                break;

            case BOOLEAN:

                if (value instanceof  Boolean) {
                    editor.putBoolean(prefName, (Boolean) value);
                }

                break;
        }

        editor.apply();
    }

    public static long getLongPreference(Context context, String prefName) {
        // Returns -1 when the key was never stored.
        return getPreference(context, prefName).getLong(prefName, -1);
    }

    public static boolean getBooleanPreference(Context context, String prefName) {
        return getPreference(context, prefName).getBoolean(prefName, false);
    }

    private static SharedPreferences getPreference(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public enum PREF_TYPE {
        LONG, BOOLEAN
    }
}
