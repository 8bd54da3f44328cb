/*
 * Starts an external image-crop activity on a file and reports the outcome to a Listener.
 * cropAvatar and cropCover fill a Bundle with output size, aspect ratio and a file name, then pass
 * it to cropPhoto. cropPhoto checks for an external cache directory and an installed crop handler,
 * then starts a handler for result under REQUEST_CODE. The caller must route its onActivityResult
 * into handleActivityResult, which turns the result into onPhotoCropped or onPhotoCropFail. The
 * fields set in cropPhoto are read when that result arrives, so one instance serves one crop at a
 * time.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoCropper {

    /**
     * Differs from PhotoPicker.REQUEST_CODE (10), so a shared onActivityResult can tell the two
     * results apart.
     */
    public static final int REQUEST_CODE = 11;

    private Context context;
    private File originalFile;
    private File outFile;
    private Listener listener;

    /**
     * Returns true whenever the request code is this class's, even if no listener is set to be
     * told.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return handlePhotoReceived(requestCode, resultCode, data);
    }

    private boolean handlePhotoReceived(int requestCode, int resultCode, Intent data) {
        boolean received = false;

        if (REQUEST_CODE == requestCode) {
            received = true;
            if (null != listener) {
                if (resultCode == Activity.RESULT_OK) {
                    // An OK result without extras counts as a failure and hands back the uncropped
                    // original, so the listener can still use that image.
                    if (null == data || null == data.getExtras()) {
                        listener.onPhotoCropFail(originalFile);
                    } else {
                        listener.onPhotoCropped(outFile);
                    }
                } else {
                    // A cancel or error passes null, which gives the listener no fallback file.
                    listener.onPhotoCropFail(null);
                }

            }
        }

        return received;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        public void onPhotoCropped(File file);
        public void onPhotoCropFail(File file);
    }

    public void cropAvatar(Activity activity, File file) {
        Bundle bundle = new Bundle();
        // The avatar is 200x200 at 1:1. The timestamp in the name gives each crop a new output
        // file.
        bundle.putInt("outputX", 200);
        bundle.putInt("outputY", 200);
        bundle.putInt("aspectX", 1);
        bundle.putInt("aspectY", 1);
        bundle.putString("fileName", "avatar" + System.currentTimeMillis() + ".png");
        cropPhoto(activity, file, bundle);
    }

    public void cropCover(Activity activity, File file) {
        Bundle bundle = new Bundle();
        // The cover is 1280x760, which is exactly 32:19, since 1280/32 = 40 and 40*19 = 760.
        bundle.putInt("outputX", 1280);
        bundle.putInt("outputY", 760);
        bundle.putInt("aspectX", 32);
        bundle.putInt("aspectY", 19);
        bundle.putString("fileName", "cover" + System.currentTimeMillis() + ".png");
        cropPhoto(activity, file, bundle);

    }

    private void cropPhoto(Activity activity, File file, Bundle bundle) {
        this.context = activity;
        this.originalFile = file;

        // Without an external cache directory there is nowhere to put outFile, so the crop fails
        // at once with the original file.
        File extStorage = context.getExternalCacheDir();
        if (extStorage == null){
            if(listener!=null) {
                listener.onPhotoCropFail(originalFile);
            }
            return;
        }
        String fileName =bundle.getString("fileName");
        outFile = new File(extStorage, fileName);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        // The query carries only the MIME type, because data is not set yet. An empty list means
        // no crop handler is installed, so the crop fails early with the original file.
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);

        if (list.size() == 0) {
            if(listener!=null) {
                listener.onPhotoCropFail(originalFile);
            }
            return;
        }

        // The bundle extras pass the size and aspect settings. EXTRA_OUTPUT with "return-data"
        // false asks the cropper to write to outFile rather than return a bitmap in the result.
        intent.setData(Uri.fromFile(file));
        intent.putExtras(bundle);

        intent.putExtra("crop", true);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        intent.putExtra("return-data", false);

        final int size = list.size();
        List<Intent> cropIntents = new ArrayList<>();

        // Builds one explicit intent per handler by copying the base intent and pinning its
        // component and package.
        for(int i = 0; i < size; i++) {

            ResolveInfo res = list.get(i);

            String packageName  = res.activityInfo.packageName;

            Intent cropIntent = new Intent(intent);
            ComponentName componentName = new ComponentName(packageName, res.activityInfo.name);
            cropIntent.setComponent(componentName);
            cropIntent.setPackage(packageName);

            cropIntents.add(cropIntent);

            cropIntent.setData(Uri.fromFile(file));
            cropIntent.putExtras(bundle);

        }

        // Starts the first matching crop activity directly
        activity.startActivityForResult(cropIntents.get(0), REQUEST_CODE);

        Intent cropChooserIntent  = Intent.createChooser(cropIntents.get(0), "");
        cropChooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cropIntents.toArray(new Parcelable[]{}));
    }

}
