package com.calroto.sdk.internal.content;

import android.net.Uri;
import android.util.Log;

import com.calroto.sdk.internal.MainThreadRunner;
import com.calroto.sdk.internal.messaging.models.MessagePartImpl;
import com.calroto.sdk.internal.utils.Logging;
import com.calroto.sdk.listeners.LayerProgressListener;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * ContentReporter accepts progress reports and notifies listeners.
 */
public class ContentReporter {
    /**
     * Per-part throttling state: the last byte count handed to listeners and the minimum step
     * before the next report.
     */
    public static class ProgressReport {
        public Long lastReportedBytes;
        public final Long reportDelta;

        public ProgressReport(Long lastReportedBytes, Long reportDelta) {
            this.lastReportedBytes = lastReportedBytes;
            this.reportDelta = reportDelta;
        }
    }
    private final ConcurrentHashMap<Uri, ProgressReport> progressReports = new ConcurrentHashMap<Uri, ProgressReport>();

    private final MainThreadRunner mainThreadRunner;
    private final ConcurrentLinkedQueue<LayerProgressListener> globalListeners = new ConcurrentLinkedQueue<LayerProgressListener>();
    private final ConcurrentHashMap<Uri, ConcurrentLinkedQueue<LayerProgressListener>> partListeners = new ConcurrentHashMap<Uri, ConcurrentLinkedQueue<LayerProgressListener>>();

    public ContentReporter(MainThreadRunner mainThreadRunner) {
        this.mainThreadRunner = mainThreadRunner;
    }

    /**
     * Add a listener to receive progress updates about a new or downloading message part.
     *
     * @param partId MessagePart to receive updates for.  If null, all new or downloading parts will
     *               receive updates.
     * @param listener Callback payload
     */
    public final void addListener(Uri partId, LayerProgressListener listener) {
        // A null listener is ignored rather than stored, so iteration never meets null.
        if (listener == null) return;

        if (partId == null) {
            // contains then add is not atomic; two threads adding the same listener at once can
            // still register it twice.
            if (!globalListeners.contains(listener)) globalListeners.add(listener);
        } else {
            // putIfAbsent keeps an existing queue, so concurrent first adds for one part end up in
            // the same queue.
            partListeners.putIfAbsent(partId, new ConcurrentLinkedQueue<LayerProgressListener>());
            ConcurrentLinkedQueue<LayerProgressListener> queue = partListeners.get(partId);

            if (!queue.contains(listener)) queue.add(listener);
        }
    }

    /**
     * Removes a listener.
     *
     * @param partId MessagePart to remove listener from.  If null, removes global listener.
     * @param listener Callback payload
     */
    public final void removeListener(Uri partId, LayerProgressListener listener) {
        if (listener == null) return;

        if (partId == null) {
            globalListeners.remove(listener);
        } else {
            ConcurrentLinkedQueue<LayerProgressListener> queue = partListeners.get(partId);
            // An emptied queue stays in the map; the part stays keyed with no listeners.
            if (queue != null) queue.remove(listener);
        }
    }

    /**
     * Report that a new message part has started communication with the server.
     *
     * @param messagePart MessagePartImpl started
     * @param operation Operation started
     */
    public final void reportStart(final MessagePartImpl messagePart, final LayerProgressListener.Operation operation) {
        Logging.log(Log.VERBOSE, String.format("MessagePart %s started %s", messagePart.getId(), operation));
        // Global listeners are always told before part-specific ones.
        for (LayerProgressListener listener : globalListeners) listener.onProgressStart(messagePart, operation);

        Queue<LayerProgressListener> targetListeners = partListeners.get(messagePart.getId());
        if (targetListeners != null) {
            for (LayerProgressListener listener : targetListeners) listener.onProgressStart(messagePart, operation);
        }
    }

    /**
     * Report a MessagePart's download progress.  Batches up messages from a single MessagePart and
     * reports only percentages like 9%, 10%, 11%, etc.
     *
     * @param messagePart MessagePartImpl communicating
     * @param operation Operation started
     * @param totalBytes Total bytes to transfer
     * @param updateBytes Current bytes transferred
     */
    public final void reportProgress(final MessagePartImpl messagePart,
                                     final LayerProgressListener.Operation operation,
                                     final long totalBytes,
                                     final long updateBytes) {
        boolean canReport = false;
        final Uri partId = messagePart.getId();

        ProgressReport progressReport = progressReports.get(partId);
        // putIfAbsent then get lets two threads racing on a new part share one report instead of
        // each resetting the other.
        if (progressReport == null) {
            // Step is 1% of the total, at least 1 byte and at most the total; e.g. 250000 bytes
            // gives 2500, 50 bytes gives 1, 0 bytes gives 0.
            progressReports.putIfAbsent(partId, new ProgressReport(0L, Math.min(totalBytes, Math.max(1, totalBytes/100))));
            progressReport = progressReports.get(partId);
        }

        // The final byte count always reports and drops the stored state, so a later transfer of
        // the same part starts again from zero.
        if (updateBytes == totalBytes) {
            // Case 1: this is the last update
            progressReports.remove(partId);
            canReport = true;
        } else if (progressReport.lastReportedBytes > updateBytes) {
            // Case 2: progress fell below the last reported value
            canReport = true;
        } else if (updateBytes - progressReport.lastReportedBytes >= progressReport.reportDelta) {
            // Case 3: it's been long enough since the last update.
            canReport = true;
        }

        if (canReport) {
            // Written before posting, so the next call measures its delta from this value even if
            // listeners have not yet run.
            progressReport.lastReportedBytes = updateBytes;
            Logging.log(Log.VERBOSE, String.format("MessagePart %s progressed %s to %d of %d bytes", messagePart.getId(), operation, updateBytes, totalBytes));
            // Listeners for progress, completion and errors run on the main thread, but
            // reportStart calls them on the caller's thread.
            mainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    for (LayerProgressListener listener : globalListeners) listener.onProgressUpdate(messagePart, operation, updateBytes);

                    // Part listeners are looked up when the runnable runs, not when it is posted,
                    // so a listener added or removed in between is honoured.
                    Queue<LayerProgressListener> targetListeners = partListeners.get(partId);
                    if (targetListeners != null) {
                        for (LayerProgressListener listener : targetListeners) listener.onProgressUpdate(messagePart, operation, updateBytes);
                    }
                }
            });
        }
    }

    /**
     * Reports that a single MessagePart has completed.
     *
     * @param messagePart MessagePart completed
     * @param operation Operation completed
     */
    public final void reportComplete(final MessagePartImpl messagePart, final LayerProgressListener.Operation operation) {
        Logging.log(Log.VERBOSE, String.format("MessagePart %s completed %s", messagePart.getId(), operation));
        mainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                for (LayerProgressListener listener : globalListeners) listener.onProgressComplete(messagePart, operation);

                Queue<LayerProgressListener> targetListeners = partListeners.get(messagePart.getId());
                if (targetListeners != null) {
                    for (LayerProgressListener listener : targetListeners) listener.onProgressComplete(messagePart, operation);
                }
            }
        });
    }

    /**
     * Report a MessagePart failed.
     *
     * @param messagePart MessagePartImpl reporting
     * @param operation Operation reporting
     * @param e Exception to report
     */
    public final void reportError(final MessagePartImpl messagePart, final LayerProgressListener.Operation operation, final Throwable e) {
        Logging.log(Log.VERBOSE, String.format("MessagePart %s failed %s", messagePart.getId(), operation));
        mainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                for (LayerProgressListener listener : globalListeners) listener.onProgressError(messagePart, operation, e);

                Queue<LayerProgressListener> targetListeners = partListeners.get(messagePart.getId());
                if (targetListeners != null) {
                    for (LayerProgressListener listener : targetListeners) listener.onProgressError(messagePart, operation, e);
                }
            }
        });
    }
}
