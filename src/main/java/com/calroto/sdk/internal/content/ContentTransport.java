/*
 * Performs the HTTP side of content transfer: opening ranged download streams, asking a server how
 * many upload bytes it already holds, and sending resumable PUT uploads, all through one pooled
 * Apache HttpClient. Each public call packs its request building and status check into a callback
 * object. One of two private executors runs that callback, adds the User-Agent header and decides
 * who releases the response body. Statuses outside each call's accepted set are turned into a
 * LayerException by one shared switch. Downloads through the platform DownloadManager go to a
 * DownloadAssistant, which exists only when the required permissions are granted.
 */
package com.calroto.sdk.internal.content;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.syncrecon.sync.UploadEntity;
import com.calroto.sdk.internal.utils.Logging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class ContentTransport {

    /**
     * Added as the User-Agent header by both executors, so every request carries it.
     */
    private final String userAgent;
    private final DownloadAssistant downloadAssistant;

    /**
     * Shared by all calls; the thread-safe connection manager lets several threads run requests at
     * once.
     */
    protected final HttpClient httpClient;
    /**
     * handleResponse only validates and may throw; the response body stays open so the caller can
     * read it as a stream.
     */
    protected interface StreamingCallback {
        HttpRequestBase createRequest();
        void handleResponse(HttpResponse response);
    }

    /**
     * parseResponse turns the response into the return value; executeConsuming closes the body
     * afterwards, so the value must not depend on reading it later.
     */
    protected interface ConsumingCallback<T> {
        HttpRequestBase createRequest();
        T parseResponse(HttpResponse response);
    }

    public ContentTransport(Context context, String userAgent) {
        this.userAgent = userAgent;

        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.DEFAULT_CONTENT_CHARSET);
        // With expect-continue, a PUT sends its headers and waits for the server's 100 Continue
        // before sending the body, so a rejected upload does not transmit the file.
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, true);
        // Connect and socket-read timeouts are both 30 seconds; a read that stalls longer throws
        // instead of hanging.
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
        // Allows up to 20 simultaneous connections to the same host.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20));

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        httpClient = new DefaultHttpClient(cm, params);
        // Both permissions are required because DownloadAssistant enqueues hidden downloads into
        // external storage. Without them, or with a null context, downloadAssistant stays null and
        // download and deleteContent throw IllegalStateException.
        boolean downloaderReady = context != null &&
                context.checkCallingOrSelfPermission("android.permission.DOWNLOAD_WITHOUT_NOTIFICATION") == PackageManager.PERMISSION_GRANTED &&
                context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        this.downloadAssistant = downloaderReady ? new DownloadAssistant(context) : null;
    }

    private boolean closed = false;

    // Consume and close properly
    private <T> T executeConsuming(ConsumingCallback<T> callback) throws IOException {
        HttpResponse response = null;
        try {
            // Execute
            HttpRequestBase request = callback.createRequest();
            request.addHeader("User-Agent", userAgent);
            response = httpClient.execute(request);

            // Parse
            return callback.parseResponse(response);
        } finally {
            // Runs even when parseResponse throws, so the body is closed and its pooled connection
            // is released on both success and error.
            if (response != null) consumeEntity(response.getEntity());
        }
    }

    // Return open stream
    private InputStream executeStreaming(StreamingCallback callback) throws Exception {
        // The request is built outside the try, so a failure here propagates with nothing to clean
        // up because no response exists yet.
        HttpRequestBase request = callback.createRequest();
        request.addHeader("User-Agent", userAgent);
        HttpResponse response = null;
        try {
            response = httpClient.execute(request);
            callback.handleResponse(response);
            // On success the open stream goes to the caller, who must close it to free the
            // connection. On any exception the body is closed here before the exception is
            // rethrown.
            return response.getEntity().getContent();
        } catch (Exception e) {
            if (response != null) consumeEntity(response.getEntity());
            throw e;
        }
    }

    private static void consumeEntity(HttpEntity entity) {
        try {
            // Only a streaming entity holds a live connection. Close errors are logged and
            // swallowed so they do not mask the exception that led to cleanup.
            if (entity != null && entity.isStreaming()) {
                InputStream instream = entity.getContent();
                if (instream != null) instream.close();
            }
        } catch (Exception e) {
            Logging.logException(e);
        }
    }

    /**
     * Returns the exception rather than throwing it, so each caller throws it. Because the
     * callbacks throw it without declaring it, LayerException is unchecked. Both 401 and 403 map
     * to UNAUTHORIZED.
     */
    protected static LayerException createExceptionForStatus(int status) {
        switch (status) {
            case 401:
            case 403:
                return new LayerException(LayerException.Type.UNAUTHORIZED);
            case 404:
                return new LayerException(LayerException.Type.CONTENT_NOT_FOUND);
            default:
                return new LayerException(LayerException.Type.INTERNAL_SERVER_ERROR, "Server returned: " + status);
        }
    }

    public final InputStream openContentStream(final String url, final long size, final long existingBytes) throws Exception {
        return executeStreaming(new StreamingCallback() {
            @Override
            public HttpRequestBase createRequest() {
                HttpGet get = new HttpGet(url);
                // Resumes a partial download: with existingBytes 500 and size 1000 the header is
                // "bytes=500-999". With 0 no Range header is sent and the whole body is requested.
                if (existingBytes > 0) {
                    get.addHeader("Range", String.format("bytes=%d-%d", existingBytes, size-1));
                }
                return get;
            }

            @Override
            public void handleResponse(HttpResponse response) {
                int status = response.getStatusLine().getStatusCode();
                switch (status) {
                    // A 206 partial response is accepted alongside a plain 200.
                    case 200:
                    case 206:
                        break;
                    default:
                        throw createExceptionForStatus(status);
                }
            }
        });
    }

    public final long queryUploadOffset(final String url, final Long size) throws IOException {
        return executeConsuming(new ConsumingCallback<Long>() {
            @Override
            public HttpRequestBase createRequest() {
                HttpPut put = new HttpPut(url);
                put.addHeader("Content-Range", String.format("bytes */%d", size));
                return put;
            }

            @Override
            public Long parseResponse(HttpResponse response) {
                int status = response.getStatusLine().getStatusCode();
                switch (status) {
                    case 200:
                    case 201:
                        // 200 or 201 means the server holds the whole upload, so the offset is the
                        // full size.
                        return size;
                    case 308:
                        Header header = response.getFirstHeader("Range");
                        if (header == null) return 0L;

                        // 308 means the upload is incomplete. A Range header "bytes=0-499" splits
                        // on "-" into "499", which gives a next offset of 500. A missing header
                        // means nothing was stored, so the offset is 0.
                        return Long.parseLong(header.getValue().split("-")[1]) + 1L;
                    default:
                        throw createExceptionForStatus(status);
                }
            }
        });
    }

    public final void uploadContent(final File file, final String url, final long uploadedBytes,
            final UploadEntity entity) throws IOException {
        executeConsuming(new ConsumingCallback() {

            @Override
            public Object parseResponse(HttpResponse response) {
                int status = response.getStatusLine().getStatusCode();
                switch (status) {
                    case 200:
                    case 201:
                        return null;
                    default:
                        throw createExceptionForStatus(status);
                }
            }

            @Override
            public HttpRequestBase createRequest() {
                HttpPut put = new HttpPut(url);
                put.setEntity(entity);
                if (uploadedBytes > 0) {
                    // Continues from an offset: uploadedBytes 400 with a 1000-byte file gives
                    // "bytes 400-999/1000". With 0 no header is sent and the PUT is a plain full
                    // upload.
                    put.addHeader("Content-Range", String.format("bytes %d-%d/%d", uploadedBytes, file.length() - 1, file.length()));
                }
                return put;
            }
        });
    }

    public final boolean isDownloading() {
        return false;
    }

    public final void download(String url, String path, long totalSize, DownloadAssistant.DownloadInfo.Callback callback) {
        // Downloads need the DownloadAssistant that the constructor creates only when the
        // permissions are granted.
        if (downloadAssistant == null) throw new IllegalStateException("Can not download using DownloadManager");
        downloadAssistant.startDownload(url, path, totalSize, callback );
    }

    public final void deleteContent(String filePath, String relativePath) {
        if (downloadAssistant == null) throw new IllegalStateException("Can not download using DownloadManager");
        downloadAssistant.removeDirectory(filePath, relativePath);
    }
}
