package com.sydato.android.app.activity.photos;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.view.ViewPager;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.persistence.Persistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Job E2: a photo tapped in the album opens the gallery at it; a swipe moves to the next photo. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {
    private static final long ALBUM_ID = 1L;

    @Test
    public void galleryOpensAtTheTappedPhotoAndSwipes() throws Exception {
        Application app = GuideTestSupport.installGuide();
        android.content.Intent intent = new android.content.Intent(app, AlbumActivity.class);
        new Album(ALBUM_ID, GuideTestSupport.GUIDE_ID, -1L).toExtras(intent);
        AlbumActivity album = GuideTestSupport.open(AlbumActivity.class, intent);
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return photos().size() > 1;
            }
        });
        GalleryActivity.start(Integer.valueOf(1), ALBUM_ID, GuideTestSupport.GUIDE_ID, album);
        GalleryActivity gallery = GuideTestSupport.open(GalleryActivity.class, shadowOf(album).getNextStartedActivity());
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        assertEquals(photos().size(), pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2);
        GuideTestSupport.idle();
        assertEquals(2, pager.getCurrentItem());
    }

    private static List<GuidePhoto> photos() {
        return Persistence.ALBUM_PERSISTENCE.get(GuideTestSupport.GUIDE_ID).getPhotos(ALBUM_ID);
    }
}
