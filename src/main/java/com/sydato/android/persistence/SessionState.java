/*
 * A singleton observable that holds the session token. Construction loads the stored token into
 * the observable's data. setData and clearData change preferences synchronously before they update
 * the in-memory value. Whichever getInstance runs first decides the backing preferences, and later
 * calls ignore their argument.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sydato.android.model.SmartObservable;

/**
 * The signed-in user's session token (gbst), kept in memory and in preferences; observers hear of
 * every sign-in and sign-out.
 */
public class SessionState extends SmartObservable<String> {
    private static final String FILE = "SESSION";
    private static final String TOKEN = "GBST";

    /**
     * Shared by both factory methods and guarded by the class lock.
     */
    private static SessionState instance;

    private final SharedPreferences prefs;

    public static synchronized SessionState getInstance(Context context) {
        if (instance == null) {
            instance = new SessionState(context.getSharedPreferences(FILE, Context.MODE_PRIVATE));
        }
        return instance;
    }

    /**
     * The one session state; these preferences hold it only if none was made yet.
     */
    public static synchronized SessionState getInstance(SharedPreferences preferences) {
        if (instance == null) {
            instance = new SessionState(preferences);
        }
        return instance;
    }

    private SessionState(SharedPreferences prefs) {
        this.prefs = prefs;
        // The superclass setter loads the stored token without writing it back to preferences.
        super.setData(prefs.getString(TOKEN, null));
    }

    public boolean isUserLoggedIn() {
        // A null or empty token counts as signed out.
        return !TextUtils.isEmpty(getData());
    }

    @Override
    public void setData(String token) {
        // The token is committed synchronously before the in-memory value changes, so preferences
        // already hold it when the change is seen.
        prefs.edit().putString(TOKEN, token).commit();
        super.setData(token);
    }

    @Override
    public void clearData() {
        // The key is removed rather than set to null; a later start then reads null through the
        // getString default.
        prefs.edit().remove(TOKEN).commit();
        super.clearData();
    }
}
