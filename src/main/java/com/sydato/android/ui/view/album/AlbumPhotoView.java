/*
 * One photo cell of an album grid: it loads a photo into its image with Picasso at a requested
 * size, binds the like view to it, and opens the gallery on a tap. Rows call setAlbum and then
 * bind for each photo. Both bind and onClick read the album, so setAlbum must come first. recycle
 * cancels a pending image load so it cannot fill a reused cell.
 */
package com.sydato.android.ui.view.album;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.Album;
import com.sydato.android.app.activity.photos.GalleryActivity;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.squareup.picasso.Picasso;

public class AlbumPhotoView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "AlbumPhotoView";

    /**
     * Size hints passed to bind; they choose which of the photo's URLs is loaded.
     */
    public static final int TYPE_LARGE = 0;
    public static final int TYPE_MEDIUM = 1;
    public static final int TYPE_SMALL = 2;

    private ImageView imageView;
    private AlbumPhotoLikeView photoLikeView;
    private Album album;
    private GuidePhoto guidePhoto;

    public AlbumPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain an ImageView with id photo and an AlbumPhotoLikeView
        // with id photoLike, or the cast and later calls fail.
        imageView = (ImageView) findViewById(R.id.photo);
        photoLikeView = (AlbumPhotoLikeView) findViewById(R.id.photoLike);
        setOnClickListener(this);
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public void bind(GuidePhoto guidePhoto, int photoSizeType) {
        this.guidePhoto = guidePhoto;
        // Cancels any load still pending from an earlier bind and clears the old image, so a
        // reused cell never shows a previous photo, even briefly.
        Picasso.with(getContext()).cancelRequest(imageView);
        imageView.setImageDrawable(null);
        if(guidePhoto != null) {

            if(getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }

            // choose the right photo
            String photoUrl;
            // The fallback is the small URL, not medium: TYPE_LARGE with an empty large URL loads
            // getSmall().
            if(photoSizeType == TYPE_LARGE && !TextUtils.isEmpty(guidePhoto.getLarge())) {
                photoUrl = guidePhoto.getLarge();
            } else if(photoSizeType == TYPE_MEDIUM && !TextUtils.isEmpty(guidePhoto.getMedium())) {
                photoUrl = guidePhoto.getMedium();
            } else {
                photoUrl = guidePhoto.getSmall();
            }

            Picasso.with(getContext()).load(photoUrl).centerCrop().fit().into(imageView);

        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space, so a short row keeps its
            // grid shape.
            setVisibility(INVISIBLE);
        }

        // Also runs for a null photo, and reads album here, which is why setAlbum is needed before
        // bind.
        photoLikeView.bind(guidePhoto, album.guideId);
    }


    @Override
    public void onClick(View v) {
        if(guidePhoto != null) {
            GalleryActivity.start(guidePhoto.getId(), album.id, album.guideId, getContext());
        }
    }

    public void recycle() {
        Picasso.with(getContext()).cancelRequest(imageView);
    }

}
