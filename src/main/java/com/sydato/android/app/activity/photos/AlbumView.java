/*
 * Shows one of four views for an album, and only one at a time: the photo list, a loading
 * indicator, an empty message or an error panel with a refresh button. After inflation finds the
 * children, init binds the album and its per-guide persistence and starts a background load. That
 * load returns a list of view-type integers computed by PhotoPartition, which decides on the main
 * thread which child is visible. Refresh clicks are handed to the caller's listener rather than
 * reloading here.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.persistence.Persistence;

import java.util.List;

public class AlbumView extends FrameLayout {
    private Album album;
    private AlbumPersistence persistence;
    private AlbumListView albumListView;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private Listener listener;

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        albumListView = (AlbumListView) findViewById(R.id.albumList);
        loadingView = findViewById(R.id.loading);
        emptyView = findViewById(R.id.empty);
        // initError also wires the refresh button, so the error layout must contain R.id.refresh
        // or a NullPointerException follows.
        errorView = initError();
    }

    /**
     * Must run after inflation, since loadPhotos touches the child views; the first load is
     * forced, so an empty result keeps the loading view up instead of showing empty.
     */
    public void init(Album album, Listener listener) {
        this.album = album;
        persistence = Persistence.ALBUM_PERSISTENCE.get(album.guideId);
        this.listener = listener;
        loadPhotos(true);
    }

    public void loadPhotos() {
        loadPhotos(false);
    }

    /**
     * With true (first load) the loading view appears at once and stays if the result is empty;
     * with false (reload) the current view stays until the result arrives, and an empty result
     * then shows the empty view.
     */
    private void loadPhotos(boolean forceIfEmpty) {
        if (forceIfEmpty) {
            showLoading();
        }
        new LoadPhotos(forceIfEmpty).execute();
    }

    private void showPhotos(List<Integer> viewTypes, boolean forceIfEmpty) {
        boolean empty = viewTypes.isEmpty();
        if (empty) {
            if (forceIfEmpty) {
                showLoading();
            } else {
                showEmpty();
            }
        } else {
            displayPhotos(viewTypes);
        }
    }

    private void displayPhotos(List<Integer> viewTypes) {
        albumListView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(GONE);
        albumListView.init(album, viewTypes);
    }

    private void showEmpty() {
        albumListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(GONE);
    }

    private void showLoading() {
        albumListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(GONE);
    }

    public void showError() {
        albumListView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    private View initError() {
        final View error = findViewById(R.id.error);
        final View refreshButton = error.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(refreshListener);
        return error;
    }

    /**
     * Held as a field so initError can attach it during inflation; clicks do nothing until init
     * supplies a listener.
     */
    private final OnClickListener refreshListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRefreshClicked(v);
            }
        }
    };

    public interface Listener {
        void onRefreshClicked(View v);
    }

    private class LoadPhotos extends AsyncTask<Void, Void, List<Integer>> {
        boolean forceIfEmpty;

        LoadPhotos(boolean forceIfEmpty) {
            this.forceIfEmpty = forceIfEmpty;
        }

        @Override
        protected List<Integer> doInBackground(Void... params) {
            // Runs off the main thread; onPostExecute then applies the resulting list on the main
            // thread.
            PhotoPartition partition = new PhotoPartition(persistence, album);
            return partition.getViewTypes();
        }

        @Override
        protected void onPostExecute(List<Integer> viewTypes) {
            super.onPostExecute(viewTypes);
            showPhotos(viewTypes, forceIfEmpty);
        }
    }
}
