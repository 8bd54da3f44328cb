/*
 * Stores the user's likes as local UserLike rows and pushes each change through the shared
 * UserLikeAsyncEdge. A row is found by its owner id, object id and content type joined by colons,
 * where the owner id is the session data, or the device UUID when that is empty. Unliking hides a
 * row rather than deleting it, and every write stamps the next sync version and the current time
 * before saving and calling syncUp. Reads filter rows by the current login state, so likes made
 * while logged in and while logged out are kept apart.
 */
package com.sydato.android.app.activity.photos.legacy;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.UserLike;
import com.sydato.android.UserLikeDao;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.network.ApiUtils;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class UserLikeUtil {

    /**
     * Stored as the content type name of photo likes and used as the last part of their composed
     * id.
     */
    public static final String CONTENT_TYPE_PHOTO = "photo";
    
    /**
     * The application context is passed, so if this call creates the shared edge, that edge keeps
     * the application context.
     */
    public static void syncUp(Context context) {
        UserLikeAsyncEdge.getInstance(context.getApplicationContext()).syncUp();
    }

    public static void syncDown(Context context) {
        // Pulling down happens only for a logged-in session, whereas syncUp pushes without that
        // check.
        if (SessionState.getInstance(context).isUserLoggedIn()) {
            UserLikeAsyncEdge.getInstance(context.getApplicationContext()).syncDown();
        }
    }

    /**
     * This value is the owner part of each composed id and the default id on new rows.
     */
    public static String getGbstOrDeviceId(Context context) {
        String data = SessionState.getInstance(context).getData();
        if (TextUtils.isEmpty(data)) {
            data = ApiUtils.getUUID(context);
        }
        return data;
    }

    private static long getTimestamp() {
        return new SystemTimestampProvider().getTimestamp();
    }

    /**
     * Toggle and mark like for photo
     * @param context
     * @param photo
     * @return True for active like, false for inactive
     */
    public static boolean togglePhotoLike(Context context, GuidePhoto photo) {

        boolean active = true;

        GuidebookDatabase db = new GuidebookDatabase(context);
        UserLikeDao userLikeDao = db.newAppSession().getUserLikeDao();

        String composedId = getComposedId(getGbstOrDeviceId(context), photo.getId(), CONTENT_TYPE_PHOTO);
        UserLike userLike = userLikeDao.load(composedId);

        // A missing row is created visible, so the result stays true.
        if(userLike == null) {
            createLike(context, photo.getId(), false, CONTENT_TYPE_PHOTO, userLikeDao);
        }
        else {
            // An existing row flips its hidden flag, and the result is the opposite of the new
            // hidden value.
            if(userLike.getHidden()) {
                userLike.setHidden(false);
                userLike.setReceived(getNextVersion(context));
                userLike.setEdited(getTimestamp());
                active = true;
            }
            else {
                userLike.setHidden(true);
                userLike.setReceived(getNextVersion(context));
                userLike.setEdited(getTimestamp());
                active = false;
            }

            // createLike saves and syncs on its own, so only this branch needs its own save and
            // syncUp.
            userLikeDao.insertOrReplace(userLike);
            syncUp(context);
        }

        return active;

    }

    private static long getNextVersion(Context context) {
        return new UserLikeVersionManager().getNextVersion(context);
    }

    /**
     * Unlike togglePhotoLike, an existing row is always made visible, so calling this twice leaves
     * the photo liked.
     */
    public static void likePhoto(Context context, GuidePhoto photo) {

        GuidebookDatabase db = new GuidebookDatabase(context);
        UserLikeDao userLikeDao = db.newAppSession().getUserLikeDao();

        String composedId = getComposedId(getGbstOrDeviceId(context), photo.getId(), CONTENT_TYPE_PHOTO);
        UserLike userLike = userLikeDao.load(composedId);

        if(userLike == null) {
            createLike(context, photo.getId(), false, CONTENT_TYPE_PHOTO, userLikeDao);
        }
        else {
            userLike.setHidden(false);
            userLike.setReceived(getNextVersion(context));
            userLike.setEdited(getTimestamp());
            userLikeDao.insertOrReplace(userLike);
            syncUp(context);
        }

    }

    public static void unlikePhoto(Context context, GuidePhoto photo) {
        GuidebookDatabase db = new GuidebookDatabase(context);
        UserLikeDao userLikeDao = db.newAppSession().getUserLikeDao();

        String composedId = getComposedId(getGbstOrDeviceId(context), photo.getId(), CONTENT_TYPE_PHOTO);
        UserLike userLike = userLikeDao.load(composedId);

        // With no row there is nothing to hide, so nothing is saved or synced.
        if(userLike != null) {
            userLike.setHidden(true);
            userLike.setReceived(getNextVersion(context));
            userLike.setEdited(getTimestamp());
            userLikeDao.insertOrReplace(userLike);
            syncUp(context);
        }

    }

    /**
     * Create the UserLike
     * @param context
     * @param objectId
     * @param hidden
     * @param contentType
     * @param userLikeDao
     */
    private static void createLike(Context context, long objectId, boolean hidden, String contentType, UserLikeDao userLikeDao) {

        // createdByAccount records whether a user was logged in, which getLikedObjectIds later
        // uses to decide whether the row counts.
        UserLike userLike = new UserLike();
        userLike.setHidden(hidden);
        userLike.setObjectId(objectId);
        userLike.setContentTypeName(contentType);
        userLike.setEdited(getTimestamp());
        userLike.setReceived(getNextVersion(context));
        userLike.setCreatedByAccount(SessionState.getInstance(context).isUserLoggedIn());
        userLike.setDefaultId(getGbstOrDeviceId(context));
        userLikeDao.insertOrReplace(userLike);
        syncUp(context);

    }

    /**
     * Get the UserLike ID composed string
     * @param id
     * @param objectId
     * @param contentTypeName
     * @return
     */
    public static String getComposedId(String id, long objectId, String contentTypeName) {
        // Example: owner id abc, object 42 and type photo give abc:42:photo. A null id makes the
        // StringBuilder constructor throw.
        StringBuilder sb = new StringBuilder(id);
        sb.append(":");
        sb.append(objectId);
        sb.append(":");
        sb.append(contentTypeName);

        return sb.toString();
    }

    /**
     * Gets photo object ids that have a corresponding active like
     * @param context
     * @return
     */
    public static Set<Long> getLikedPhotoIds(Context context) {
        return getLikedObjectIds(context, CONTENT_TYPE_PHOTO);
    }

    /**
     * Gets object ids that have a corresponding active like
     * @param context
     * @param contentType
     * @return
     */
    public static Set<Long> getLikedObjectIds(Context context, String contentType) {
        GuidebookDatabase db = new GuidebookDatabase(context);
        UserLikeDao userLikeDao = db.newAppSession().getUserLikeDao();

        // All rows of the type are loaded, hidden ones included, and filtered in memory below.
        List<UserLike> userLikes = userLikeDao.queryBuilder()
                .where(UserLikeDao.Properties.ContentTypeName.eq(contentType))
                .list();

        boolean loggedIn = SessionState.getInstance(context).isUserLoggedIn();
        Set<Long> photoIds = new HashSet<>();

        // A row counts only when it is visible and its createdByAccount flag matches the current
        // login state; for example, while logged out, a visible row created by an account is
        // skipped. The set drops repeated object ids.
        for(UserLike userLike: userLikes) {
            if(!userLike.getHidden()) {
                if(loggedIn && userLike.getCreatedByAccount()) {
                    photoIds.add(userLike.getObjectId());
                }
                else if(!loggedIn && !userLike.getCreatedByAccount()) {
                    photoIds.add(userLike.getObjectId());
                }
            }
        }

        return photoIds;

    }

    /**
     * Clear the user likes that were created by an account
     * @param context
     */
    public static void clearUserLikesByAccount(Context context) {
        GuidebookDatabase db = new GuidebookDatabase(context);
        UserLikeDao userLikeDao = db.newAppSession().getUserLikeDao();
        // Deletes the matching rows in the database without detaching entities already held by the
        // session, and rows made while logged out are kept.
        userLikeDao.queryBuilder()
                .where(UserLikeDao.Properties.CreatedByAccount.eq(true))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

}
