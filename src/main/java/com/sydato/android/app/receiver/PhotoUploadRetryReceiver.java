/*
 * Restarts a failed photo upload when the RETRY broadcast arrives, passing the broadcast's extras
 * unchanged to a new PhotoUploadTask.
 */
package com.sydato.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.app.activity.photos.PhotoUploadTask;

/**
 * Tapping a failed photo upload's notification sends RETRY with the upload's Bundle; this
 * restarts the same upload under the same notification.
 */
public class PhotoUploadRetryReceiver extends BroadcastReceiver {
    public static final String ACTION_RETRY = "com.google.android.app.receiver.PhotoUploadRetryReceiver.RETRY";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Any other action, missing extras or a missing FILE_PATH ends here with no upload
        // started.
        if (!ACTION_RETRY.equals(intent.getAction()) || extras == null
                || extras.getString(PhotoUploadTask.FILE_PATH) == null) {
            return;
        }
        // Uses the application context because the task keeps running after onReceive returns.
        new PhotoUploadTask(context.getApplicationContext(), extras).execute();
    }
}
