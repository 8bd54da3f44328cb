/*
 * Row of three album cells, one large photo followed by two small ones. setAlbum passes the album
 * to each cell, bind maps the first three list positions onto them in order, and recycleChildren
 * cancels their pending image loads.
 */
package com.sydato.android.ui.view.album;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.Album;
import com.sydato.android.app.activity.photos.AlbumRowView;
import com.sydato.android.appguidedatabase.GuidePhoto;

import java.util.List;

public class AlbumRowViewLarge extends AlbumRowView {

    private AlbumPhotoView largeImage;
    private AlbumPhotoView smallImage1;
    private AlbumPhotoView smallImage2;

    public AlbumRowViewLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        largeImage = (AlbumPhotoView) findViewById(R.id.largeImage);
        smallImage1 = (AlbumPhotoView) findViewById(R.id.smallImage1);
        smallImage2 = (AlbumPhotoView) findViewById(R.id.smallImage2);
    }

    @Override
    public void setAlbum(Album album) {
        super.setAlbum(album);
        // Each cell needs the album before bind, since binding and tapping both read it.
        largeImage.setAlbum(album);
        smallImage1.setAlbum(album);
        smallImage2.setAlbum(album);
    }

    @Override
    public void bind(List<GuidePhoto> photos) {
        // Index 0 gets the large cell and loads the large URL when present. Indices 1 and 2 load
        // small URLs, and entries past index 2 are not shown by this row.
        largeImage.bind(getOrReturnNull(photos, 0), AlbumPhotoView.TYPE_LARGE);
        smallImage1.bind(getOrReturnNull(photos, 1), AlbumPhotoView.TYPE_SMALL);
        smallImage2.bind(getOrReturnNull(photos, 2), AlbumPhotoView.TYPE_SMALL);
    }

    @Override
    public void recycleChildren() {
        // Stops earlier loads from landing in cells after the row is reused.
        largeImage.recycle();
        smallImage1.recycle();
        smallImage2.recycle();
    }

}
