/*
 * Lets the user caption a picked image and then starts its upload. On creation, the image URI from
 * the intent extras is decoded, rotated and scaled, then shown over a tiny stretched copy used as
 * the background. Any failure shows a toast, sets RESULT_CANCELED and finishes. Pressing upload
 * passes the scaled bitmap and caption to a background task and closes the screen at once. That
 * task posts an uploading notification, writes the bitmap as a PNG in the cache directory, and
 * then starts PhotoUploadTask with the file, notification builder, id and thumbnail.
 */
package com.sydato.android.app.activity.photos;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.PushMessage;
import com.sydato.android.util.BitmapUtil;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotoCaptionActivity extends ObservableActivity {


    /**
     * Caption length at which the counter turns red.
     */
    public static final int MAX_CAPTION = 140;
    /**
     * Size limit passed to BitmapUtil.scaleBitmap together with the rotation.
     */
    public static final int MAX_IMAGE_SIZE = 1920;

    private static final String TAG = PhotoCaptionActivity.class.getCanonicalName();

    private EditText captionText;
    private String prodIdent;
    private String albumId;
    private Bitmap scaledBitmap;

    private TextWatcher captionWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Integer remaining;
            Integer typed = s.length();

            // Typing 139 characters leaves 1, so the counter stays white. Typing 140 leaves 0 and
            // turns it red, as does anything longer; the EditText itself is not limited here.
            remaining = MAX_CAPTION - typed;

            TextView t = (TextView) PhotoCaptionActivity.this.findViewById(R.id.textLimit);
            if(remaining > 0) {
                t.setTextColor(Color.WHITE);
                t.setText(typed.toString() + "/140");
            }
            else {
                t.setText(typed.toString() + "/140");
                t.setTextColor(Color.RED);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Intentionally left blank
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Intentionally left blank
        }
    };

    private View.OnClickListener uploadButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The task receives the application context and its own reference to scaledBitmap, so
            // finishing straight away does not stop it. The activity no longer touches the bitmap,
            // which the task recycles after writing it.
            compressToFileAndUpload();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.photocaption);

        captionText = (EditText) findViewById(R.id.captionText);
        captionText.addTextChangedListener(captionWatcher);

        Button uploadButton = (Button) findViewById(R.id.uploadButton);
        uploadButton.setOnClickListener(uploadButtonListener);

        // Runs after setContentView because processImage fills imageDisplay and imageBackground.
        processImage();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void processImage() {
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is decoded, and scaledBitmap stays null.
        if (extras != null) {

            prodIdent = extras.getString("prodIdent");
            albumId = extras.getString("album");

            Uri uri = Uri.parse(extras.getString("uri"));

            InputStream is = null;
            Bitmap bitmap = null;

            try {

                is = getContentResolver().openInputStream(uri);

                // decodeStream returns null for data it cannot decode. That null is turned into
                // InvalidBitmapException so it reaches the invalid-image handler.
                bitmap = BitmapFactory.decodeStream(is, null, BitmapUtil.getCompressOptions());

                if (bitmap == null) {
                    throw new InvalidBitmapException();
                }

                // Rotation is read from the URI and applied during scaling, since BitmapFactory
                // does not apply the image's orientation metadata.
                int rotationInDegrees = BitmapUtil.getOrientationFromUri(PhotoCaptionActivity.this, uri);

                scaledBitmap = BitmapUtil.scaleBitmap(bitmap, rotationInDegrees, PhotoCaptionActivity.MAX_IMAGE_SIZE);

                ImageView imageView = (ImageView) findViewById(R.id.imageDisplay);
                imageView.setImageBitmap(scaledBitmap);

                ImageView backgroundView = (ImageView) findViewById(R.id.imageBackground);
                // A filtered 5x5 copy, stretched as the background, gives a blurred colour
                // backdrop behind the photo.
                Bitmap backgroundBitmap = Bitmap.createScaledBitmap(scaledBitmap, 5, 5, true);
                // setBackground exists from API 16, and older devices use the deprecated
                // setBackgroundDrawable. TargetApi keeps lint from flagging the newer call.
                if (Build.VERSION.SDK_INT >= 16) {
                    backgroundView.setBackground(new BitmapDrawable(getResources(), backgroundBitmap));
                } else {
                    backgroundView.setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.INVALID_IMAGE, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, null);
                finish();
            } catch (OutOfMemoryError oom) {
                // OutOfMemoryError is an Error rather than an Exception, so it needs its own
                // catch. Any scaled bitmap is released and a collection is requested before the
                // screen closes.
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                    scaledBitmap = null;
                }
                Toast.makeText(this, R.string.LOW_MEMORY, Toast.LENGTH_LONG).show();
                System.gc();
                setResult(RESULT_CANCELED, null);
                finish();
            } catch (InvalidBitmapException e) {
                Toast.makeText(this, R.string.INVALID_IMAGE, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, null);
                finish();
            } catch (Exception e) {
                // Any other failure, such as a SecurityException from the content resolver, is
                // treated as an invalid image.
                e.printStackTrace();
                Toast.makeText(this, R.string.INVALID_IMAGE, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, null);
                finish();
            } finally {
                // Runs on every path. The full-size decode is recycled because only scaledBitmap
                // is kept, and the stream is closed with close errors ignored.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // nothing
                    }
                }
            }
        }
    }

    private void compressToFileAndUpload() {
        new PhotoCompressionTask(getApplicationContext(), prodIdent, albumId, captionText.getText().toString(), scaledBitmap).execute();
    }

    private static class InvalidBitmapException extends RuntimeException {
    }

    /**
     * Static, so it holds no reference to the activity, which has already finished when this runs.
     * All inputs are passed in at construction.
     */
    private static class PhotoCompressionTask extends AsyncTask<Void, Void, Bitmap> {
        private Context context;
        private File imageFileToUpload;
        private String prodIdent;
        private String albumId;
        private NotificationCompat.Builder notifBuilder;
        /**
         * Reserved when the task is constructed on the UI thread, so the notification id is fixed
         * before any background work and is later passed to PhotoUploadTask.
         */
        private int notificationId = PushMessage.getNextNotificationId();
        private Bitmap bitmap;
        private String caption;

        private PhotoCompressionTask(Context context, String prodIdent, String albumId, String caption, Bitmap bitmap) {
            this.context = context.getApplicationContext();
            this.prodIdent = prodIdent;
            this.caption = caption;
            this.albumId = albumId;
            this.bitmap = bitmap;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            int notificationIconDimensionPx = context.getResources().getDimensionPixelSize(R.dimen.notification_icon);

            // The thumbnail is fitted into a square box of the notification icon dimension.
            Bitmap notificationBitmap = BitmapUtil.createAspectSafeScaledBitmap(bitmap, notificationIconDimensionPx, notificationIconDimensionPx);

            notifBuilder = new NotificationCompat.Builder(context);
            notifBuilder.setSmallIcon(R.drawable.ic_stat_image_photo)
                    .setColor(context.getResources().getColor(R.color.navbar_icon_primary))
                    .setTicker(context.getString(R.string.UPLOADING_PHOTO))
                    .setContentTitle(context.getString(R.string.UPLOADING_PHOTO))
                    .setContentText(caption)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(caption))
                    .setAutoCancel(true)
                    .setLargeIcon(notificationBitmap)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));

            NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posted before the file write, so the user sees the upload notification while the PNG
            // is produced.
            notiMgr.notify(notificationId, notifBuilder.build());

            // we will save the compressed image to a file
            String filename = "image" + System.currentTimeMillis() + ".png";
            // The millisecond timestamp in the name keeps successive uploads from overwriting each
            // other in the cache directory.
            File imageFile = new File(context.getCacheDir(), filename);
            imageFileToUpload = BitmapUtil.saveBitmapToPngFile(bitmap, imageFile);
            // Recycled once the PNG is written, because nothing else uses the scaled bitmap after
            // the activity has finished.
            bitmap.recycle();

            return notificationBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap notificationBitmap) {
            // Runs on the main thread after doInBackground. AsyncTask makes the fields set in the
            // background, the file and the builder, visible here. They are handed to
            // PhotoUploadTask together with the notification id and thumbnail.
            new PhotoUploadTask(context, prodIdent, albumId, caption, imageFileToUpload, notifBuilder, notificationId, notificationBitmap).execute();
        }
    }
}
