/*
 * Runs content downloads through the platform DownloadManager as hidden downloads into the app's
 * external files directory and passes their progress to a callback for each download.
 * startDownload records each enqueued download in activeDownloads and starts a poller, which
 * reports progress from the size of the destination file on disk. A broadcast receiver registered
 * at construction handles the download-complete broadcast: it stops tracking the download and
 * calls onComplete or onFailure. The poller is stopped once no download remains tracked.
 * removeDirectory deletes only while nothing is tracked.
 */
package com.calroto.sdk.internal.content;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.calroto.sdk.internal.utils.FileUtils;
import com.calroto.sdk.internal.utils.Logging;
import com.calroto.sdk.internal.utils.timer.Repeater;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * This class helps us download the content progressively using the {@link android.app.DownloadManager}.
 */
public class DownloadAssistant {

    /**
     * Keeps a record of the downloads we've started.
     */
    public static class DownloadInfo {
        /**
         * onProgress comes from the poller's executor thread or from the receiver; onComplete may
         * also run synchronously inside startDownload when the file already exists at the expected
         * size.
         */
        public interface Callback {
            void onProgress(long totalSize, long bytesCompleted);
            void onComplete(String filePath);
            void onFailure();
        }


        private final String url;
        private final Long downloadId;
        private final Callback callback;
        private final long totalSize;
        private final File localFile;

        /**
         * The last file size reported; the poller compares against it to skip repeated onProgress
         * calls, and the receiver uses it to decide whether a final full update is needed.
         */
        private long bytesDownloaded = 0;

        public DownloadInfo(String url, Long downloadId, File localFile, long totalSize, Callback callback) {
            this.url = url;
            this.downloadId = downloadId;
            this.callback = callback;
            this.localFile = localFile;
            this.totalSize = totalSize;
        }

        public final String getUrl() {
            return url;
        }

        public final Callback getCallback() {
            return callback;
        }

        public final long getBytesDownloaded() {
            return bytesDownloaded;
        }

        public final void setBytesDownloaded(long bytesDownloadedAccumulator) {
            this.bytesDownloaded = bytesDownloadedAccumulator;
        }

        public final File getLocalFile() {
            return localFile;
        }

        public final long getTotalSize() {
            return totalSize;
        }
    }

    // Context we were passed in the constructor.
    private final Context context;

    // Download Manager instance.
    private final DownloadManager downloadManager;

    // Key String used for Broadcasts corresponding to downloads we've finished.
    private String downloadCompleteAction = DownloadManager.ACTION_DOWNLOAD_COMPLETE;

    // Filter to use to receive updates from the Download Manager.
    private IntentFilter downloadFilter = new IntentFilter(downloadCompleteAction);

    /**
     * Keyed by the ID DownloadManager returns from enqueue. Whether it is empty decides when the
     * poller stops and whether removeDirectory acts.
     */
    private ConcurrentHashMap<Long, DownloadInfo> activeDownloads = new ConcurrentHashMap<Long, DownloadInfo>();

    /**
     * Registered with the context without a handler, so it runs on the app's main thread.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields 0, which is never a tracked ID, so it is
            // ignored.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            if (!activeDownloads.containsKey(downloadId)) {
                Logging.logMessage("Ignoring DownloadManager update for untracked download id " + downloadId);
                return;
            }
            DownloadInfo info = activeDownloads.get(downloadId);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            Cursor cursor = downloadManager.query(query);
            try {
                // An empty cursor is treated as a failure and ends tracking, stopping the poller
                // if this was the last download.
                if (!cursor.moveToFirst()) {
                    // The download is no longer known to DownloadManager (removed or cancelled).
                    activeDownloads.remove(downloadId);
                    if (activeDownloads.isEmpty()) {
                        progressPoller.stop();
                    }
                    info.getCallback().onFailure();
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                // Remove the download for our records.
                activeDownloads.remove(downloadId);
                if (activeDownloads.isEmpty()) {
                    progressPoller.stop();
                }

                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        String localPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        // Makes sure listeners see 100% if the poller missed the final size: if it
                        // last saw 900 of 1000 bytes, onProgress(1000, 1000) is sent before
                        // onComplete.
                        if (info.getBytesDownloaded() != info.getTotalSize()) {
                            info.getCallback().onProgress(info.getTotalSize(), info.getTotalSize());
                        }
                        info.getCallback().onComplete(localPath);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        info.getCallback().onFailure();
                        break;
                    default:
                        Logging.logMessage("Ignoring DownloadManager reported status " + status + " for downloadId: " + downloadId);
                        break;
                }
            } finally {
                cursor.close();
            }
        }
    };

    /**
     * A single thread runs the poller, so progress callbacks arrive on that thread rather than the
     * main thread.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    private final Repeater progressPoller = new Repeater(executor) {
        @Override
        public void run() {
            for (DownloadInfo info : activeDownloads.values()) {
                // Progress is read from the destination file's length, not from DownloadManager
                // columns; File.length() gives 0 while the file does not yet exist.
                long bytesAccumulator = info.getLocalFile().length();
                long totalSize = info.getTotalSize();

                if (info.getBytesDownloaded() != bytesAccumulator) {
                    info.setBytesDownloaded(bytesAccumulator);
                    info.getCallback().onProgress(totalSize, bytesAccumulator);
                }
            }
        }
    };

    /**
     * Package-private and created only by ContentTransport. With a null context there is no
     * DownloadManager and startDownload does nothing.
     */
    DownloadAssistant(Context context) {
        this.context = context;
        if (this.context == null) {
            this.downloadManager = null;
        } else {
            this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            context.registerReceiver(downloadReceiver, downloadFilter);
        }
    }

    /**
     * Starts a download of the given URL.
     * @param url Url of the data to download
     * @param filePath relative path of the content where we want to store the file
     * @param fileSize size of the file we want to download
     * @param callback Callback to receive info about the download progress
     */
    public final void startDownload(String url, String filePath, long fileSize, final DownloadInfo.Callback callback) {
        // With no context the call returns without ever invoking the callback.
        if (context == null) {
            return;
        }
        // Duplicates are detected by URL; a second request for a URL already in flight returns
        // early, and its callback is never registered or called.
        for (DownloadInfo info : activeDownloads.values()) {
            if (info.getUrl().equals(url)) {
                Logging.logMessage("Already downloading from " + url);
                return;
            }
        }

        String localFileSubPath = "/Content/" + filePath;
        // This path must match the one given to setDestinationInExternalFilesDir below, so the
        // poller measures the same file DownloadManager writes.
        File localFile = new File(context.getExternalFilesDir(null).getAbsolutePath() + localFileSubPath);
        if (localFile.exists()) {
            long alreadyDownloadedSize = fileSize;
            long currentLocalFileSize = localFile.length();

            // A file whose size equals the expected size is treated as finished: onComplete runs
            // on the caller's thread and nothing is enqueued. Any other size deletes the file, so
            // downloads restart from zero.
            if (alreadyDownloadedSize == currentLocalFileSize) {
                Logging.logMessage("Returning already downloaded file: " + localFile.getAbsolutePath());
                callback.onComplete(localFile.getAbsolutePath());
                return;
            } else {
                Logging.logMessage("Previously downloaded file: " + localFile.getAbsolutePath() + " has size: " + currentLocalFileSize + " expecting size: " + fileSize);
                localFile.delete();
            }
        }

        localFile.getParentFile().mkdirs();
        Logging.logMessage("Starting downloading from " + url);
        Uri remoteUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(remoteUri);
        // Both settings hide the download, which is why ContentTransport requires the
        // DOWNLOAD_WITHOUT_NOTIFICATION permission before creating this class.
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationInExternalFilesDir(context, null, localFileSubPath);
        long downloadId = downloadManager.enqueue(request);
        DownloadInfo info = new DownloadInfo(url, downloadId, localFile, fileSize, callback);
        activeDownloads.put(downloadId, info);

        // One poller serves all downloads; it is started only when it is not already running.
        if (!progressPoller.isRunning()) {
            progressPoller.start(250);
        }
    }

    public final void removeDirectory(String completePath, String relativePath) {
        if (activeDownloads.isEmpty()) {
            // Strips the relative part to get the base directory; "/x/Content/a/b" with relative
            // path "a/b" gives "/x/Content/". Every occurrence of relativePath is removed, not
            // only a trailing one.
            String baseDir = completePath.replace(relativePath, "");
            File fileDirectory = new File(baseDir);
            boolean deleted = false;

            // The directory itself is removed only after its contents are deleted; a missing
            // directory also ends in the error log below.
            if (fileDirectory.exists() && FileUtils.deleteContents(fileDirectory)) {
                deleted = FileUtils.deleteDirectory(fileDirectory);
            }

            if (!deleted) {
                Logging.log(Log.ERROR, "Couldn't delete: " + baseDir);
            }
        }
    }

}
