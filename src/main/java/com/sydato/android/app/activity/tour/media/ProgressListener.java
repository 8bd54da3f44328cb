/*
 * Callbacks for one download, identified by url: progress updates with a done flag, completion
 * with the total size, or an error.
 */
package com.sydato.android.app.activity.tour.media;

/**
 * Progress of one media file download, keyed by its url.
 */
public interface ProgressListener {
    void onUpdate(String url, long bytesRead, long contentLength, boolean done);

    void onComplete(String url, long totalBytes);

    void onError(String url);
}
