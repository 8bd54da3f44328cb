/*
 * Binds one gallery photo and its details to an already-inflated page layout. The constructor
 * looks up every child view once and wires the tap, download and share handlers. showPhoto is the
 * entry point: it stores the photo and guide id, starts an asynchronous Picasso load into a Target
 * held in a field, and fills the caption, uploader profile, like control and timestamp. The loaded
 * bitmap is kept in mBitmap, and the download action saves it to external storage. Sharing builds
 * its text and tracking event from the stored guide id and photo, and tapping the photo fades the
 * overlays out or back in together.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.controller.Sharer;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.GuideSet;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryPhotoView {

    /**
     * Filled by String.format with the guide id, album id and photo id, in that order, to form the
     * link placed in the shared message.
     */
    private static final String SHARE_PHOTO = "http://photos.example/guide/%d/album/%d/photo/%d/";
    /**
     * Five minutes in milliseconds, 5 * 60000 = 300000. The int cast is exact because the value is
     * far below Integer.MAX_VALUE.
     */
    private static final int JUST_NOW_THRESHOLD = (int) (5 * DateUtils.MINUTE_IN_MILLIS);

    private final Context context;
    private int guideId;

    private final View loadingView;
    private final LinearLayout textContainer;
    private final RelativeLayout footerContainer;
    private final TextView captionView;
    private final GalleryUserProfileView profileView;
    private final GalleryPhotoLikeView photoLikeView;
    private final TextView timestampView;
    private final PhotoView photoView;
    private final ImageButton downloadButton;
    private final ImageButton shareButton;
    private final View bottomGradient;
    private final View topGradient;
    /**
     * Null until the first showPhoto, which is why downloadPhoto checks it before use.
     */
    private GuidePhoto guidePhoto;
    /**
     * Holds the most recently delivered bitmap for the current photo, or null while loading or
     * after a failure.
     */
    private Bitmap mBitmap;

    /**
     * The layout must contain every id looked up here with the matching widget type, or a cast
     * fails. The photo view, download button and share button must exist, because listeners are
     * registered on them immediately.
     */
    public GalleryPhotoView(View view) {
        this.context = view.getContext();
        this.loadingView = view.findViewById(R.id.loading);
        this.textContainer = (LinearLayout) view.findViewById(R.id.textContainer);
        this.footerContainer = (RelativeLayout) view.findViewById(R.id.footerContainer);
        this.topGradient = view.findViewById(R.id.topGradient);
        this.bottomGradient = view.findViewById(R.id.bottomGradient);
        this.captionView = (TextView) view.findViewById(R.id.caption);
        this.profileView = (GalleryUserProfileView) view.findViewById(R.id.userProfile);
        this.photoLikeView = (GalleryPhotoLikeView) view.findViewById(R.id.likeContainer);
        this.timestampView = (TextView) view.findViewById(R.id.timestamp);
        this.photoView = (PhotoView) view.findViewById(R.id.photo_view);
        photoView.setOnPhotoTapListener(photoTapListener);
        this.downloadButton = (ImageButton) view.findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(downloadClickListener);
        this.shareButton = (ImageButton) view.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(shareClickListener);
    }

    /**
     * Call this once per page bind. The stored photo and guideId are read later by the click
     * handlers, so rebinding changes what download and share act on. The image arrives
     * asynchronously through target, while the text and profile are set at once. canShare only
     * toggles the share button, and GONE removes it from the layout instead of leaving a gap.
     */
    public void showPhoto(GuidePhoto photo, int guideId, boolean canShare) {
        this.guidePhoto = photo;
        this.guideId = guideId;
        loadPhoto(photo.getUrl());
        showCaption(photo);
        profileView.bind(photo);
        photoLikeView.bind(photo, guideId);
        showTimestamp(photo);
        if (canShare) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    private void showTimestamp(GuidePhoto photo) {
        // Zero or a negative value means no upload time is known, so the timestamp view is hidden.
        if (photo.getUploaded() > 0) {
            String timestampString;
            // The upload value is compared with System.currentTimeMillis, so it is treated as
            // epoch milliseconds. A photo uploaded 120000 ms ago is under 300000 and shows the
            // just-now string. One uploaded an hour ago gets a DateUtils relative span,
            // upper-cased.
            if (System.currentTimeMillis() -  photo.getUploaded() < JUST_NOW_THRESHOLD) {
                timestampString = context.getString(R.string.JUST_NOW);
            } else {
                timestampString = DateUtils.getRelativeTimeSpanString(photo.getUploaded()).toString().toUpperCase();
            }
            timestampView.setText(timestampString);
            timestampView.setVisibility(View.VISIBLE);
        } else {
            timestampView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null until the current photo has finished loading.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    private void loadPhoto(String url) {
        // Cleared before the request so a download started during loading sees null instead of the
        // previous photo's bitmap.
        mBitmap = null;

        // Uses the application context so the request does not keep the activity alive. Picasso
        // delivers the result to target on the main thread.
        Picasso.with(context.getApplicationContext()).load(url).into(target);
    }

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target, so an inline
     * anonymous Target could be garbage-collected before the load finishes. Loading into a Target
     * instead of directly into the PhotoView gives this class the Bitmap itself, which the
     * download needs.
     */
    private Target target = new Target() {

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Drops the reference to the previous photo's bitmap when a load fails; it may still
            // be displayed and cached by Picasso, so it is not recycled here.
            if (mBitmap != null) {
                mBitmap = null;
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The bitmap is stored before it is displayed, so it is available to downloadPhoto as
            // soon as it is visible. The loading indicator is optional in the layout and is hidden
            // only on success.
            mBitmap = bitmap;
            photoView.setImageBitmap(bitmap);
            if (loadingView != null) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }

        // The PhotoView keeps whatever image it last showed until onBitmapLoaded replaces it.
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            //nothing to do
        }
    };

    /**
     * With no caption, the caption view is hidden. If the timestamp is showing, it is aligned to
     * the profile view's bottom edge. With a caption, the left indent is applied only when a
     * username exists, which matches GalleryUserProfileView hiding itself for an empty username.
     * Otherwise the margin is zero.
     */
    private void showCaption(GuidePhoto photo) {
        if (TextUtils.isEmpty(photo.getCaption())) {
            captionView.setVisibility(View.GONE);
            if (timestampView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams timestampViewParams = (RelativeLayout.LayoutParams) timestampView.getLayoutParams();
                timestampViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, profileView.getId());
                timestampView.setLayoutParams(timestampViewParams);
            }
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) captionView.getLayoutParams();
            if (TextUtils.isEmpty(photo.getUsername())) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.photo_gallery_caption_indent), 0, 0, 0);
            }
            captionView.setLayoutParams(params);
            captionView.setVisibility(View.VISIBLE);
            captionView.setText(photo.getCaption());
        }
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new Sharer is created per click. GalleryShareable reads guideId and guidePhoto
            // when the share happens, so it reflects the most recently bound photo.
            Sharer sharer = new Sharer(context);
            sharer.share(new GalleryShareable());
        }
    };

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            downloadPhoto();
        }
    };

    /**
     * Does nothing before the first showPhoto. The file name is the last path segment of the photo
     * URL: a URL ending in /album/7/pic.jpg gives pic.jpg. The folder is a named directory under
     * external storage, ending in a separator. The bitmap passed is whatever has loaded, so it is
     * null if the load is unfinished or failed.
     */
    private void downloadPhoto() {
        if (guidePhoto != null) {
            // try to get the image name and save it as the same name on user's storage
            String[] arrayUrl = guidePhoto.getUrl().split("/");
            String photoName = arrayUrl[arrayUrl.length - 1];

            String folderName = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + context.getString(R.string.DOWNLOAD_PHOTO_FOLDER) + File.separator;

            SavePhotoUtil.saveToSdCard(context, getBitmap(), folderName, photoName);
        }
    }

    /**
     * Supplies share text on demand from the outer view's current guideId and guidePhoto. The
     * title and content both take the guide name from GuideSet's downloaded guide with that id.
     */
    private class GalleryShareable implements Sharer.Shareable {

        @Override
        public String getShareMessage() {
            return context.getString(R.string.SHARE_PHOTO);
        }

        @Override
        public String getTitle() {
            return context.getString(R.string.SHARE_MESSAGE_PHOTO_EMAIL_SUBJECT, GuideSet.get().getDownloadedWithId(guideId).getName());
        }

        @Override
        public String getContent() {

            // With guideId 12, album 3 and photo 45, these fill the three %d placeholders in that
            // order.
            String url = String.format(SHARE_PHOTO, guideId, guidePhoto.getAlbumId(), guidePhoto.getId());

            return context.getString(R.string.SHARE_MESSAGE_PHOTO, GuideSet.get().getDownloadedWithId(guideId).getName(), url);
        }

        @Override
        public TrackerEvent getTrackerEvent() {
            // Records the share as a SocialShare event carrying the guide id, content type Photo
            // and the photo id.
            return new TrackerEventBuilder()
                    .setEvent("SocialShare")
                    .addProperty("guide_id", guideId)
                    .addProperty("content_type", "Photo")
                    .addProperty("content_id", guidePhoto.getId())
                    .build();
        }
    }

    /**
     * The tap toggles all four overlay views based on textContainer's visibility alone, so they
     * are kept in step. INVISIBLE is used instead of GONE so the views keep their space and the
     * layout does not shift.
     */
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {

        @Override
        public void onPhotoTap(View view, float v, float v2) {

            if (textContainer.getVisibility() == View.VISIBLE) {
                // One Animation instance is attached to all four views so they fade in sync.
                // setAnimation schedules it for the next frame, and the visibility change that
                // follows sets the state left after the fade.
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                textContainer.setAnimation(fadeOutAnimation);
                footerContainer.setAnimation(fadeOutAnimation);
                topGradient.setAnimation(fadeOutAnimation);
                bottomGradient.setAnimation(fadeOutAnimation);
                textContainer.setVisibility(View.INVISIBLE);
                footerContainer.setVisibility(View.INVISIBLE);
                topGradient.setVisibility(View.INVISIBLE);
                bottomGradient.setVisibility(View.INVISIBLE);
            } else {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                textContainer.setAnimation(fadeInAnimation);
                footerContainer.setAnimation(fadeInAnimation);
                topGradient.setAnimation(fadeInAnimation);
                bottomGradient.setAnimation(fadeInAnimation);
                textContainer.setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.VISIBLE);
                topGradient.setVisibility(View.VISIBLE);
                bottomGradient.setVisibility(View.VISIBLE);
            }
        }
    };
}
