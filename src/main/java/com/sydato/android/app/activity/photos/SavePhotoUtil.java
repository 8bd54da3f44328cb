/*
 * Writes a bitmap as a JPEG into a folder off the main thread, asks the media scanner to index it,
 * and shows a toast with the outcome. saveToSdCard starts SavePhotoTask. The task creates the
 * folder if needed and compresses the image at quality 100. Only when the write succeeds does it
 * start a SingleFileScanner for the new file. SingleFileScanner connects to the media scanner,
 * scans its one path once connected, and disconnects when the scan of that path completes.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sydato.android.R;

import java.io.File;
import java.io.FileOutputStream;

public class SavePhotoUtil {

    public static void saveToSdCard(Context context, Bitmap finalBitmap, String folderName, String fileName){
        new SavePhotoTask(context, finalBitmap, folderName, fileName).execute();
    }

    /**
     * mkdir creates only the last folder, not missing parents. If that fails, opening the file
     * below throws and the task reports failure.
     */
    public static File makeDirectory(String folderPath){
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        return folder;
    }

    private static class SavePhotoTask extends AsyncTask<Void, Void, Boolean> {
        Bitmap bitmap;
        Context context;
        String folderName;
        String fileName;

        private SavePhotoTask(Context context, Bitmap bitmap, String folderName, String fileName) {
            this.context = context;
            this.bitmap =  bitmap;
            this.folderName = folderName;
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            File folder = makeDirectory(folderName);
            // The .jpeg suffix is added here, so callers pass the name without it.
            File savedImage = new File(folder, fileName + ".jpeg");

            try {
                FileOutputStream fos = new FileOutputStream(savedImage);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // Scanning starts only after the stream is closed, so the scanner sees the complete
            // file.
            SingleFileScanner.getInstance(savedImage.getAbsolutePath(), context).scanFile();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success){
                // The success message is formatted with the folder name taken from a string
                // resource.
                Toast.makeText(context, String.format(context.getString(R.string.DOWNLOAD_PHOTO_COMPLETED),
                        context.getString(R.string.DOWNLOAD_PHOTO_FOLDER)), Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(context, R.string.DOWNLOAD_PHOTO_ERROR, Toast.LENGTH_SHORT).show();
            }
        }

    }

    public static class SingleFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection connection;
        private String absoluteFilePath;

        private SingleFileScanner(String absoluteFilePath){
            this.absoluteFilePath = absoluteFilePath;
        }

        /**
         * The constructor is private, so this factory is the usual way to build one; it sets the
         * connection before returning the client.
         */
        public static SingleFileScanner getInstance(String absoluteFilePath, Context context){
            SingleFileScanner client = new SingleFileScanner(absoluteFilePath);
            MediaScannerConnection connection = new MediaScannerConnection(context, client);
            client.setScanner(connection);
            return client;
        }

        public void scanFile(){
            if (connection != null){
                connection.connect();
            }
        }

        public void setScanner(MediaScannerConnection connection){
            this.connection = connection;
        }

        @Override
        public void onMediaScannerConnected() {
            // Runs once connect has finished. A null MIME type lets the scanner infer the type
            // from the file extension.
            connection.scanFile(absoluteFilePath, null);
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
            // Disconnects only when the completed scan is for this client's own path.
            if (s.equals(absoluteFilePath) && connection.isConnected()){
                    connection.disconnect();
            }
        }
    }

}
