/*
 * Describes one row of a photo grid. Each concrete row reports an optional big photo, the small
 * photos laid out with it, how many small slots it has, and which of six view-type constants an
 * adapter should use for it. Large and Medium rows switch their big photo between left and right
 * according to the adapter position passed to getViewType. The two small-only rows return a fixed
 * type and no big photo. Small photos are supplied after construction, so getSmallPhotos returns
 * null until setSmallPhotos has been called.
 */
package com.sydato.android.app.activity.photos;

import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.model.ViewTypeObject;

import java.util.List;

/**
 * Base class for specifying the photos in a row along with the layout that they are in
 */
public abstract class PhotoRow implements ViewTypeObject {
    /**
     * View-type ids returned by getViewType; the six values 0 to 5 are distinct, so a list adapter
     * can tell the layouts apart.
     */
    public static final int LARGE_LEFT = 0, LARGE_RIGHT = 1, MEDIUM_LEFT = 2, MEDIUM_RIGHT = 3, SMALL = 4, SMALL_SINGLE_ROW = 5;

    public abstract GuidePhoto getBigPhoto();
    public abstract List<GuidePhoto> getSmallPhotos();
    public abstract void setSmallPhotos(List<GuidePhoto> photos);
    /**
     * Fixed number of small slots in the layout: Large 2, Medium 4, SmallDoubleRows 8,
     * SmallSingleRow 4. Nothing here checks the list given to setSmallPhotos against this count.
     */
    public abstract int getNumberOfSmallPhotos();

    public static class Large extends PhotoRow {
        private GuidePhoto largePhoto;
        private List<GuidePhoto> smallPhotos;

        public Large(GuidePhoto photo) {
            largePhoto = photo;
        }

        @Override
        public void setSmallPhotos(List<GuidePhoto> photos) {
            smallPhotos = photos;
        }

        @Override
        public GuidePhoto getBigPhoto() {
            return largePhoto;
        }

        @Override
        public List<GuidePhoto> getSmallPhotos() {
            return smallPhotos;
        }

        @Override
        public int getNumberOfSmallPhotos() {
            return 2;
        }

        @Override
        public int getViewType(int position) {
            // Even positions put the large photo on the left and odd ones on the right, e.g.
            // position 4 gives LARGE_LEFT and 5 gives LARGE_RIGHT, so neighbouring rows mirror
            // each other.
            return (position % 2 == 0) ? LARGE_LEFT : LARGE_RIGHT;
        }
    }

    public static class Medium extends PhotoRow {
        private GuidePhoto mediumPhoto;
        private List<GuidePhoto> smallPhotos;

        public Medium(GuidePhoto photo) {
            mediumPhoto = photo;
        }

        @Override
        public void setSmallPhotos(List<GuidePhoto> photos) {
            smallPhotos = photos;
        }

        @Override
        public GuidePhoto getBigPhoto() {
            return mediumPhoto;
        }

        @Override
        public List<GuidePhoto> getSmallPhotos() {
            return smallPhotos;
        }

        @Override
        public int getNumberOfSmallPhotos() {
            return 4;
        }

        @Override
        public int getViewType(int position) {
            return (position % 2 == 0) ? MEDIUM_LEFT : MEDIUM_RIGHT;
        }
    }

    public static class SmallDoubleRows extends PhotoRow {
        private List<GuidePhoto> smallPhotos;

        @Override
        public void setSmallPhotos(List<GuidePhoto> photos) {
            smallPhotos = photos;
        }

        @Override
        public GuidePhoto getBigPhoto() {
            // This layout has no big photo, so callers of getBigPhoto get null for this row type.
            return null;
        }

        @Override
        public List<GuidePhoto> getSmallPhotos() {
            return smallPhotos;
        }

        @Override
        public int getNumberOfSmallPhotos() {
            return 8;
        }

        @Override
        public int getViewType(int position) {
            // The position is ignored, so every row of this kind gets the same layout.
            return SMALL;
        }
    }

    public static class SmallSingleRow extends PhotoRow {
        private List<GuidePhoto> smallPhotos;

        @Override
        public void setSmallPhotos(List<GuidePhoto> photos) {
            smallPhotos = photos;
        }

        @Override
        public GuidePhoto getBigPhoto() {
            return null;
        }

        @Override
        public List<GuidePhoto> getSmallPhotos() {
            return smallPhotos;
        }

        @Override
        public int getNumberOfSmallPhotos() {
            return 4;
        }

        @Override
        public int getViewType(int position) {
            return SMALL_SINGLE_ROW;
        }
    }
}
