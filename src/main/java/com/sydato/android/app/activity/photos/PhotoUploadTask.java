/*
 * Uploads one image file in the background and keeps a status notification in step with it. Both
 * constructors fill the same fields. The Bundle one rebuilds a task from the extras written by
 * createBundle, so a failed upload can be retried from its notification. doInBackground builds an
 * UploadPhotoRequest from the session data and attaches progressListener, which updates the
 * notification at most once per whole percent. The result goes to PhotoUploadCallback, which
 * clears the notification and broadcasts a PHOTO message on success. On failure it turns the
 * notification into a tap-to-retry one that carries the same bundle.
 */
package com.sydato.android.app.activity.photos;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.legacy.PhotoApiOld;
import com.sydato.android.controller.PushMessage;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.CountingTypedFile;
import com.sydato.android.persistence.SessionState;

import java.io.File;

import support_retrofit.ResponseCallback;
import support_retrofit.RetrofitError;
import support_retrofit.client.Response;

public class PhotoUploadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Keys shared by createBundle and the Bundle constructor; both must agree for a retry to
     * rebuild the same upload.
     */
    public static final String CAPTION = "caption",
                                PROD_IDENT = "prodIdent",
                                ALBUM_ID = "albumId",
                                FILE_PATH = "filePath",
                                NOTIF_ID = "notificationId",
                                NOTIF_BITMAP = "notifBitmap";

    private Context context;
    private String caption, prodIdent, albumId;
    private File imageFileToUpload;
    private NotificationCompat.Builder notifBuilder;
    private NotificationManager notifManager;
    private int notificationId;
    private Bitmap notifBitmap;

    public PhotoUploadTask(Context context, String prodIdent, String albumId, String caption,
                           File fileToUpload,
                           NotificationCompat.Builder builder,
                           int notificationId,
                           Bitmap notifBitmap) {
        this.context = context;
        this.prodIdent = prodIdent;
        this.albumId = albumId;
        this.caption = caption;
        this.imageFileToUpload = fileToUpload;
        this.notifManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notifBuilder = builder;
        this.notificationId = notificationId;
        this.notifBitmap = notifBitmap;
    }

    public PhotoUploadTask(Context context, Bundle bundle) {
        this.context = context;
        this.caption = bundle.getString(CAPTION);
        this.prodIdent = bundle.getString(PROD_IDENT);
        this.albumId = bundle.getString(ALBUM_ID);
        this.imageFileToUpload = new File(bundle.getString(FILE_PATH));
        // A missing NOTIF_ID falls back to a fresh id from PushMessage, so the rebuilt task still
        // has a notification id of its own.
        this.notificationId = bundle.getInt(NOTIF_ID, PushMessage.getNextNotificationId());
        this.notifManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notifBitmap = bundle.getParcelable(NOTIF_BITMAP);
        // Rebuilds here the builder that the other constructor receives from its caller, with the
        // caption as text and the saved bitmap as large icon.
        this.notifBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_image_photo)
                .setColor(context.getResources().getColor(R.color.navbar_icon_primary))
                .setTicker(context.getString(R.string.UPLOADING_PHOTO))
                .setContentTitle(context.getString(R.string.UPLOADING_PHOTO))
                .setContentText(caption)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(caption))
                .setAutoCancel(true)
                .setLargeIcon(notifBitmap);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The session data decides which API call UploadPhotoRequest makes; when it is empty, the
        // upload goes out without a user account.
        String gbst = SessionState.getInstance(context).getData();
        UploadPhotoRequest uploadRequest = new UploadPhotoRequest(gbst, prodIdent);
        uploadRequest.setAlbum(albumId);
        uploadRequest.setCaption(caption);
        uploadRequest.setImgFileWithProgressListener(imageFileToUpload, progressListener);
        PhotoApiOld photoApiOld = ApiUtil.newPhotoApi(context);
        // The callback receives a bundle snapshot of this task, so a failure can offer a retry
        // with the same caption, album, file and notification id.
        uploadRequest.executeRequest(photoApiOld, new PhotoUploadCallback(context, notifBuilder, notificationId, createBundle()));

        return null;
    }

    CountingTypedFile.ProgressListener progressListener = new CountingTypedFile.ProgressListener() {

        // Highest percent shown so far. It starts at 0, so nothing is posted until at least 1% has
        // been sent.
        int lastProgressPercent = 0;
        @Override
        public void transferred(long num, long total) {
            //We only want the progress bar to move once per percent
            int progressPercent = (int) (num / (float) total * 100);
            // Example: 512000 of 2048000 bytes gives 0.25 × 100 = 25. The float division matters
            // because integer division would give 0 before the multiply.
            if (progressPercent > lastProgressPercent) {
                lastProgressPercent = progressPercent;
                String progressString = String.valueOf(progressPercent) + "%";

                notifBuilder.setContentTitle(context.getString(R.string.UPLOADING_PHOTO) + " " + progressString);

                // The bar itself is driven by byte counts, both cast to int, rather than by the
                // percent shown in the title.
                notifBuilder.setProgress((int) total, (int) num, false);
                notifManager.notify(notificationId, notifBuilder.build());
            }
        }
    };

    /**
     * Captures everything the Bundle constructor reads, including the file's absolute path and the
     * notification bitmap, as the payload for a later retry.
     */
    public Bundle createBundle() {
        Bundle retBundle = new Bundle();
        retBundle.putString(CAPTION, caption);
        retBundle.putString(PROD_IDENT, prodIdent);
        retBundle.putString(ALBUM_ID, albumId);
        retBundle.putString(FILE_PATH, imageFileToUpload.getAbsolutePath());
        retBundle.putInt(NOTIF_ID, notificationId);
        retBundle.putParcelable(NOTIF_BITMAP, notifBitmap);
        return retBundle;
    }

    private static class PhotoUploadCallback extends ResponseCallback {

        private Context context;
        private NotificationCompat.Builder notifBuilder;
        private int notificationId;
        private Bundle backupBundle;

        private PhotoUploadCallback(Context context,
                                    NotificationCompat.Builder builder,
                                    int notifId,
                                    Bundle backupBundle) {
            // Keeps the application context rather than the context passed in, so the callback
            // does not hold on to an Activity.
            this.context = context.getApplicationContext();
            this.notifBuilder = builder;
            this.notificationId = notifId;
            this.backupBundle = backupBundle;
        }

        @Override
        public void success(Response response) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On success the progress notification is removed and the upload is announced with a
            // PHOTO message.
            manager.cancel(notificationId);
            BroadcastMessageManager broadcastManager = new BroadcastMessageManager(context);
            broadcastManager.sendMessage("PHOTO");
        }

        @Override
        public void failure(RetrofitError error) {

            // The retry broadcast is limited to this app's package and carries the original task
            // bundle. Using notificationId as the request code keeps the pending intents of
            // different uploads apart.
            Intent retryIntent = new Intent("com.google.android.app.receiver.PhotoUploadRetryReceiver.RETRY");
            retryIntent.setPackage(context.getPackageName());
            retryIntent.putExtras(backupBundle);
            PendingIntent broadcastRetry = PendingIntent.getBroadcast(context, notificationId, retryIntent, PendingIntent.FLAG_IMMUTABLE);

            // Reuses the progress builder, so the failed notification keeps its icons; tapping it
            // fires the retry broadcast.
            notifBuilder.setContentTitle(context.getString(R.string.UPLOAD_FAILED))
                        .setTicker(context.getString(R.string.UPLOAD_FAILED))
                        .setContentText(context.getString(R.string.FAILED_TAP))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.FAILED_TAP)))
                        .setContentIntent(broadcastRetry);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the same id replaces the progress notification instead of adding a
            // second one.
            manager.notify(notificationId, notifBuilder.build());
        }
    }
}
