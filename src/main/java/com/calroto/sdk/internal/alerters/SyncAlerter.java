/*
 * Turns sync lifecycle calls, made from any thread, into listener callbacks posted through
 * MainThreadRunner, so the caller never waits on listener code. Listeners sit in a copy-on-write
 * list, so adding or removing one while a posted loop runs doesn't disturb that loop. The loop
 * walks the list as it stood when the loop began, which is when the task runs, not when it was
 * posted.
 */
package com.calroto.sdk.internal.alerters;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.MainThreadRunner;
import com.calroto.sdk.internal.syncrecon.SyncRecon;
import com.calroto.sdk.listeners.LayerSyncListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the client's sync listeners, on the main thread, when a sync starts, ends or fails. */
public class SyncAlerter {
    private final LayerClient client;
    private final MainThreadRunner mainThreadRunner;
    private final List<LayerSyncListener> listeners = new CopyOnWriteArrayList<LayerSyncListener>();

    public SyncAlerter(LayerClient client, MainThreadRunner mainThreadRunner) {
        this.client = client;
        this.mainThreadRunner = mainThreadRunner;
    }

    public void addListener(LayerSyncListener listener) {
        // Null and already-registered listeners are skipped, so each listener gets each callback
        // once.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(LayerSyncListener listener) {
        listeners.remove(listener);
    }

    public void onSyncStarted() {
        mainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                for (LayerSyncListener listener : listeners) listener.onBeforeSync(client);
            }
        });
    }

    public void onSyncFinished(SyncRecon.Results results) {
        mainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                for (LayerSyncListener listener : listeners) listener.onAfterSync(client);
            }
        });
    }

    /**
     * Every listener is handed the same exceptions list, uncopied, when the posted task runs.
     */
    public void onSyncErrors(final List<LayerException> exceptions) {
        mainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                for (LayerSyncListener listener : listeners) listener.onSyncError(client, exceptions);
            }
        });
    }
}
