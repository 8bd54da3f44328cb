/*
 * Keeps a photo's like state in step across the view, the stored album data and the local
 * user-like records. bind only paints the current count and flag. toggleLike flips the flag, moves
 * the count by one, refreshes the view, saves the photo into the guide's album persistence,
 * records the change through UserLikeUtil and then broadcasts a local message. Null count and flag
 * fields are read as zero and false.
 */
package com.sydato.android.app.activity.photos.legacy;

import com.sydato.android.app.activity.photos.PhotoLikeController;
import com.sydato.android.app.activity.photos.PhotoLikeView;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.persistence.Persistence;

public class PhotoLikeControllerLegacy extends PhotoLikeController {

    /**
     * Created from the view's context on the first toggle and reused afterwards.
     */
    private BroadcastMessageManager messageManager;

    @Override
    public void bind(final GuidePhoto photo, final long guideId) {
        if (photo == null) {
            return;
        }

        view.refreshUI(likeCount(photo), isLiked(photo));
    }

    @Override
    public void toggleLike(GuidePhoto photo, long guideId, String userId) {
        if (photo == null) {
            return;
        }

        final boolean newIsLiked;
        // Example: count 5 with liked true becomes count 4 with liked false, while a null count
        // with a null flag becomes count 1 with liked true.
        if (isLiked(photo)) {
            photo.setLikeCount(likeCount(photo) - 1);
            photo.setIsLiked(false);

            newIsLiked = false;
        } else {
            photo.setLikeCount(likeCount(photo) + 1);
            photo.setIsLiked(true);

            newIsLiked = true;
        }

        view.refreshUI(likeCount(photo), isLiked(photo));
        // The photo is saved under its own album id.
        Persistence.ALBUM_PERSISTENCE.get(guideId).updatePhoto(photo, photo.getAlbumId());

        // likePhoto creates a record when none exists, but unlikePhoto does nothing without one.
        if (newIsLiked) {
            UserLikeUtil.likePhoto(view.getContext(), photo);
        } else {
            UserLikeUtil.unlikePhoto(view.getContext(), photo);
        }

        if (messageManager == null) {
            messageManager = new BroadcastMessageManager(view.getContext());
        }

        messageManager.sendMessage("USER_LIKE_LOCAL");
    }

    private static int likeCount(GuidePhoto photo) {
        return photo.getLikeCount() == null ? 0 : photo.getLikeCount();
    }

    private static boolean isLiked(GuidePhoto photo) {
        return photo.getIsLiked() == null ? false : photo.getIsLiked();
    }

    public PhotoLikeControllerLegacy(final PhotoLikeView view) {
        super(view);
    }

}
