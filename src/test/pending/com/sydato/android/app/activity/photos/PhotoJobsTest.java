package com.sydato.android.app.activity.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sydato.android.R;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.persistence.Persistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/**
 * Jobs E1 and E3 against the replacement server: the album shows the server's photos, and a
 * photo uploaded with a caption appears in it. Needs the server's photo routes
 * (/service/v2/guides/<pid>/photos/ and .../photos/upload/) and guide 101 downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
    private static final int GUIDE_ID = 101;
    private static final long ALBUM_ID = 1L;

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.shared();
        app = RuntimeEnvironment.application;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_environment", app.getString(R.string.LOCALHOST)).commit();
    }

    @Test
    public void albumShowsTheServersPhotos() throws Exception {
        openAlbum();
        List<GuidePhoto> photos = waitForPhotos(1);
        assertTrue(!photos.isEmpty());
        AlbumListView list = (AlbumListView) albumActivity.findViewById(R.id.albumList);
        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void uploadWithCaptionAppearsInTheAlbum() throws Exception {
        openAlbum();
        int before = waitForPhotos(1).size();
        Intent retry = new Intent(PhotoUploadRetryReceiverAction.ACTION);
        retry.setPackage(app.getPackageName());
        android.os.Bundle upload = new android.os.Bundle();
        java.io.File file = java.io.File.createTempFile("upload", ".png");
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(file));
        upload.putString(PhotoUploadTask.CAPTION, "Harbour at dusk");
        upload.putString(PhotoUploadTask.PROD_IDENT, "harbourtech2027");
        upload.putString(PhotoUploadTask.ALBUM_ID, String.valueOf(ALBUM_ID));
        upload.putString(PhotoUploadTask.FILE_PATH, file.getAbsolutePath());
        retry.putExtras(upload);
        // The retry broadcast runs the same upload a caption screen starts.
        app.sendBroadcast(retry);
        List<GuidePhoto> after = waitForPhotos(before + 1);
        assertEquals(before + 1, after.size());
        boolean found = false;
        for (GuidePhoto photo : after) {
            found |= "Harbour at dusk".equals(photo.getCaption());
        }
        assertTrue(found);
    }

    private AlbumActivity albumActivity;

    private void openAlbum() {
        Intent intent = new Intent(app, AlbumActivity.class);
        new Album(ALBUM_ID, GUIDE_ID, -1L).toExtras(intent);
        albumActivity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    private List<GuidePhoto> waitForPhotos(int atLeast) throws InterruptedException {
        List<GuidePhoto> photos = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            photos = Persistence.ALBUM_PERSISTENCE.get(GUIDE_ID).getPhotos(ALBUM_ID);
            if (photos.size() >= atLeast) break;
            Thread.sleep(50);
        }
        return photos;
    }

    private static class PhotoUploadRetryReceiverAction {
        static final String ACTION = com.sydato.android.app.receiver.PhotoUploadRetryReceiver.ACTION_RETRY;
    }
}
