/*
 * Keeps each album's last loaded photo list in one map, and every method holds the instance lock.
 * setPhotos stamps the album id on each photo and stores its own list. getPhotos hands out a new
 * list holding the same photo objects, so callers can sort it freely. updatePhoto swaps a photo in
 * place, so later readers get the new object.
 */
package com.sydato.android.app.activity.photos;

import com.sydato.android.appguidedatabase.GuidePhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The photos of a guide's albums as last loaded, by album id, so the album grid and the gallery
 * show the same objects (likes and row positions included).
 */
public class AlbumPersistence {
    private final Map<Long, List<GuidePhoto>> albums = new HashMap<>();

    /**
     * A copy; empty for an album not loaded yet.
     */
    public synchronized List<GuidePhoto> getPhotos(long albumId) {
        List<GuidePhoto> photos = albums.get(albumId);
        return photos == null ? new ArrayList<GuidePhoto>() : new ArrayList<>(photos);
    }

    /**
     * The server's album answer names no album, so each photo learns it here (a shared photo's link names it).
     */
    public synchronized void setPhotos(List<GuidePhoto> photos, long albumId) {
        for (GuidePhoto photo : photos) photo.setAlbumId(albumId);
        // Copied so later changes to the caller's list do not reach the stored one.
        albums.put(albumId, new ArrayList<>(photos));
    }

    /**
     * Replaces the stored photo with the same id.
     */
    public synchronized void updatePhoto(GuidePhoto photo, long albumId) {
        List<GuidePhoto> photos = albums.get(albumId);
        if (photos == null) {
            return;
        }
        for (int i = 0; i < photos.size(); i++) {
            Long id = photos.get(i).getId();
            if (id != null && id.equals(photo.getId())) {
                photos.set(i, photo);
            }
        }
    }
}
