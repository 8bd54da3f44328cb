/*
 * Turns a list of guide photos into view-pager pages, each remembering whether sharing is enabled
 * for the guide, a flag read once per setPhotos call. A page builds its photo view only when the
 * pager inflates it, and keeps that view so its bitmap can be fetched by position.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.ui.view.Page;
import com.sydato.android.ui.view.ViewPagerAdapter;
import com.sydato.android.util.GuideSet;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends ViewPagerAdapter<GalleryAdapter.PhotoPage> {
    private List<PhotoPage> listPhotoPage;

    public GalleryAdapter(Context c){
        super(c);
    }

    public void setPhotos(List<GuidePhoto> photos, int guideId) {
        listPhotoPage = new ArrayList<PhotoPage>();
        // Expects the guide to be among the downloaded guides; the one flag is then given to every
        // page.
        boolean sharing = GuideSet.get().getDownloadedWithId(guideId).getSummary().sharing;
        for(GuidePhoto photo: photos) {
            listPhotoPage.add(new PhotoPage(photo, guideId, sharing));
        }
        setPages(listPhotoPage);
    }

    public Bitmap getBitmapAtPosition(int position) {
        // Goes through the page's stored view, which is null until the pager has inflated that
        // page, so asking for a page not yet inflated throws a NullPointerException.
        return listPhotoPage.get(position).getGalleryPhotoView().getBitmap();
    }

    public static class PhotoPage implements Page {
        private final GuidePhoto photo;
        private final boolean canShare;
        private GalleryPhotoView galleryPhotoView;
        private final int guideId;

        private PhotoPage(GuidePhoto photo, int guideId, boolean canShare) {
            this.photo = photo;
            this.guideId = guideId;
            this.canShare = canShare;
        }

        public GuidePhoto getPhoto() {
            return photo;
        }

        @Override
        public View inflate(LayoutInflater inflater, ViewGroup parent) {
            final View view = inflater.inflate(R.layout.view_gallery_photo, parent, false);
            // Replaced each time the page is inflated again, so the getter returns the newest
            // view.
            galleryPhotoView = new GalleryPhotoView(view);
            galleryPhotoView.showPhoto(photo, guideId, canShare);
            return view;
        }

        public GalleryPhotoView getGalleryPhotoView() {
            return galleryPhotoView;
        }
    }

}
