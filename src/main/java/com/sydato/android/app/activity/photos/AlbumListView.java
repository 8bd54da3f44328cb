/*
 * Builds the album grid from the album's stored photos. init sorts each photo into the bucket of
 * its row position, orders every bucket and then refreshes RowAdapter. RowAdapter hands one bucket
 * per list row to an AlbumRowView inflated by that row's type. viewTypes and rows share an index,
 * so row i uses type viewTypes.get(i) and photos rows.get(i). Until init runs, both lists are
 * empty and the list shows no rows.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.persistence.Persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The album grid: one list row per PhotoRow view type, filled with the stored photos whose row
 * position is that row.
 */
public class AlbumListView extends ListView {
    /**
     * Indexed by view type: type 0 inflates the large-left layout and type 5 the small-single one,
     * so every type given to init must be in 0..5 or getView fails on the array index.
     */
    private static final int[] ROW_LAYOUTS = {
            R.layout.view_album_row_large_left, R.layout.view_album_row_large_right,
            R.layout.view_album_row_medium_left, R.layout.view_album_row_medium_right,
            R.layout.view_album_row_small, R.layout.view_album_row_small_single};

    private Album album;
    private final List<Integer> viewTypes = new ArrayList<>();
    private final List<List<GuidePhoto>> rows = new ArrayList<>();
    private final RowAdapter adapter = new RowAdapter();

    public AlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        // Runs as a row leaves the screen, before the list can hand it back to getView as
        // convertView.
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof AlbumRowView) {
                    ((AlbumRowView) view).recycleChildren();
                }
            }
        });
    }

    public void init(Album album, List<Integer> viewTypes) {
        this.album = album;
        this.viewTypes.clear();
        this.viewTypes.addAll(viewTypes);
        rows.clear();
        // One empty bucket per view type, so rows and viewTypes always have the same size and a
        // row with no photos still gets its list entry.
        for (int i = 0; i < viewTypes.size(); i++) {
            rows.add(new ArrayList<GuidePhoto>());
        }
        for (GuidePhoto photo : Persistence.ALBUM_PERSISTENCE.get(album.guideId).getPhotos(album.id)) {
            Integer row = photo.getRowPosition();
            // Photos with no row position, or one outside the row count, are dropped: with three
            // row types, a photo at position 3 is not shown.
            if (row != null && row >= 0 && row < rows.size()) {
                rows.get(row).add(photo);
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            orderRow(rows.get(i), viewTypes.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Newest first; in a large or medium row the most liked photo goes first, into the big tile.
     */
    private static void orderRow(List<GuidePhoto> photos, int viewType) {
        Collections.sort(photos, new Comparator<GuidePhoto>() {
            @Override
            public int compare(GuidePhoto lhs, GuidePhoto rhs) {
                return rhs.getUploaded().compareTo(lhs.getUploaded());
            }
        });
        // With likes 2, 5, 5 in date order, the strict greater-than keeps the first 5, so a tie
        // goes to the newer photo.
        if (viewType < PhotoRow.SMALL && !photos.isEmpty()) {
            GuidePhoto big = photos.get(0);
            for (GuidePhoto photo : photos) {
                if (photo.getLikeCount() > big.getLikeCount()) {
                    big = photo;
                }
            }
            // Moving only the chosen photo keeps the others in newest-first order.
            photos.remove(big);
            photos.add(0, big);
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public List<GuidePhoto> getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return ROW_LAYOUTS.length;
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypes.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Taps go to the tiles, not the row.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row always comes from the pool of the same view type, so its layout
            // already matches the position.
            AlbumRowView row = (AlbumRowView) convertView;
            if (row == null) {
                row = (AlbumRowView) LayoutInflater.from(parent.getContext())
                        .inflate(ROW_LAYOUTS[getItemViewType(position)], parent, false);
            }
            row.setAlbum(album);
            row.bind(getItem(position));
            return row;
        }
    }
}
