/*
 * Downloads files with OkHttp into one destination folder, naming each file from its URL, and
 * reports per-URL progress, completion and errors to a ProgressListener. downloadFile tags each
 * request with its URL and records that URL in requestMap. A network interceptor wraps every
 * response body so that reads are counted, and DownloadResponseCallback streams a successful body
 * to disk before calling onComplete. cancelAll sets forcedCancel, cancels each recorded request by
 * tag and deletes its file; while the flag is set, errors are not reported. cleanup clears the URL
 * set and the flag before the instance is reused.
 */
package com.sydato.android.app.activity.tour.media;

import android.webkit.URLUtil;

import com.sydato.android.stetho.Stetho;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class MediaFileDownloader {

    private OkHttpClient okHttpClient;
    private String destinationDirectory;
    /**
     * URLs of every request started since the last cleanup; cancelAll uses them as cancel tags and
     * to find files to delete.
     */
    private Set<String> requestMap = new HashSet<>();
    private ProgressListener progressListener;
    /**
     * Set by cancelAll so that failures caused by the cancel are not reported as errors; only
     * cleanup clears it.
     */
    private boolean forcedCancel = false;

    public MediaFileDownloader(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
        this.okHttpClient = new OkHttpClient();
        initializeOkHttpClient();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void cancelAll() {
        forcedCancel = true;
        for (final String url : requestMap) {
            // Each cancel by tag is handed to the dispatcher's executor, so the calling thread
            // does not wait for it.
            okHttpClient.getDispatcher().getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    okHttpClient.cancel(url);
                }
            });
        }
        for (String url : requestMap) {
            // Deletes any file already written for each URL, whether complete or partial.
            removeFile(url);
        }
    }

    public void cleanup() {
        requestMap.clear();
        forcedCancel = false;
    }

    public void downloadFile(final String fileUrl) {
        try {
            // Using the URL as the tag lets okHttpClient.cancel(url) find this call later.
            final Request request = new Request.Builder()
                    .tag(fileUrl)
                    .url(fileUrl)
                    .build();
            requestMap.add(fileUrl);
            DownloadResponseCallback callback = new DownloadResponseCallback(fileUrl);
            okHttpClient.newCall(request).enqueue(callback);

        } catch (IllegalStateException ex) {
            handleError(fileUrl);
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            // Reached when the URL cannot be parsed; nothing was enqueued, so the error is
            // reported without a cancel.
            if (progressListener != null && !forcedCancel) {
                progressListener.onError(fileUrl);
            }
            ex.printStackTrace();
        }
    }

    private void cancel(final String url) {
        okHttpClient.getDispatcher().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                okHttpClient.cancel(url);
            }
        });
        removeFile(url);
    }

    private void removeFile(String url) {
        // Uses the same name derivation as the download callback, so it removes exactly the file a
        // download would write.
        File downloadedFile = createDestinationFile(url);
        if (downloadedFile.exists()) {
            downloadedFile.delete();
        }
    }

    private void initializeOkHttpClient() {
        Stetho.enable(okHttpClient);

        // Connect and write timeouts of 10 seconds, read timeout of 30 seconds.
        okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);

        // Wrap each response body so that download progress is reported to the listener.
        okHttpClient.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                // The listener field is read as each response arrives, so setProgressListener may
                // be called after construction.
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.request().urlString(),
                                originalResponse.body(), progressListener))
                        .build();
            }
        });
    }

    private void writeToDestination(String url, File downloadedFile, Response response) {
        BufferedSink sink = null;
        // Stays at -1 when writing fails, which skips onComplete after an IOException.
        long totalBytesRead = -1;
        try {
            Sink fileSink = Okio.sink(downloadedFile);
            sink = Okio.buffer(fileSink);

            BufferedSource source = response.body().source();
            // Draining the source reports done when it is exhausted; onComplete follows once the
            // sink is closed.
            totalBytesRead = sink.writeAll(source);
        } catch (IOException ex) {
            handleError(url);
            ex.printStackTrace();
        } finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (totalBytesRead != -1 && progressListener != null) {
            progressListener.onComplete(url, totalBytesRead);
        }
    }

    private File createDestinationFile(String url) {
        // Example: a URL ending in /audio/stop1.mp3 yields stop1.mp3 inside destinationDirectory.
        String filename = getFileNameFromURL(url);
        return new File(destinationDirectory, filename);
    }

    private String getFileNameFromURL(String url) {
        String fileName = null;
        // A URL that URLUtil does not accept as valid yields null.
        if (URLUtil.isValidUrl(url)) {
            fileName = URLUtil.guessFileName(url, null, null);
        }
        return fileName;
    }

    private void handleError(String url) {
        // Reports first, then cancels the call and deletes this URL's file; a
        // ConcurrentModificationException from that step is only printed.
        if (progressListener != null && !forcedCancel) {
            progressListener.onError(url);
        }
        try {
            cancel(url);
        } catch (ConcurrentModificationException ex) {
            ex.printStackTrace();
        }
    }

    private class DownloadResponseCallback implements Callback {
        private String url;

        public DownloadResponseCallback(String url) {
            this.url = url;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            // OkHttp fails a canceled call with an IOException whose message is Canceled; such
            // failures are skipped so that a cancel is not reported as an error.
            if (!"Canceled".equalsIgnoreCase(e.getMessage())) {
                handleError(url);
                e.printStackTrace();
            }
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // A non-success status is treated as an error, and nothing is written.
            if (response.isSuccessful()) {
                File downloadedFile = createDestinationFile(url);
                writeToDestination(url, downloadedFile, response);
            } else {
                handleError(url);
            }
        }
    }

    /**
     * Passes type and length through to the wrapped body, but counts bytes as its source is read.
     */
    private class ProgressResponseBody extends ResponseBody {

        private final String url;
        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(String url, ResponseBody responseBody, ProgressListener progressListener) {
            this.url = url;
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() throws IOException {
            // Built once and cached, so repeated source() calls share one byte counter.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running total for this one body; the interceptor creates a new body, and so a
                // new counter, for each response.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    if (progressListener != null) {
                        // The end of the stream (-1) marks done.
                        boolean done = bytesRead == -1;
                        progressListener.onUpdate(url, totalBytesRead, responseBody.contentLength(), done);
                    }
                    return bytesRead;
                }
            };
        }
    }
}
