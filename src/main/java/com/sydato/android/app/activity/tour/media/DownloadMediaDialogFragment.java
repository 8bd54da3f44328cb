/*
 * Shows a horizontal progress dialog while a list of media URLs is downloaded into the guide
 * bundle folder, and reports the outcome to a DialogProgressListener. The fragment is retained, so
 * one MediaFileDownloader and its counters survive a rotation. onCreate reads the guide from the
 * activity's intent, builds the downloader with progressListener and enqueues every URL. The
 * onComplete and onError callbacks are posted to the main thread, where each finished file moves
 * the dialog one step until the count reaches the number of URLs. Cancel, a confirmed back press
 * and an error each stop the downloader and report the share of files done and the bytes read so
 * far.
 */
package com.sydato.android.app.activity.tour.media;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.sydato.android.R;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.util.Guide;

import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

public class DownloadMediaDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "FRAGMENT_DOWNLOAD_MEDIA_DIALOG";
    /**
     * Main-looper handler that the listener callbacks use to touch the dialog and the fields below
     * from the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Set by show(Activity, List) right after show(fm, tag). That transaction commits later, so
     * this list is in place before onCreate and createDownloadProgressDialog read it.
     */
    private List<String> mediaUrls;
    private MediaFileDownloader mediaFileDownloader;
    private ProgressDialog downloadDialog;
    private Dialog confirmCancelDownloadDialog;
    /**
     * Sum of the byte counts passed to onComplete. It goes to dialogProgressListener.onComplete
     * once every file has finished, and is reset to 0 in onDestroyView when the fragment is not
     * retained.
     */
    private long totalDownloadSize;
    private String productIdentifier;
    private long guideId = 0;
    private DialogProgressListener dialogProgressListener;
    /**
     * Latest bytesRead per URL, written from network threads by onUpdate. getTotalDownloaded sums
     * it, so partly read files still count toward cancel and error reports; for example, a.mp3 at
     * 300 and b.mp3 at 200 give 500.
     */
    private Map<String, Long> progressMap = new ConcurrentHashMap<>();
    /**
     * Makes the posted error handler act once per run; several downloads can fail together, and
     * without this each failure would cancel and report again.
     */
    private boolean errorReported;

    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onUpdate(String url, long bytesRead, long contentLength, boolean done) {
            // Replaces the earlier value for this URL, because bytesRead is already a running
            // total for that response.
            progressMap.put(url, bytesRead);
        }

        @Override
        public void onComplete(String url, final long totalBytes) {
            // Called on OkHttp's threads, often before the dialog is shown; a ProgressDialog
            // counts progress only once shown, so the check below runs on the main thread.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    downloadDialog.incrementProgressBy(1);
                    totalDownloadSize += totalBytes;
                    int progress = downloadDialog.getProgress();
                    // Progress was just incremented, so it equals max only when the last URL
                    // finishes; with 3 URLs, the third onComplete moves progress from 2 to 3,
                    // which equals max. The progress > 0 check stops an uncounted dialog from
                    // matching a max of 0.
                    if (progress > 0 && progress == downloadDialog.getMax()) {
                        if (dialogProgressListener != null) {
                            dialogProgressListener.onComplete(totalDownloadSize);
                        }
                        dismissDialog();
                    }
                }
            });
        }

        @Override
        public void onError(String url) {
            // On the main thread too, after onCreateDialog has set downloadDialog.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (errorReported) {
                        return;
                    }
                    errorReported = true;
                    // Cancels the remaining requests first, then builds the error report from the
                    // dialog's progress before dismissDialog resets it to 0.
                    cancelDownload();
                    postErrorEvent();
                    dismissDialog();
                }
            });
        }
    };

    public static DownloadMediaDialogFragment newInstance() {
        DownloadMediaDialogFragment frag = new DownloadMediaDialogFragment();
        // Not cancelable, so back and outside taps do not close the fragment; back is caught by
        // the dialog's onBackPressed instead.
        frag.setCancelable(false);

        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    public void setDialogProgressListener(DialogProgressListener dialogProgressListener) {
        this.dialogProgressListener = dialogProgressListener;
    }

    public void show(Activity activity, List<String> mediaUrls) {
        FragmentManager fm = activity.getFragmentManager();
        // A second call while a fragment with this tag is attached is ignored, and its URL list is
        // not stored.
        if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
            show(fm, FRAGMENT_TAG);
            this.mediaUrls = mediaUrls;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // A new show starts a new run; only a rotation, which skips onCreate, keeps the progress.
        errorReported = false;
        downloadDialog = null;

        // Fills productIdentifier and guideId before the downloader is built from that product's
        // bundle path; if extraction fails, productIdentifier stays null.
        extractIntentExtras();

        // Media
        mediaFileDownloader = new MediaFileDownloader(GuideBundle.getGuideBundleRootPath(productIdentifier, getActivity()));
        mediaFileDownloader.setProgressListener(progressListener);
        // All requests start here at once; the dialog itself is built later, in onCreateDialog.
        startDownloadMedia(mediaUrls);
    }

    @Override
    public void onDestroyView() {
        // While retained, clearing the dismiss message keeps the dialog's teardown on rotation
        // from dismissing the fragment. Otherwise the run ends, and the byte total, the
        // downloader's request set and progressMap are reset.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        } else {
            totalDownloadSize = 0;
            mediaFileDownloader.cleanup();
            progressMap.clear();
        }

        dismissConfirmCancelDownloadDialog();
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new ProgressDialog starts at 0, so after a rotation the count is carried over from the
        // old one.
        int progress = downloadDialog != null ? downloadDialog.getProgress() : 0;
        downloadDialog = createDownloadProgressDialog();
        downloadDialog.setProgress(progress);
        return downloadDialog;
    }

    private void dismissDialog() {
        if (downloadDialog != null) {
            // Zeroes the progress before dismissing, so callers that need the percentage must read
            // it first.
            downloadDialog.setProgress(0);
            dismiss();
        }
    }

    private void cancelDownload() {
        if (mediaFileDownloader != null) {
            mediaFileDownloader.cancelAll();
        }
    }

    private void startDownloadMedia(List<String> mediaUrls) {
        for (String url : mediaUrls) {
            mediaFileDownloader.downloadFile(url);
        }
    }

    private ProgressDialog createDownloadProgressDialog() {
        ProgressDialog downloadDialog = new ProgressDialog(getActivity(), R.style.dialog) {
            @Override
            public void onBackPressed() {
                // Back while the dialog is showing asks for confirmation instead of closing.
                if (isShowing()) {
                    showConfirmCancelDownloadDialog();
                } else {
                    super.onBackPressed();
                }
            }
        };
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setTitle(R.string.DOWNLOADING_AUDIO_FILES);
        downloadDialog.setMessage(getActivity().getString(R.string.TOUR_DOWNLOAD_FILES_TEXT));
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes itself after the button click; this only stops the downloads
                // and reports the cancel.
                cancelDownload();
                postCancelEvent();
            }
        });
        // One step per URL; each completed file adds 1.
        downloadDialog.setMax(mediaUrls.size());
        return downloadDialog;
    }

    private void showConfirmCancelDownloadDialog() {
        // Built once and reused; the Continue button has no listener, so it only closes the
        // confirmation.
        if (confirmCancelDownloadDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
            builder.setMessage(getActivity().getString(R.string.TOUR_MEDIA_DOWNLOAD_CANCEL_CONFIRMATION));
            builder.setPositiveButton(getActivity().getString(R.string.STOP_DOWNLOAD), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reports before dismissDialog zeroes the progress, so the cancel carries the
                    // real share done.
                    cancelDownload();
                    postCancelEvent();
                    dismissDialog();
                }
            });
            builder.setNegativeButton(getActivity().getString(R.string.CONTINUE_STRING), null);
            confirmCancelDownloadDialog = builder.create();
        }

        if (!confirmCancelDownloadDialog.isShowing()) {
            confirmCancelDownloadDialog.show();
        }
    }

    private void postCancelEvent() {
        long downloaded = getTotalDownloaded();
        if (dialogProgressListener != null) {
            dialogProgressListener.onCancelled(getPercentageDone(), downloaded);
        }
    }

    private void postErrorEvent() {
        long downloaded = getTotalDownloaded();
        if (dialogProgressListener != null) {
            dialogProgressListener.onError(getPercentageDone(), downloaded);
        }
    }

    private void dismissConfirmCancelDownloadDialog() {
        if (confirmCancelDownloadDialog != null && confirmCancelDownloadDialog.isShowing()) {
            confirmCancelDownloadDialog.dismiss();
        }
    }

    /**
     * Fraction of files completed, not of bytes: 2 of 5 files gives 0.4, and a max of 0 gives 0.
     */
    private float getPercentageDone() {
        int progress = downloadDialog.getProgress();
        int max = downloadDialog.getMax();
        return max == 0 ? 0.0f : (float) progress / max;
    }

    private long getTotalDownloaded() {
        long totalDownloaded = 0;
        for (String url : progressMap.keySet()) {
            totalDownloaded += progressMap.get(url);
        }
        return totalDownloaded;
    }

    /**
     * Parses the guide through GuideParams. A missing guide gives id 0 and an empty product
     * identifier; a RuntimeException is printed and leaves both values unchanged.
     */
    private void extractIntentExtras() {
        Activity activity = getActivity();
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                try {
                    GuideParams params = new GuideParams(extras);
                    Guide guide = params.getGuide();
                    guideId = guide != null ? guide.getGuideId() : 0;
                    productIdentifier = guide != null ? guide.getProductIdentifier() : "";
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Every callback arrives on the main thread. progressDone is a 0 to 1 fraction of files, and
     * totalDownloaded is in bytes.
     */
    public interface DialogProgressListener {
        void onError(float progressDone, long totalDownloaded);
        void onComplete(long totalDownloaded);
        void onCancelled(float progressDone, long totalDownloaded);
    }
}
