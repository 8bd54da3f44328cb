/*
 * Shows the user's profile picture as a tappable image and keeps the newly chosen picture file. A
 * tap hands off to ProfileImagesEditor, which runs the pick and crop. The host activity must
 * forward its results through onPhotoResult. The editor then reports the final file through
 * onAvatarSet, which stores it for getAvatarFile and draws it at once.
 */
package com.sydato.android.app.activity.edit_settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sydato.android.CurrentUser;
import com.sydato.android.controller.ProfileImagesEditor;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.util.AccountUtil;

import java.io.File;

/**
 * The profile picture on the settings form: a tap picks and crops a new one, which is shown at
 * once and uploaded with the next save.
 */
public class EditSettingsAvatarView extends ImageView implements ProfileImagesEditor.Listener, View.OnClickListener {

    /**
     * Created only inside an Activity and outside the layout editor. The click listener is set in
     * the same branch, so onClick is never reached while this is null.
     */
    private ProfileImagesEditor editor;
    private File avatarFile;

    public EditSettingsAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode() && context instanceof Activity) {
            editor = new ProfileImagesEditor((Activity) context);
            editor.setListener(this);
            setOnClickListener(this);
        }
    }

    /** The newly picked picture, or null while the user keeps the current one. */
    public File getAvatarFile() {
        return avatarFile;
    }

    /** Returns whether the result belonged to the photo pick or crop started here. */
    public boolean onPhotoResult(int requestCode, int resultCode, Intent data) {
        // False when no editor exists, so the host can go on to its own result handling.
        return editor != null && editor.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        editor.onAvatarClicked();
    }

    @Override
    public void onAvatarSet(File file) {
        avatarFile = file;
        CurrentUser user = CurrentUserState.getInstance(getContext()).getData();
        AccountUtil.setAvatarFromFile(getContext(), this, file, user == null ? null : user.getFirstName());
    }

    @Override
    public void onCoverSet(File file) {
    }

    @Override
    public void onPickStarted() {
    }

    @Override
    public void onPickDone() {
    }

    @Override
    public void onCropStarted() {
    }

    @Override
    public void onCropDone() {
    }
}
