/*
 * Lets the user pick a photo from a gallery or take one with a camera app, and reports a Uri for
 * it to a Listener. pickPhoto creates a temp file for camera output and starts a chooser that
 * offers the gallery plus each camera app. handleActivityResult then decides whether the result
 * came from a camera, which means reading and rotating the temp file, or from the gallery, which
 * means using the returned Uri. outFile doubles as a busy flag: pickPhoto sets it, and it is
 * cleared once a result is handled with a listener set.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.sydato.android.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPicker {
    /**
     * Differs from PhotoCropper.REQUEST_CODE (11), so shared result handling can route by code.
     */
    public static final int REQUEST_CODE = 10;

    private Listener listener;
    private Uri outFile;
    private Context context;

    public PhotoPicker() {

    }

    /**
     * The gallery intent is the chooser's main target; the camera intents go in as initial intents
     * so they are listed beside it.
     */
    private static Intent getChooserIntent(Context context,Uri outFile) {
        List<Intent> cameraIntents = getCameraIntents(context,outFile);
        Intent galleryIntent = getGalleryIntent();
        Intent chooserIntent = Intent.createChooser(galleryIntent, "");

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        return chooserIntent;
    }

    /**
     * Builds one explicit capture intent per camera app, each told to write its image to outFile.
     */
    private static List<Intent> getCameraIntents(Context context, Uri outFile) {
        List<Intent> cameraIntents = new ArrayList<>();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = context.getPackageManager().queryIntentActivities(intent, 0);

        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent cameraIntent = new Intent(intent);
            cameraIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            cameraIntent.setPackage(packageName);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outFile);
            cameraIntents.add(cameraIntent);
        }

        return cameraIntents;
    }

    private static Intent getGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    /**
     * Prefers the external cache and falls back to internal cache. The temp file gets the "gb_"
     * prefix and ".tmp" suffix, and an IOException is rethrown unchecked, so pickPhoto fails
     * instead of launching without a target.
     */
    private static Uri getOutFileUri(Context context) {
        try {
            File outDirectory = context.getExternalCacheDir();
            if (outDirectory == null)
                outDirectory = context.getCacheDir();

            File file = File.createTempFile("gb_", ".tmp", outDirectory);

            return Uri.fromFile(file);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A missing result intent or a missing data Uri is taken as a camera result, because the image
     * then lives only in outFile.
     */
    private static boolean isCameraResult(Intent data) {
        return data == null ||
               data.getData() == null ||
               data.getData().equals("android.media.action.IMAGE_CAPTURE");

    }

    public boolean pickPhoto(Activity activity) {
        // A pick whose outFile has not been cleared yet blocks a second one; the method returns
        // false and launches nothing.
        if (this.outFile != null)
           return false;

        // The application context is stored because getImageUri uses it later, after the result
        // returns.
        this.context = activity.getApplicationContext();
        this.outFile = getOutFileUri(context);

        Intent chooserIntent = getChooserIntent(context, this.outFile);
        activity.startActivityForResult(chooserIntent, REQUEST_CODE);

        return true;
    }



    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return handlePhotoReceived(requestCode, resultCode, data);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private boolean handlePhotoReceived(int requestCode, int resultCode, Intent data) {
        boolean received = false;

        if(REQUEST_CODE == requestCode) {
            received = true;
            if(null != listener) {
                if (resultCode == Activity.RESULT_OK) {
                    listener.onPhotoPicked(getImageUri(data));
                } else {
                    listener.onFailed();
                }
                // outFile is reset only on this path, after a listener was called, and that
                // re-enables pickPhoto.
                outFile = null;
            }
        }
        return received;
    }

    private Uri getImageUri(Intent data) {
        Uri fileUri;

        if(isCameraResult(data)) {
            try {
                // Rotates the camera image, passing 1280 as the size argument, and writes it back
                // over the same path. On any exception the unrotated temp file's Uri is returned
                // instead.
                File rotated = BitmapUtil.rotateImageFileToFile(context, outFile, 1280, new File(outFile.getPath()));

                // Parsing an absolute path gives a Uri without a scheme whose getPath is that
                // path.
                outFile = Uri.parse(rotated.getAbsolutePath());
                fileUri = outFile;
            } catch (Exception e) {
                e.printStackTrace();
                fileUri = outFile;
            }
        } else {
            // For a gallery pick, the Uri the picker returned is used as is.
            fileUri = data.getData();
        }
        return fileUri;
    }

    public interface Listener {
        void onPhotoPicked(Uri fileUri);
        void onFailed();
    }
}
