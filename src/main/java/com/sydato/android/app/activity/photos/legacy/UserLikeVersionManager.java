/*
 * Supplies sync versions for user likes under the key USER_LIKE, reading the last received version
 * from the local UserLike table.
 */
package com.sydato.android.app.activity.photos.legacy;

import android.content.Context;

import com.sydato.android.UserLike;
import com.sydato.android.UserLikeDao;
import com.sydato.android.controller.sync.SyncableVersionManager;
import com.sydato.android.persistence.GuidebookDatabase;

@Deprecated
public class UserLikeVersionManager extends SyncableVersionManager {

    public UserLikeVersionManager() {
        super("USER_LIKE");
    }

    @Override
    public long getLastReceived(Context context) {

        UserLikeDao userLikeDao = new GuidebookDatabase(context).newAppSession().getUserLikeDao();
        // Sorting by Received in descending order with a limit of 1 yields the row with the
        // highest version.
        UserLike userLike = userLikeDao.queryBuilder().orderDesc(UserLikeDao.Properties.Received).limit(1).unique();

        // An empty table or a null Received value gives 0.
        return userLike == null || userLike.getReceived() == null ? 0 : userLike.getReceived();

    }

}
