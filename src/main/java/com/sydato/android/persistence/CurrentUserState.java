/*
 * Holds the signed-in user as an observable value backed by a single-row database table. The
 * lazily created singleton loads any stored user when built. Every setData or clearData rewrites
 * the table before notifying observers through the SmartObservable parent.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.CurrentUser;
import com.sydato.android.CurrentUserDao;
import com.sydato.android.DaoSession;
import com.sydato.android.model.SmartObservable;

public class CurrentUserState extends SmartObservable<CurrentUser> {
    private static CurrentUserState ourInstance;
    private final DaoSession session;
    private final CurrentUserDao userDao;

    /**
     * Only the context from the first call is used to open the database.
     */
    public static CurrentUserState getInstance(Context context) {
        if(ourInstance == null) {
            ourInstance = new CurrentUserState(context);
        }

        return ourInstance;
    }

    /**
     * Both id helpers return null when no user is signed in.
     */
    public static String getUserId(Context context) {
        final CurrentUser currentUser = getInstance(context).getData();
        return currentUser == null ? null : currentUser.getId();
    }

    public static String getUserIdLegacy(Context context) {
        final CurrentUser currentUser = getInstance(context).getData();
        return currentUser == null ? null : currentUser.getIdLegacy();
    }

    @Override
    public void setData(CurrentUser data) {
        // Deleting before inserting keeps at most one stored user, so the constructor's single-row
        // query always finds one row or none.
        userDao.deleteAll();
        if(data != null) {
            userDao.insert(data);
        }

        super.setData(data);
    }

    @Override
    public void clearData() {
        userDao.deleteAll();
        super.clearData();
    }

    private CurrentUserState(Context context) {
        this.session = new GuidebookDatabase(context).newAppSession();
        this.userDao = session.getCurrentUserDao();

        // Restores the user saved by an earlier session. Passing it through setData deletes and
        // reinserts the same row and publishes it to observers.
        setData(userDao.queryBuilder().<CurrentUser>unique());
    }
}
