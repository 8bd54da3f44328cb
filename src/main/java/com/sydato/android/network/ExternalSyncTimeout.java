/*
 * Keeps, per guide, a main-thread fallback that runs two minutes after start unless cancel comes
 * first. start always cancels an earlier timeout for the same guide, so at most one is pending per
 * guide id. PENDING is locked because start, cancel and the runnable may run on different threads.
 * The runnables themselves always run on the main looper.
 */
package com.sydato.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.persistence.MysSessionState;

/**
 * Ends the "syncing" setup state (1) of an external schedule sync when no completion push arrives
 * in time, moving it back to the synced state (2).
 */
public class ExternalSyncTimeout {

    /**
     * 2 * 60 * 1000 = 120,000 ms.
     */
    static final long TIMEOUT_MILLIS = 2 * 60 * 1000;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final SparseArray<Runnable> PENDING = new SparseArray<>();

    public static void start(final int guideId, Context context) {
        final Context appContext = context.getApplicationContext();
        cancel(guideId);
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                synchronized (PENDING) {
                    // The entry is removed first, so a later cancel for this guide finds nothing
                    // left to remove.
                    PENDING.remove(guideId);
                }
                MysSessionState state = new MysSessionState(appContext);
                // Only state 1 is moved to 2. If the setup state changed meanwhile, the timeout
                // leaves it alone and sends no broadcast.
                if (state.getSetupState() == 1) {
                    state.setSetupState(2);
                    new BroadcastMessageManager(appContext).sendMessage(MysSessionState.makeChangeEventKey(guideId));
                }
            }
        };
        synchronized (PENDING) {
            PENDING.put(guideId, timeout);
        }
        HANDLER.postDelayed(timeout, TIMEOUT_MILLIS);
    }

    public static void cancel(int guideId) {
        Runnable timeout;
        synchronized (PENDING) {
            timeout = PENDING.get(guideId);
            PENDING.remove(guideId);
        }
        if (timeout != null) {
            HANDLER.removeCallbacks(timeout);
        }
    }
}
