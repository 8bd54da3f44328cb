/*
 * Base for the grid's row views: AlbumListView sets the album and binds the row's photo list on
 * every getView, and calls recycleChildren when the row is scrapped.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sydato.android.appguidedatabase.GuidePhoto;

import java.util.List;

/**
 * One row of the album grid; subclasses look up their tiles and feed them the row's photos.
 */
public abstract class AlbumRowView extends LinearLayout {
    protected Album album;

    public AlbumRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public abstract void bind(List<GuidePhoto> photos);

    /**
     * Stops pending image loads before the row is reused.
     */
    public abstract void recycleChildren();

    /**
     * Null for a missing list or an index past its end, so subclasses can ask for every tile index
     * without checking the list size first.
     */
    protected static GuidePhoto getOrReturnNull(List<GuidePhoto> photos, int index) {
        return photos != null && index < photos.size() ? photos.get(index) : null;
    }
}
