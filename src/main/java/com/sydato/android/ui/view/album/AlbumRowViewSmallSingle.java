/*
 * Row of four small album cells filled from list positions 0 to 3. setAlbum must come before bind
 * because each cell reads the album when binding and when tapped. recycleChildren cancels the
 * cells' pending image loads.
 */
package com.sydato.android.ui.view.album;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.Album;
import com.sydato.android.app.activity.photos.AlbumRowView;
import com.sydato.android.appguidedatabase.GuidePhoto;

import java.util.List;

public class AlbumRowViewSmallSingle extends AlbumRowView {

    private AlbumPhotoView smallImage1;
    private AlbumPhotoView smallImage2;
    private AlbumPhotoView smallImage3;
    private AlbumPhotoView smallImage4;

    public AlbumRowViewSmallSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must supply AlbumPhotoViews with ids smallImage1 to smallImage4.
        smallImage1 = (AlbumPhotoView) findViewById(R.id.smallImage1);
        smallImage2 = (AlbumPhotoView) findViewById(R.id.smallImage2);
        smallImage3 = (AlbumPhotoView) findViewById(R.id.smallImage3);
        smallImage4 = (AlbumPhotoView) findViewById(R.id.smallImage4);
    }

    @Override
    public void setAlbum(Album album) {
        super.setAlbum(album);
        smallImage1.setAlbum(album);
        smallImage2.setAlbum(album);
        smallImage3.setAlbum(album);
        smallImage4.setAlbum(album);
    }

    @Override
    public void bind(List<GuidePhoto> photos) {
        // Only four photos fit in this row. For a six-photo list, positions 4 and 5 are not shown,
        // and every cell loads the small URL.
        smallImage1.bind(getOrReturnNull(photos, 0), AlbumPhotoView.TYPE_SMALL);
        smallImage2.bind(getOrReturnNull(photos, 1), AlbumPhotoView.TYPE_SMALL);
        smallImage3.bind(getOrReturnNull(photos, 2), AlbumPhotoView.TYPE_SMALL);
        smallImage4.bind(getOrReturnNull(photos, 3), AlbumPhotoView.TYPE_SMALL);
    }

    @Override
    public void recycleChildren() {
        // Each cell's pending Picasso request is cancelled so it cannot land in a reused cell.
        smallImage1.recycle();
        smallImage2.recycle();
        smallImage3.recycle();
        smallImage4.recycle();
    }

}
