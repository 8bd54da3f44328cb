/*
 * Downloads a guide's zip bundle, unpacks it and returns it as a Guide, reporting progress through
 * bus events, toasts and a Listener. execute() registers the task in a static map under its
 * product identifier so that the static cancel() can reach it. It then posts a start event,
 * streams the archive from the static host into a temporary file, unzips and deletes that file,
 * and loads the bundle. An IOException or an invalid bundle yields no result, which onPostExecute
 * reports as a failure. Cancelling stops the transfer, deletes the partial file, and reports
 * through onCancelled.
 */
package com.sydato.android.network;

import android.content.Context;
import android.util.SparseArray;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.messaging.Bus;
import com.sydato.android.messaging.event.GuideSaveComplete;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.messaging.event.GuideSizeReceived;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.InvalidGuideBundle;
import com.sydato.android.util.Download;
import com.sydato.android.util.Guide;
import com.sydato.android.util.Zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadGuide extends Task<Guide> implements Download.Listener {

    /**
     * Running downloads keyed by product identifier; an entry is added at the start of execute()
     * and removed before it returns.
     */
    private static final Map<String, Task> TASK_MAP = new HashMap<String, Task>();

    public static void cancel(String productIdentifier) {
        // Nothing happens when no download is registered for that identifier.
        Task task = TASK_MAP.get(productIdentifier);
        if (task != null) {
            task.cancel();
        }
    }


    /**
     * Bus event announcing a cancelled download; only this class can create and post it.
     */
    public static class Cancelled {

        public final String productIdentifier;
        public final String name;

        private Cancelled(String productIdentifier, String name) {
            this.productIdentifier = productIdentifier;
            this.name = name;
        }

        private void post() {
            Bus.post(this);
        }
    }

    private Listener listener;

    public interface Listener {
        void onDownloadStarted(String identifierImpl, long id, long id2);

        void onDownloadFinished(String identifierImpl, long id);

        void onDownloadError(String identifierImpl, long id, String s);

        void onDownloadCancelled(String identifierImpl, long id, long ownerId);
    }

    private String productIdentifier;
    private String name;
    private final int guideId;
    private final Context context;

    private Download download;
    private File zipFile;

    public DownloadGuide(String productIdentifier, int guideId, String name, Context context) {
        // A no-op listener is installed by default, so the callbacks can be invoked without null
        // checks until setListener replaces it.
        listener = new Listener() {
            @Override
            public void onDownloadStarted(String identifierImpl, long id, long id2) {
                //stub
            }

            @Override
            public void onDownloadFinished(String identifierImpl, long id) {
                //stub
            }

            @Override
            public void onDownloadError(String identifierImpl, long id, String s) {
                //stub
            }

            @Override
            public void onDownloadCancelled(String identifierImpl, long id, long ownerId) {
                //stub
            }
        };

        this.guideId = guideId;
        this.context = context;

        setProductIdentifier(productIdentifier);
        setName(name);
    }

    @Override
    public void onBytesRead(int bytesRead) {
        // Posts one progress event for each bytesRead value the Download reports.
        new GuideSaveProgress(productIdentifier, bytesRead).post();
    }

    @Override
    public void cancel() {
        // Stops the transfer and removes the partial archive. Any exception is ignored, so
        // super.cancel() always runs.
        try {
            if (download != null) {
                download.cancel();
            }
            if (zipFile != null) {
                zipFile.delete();
            }
        } catch (Exception e) {
        }
        super.cancel();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private GuideDetails guideDetails;

    public void setGuideDetails(GuideDetails guideDetails) {
        this.guideDetails = guideDetails;
    }


    protected int getGuideId() {
        return guideId;
    }

    protected Context getContext() {
        return context;
    }

    protected void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    protected void setName(String name) {
        this.name = name;
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(context, context.getString(R.string.GUIDE_DOWNLOAD_MESSAGE), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Guide execute() throws Task.Cancelled {
        TASK_MAP.put(productIdentifier, this);
        // Without guide details or an owner id, -1 is reported as the owner.
        long ownerId = guideDetails == null || guideDetails.getOwnerId() == null ? -1 : guideDetails.getOwnerId();
        new GuideSaveStarted(productIdentifier, guideId, name, ownerId).setGuideDetails(guideDetails).post();
        listener.onDownloadStarted(productIdentifier, guideId, ownerId);
        // getBundle blocks until the archive has been downloaded and unpacked.
        GuideBundle guideBundle = getBundle();
        GuideSummary summary = getSummary();
        TASK_MAP.remove(productIdentifier);
        // A null bundle or an InvalidGuideBundle gives a null result; otherwise the bundle and a
        // GuideSummary for the same identifier form the Guide.
        return guideBundle == null || guideBundle instanceof InvalidGuideBundle
                ? null
                : new Guide(guideBundle, summary);
    }

    @Override
    protected void onPostExecute() {
        // hasResult is false when execute() returned null. A failed download therefore posts
        // GuideSaveFailed and passes an empty message to the listener.
        if (hasResult()) {
            new GuideSaveComplete(getResult()).post();
            listener.onDownloadFinished(productIdentifier, guideId);
            Toast.makeText(context, context.getString(R.string.GUIDE_DOWNLOADED_MESSAGE), Toast.LENGTH_SHORT).show();
        } else {
            new GuideSaveFailed(productIdentifier, guideId).post();
            listener.onDownloadError(productIdentifier, guideId, "");
            Toast.makeText(context, context.getString(R.string.DOWNLOAD_FAILED_TITLE), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        long ownerId = guideDetails == null || guideDetails.getOwnerId() == null ? -1 : guideDetails.getOwnerId();
        new DownloadGuide.Cancelled(productIdentifier, name).post();
        Toast.makeText(context, context.getString(R.string.GUIDE_DOWNLOAD_CANCELLED), Toast.LENGTH_SHORT).show();
        listener.onDownloadCancelled(productIdentifier, guideId, ownerId);
    }

    private GuideBundle getBundle() {
        try {
            InputStream zipStream = getInputStream();
            zipFile = getZipFile();
            download = new Download(zipStream, new FileOutputStream(zipFile));
            download.setListener(this);
            download.download();
            // Clearing download here, and zipFile after its deletion, means a later cancel() no
            // longer touches a finished transfer or a removed file.
            download = null;
            Zip.unzip(zipFile.getAbsolutePath());
            zipFile.delete();
            zipFile = null;
            return GuideBundleFactory.get(productIdentifier, context);
        } catch (IOException e) {
            // An IOException at any step yields an InvalidGuideBundle, which execute() turns into
            // a null result.
            e.printStackTrace();
            return new InvalidGuideBundle(productIdentifier, context);
        }
    }

    private GuideSummary getSummary() {
        return new GuideSummary(productIdentifier, context);
    }

    private InputStream getInputStream() throws IOException {

        // For example, static host H, identifier city and stored version 3 give
        // H/service/city.zip?version=3. With no version stored for the guide id, the query reads
        // version=null.
        String urlString = String.format("%s/service/%s.zip?version=" + guideVersionsHack.get(guideId), Settings.getStaticHost(context), productIdentifier);
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // Each header from ApiUtils.getHeaders is copied onto the connection before it opens.
        for(String key: ApiUtils.getHeaders(context).keySet()) {
            connection.setRequestProperty(key, ApiUtils.getHeaders(context).get(key));
        }

        // Reading the content length opens the connection; the value is -1 when the server sends
        // no length.
        new GuideSizeReceived(productIdentifier, connection.getContentLength()).post();
        return connection.getInputStream();
    }

    private File getZipFile() throws IOException {
        String zipDir = GuideBundle.getGuideBundleRootPath(productIdentifier, context);
        File zipDirFile = new File(zipDir);
        // mkdirs creates the bundle root if needed, and createTempFile gives the archive a unique
        // bundle*.zip name inside it.
        zipDirFile.mkdirs();
        return File.createTempFile("bundle", ".zip", zipDirFile);
    }

    // guide versions by guide id, appended to the download URL
    public static SparseArray<Integer> guideVersionsHack = new SparseArray<Integer>();
}
