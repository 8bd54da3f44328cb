/*
 * Loads one guide's photo album from the server through PhotoAPI, writes the photos to the guide's
 * album store, then has AlbumView reload from that store. A later fetch comes from the view's
 * refresh button or from a "PHOTO" broadcast, which is heard only between onResume and onPause.
 * The upload and share menu items act on the same Album value that onCreate settles. PhotoUploader
 * is built and restored in onCreate, its state is written back in onSaveInstanceState, and it gets
 * first claim on every activity result.
 */
package com.sydato.android.app.activity.photos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.GuidebookMobileClient;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.controller.Sharer;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.persistence.Persistence;
import com.sydato.mobileclient.Error;
import com.sydato.mobileclient.ReadListener;

/**
 * The photo album of a guide: loads the album from the server into AlbumPersistence, shows it as
 * a grid, and offers upload and share. A finished upload ("PHOTO" message) reloads it.
 */
public class AlbumFragment extends ModuleFragment implements AlbumView.Listener, MessageListener {
    private static final String MESSAGE_PHOTO = "PHOTO";

    /**
     * Set in onCreate; its guideId keys the album store that fetch, failure and load all read, so
     * it must be settled before any of them run.
     */
    Album album;
    private PhotoUploader uploader;
    private AlbumView albumView;
    private BroadcastMessageManager messageManager;
    /**
     * Guards the gallery jump so that later reloads from refresh or a PHOTO message do not open
     * the linked photo again within this fragment instance.
     */
    private boolean openedPhoto;
    // The client holds read listeners weakly (a dropped screen's reads lapse), so the fragment keeps its own.
    private ReadListener<GetAlbumResponse> albumListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        album = Album.fromBundle(getArguments());
        // Arguments that carry guideId 0 get the current guide's id, keeping id and photoId.
        // Without it the store would be read and written under guide 0.
        if (album.guideId == 0 && getGuide() != null) {
            album = new Album(album.id, getGuide().getGuideId(), album.photoId);
        }
        // The uploader receives the album after the guideId has been filled in, then restores any
        // saved state; savedInstanceState is null on a first creation.
        uploader = new PhotoUploader(getGuide(), album);
        uploader.restoreState(savedInstanceState);
        messageManager = new BroadcastMessageManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        albumView = (AlbumView) inflater.inflate(R.layout.fragment_album, container, false);
        albumView.init(album, this);
        // The fetch runs after init so the callbacks always find a bound view; a recreated view
        // fetches again.
        fetchAlbum();
        return albumView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so a broadcast that arrives while the fragment is
        // paused triggers no reload.
        messageManager.registerListener(MESSAGE_PHOTO, this);
    }

    @Override
    public void onPause() {
        messageManager.unregisterListener(MESSAGE_PHOTO, this);
        super.onPause();
    }

    @Override
    public void onMessage() {
        fetchAlbum();
    }

    @Override
    public void onRefreshClicked(View v) {
        fetchAlbum();
    }

    private void fetchAlbum() {
        // Without a guide there is no product identifier to request, so the error view is shown at
        // once.
        if (getGuide() == null) {
            albumView.showError();
            return;
        }
        PhotoAPI api = GuidebookMobileClient.get(getActivity()).newAPI(PhotoAPI.class);
        // Assigning the listener to the field keeps it strongly reachable for the fragment's life;
        // each fetch replaces the listener kept from the previous one.
        api.getAlbum(getGuide().getProductIdentifier(), album.id).execute(albumListener = new ReadListener<GetAlbumResponse>() {
            @Override
            public void start(long timestamp, boolean cached) {}

            @Override
            public void noNetwork(long timestamp, boolean cached) {
                onFailed(cached);
            }

            @Override
            public void error(long timestamp, Error error, boolean cached) {
                onFailed(cached);
            }

            @Override
            public void success(long timestamp, GetAlbumResponse response, boolean cached) {
                onAlbumLoaded(response);
            }
        });
    }

    private void onFailed(boolean cached) {
        // Cached photos stay up; with nothing to show the error view offers a refresh.
        if (!cached && albumView != null && isAdded()
                && Persistence.ALBUM_PERSISTENCE.get(album.guideId).getPhotos(album.id).isEmpty()) {
            albumView.showError();
        }
    }

    private void onAlbumLoaded(GetAlbumResponse response) {
        // The response can arrive after the view was destroyed or the fragment detached; the store
        // is then left unchanged.
        if (albumView == null || !isAdded()) return;
        // loadPhotos takes no arguments, so the new photos reach the view only through this store,
        // which must be written first.
        Persistence.ALBUM_PERSISTENCE.get(album.guideId).setPhotos(response.getPhotos(), album.id);
        albumView.loadPhotos();
        // A photo link opens the gallery on that photo once the album is known.
        if (!openedPhoto && album.photoId > 0 && response.getIndices().containsKey(album.photoId)) {
            openedPhoto = true;
            GalleryActivity.start(album.photoId, album.id, album.guideId, getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The findItem checks stop a second copy of an item being added when the menu is built
        // again with the items still in it; orders 101 and 102 put upload before share.
        if (getGuide() != null && menu.findItem(R.id.upload_photo) == null) {
            MenuItem upload = menu.add(Menu.NONE, R.id.upload_photo, 101, R.string.UPLOAD_PHOTO);
            upload.setIcon(R.drawable.ic_action_add);
            MenuItemCompat.setShowAsAction(upload, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }
        if (getGuide() != null && menu.findItem(R.id.share_album) == null) {
            MenuItem share = menu.add(Menu.NONE, R.id.share_album, 102, R.string.SHARE);
            share.setIcon(R.drawable.ic_action_share);
            MenuItemCompat.setShowAsAction(share, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.upload_photo) {
            // The fragment is passed along, and the picked photo returns through onActivityResult
            // below.
            uploader.uploadPhoto(this);
            return true;
        } else if (item.getItemId() == R.id.share_album) {
            new Sharer(getActivity()).share(new AlbumShareable(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate, so an upload in progress survives the fragment
        // being recreated.
        uploader.saveState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The uploader reports whether it consumed the result; only results it does not claim
        // reach the superclass.
        if (!uploader.handleActivityResult(requestCode, resultCode, data, this)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
