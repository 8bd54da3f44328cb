package com.sydato.android.app.activity.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.persistence.Persistence;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Against the replacement server: the album shows the server's photos, and a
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
        app = GuideTestSupport.installGuide();
    }

    @After
    public void tearDown() {
        GuideTestSupport.closeShown();
    }

    @Test
    public void albumShowsTheServersPhotos() throws Exception {
        openAlbum();
        List<GuidePhoto> photos = waitForPhotos(1);
        assertTrue(!photos.isEmpty());
        AlbumListView list = (AlbumListView) album.findViewById(R.id.albumList);
        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void uploadWithCaptionAppearsInTheAlbum() throws Exception {
        openAlbum();
        waitForPhotos(1);
        File image = File.createTempFile("pick", ".png");
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        Intent intent = new Intent(app, PhotoCaptionActivity.class).putExtra("uri", Uri.fromFile(image).toString())
                .putExtra("prodIdent", GuideTestSupport.PRODUCT_IDENTIFIER).putExtra("album", String.valueOf(ALBUM_ID));
        PhotoCaptionActivity caption = GuideTestSupport.open(PhotoCaptionActivity.class, intent);
        // The server keeps uploads, so the caption is new on every run.
        final String text = "Harbour at dusk " + System.nanoTime();
        ((com.rey.material.widget.EditText) caption.findViewById(R.id.captionText)).setText(text);
        caption.findViewById(R.id.uploadButton).performClick();
        // The finished upload's message reloads the open album.
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                for (GuidePhoto photo : Persistence.ALBUM_PERSISTENCE.get(GUIDE_ID).getPhotos(ALBUM_ID)) {
                    if (text.equals(photo.getCaption())) return true;
                }
                return false;
            }
        });
    }

    @Test
    public void failedUploadIsRetriedFromItsNotification() throws Exception {
        openAlbum();
        waitForPhotos(1);
        // An empty file: the server refuses it ("No image") and the upload fails.
        File image = File.createTempFile("retry", ".png");
        final String text = "Retried " + System.nanoTime();
        Bundle upload = new Bundle();
        upload.putString(PhotoUploadTask.CAPTION, text);
        upload.putString(PhotoUploadTask.PROD_IDENT, GuideTestSupport.PRODUCT_IDENTIFIER);
        upload.putString(PhotoUploadTask.ALBUM_ID, String.valueOf(ALBUM_ID));
        upload.putString(PhotoUploadTask.FILE_PATH, image.getAbsolutePath());
        new PhotoUploadTask(app, upload).execute();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                List<Notification> all = shadowOf(nm).getAllNotifications();
                return !all.isEmpty() && app.getString(R.string.UPLOAD_FAILED).equals(shadowOf(all.get(0)).getContentTitle());
            }
        });
        // The photo is there now; tapping the failure notification uploads it again.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        GuideTestSupport.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                for (GuidePhoto photo : Persistence.ALBUM_PERSISTENCE.get(GUIDE_ID).getPhotos(ALBUM_ID)) {
                    if (text.equals(photo.getCaption())) return true;
                }
                return false;
            }
        });
    }

    /** A camera result reaching the album recreated from its saved state while the camera was open opens the caption screen on the camera's file. */
    @Test
    public void cameraResultAfterTheAlbumIsRecreatedOpensTheCaptionOnItsFile() throws Exception {
        // A camera app on the device, offered by the chooser next to the gallery.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "org.example.camera";
        camera.activityInfo.name = "org.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        openAlbum();
        waitForPhotos(1);
        shadowOf(album).clickMenuItem(R.id.upload_photo);
        Intent chooser = shadowOf(album).getNextStartedActivityForResult().intent;
        Parcelable[] cameras = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri outFile = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The album is destroyed while the camera is open and rebuilt from its saved state.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(album, state);
        GuideTestSupport.closeShown();
        ActivityController<ContainerActivity> recreated = Robolectric.buildActivity(ContainerActivity.class, album.getIntent()).setup(state);
        GuideTestSupport.settle();
        shadowOf(app).clearNextStartedActivities();
        // The camera wrote into the file and returns no data.
        shadowOf(recreated.get()).receiveResult(chooser, Activity.RESULT_OK, null);
        GuideTestSupport.idle();
        Intent caption = GuideTestSupport.nextStarted(PhotoCaptionActivity.class);
        assertEquals(outFile.toString(), caption.getStringExtra("uri"));
        recreated.pause().stop().destroy();
    }

    private Activity album;

    /** The guide's "Photos" drawer row: its album 1. */
    private void openAlbum() throws Exception {
        album = GuideTestSupport.fromDrawer("Photos");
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
}
