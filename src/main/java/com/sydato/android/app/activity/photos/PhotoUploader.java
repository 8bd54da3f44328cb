/*
 * Lets a fragment pick or take a photo and passes it to the caption screen for upload. uploadPhoto
 * creates a temporary output file and opens a chooser that offers the gallery plus every camera
 * activity found. The file's Uri is held in outFile until handleActivityResult sees this request
 * code. While outFile is set, a second launch is refused, and saveState and restoreState carry it
 * across recreation of the screen. On RESULT_OK the chosen image Uri goes to PhotoCaptionActivity
 * together with the guide's product identifier and the album id.
 */
package com.sydato.android.app.activity.photos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.ChooserActivity;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.Guide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoUploader {
    /**
     * Request code matched in handlePhotoReceived; results with any other code are reported as not
     * handled.
     */
    private static final int REQUEST_CODE = 10;

    private static final String KEY_URI     = "uri";
    private static final String KEY_ALBUM   = "album";
    private static final String KEY_PI      = "prodIdent";
    private static final String KEY_OUT_FILE = "photoUploaderOutFile";


    private Uri outFile;

    private final Guide guide;
    private final Album album;

    private static Intent getChooserIntent(Context context, Uri outFile) {
        List<Intent> cameraIntents = getCameraIntents(context, outFile);
        Intent galleryIntent = getGalleryIntent();

        // The gallery is the chooser's main intent, and the camera intents are added as extra
        // entries in the same chooser.
        Intent chooserIntent = ChooserActivity.createChooser(context, galleryIntent, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }

    private static List<Intent> getCameraIntents(Context context, Uri outFile) {

        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit intent per camera activity, each told to write into outFile through
        // EXTRA_OUTPUT.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outFile);
            cameraIntents.add(intent);
        }

        return cameraIntents;
    }

    private static Intent getGalleryIntent() {
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        return galleryIntent;
    }


    private static Uri getOutFileUri(Context context) {
        try {
            File outDir = context.getExternalCacheDir();
            // Falls back to the internal cache when no external cache directory is available.
            if (outDir == null) { outDir = context.getCacheDir(); }

            // If the temp file cannot be created, the IOException is rethrown unchecked out of
            // uploadPhoto.
            File outFile = File.createTempFile("gb_", ".tmp", outDir);
            return Uri.fromFile(outFile);

        } catch (IOException ioe) { throw new RuntimeException(ioe); }
    }

    private static boolean isCameraResult(Intent data) {
        final boolean isCameraResult;
        // Result data that is missing, or has no Uri, counts as a camera capture, because a camera
        // given EXTRA_OUTPUT writes to that file instead of returning a Uri.
        if (data == null || data.getData() == null) { isCameraResult = true; }
        else {
            isCameraResult = data.getData().equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        return isCameraResult;
    }


    public boolean uploadPhoto(Fragment fragment) {
        final boolean didLaunch;
        // A set outFile means a pick is still pending, so the method returns false without
        // launching anything.
        if (outFile != null) { didLaunch = false; }   // do not launch if already launched...
        else {
            Context context = fragment.getActivity();
                    outFile = getOutFileUri(context);
            Intent intent   = getChooserIntent(context, outFile);
            fragment.startActivityForResult(intent, REQUEST_CODE);

            didLaunch = true;
        }
        return didLaunch;
    }


    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, AlbumFragment fragment) {
        return handlePhotoReceived(requestCode, resultCode, data, fragment);
    }


    public PhotoUploader(Guide guide, Album album) {
        this.guide = guide;
        this.album = album;
    }

    /** Keeps the pick in flight, so a screen recreated while the camera is open still finds its file. */
    public void saveState(Bundle outState) {
        outState.putParcelable(KEY_OUT_FILE, outFile);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outFile = savedInstanceState.getParcelable(KEY_OUT_FILE);
        }
    }

    private boolean handlePhotoReceived(int requestCode, int resultCode, Intent data, AlbumFragment fragment) {
        // A cancel dequeues the PhotoUpload analytics event before the request code is even
        // checked.
        if ( resultCode == Activity.RESULT_CANCELED ) {
            // Analytics
            AnalyticsTrackerUtil.dequeueTrackingEvent("PhotoUpload");
        }

        final boolean isHandled;
        if ( REQUEST_CODE != requestCode ) { isHandled = false; }
        else {
            if ( resultCode == Activity.RESULT_OK ) {
                // Must run before outFile is reset below, because the camera path reads outFile.
                uploadPhoto(data, fragment);
            }

            // Reset the outFile temp...
            outFile = null;
            isHandled = true;
        }

        return isHandled;
    }

    private void uploadPhoto(Intent data, AlbumFragment fragment) {
        String imageUri = getImageUri(data);
        startCaptionActivity(imageUri, fragment);
    }

    private String getImageUri(Intent data) {
        final String imageUri;
        if (isCameraResult(data)) {
            // In the camera case the image is the temp file itself, so outFile must still be set
            // at this point.
            imageUri = outFile.toString();
        } else {
            imageUri = data.getData().toString();
        }

        return imageUri;
    }

    private void startCaptionActivity(String imageUri, AlbumFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), PhotoCaptionActivity.class);

        intent.putExtra(KEY_URI, imageUri);
        intent.putExtra(KEY_PI, guide.getProductIdentifier());
        // The album id travels to the caption screen as a string.
        intent.putExtra(KEY_ALBUM, String.valueOf(album.id));

        fragment.startActivity(intent);
    }
}
