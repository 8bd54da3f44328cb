/*
 * Keeps one PhotoLikeView's heart icon and like count in step with the current user's like for a
 * bound photo, and sends like or unlike requests. bind() drops the previous listener and
 * subscribes a new one to the shared PhotoLikeResource for the guide's product. The listener's
 * callbacks store the matching ResourceItem, which toggleLike() then uses to choose between
 * creating a like, cancelling a queued write or deleting the like. The calls shown in this class
 * end in refresh(), which pushes the count and liked state to the view.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;

import com.sydato.android.app.GuidebookMobileClient;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.mobileclient.resource.ItemListener;
import com.sydato.mobileclient.resource.ResourceItem;

/**
 * Operations and state logic for a like controller.
 */
public class PhotoLikeController {

    protected final PhotoLikeView view;
    private final PhotoAPI api;
    /**
     * Like item for the bound photo as last reported by the listener, or null when none is known;
     * whether it is null decides what toggleLike sends.
     */
    private ResourceItem<PhotoLike> resourceItem;
    private Listener listener;

    public PhotoLikeController(PhotoLikeView view) {
        this.view = view;
        Context context = view.getContext();
        api = GuidebookMobileClient.get(context).newAPI(PhotoAPI.class);
    }

    /**
     * Disabling the old listener and clearing resourceItem first stops callbacks for a previously
     * bound photo from updating this view. A guide id of 0 returns before any UI refresh, and a
     * null photo resets the view to zero likes, not liked.
     */
    public void bind(GuidePhoto photo, long guideID) {
        if (listener != null) {
            listener.disable();
        }
        resourceItem = null;

        if (guideID == 0) return;

        if (photo == null) {
            refresh(null, null);
        } else {
            String productIdentifier = Persistence.GUIDE_PERSISTENCE.get(guideID)
                    .getProductIdentifier(guideID);
            // With no product identifier, or no session (getForCurrentUser then returns null), no
            // listener is attached and the view keeps its previous state.
            if (productIdentifier == null) return;

            PhotoLikeResource resource =
                    PhotoLikeResource.getForCurrentUser(view.getContext(), api, productIdentifier);
            if (resource != null) {
                listener = new Listener(photo);
                resource.addListener(listener);
            }
        }
    }

    public void toggleLike(GuidePhoto photo, long guideId, String gbst) {
        String gbstHeader = "GBST " + gbst;
        String productIdentifier = Persistence.GUIDE_PERSISTENCE.get(guideId)
                .getProductIdentifier(guideId);

        // With no known like, a like is created; otherwise a queued write is cancelled locally,
        // and a delete for the like's server id is sent only when cancel() returns false.
        if (resourceItem == null) {
            api.createPhotoLike(
                    gbstHeader, productIdentifier,
                    new PhotoAPI.CreateBody(photo.getId()))
                    .execute();
        } else {
            if(!cancel()) {
                api.deletePhotoLike(gbstHeader, resourceItem.getValue().id, productIdentifier).execute();
            }
        }

        // Update the photo
        Persistence.ALBUM_PERSISTENCE.get(guideId).updatePhoto(photo, photo.getAlbumId());

        // Refresh the UI
        refresh(photo, resourceItem);
    }

    /**
     * Cancels only when the item still has a write request and no error, and returns true in that
     * case.
     */
    private boolean cancel() {
        boolean success = false;
        if (resourceItem != null && resourceItem.request != null && resourceItem.error() == null) {
            GuidebookMobileClient.get(view.getContext()).cancelWrite(resourceItem.request.id);
            success = true;
        }

        return success;
    }

    private void refresh(GuidePhoto photo, ResourceItem<PhotoLike> resourceItem) {
        this.resourceItem = resourceItem;
        if(photo == null) {
            view.refreshUI(0, false);
        }else {
            view.refreshUI(photo.getLikeCount(), isLikedOrLiking(resourceItem));
        }
    }

    /**
     * Logged out always shows not liked. A deleting item shows liked only if its delete failed;
     * any other item shows liked unless its request failed.
     */
    private boolean isLikedOrLiking(ResourceItem<PhotoLike> item) {

        boolean likedOrLiking = false;
        if (SessionState.getInstance(view.getContext()).isUserLoggedIn()) {
            if (item == null) {
                // not yet checked
                likedOrLiking = false;
            } else if (item.deleting()) {
                // removal in progress
                if (item.error() != null) {
                    likedOrLiking = true;
                } else {
                    likedOrLiking = false;
                }
            } else {
                // like in progress, or is already liked
                if (item.error() != null) {
                    // An error happened, so do not show
                    // as liked.
                    likedOrLiking = false;
                } else {
                    likedOrLiking = true;
                }
            }
        }
        return likedOrLiking;
    }

    private class Listener implements ItemListener<PhotoLike> {

        private boolean enabled = true;
        private final GuidePhoto photo;

        public Listener(GuidePhoto photo) {
            this.photo = photo;
        }

        public void disable() {
            enabled = false;
        }

        @Override
        public void onAdd(ResourceItem<PhotoLike> item) {
            if (valid(item)) {
                refresh(photo, item);
            }
        }

        @Override
        public void onRemove(ResourceItem<PhotoLike> item) {
            if (valid(item)) {
                refresh(photo, null);
            }
        }

        @Override
        public void onChange(ResourceItem<PhotoLike> item) {
            if (valid(item)) {
                refresh(photo, item);
            }
        }

        private boolean valid(ResourceItem<PhotoLike> item) {
            // A callback counts only while this is still the controller's current listener and the
            // item belongs to the bound photo, so events for other photos in the shared resource
            // are ignored.
            return enabled && this == listener && photo.getId().equals(item.getValue().photoID);
        }
    }
}
