/*
 * Drives the photo gallery in Robolectric against the shared stub server. openGallery installs the
 * guide and opens its album from the drawer. It waits until the album holds more than two photos
 * and a tile is drawn, then taps the tile and opens the started GalleryActivity. photos() rereads
 * album 1 from persistence on every call, so each check compares the pager with what is stored at
 * that moment. pageOf finds a page by its caption, and tearDown closes whatever the support class
 * left shown.
 */
package com.sydato.android.app.activity.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.view.album.AlbumPhotoView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The gallery opens at the photo tapped in the album, swipes, and shares, saves and reports a photo. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {
    /**
     * Album whose photos are compared with the pager; it also appears in the share link checked
     * below.
     */
    private static final long ALBUM_ID = 1L;

    @After
    public void tearDown() {
        GuideTestSupport.closeShown();
    }

    @Test
    public void galleryOpensAtTheTappedPhotoAndSwipes() throws Exception {
        GalleryActivity gallery = openGallery();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        assertEquals(photos().size(), pager.getAdapter().getCount());
        // The current item must be the photo whose id arrived in the gallery's "photoId" extra; -1
        // is what is read if the extra is absent.
        assertEquals(gallery.getIntent().getLongExtra("photoId", -1), (long) photos().get(pager.getCurrentItem()).getId());

        // Wraps to the first photo when the gallery opened on the last one: with 3 photos and
        // current item 2, next is (2+1)%3 = 0.
        int next = (pager.getCurrentItem() + 1) % photos().size();
        pager.setCurrentItem(next);
        // Idling runs the queued main-thread work of the page change before the item is read back.
        GuideTestSupport.idle();
        assertEquals(next, pager.getCurrentItem());
    }

    @Test
    public void photoIsSharedSavedAndReported() throws Exception {
        GalleryActivity gallery = openGallery();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        // The photo on screen now; its page is looked up by caption so the buttons clicked below
        // belong to that photo and not to a neighbouring page.
        final GuidePhoto photo = photos().get(pager.getCurrentItem());
        View page = pageOf(pager, photo.getCaption());

        page.findViewById(R.id.shareButton).performClick();
        // The started intent carries the real send intent in EXTRA_INTENT, as a chooser does, so
        // the action and text are read from that inner intent.
        Intent send = GuideTestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // For photo id 11 the text must contain /album/1/photo/11/; the whole text is the
        // assertion message, so a failure shows what was shared.
        assertTrue(text, text.contains("/album/" + ALBUM_ID + "/photo/" + photo.getId() + "/"));

        // Saved once the photo has loaded from the server's media, under its own file name.
        String[] url = photo.getUrl().split("/");
        // Example: a URL ending in /p7 is expected at p7.jpeg inside the download folder under
        // external storage.
        final File saved = new File(Environment.getExternalStorageDirectory(),
                gallery.getString(R.string.DOWNLOAD_PHOTO_FOLDER) + "/" + url[url.length - 1] + ".jpeg");
        // Removed first so a file left by an earlier run cannot pass the length check at the end.
        saved.delete();
        final View loading = page.findViewById(R.id.loading);
        // Polls until the page hides its loading view, moving the clock 100 ms on each poll.
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                // The image loader hands its results over in batches some time later by the clock.
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                return loading.getVisibility() == View.GONE;
            }
        });
        // Toast count before the click, so the wait below ends on the download's own toast and not
        // an earlier one.
        final int toasts = ShadowToast.shownToastCount();
        page.findViewById(R.id.downloadButton).performClick();
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        assertEquals(gallery.getString(R.string.DOWNLOAD_PHOTO_COMPLETED, gallery.getString(R.string.DOWNLOAD_PHOTO_FOLDER)),
                ShadowToast.getTextOfLatestToast());
        // A non-empty file shows bytes were written, not just that the completion toast appeared.
        assertTrue(saved.length() > 0);

        // Reports already on the shared server; the new one must land at index before, so reports
        // from other tests are not counted.
        final int before = StubServer.shared().photoReports().size();
        shadowOf(gallery).clickMenuItem(R.id.report_photo);
        // The menu item only opens a confirmation dialog; the positive button is what sends the
        // report.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                List<JsonObject> reports = StubServer.shared().photoReports();
                // The size check comes first, so get(before) is never called past the end of the
                // list.
                return reports.size() > before && reports.get(before).get("photo").getAsLong() == photo.getId();
            }
        });
    }

    /**
     * Opens the album from the guide's drawer, waits for the server's photos and taps the first
     * tile, which opens the gallery on its photo.
     */
    private static GalleryActivity openGallery() throws Exception {
        GuideTestSupport.installGuide();
        final Activity album = GuideTestSupport.fromDrawer("Photos");
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                // Polls until at least three photos are stored and the album's view tree contains
                // an AlbumPhotoView, since either can appear first.
                return photos().size() > 2 && GuideTestSupport.find(album.getWindow().getDecorView(), AlbumPhotoView.class) != null;
            }
        });
        // Taps the first tile found, which starts GalleryActivity; the intent it started is then
        // used to open that activity.
        GuideTestSupport.find(album.getWindow().getDecorView(), AlbumPhotoView.class).performClick();
        return GuideTestSupport.open(GalleryActivity.class, GuideTestSupport.nextStarted(GalleryActivity.class));
    }

    private static View pageOf(ViewPager pager, String caption) {
        // Only the pages the pager has built are its children, so a photo far from the current one
        // has no page here.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView shown = (TextView) pager.getChildAt(i).findViewById(R.id.caption);
            if (shown != null && caption.equals(shown.getText().toString())) return pager.getChildAt(i);
        }
        // Failing as an assertion makes a missing page a test failure with the caption in the
        // message.
        throw new AssertionError("no page shows " + caption);
    }

    private static List<GuidePhoto> photos() {
        return Persistence.ALBUM_PERSISTENCE.get(GuideTestSupport.GUIDE_ID).getPhotos(ALBUM_ID);
    }
}
