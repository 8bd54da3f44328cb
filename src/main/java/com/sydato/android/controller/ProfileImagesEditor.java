/*
 * Runs the pick-then-crop flow for a profile avatar or cover image. A click starts a PhotoPicker
 * with an avatar or cover pick listener, and a picked image file goes to a PhotoCropper with the
 * matching crop size. The cropped file reaches the outer Listener through onAvatarSet or
 * onCoverSet; if cropping fails but returns a file, a scaled-down copy of that file is sent
 * instead. The owning activity must pass its results to onActivityResult, which routes them by
 * request code to the helper created most recently.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.util.BitmapUtil;
import com.sydato.android.util.FileUtils;
import com.sydato.android.util.Util;

import java.io.File;

public class ProfileImagesEditor implements ProfileImagesListener {
    private final Activity activity;

    private PhotoPicker picker;
    private PhotoCropper cropper;
    private Listener listener;

    @Override
    public void onAvatarClicked() {
        pickPhoto(new AvatarListener());
    }

    @Override
    public void onCoverClicked() {
        pickPhoto(new CoverListener());
    }

    /**
     * picker and cropper stay null until first use, so a result that arrives before then returns
     * false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PhotoPicker.REQUEST_CODE && picker != null) {
            return picker.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == PhotoCropper.REQUEST_CODE && cropper != null) {
            return cropper.handleActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public ProfileImagesEditor(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each click creates a new picker, which replaces any earlier one for result routing.
     */
    private void pickPhoto(PickPhotoListener listener) {
        if (this.listener != null) this.listener.onPickStarted();

        picker = new PhotoPicker();
        picker.setListener(listener);
        picker.pickPhoto(activity);
    }

    /**
     * Creates a new cropper and attaches the listener; the crop itself is started afterwards by
     * cropAvatar or cropCover.
     */
    private void preparePhotoCrop(CropPhotoListener listener, File file) {
        if (this.listener != null) this.listener.onCropStarted();

        cropper = new PhotoCropper();
        cropper.setListener(listener);
    }

    private void cropAvatar(CropPhotoListener listener, File file) {
        preparePhotoCrop(listener, file);
        cropper.cropAvatar(activity, file);
    }

    private void cropCover(CropPhotoListener listener, File file) {
        preparePhotoCrop(listener, file);
        cropper.cropCover(activity, file);
    }

    private void setAvatar(File file) {
        if (listener != null) listener.onAvatarSet(file);
    }

    private void setCover(File file) {
        if (listener != null) listener.onCoverSet(file);
    }

    private File getFile(Uri imageUri) {
        File file = FileUtils.getFile(activity, imageUri);
        // When FileUtils resolves nothing, the Uri's path is used. That covers the scheme-less Uri
        // that PhotoPicker returns after rotating.
        return file == null ? new File(imageUri.getPath()) : file;
    }

    private abstract class PickPhotoListener implements PhotoPicker.Listener {
        private void onDone() {
            if (listener != null) listener.onPickDone();
        }

        @Override
        public void onPhotoPicked(Uri imageUri) {
            File file = getFile(imageUri);

            if (file != null) {
                // A file that is not an image is dropped without a message.
                if (Util.isImage(file)) onPhotoPicked(file);
            } else {
                Toast.makeText(activity, R.string.INVALID_IMAGE, Toast.LENGTH_LONG).show();
            }

            // onDone runs on every path, so each onPickStarted is always followed by onPickDone.
            onDone();
        }

        @Override
        public void onFailed() {
            onDone();
        }

        protected abstract void onPhotoPicked(File file);
    }

    private abstract class CropPhotoListener implements PhotoCropper.Listener {
        /**
         * Subclasses call this after passing on the image, so each onCropStarted is followed by
         * onCropDone.
         */
        protected void onDone() {
            if (listener != null) listener.onCropDone();
        }

        @Override
        public abstract void onPhotoCropped(File file);

        @Override
        public abstract void onPhotoCropFail(File file);
    }

    private class AvatarListener extends PickPhotoListener {
        @Override
        protected void onPhotoPicked(File file) {
            cropAvatar(new AvatarCropListener(), file);
        }
    }

    private class CoverListener extends PickPhotoListener {
        @Override
        protected void onPhotoPicked(File file) {
            cropCover(new CoverCropListener(), file);
        }
    }

    private class AvatarCropListener extends CropPhotoListener {
        @Override
        public void onPhotoCropped(File file) {
            setAvatar(file);
            onDone();
        }

        @Override
        public void onPhotoCropFail(File file) {
            if (file != null) {
                // A fallback file is scaled to 200x200 to match the avatar crop size; a null file,
                // which means cancel, sets nothing.
                setAvatar(BitmapUtil.scaleDownImageFile(activity, file, 200, 200, null));
            }
            onDone();
        }
    }

    private class CoverCropListener extends CropPhotoListener {
        @Override
        public void onPhotoCropped(File file) {
            setCover(file);
            onDone();
        }

        @Override
        public void onPhotoCropFail(File file) {
            // A fallback file is scaled to 1280x760, matching the cover crop size.
            if (file != null) setCover(BitmapUtil.scaleDownImageFile(activity,file, 1280, 760, null));
            onDone();
        }
    }

    /**
     * Receives start and done calls around each stage, plus the final avatar or cover file.
     */
    public interface Listener {
        void onPickStarted();
        void onPickDone();
        void onCropStarted();
        void onCropDone();
        void onAvatarSet(File file);
        void onCoverSet(File file);
    }
}
