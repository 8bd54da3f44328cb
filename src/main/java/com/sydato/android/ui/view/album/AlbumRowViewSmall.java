/*
 * Row of eight equally small album cells, all loading the small photo URL. The cells are found
 * after inflation, and setAlbum gives each of them the album. bind fills them from list positions
 * 0 to 7 in order, and recycleChildren cancels their pending image loads.
 */
package com.sydato.android.ui.view.album;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.Album;
import com.sydato.android.app.activity.photos.AlbumRowView;
import com.sydato.android.appguidedatabase.GuidePhoto;

import java.util.List;

public class AlbumRowViewSmall extends AlbumRowView {

    private AlbumPhotoView smallImage1;
    private AlbumPhotoView smallImage2;
    private AlbumPhotoView smallImage3;
    private AlbumPhotoView smallImage4;
    private AlbumPhotoView smallImage5;
    private AlbumPhotoView smallImage6;
    private AlbumPhotoView smallImage7;
    private AlbumPhotoView smallImage8;

    public AlbumRowViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must hold AlbumPhotoViews with ids smallImage1 to smallImage8. A missing id
        // leaves a null field, and later calls fail.
        smallImage1 = (AlbumPhotoView) findViewById(R.id.smallImage1);
        smallImage2 = (AlbumPhotoView) findViewById(R.id.smallImage2);
        smallImage3 = (AlbumPhotoView) findViewById(R.id.smallImage3);
        smallImage4 = (AlbumPhotoView) findViewById(R.id.smallImage4);
        smallImage5 = (AlbumPhotoView) findViewById(R.id.smallImage5);
        smallImage6 = (AlbumPhotoView) findViewById(R.id.smallImage6);
        smallImage7 = (AlbumPhotoView) findViewById(R.id.smallImage7);
        smallImage8 = (AlbumPhotoView) findViewById(R.id.smallImage8);
    }

    @Override
    public void setAlbum(Album album) {
        // Each cell needs the album before bind, since binding passes its guide id to the like
        // view and a tap passes album ids to the gallery.
        super.setAlbum(album);
        smallImage1.setAlbum(album);
        smallImage2.setAlbum(album);
        smallImage3.setAlbum(album);
        smallImage4.setAlbum(album);
        smallImage5.setAlbum(album);
        smallImage6.setAlbum(album);
        smallImage7.setAlbum(album);
        smallImage8.setAlbum(album);
    }

    @Override
    public void bind(List<GuidePhoto> photos) {
        // Cell n shows position n-1, so smallImage1 gets index 0 and smallImage8 gets index 7. At
        // most eight photos appear, and a null entry hides its cell while keeping its space.
        smallImage1.bind(getOrReturnNull(photos, 0), AlbumPhotoView.TYPE_SMALL);
        smallImage2.bind(getOrReturnNull(photos, 1), AlbumPhotoView.TYPE_SMALL);
        smallImage3.bind(getOrReturnNull(photos, 2), AlbumPhotoView.TYPE_SMALL);
        smallImage4.bind(getOrReturnNull(photos, 3), AlbumPhotoView.TYPE_SMALL);
        smallImage5.bind(getOrReturnNull(photos, 4), AlbumPhotoView.TYPE_SMALL);
        smallImage6.bind(getOrReturnNull(photos, 5), AlbumPhotoView.TYPE_SMALL);
        smallImage7.bind(getOrReturnNull(photos, 6), AlbumPhotoView.TYPE_SMALL);
        smallImage8.bind(getOrReturnNull(photos, 7), AlbumPhotoView.TYPE_SMALL);
    }

    @Override
    public void recycleChildren() {
        // Cancelling here stops an earlier load from filling a cell after the row has been reused
        // for other photos.
        smallImage1.recycle();
        smallImage2.recycle();
        smallImage3.recycle();
        smallImage4.recycle();
        smallImage5.recycle();
        smallImage6.recycle();
        smallImage7.recycle();
        smallImage8.recycle();
    }

}
