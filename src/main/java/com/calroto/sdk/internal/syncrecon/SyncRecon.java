/*
 * Schedules and runs sync-and-reconcile passes. runSync queues a SyncTask on the recon executor.
 * Each task runs outbound recon, drives a SyncMaster on a separate executor, then applies inbound
 * recon and related updates inside one database transaction and one cache transaction. When a task
 * finishes, onSyncComplete decides what follows: a cold sync that left work pending continues as a
 * historic sync on its own pair of executors, and other unfinished runs queue another pass. The
 * cancelled, stopped, coldSyncInProgress and historicSyncInProgress flags are shared by every task
 * of the instance, while the Contract carries each run's settings, transaction and collected
 * errors between the stages.
 */
package com.calroto.sdk.internal.syncrecon;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Process;
import android.util.Log;

import com.calroto.common.concurrent.PausableExecutor;
import com.calroto.common.concurrent.PooledPausableExecutor;
import com.calroto.common.concurrent.SerialPausableExecutor;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.alerters.SyncAlerter;
import com.calroto.sdk.internal.messaging.ChangeableCache;
import com.calroto.sdk.internal.messaging.ChangeableContext;
import com.calroto.sdk.internal.messaging.ChangeableTransaction;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.internal.policy.PolicyManager;
import com.calroto.sdk.internal.syncrecon.recon.InboundRecon;
import com.calroto.sdk.internal.syncrecon.recon.OutboundRecon;
import com.calroto.sdk.internal.syncrecon.sync.SyncError;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.sdk.internal.utils.Logging;
import com.calroto.transport.model.Transport;
import com.calroto.transport.model.TransportException;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class SyncRecon {
    private static final String TAG = SyncRecon.class.getSimpleName();

    /**
     * Shared by every task. run() clears it at its start, and cancel() sets it; tasks read it
     * through Contract.isSyncCancelled.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Set through Contract.stopSync and cleared again at the start of each run().
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * True from the moment a cold sync is queued until onSyncComplete finds nothing left to fetch.
     * While it is true, runSync keeps the historic executors alive and NORMAL_PRIORITY runs resume
     * them when they finish.
     */
    private final AtomicBoolean coldSyncInProgress = new AtomicBoolean(false);
    /**
     * True while a cold sync continues as a historic sync. runSync drops LOW_PRIORITY and TIMER
     * requests while it is set.
     */
    private final AtomicBoolean historicSyncInProgress = new AtomicBoolean(false);
    /**
     * Executor that SyncMaster uses for normal runs. It is handed to each SyncTask rather than
     * read from the field inside the task.
     */
    private PausableExecutor syncExecutor = createSyncExecutor();
    /**
     * Executor that runs the SyncTasks themselves. Its queue length is what runSync checks to
     * throttle new requests.
     */
    private PausableExecutor syncReconExecutor = createSyncReconExecutor();

    /**
     * Both historic executors stay null until a cold sync needs them or start() creates them.
     * runSync shuts them down and sets them back to null, so every use checks for null first.
     */
    private PausableExecutor historicExecutor;
    private PausableExecutor historicReconExecutor;

    /**
     * Pauses the sync, sync recon and historic executors.
     */
    public final void pause() {
        syncExecutor.pause();
        syncReconExecutor.pause();
        if (historicExecutor != null) {
            historicExecutor.pause();
        }
        if (historicReconExecutor != null) {
            historicReconExecutor.pause();
        }
    }

    /**
     * (Re)starts all task handlers. If they have been previously shut down then they will be restarted.
     */
    public final void start() {
        // An executor that is terminating or terminated cannot take new work, so it is replaced by
        // a fresh one. One that is only paused is kept and resumed below.
        if (syncReconExecutor == null || syncReconExecutor.isTerminating() || syncReconExecutor.isTerminated()) {
            syncReconExecutor = createSyncReconExecutor();
        }
        if (syncExecutor == null || syncExecutor.isTerminating() || syncExecutor.isTerminated()) {
            syncExecutor = createSyncExecutor();
        }

        // The historic pair is also created here, from the normal sync factory, so after start()
        // both fields are non-null. A later non-cold runSync will shut them down again.
        if (historicExecutor == null || historicExecutor.isTerminating() || historicExecutor.isTerminated()) {
            historicExecutor = createSyncExecutor();
        }
        if (historicReconExecutor == null || historicReconExecutor.isTerminating() || historicReconExecutor.isTerminated()) {
            historicReconExecutor = createSyncExecutor();
        }

        syncExecutor.resume();
        syncReconExecutor.resume();
        historicExecutor.resume();
        historicReconExecutor.resume();
    }

    /**
     * Pauses and shuts down all executors, waiting up to 10 seconds for each of them to terminate.
     */
    public final void shutdown() {
        // Pausing first stops new queued tasks from starting before shutdownNow interrupts the
        // running ones.
        syncExecutor.pause();
        syncReconExecutor.pause();

        if (historicExecutor != null) {
            historicExecutor.pause();
        }
        if (historicReconExecutor != null) {
            historicReconExecutor.pause();
        }

        syncExecutor.shutdownNow();
        syncReconExecutor.shutdownNow();

        if (historicExecutor != null) {
            historicExecutor.shutdownNow();
        }
        if (historicReconExecutor != null) {
            historicReconExecutor.shutdownNow();
        }

        // Each wait is up to 10 seconds, so this call can block for up to 40 seconds when all four
        // executors exist. Any exception, including an interrupt, ends the waiting silently.
        try {
            syncExecutor.awaitTermination(10, TimeUnit.SECONDS);
            syncReconExecutor.awaitTermination(10, TimeUnit.SECONDS);

            if (historicExecutor != null) {
                historicExecutor.awaitTermination(10, TimeUnit.SECONDS);
            }
            if (historicReconExecutor != null) {
                historicReconExecutor.awaitTermination(10, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    private static PausableExecutor createSyncReconExecutor() {
        // Recon tasks go to a SerialPausableExecutor, while SyncMaster work goes to the pooled
        // executor below.
        return new SerialPausableExecutor("SyncReconExecutor", 15000L, TimeUnit.MILLISECONDS);
    }

    private static PausableExecutor createSyncExecutor() {
        return new PooledPausableExecutor("SyncExecutor", 256, 15000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Run SyncRecon.  This queues a new task on the sync recon executor unless more than one task
     * is already queued.  The passed in type determines the thread priority and how the sync
     * recon process is run.
     *
     * @param contract    SyncRecon contract
     * @param results     SyncRecon results container
     * @param isOnline    Is the network on?
     * @param isReceipts  Passed on to inbound recon
     * @throws IllegalStateException If the passed in SyncRecon type is not known
     */
    public final void runSync(Contract contract, Results results, boolean isOnline, boolean isReceipts) {
        // Throttles requests. With two tasks already queued the call is dropped; with one queued
        // the new task becomes the second. Tasks already running are not counted in the queue
        // size.
        if (syncReconExecutor.getQueue().size() > 1) {
            return;
        }

        final Type type = contract.type();
        Logging.log(Log.VERBOSE, "SyncRecon type " + type);

        switch (type) {
            case COLD_SYNCRECON:
                Logging.log("Cold Sync start");
                // A cold sync asks downstream recon to reset the cache and request a reset. It
                // marks the cold sync as in progress before it is queued, so the cleanup at the
                // end of this method keeps the historic executors.
                contract.threadPriority().set(Process.THREAD_PRIORITY_DEFAULT);
                contract.cacheReset().set(true);
                contract.resetRequested().set(true);
                coldSyncInProgress.getAndSet(true);
                break;

            case TEST_SYNCRECON:
                contract.threadPriority().set(Process.THREAD_PRIORITY_BACKGROUND);
                break;

            case NORMAL_PRIORITY_SYNCRECON:
                // Pausing the historic executors leaves the shared resources to this run.
                // onSyncComplete resumes them when this run ends while a cold sync is still in
                // progress.
                if (historicExecutor != null) {
                    historicExecutor.pause();
                }
                if (historicReconExecutor != null) {
                    historicReconExecutor.pause();
                }
                contract.threadPriority().set(Process.THREAD_PRIORITY_DEFAULT);
                break;

            case LOW_PRIORITY_SYNCRECON:
                // Background requests are skipped while a historic sync is running. It already
                // fetches in the background on its own executors.
                final boolean historicReconInProgres = historicSyncInProgress.get();
                if (historicReconInProgres) {
                    Logging.log(Log.VERBOSE, "Not executing LOW_PRIORITY_SYNCRECON sync as historic sync is in progress");
                    return;
                }
                contract.threadPriority().set(Process.THREAD_PRIORITY_BACKGROUND);
                break;

            case TIMER_SYNCRECON:
                final boolean historicSyncInProgresss = historicSyncInProgress.get();
                if (historicSyncInProgresss) {
                    Logging.log(Log.VERBOSE, "Not executing TIMER_SYNCRECON sync as historic sync is in progress");
                    return;
                }
                contract.threadPriority().set(Process.THREAD_PRIORITY_BACKGROUND);
                break;

            default:
                throw new IllegalStateException("Unknown SyncRecon Type");
        }

        // The task captures the current syncExecutor, so replacing the field later does not affect
        // a task that is already queued.
        syncReconExecutor.execute(new SyncTask(contract, results, isOnline, isReceipts, syncExecutor));

        // With no cold sync in progress the historic executors are not needed. Each one is paused,
        // interrupted, waited on for up to 10 seconds and set to null, which can block the caller
        // for up to 20 seconds. If the wait is interrupted, the field keeps its old executor.
        if (!coldSyncInProgress.get()) {
            if (historicReconExecutor != null) {
                if (historicExecutor != null) {
                    try {
                        historicExecutor.pause();
                        historicExecutor.shutdownNow();
                        if (historicExecutor != null) {
                            historicExecutor.awaitTermination(10, TimeUnit.SECONDS);
                        }
                        historicExecutor = null;
                    } catch (InterruptedException ie) {
                        Logging.log(ie);
                    }
                }
                if (historicReconExecutor != null) {
                    try {
                        historicReconExecutor.pause();
                        historicReconExecutor.shutdownNow();
                        if (historicReconExecutor != null) {
                            historicReconExecutor.awaitTermination(10, TimeUnit.SECONDS);
                        }
                        historicReconExecutor = null;
                    } catch (InterruptedException ie) {
                        Logging.log(ie);
                    }
                }
            }
        }
    }

    /**
     * Finishing logic for a task: ends the cold sync, starts a historic sync after a cold sync
     * that left work pending, resumes paused historic executors or runs another sync.
     */
    private void onSyncComplete(Contract contract, SyncMaster master, Results results, boolean isOnline, boolean isReceipts) {
        // The callback fires on every completion, before any follow-up work is chosen.
        if (contract.callback() != null) {
            contract.callback().onSyncReconComplete();
        }
        // A run that is not idle still has inbound, outbound or receipt work pending, which
        // decides whether another pass is started.
        if (!results.isIdle()) {
            if (contract.type() == Type.COLD_SYNCRECON) {
                if (coldSyncInProgress.get()) {
                    // Statuses come from the SyncMaster results. For example, a map of {a:-1,
                    // b:-1} ends the cold sync here, while {a:-1, b:5} starts a historic sync.
                    Map<UUID, Integer> statuses = results.statuses().get();
                    // Nothing is left to fetch when every status is -1
                    boolean allUnset = true;
                    for (UUID id : statuses.keySet()) {
                        if (statuses.get(id).intValue() != -1) {
                            allUnset = false;
                            break;
                        }
                    }
                    if (allUnset) {
                        coldSyncInProgress.set(false);
                        historicSyncInProgress.set(false);
                        return;
                    }

                    // Continue with a historic sync on its own executors
                    historicSyncInProgress.set(true);
                    // The same contract is reused for the historic run, so its new settings
                    // (background priority, the status map from this run, 1000 max events,
                    // throttle 1) replace the cold-sync values. A fresh Results object starts
                    // counting from zero.
                    contract.threadPriority().set(Process.THREAD_PRIORITY_BACKGROUND);
                    contract.statusMap().set(results.statuses().get());
                    contract.maxEvents().set(1000);
                    contract.throttle().set(1);
                    Results historicResults = new Results();
                    if (historicExecutor == null) {
                        historicExecutor = new PooledPausableExecutor("HistoricSyncExecutor", 256, 15000L, TimeUnit.MILLISECONDS);
                    }
                    if (historicReconExecutor == null) {
                        historicReconExecutor = new PooledPausableExecutor("HistoricSyncReconExecutor", 256, 15000L, TimeUnit.MILLISECONDS);
                    }
                    // The historic task keeps type COLD_SYNCRECON. When it also ends with work
                    // pending while coldSyncInProgress is still set, this branch runs again and
                    // chains the next historic task.
                    historicReconExecutor.execute(new SyncTask(contract, historicResults, isOnline, isReceipts, historicExecutor));
                    return;
                }
            } else if (contract.type() == Type.NORMAL_PRIORITY_SYNCRECON && coldSyncInProgress.get()) {
                // A normal-priority run paused the historic executors in runSync; this lets them
                // continue.
                resumeHistoricSync();
            } else {
                // Any other unfinished run, such as a TIMER run that ends with 3 pending inbound
                // items, queues another pass with the same contract. That pass goes through
                // runSync's throttling and type checks again. A cold run that ends while
                // coldSyncInProgress is false starts nothing.
                runSync(contract, new Results(), isOnline, isReceipts);
            }
        } else if (contract.type() == Type.COLD_SYNCRECON) {
            // A cold run that ends idle needs no historic follow-up, so both flags are cleared.
            coldSyncInProgress.set(false);
            historicSyncInProgress.set(false);
            Logging.log("Cold Sync complete");
        } else if (contract.type() == Type.NORMAL_PRIORITY_SYNCRECON && coldSyncInProgress.get()) {
            resumeHistoricSync();
        }
    }

    private void onSyncStateChanged(Contract contract, SyncMaster master, SyncMaster.State state) {
        if (contract.callback() != null) {
            contract.callback();
        }
    }

    private void onSyncError(Contract contract, SyncMaster master, Error error) {
        if (contract.callback() != null) {
            contract.callback();
        }
    }

    private void resumeHistoricSync() {
        // Only executors that exist and are paused are resumed, so calling this with nothing to
        // resume does nothing.
        if (historicReconExecutor != null && historicReconExecutor.isPaused()) {
            historicReconExecutor.resume();
        }
        if (historicExecutor != null && historicExecutor.isPaused()) {
            historicExecutor.resume();
        }
    }

    /**
     * Pauses the recon executors and flags running tasks as cancelled.
     */
    public final void cancel() {
        // Only the recon executors are paused. Running tasks see the flag through isCancelled and
        // stop themselves, but the next task to run clears the flag again.
        syncReconExecutor.pause();
        if (historicReconExecutor != null) {
            historicReconExecutor.pause();
        }
        cancelled.set(true);
    }

    /**
     * Resume any paused SyncRecon execution.
     */
    public final void resume() {
        // Only the recon executors are resumed. The sync and historic sync executors stay as
        // pause() left them.
        syncReconExecutor.resume();
        if (historicReconExecutor != null) {
            historicReconExecutor.resume();
        }
    }

    /**
     * @return If SyncRecon has been stopped
     */
    public final boolean isStopped() {
        return stopped.get();
    }

    /**
     * One queued run of the sync/recon pipeline. It acts as the contract's cancel callback and
     * answers with the instance-wide flags.
     */
    final class SyncTask implements CancelCallback, Runnable {
        final Contract contract;
        private final PausableExecutor syncExecutor;
        private final Results results;
        private final boolean isOnline;
        private final boolean isReceipts;

        private SyncTask(Contract contract, Results results, boolean isOnline, boolean isReceipts, PausableExecutor syncExecutor) {
            this.contract = contract;
            // Registering here means the contract always answers cancel and stop queries through
            // its most recently built task, including a follow-up historic task built from the
            // same contract.
            contract.setCancelCallback(this);
            this.results = results;
            this.isOnline = isOnline;
            this.isReceipts = isReceipts;
            this.syncExecutor = syncExecutor;
        }

        /**
         * @return Whether SyncRecon has been cancelled
         */
        @Override
        public final boolean isCancelled() {
            return cancelled.get();
        }

        /**
         * Marks SyncRecon as stopped.
         */
        @Override
        public final void stop() {
            stopped.set(true);
        }

        /**
         * Reports collected errors to the alerter, runs the finishing logic and reports the results.
         *
         * @param master sync master
         */
        private void complete(SyncMaster master) {
            // Each collected error is mapped to a LayerException type: no cause gives UNKNOWN; a
            // TransportException gives the type for its error code, or UNKNOWN when it has no
            // error or the code is unmapped; an SQLiteException cause gives
            // DEVICE_PERSISTENCE_FAILURE; any other cause gives UNKNOWN.
            if (!contract.errors().isEmpty()) {
                List<LayerException> exceptions = new LinkedList<LayerException>();
                for (Error error : contract.errors()) {
                    if (error.getCause() == null) {
                        exceptions.add(new LayerException(LayerException.Type.UNKNOWN, error.getMessage(), error));
                    } else if (error.getCause() instanceof TransportException) {
                        TransportException te = (TransportException) error.getCause();
                        if (te.getError() == null) exceptions.add(new LayerException(LayerException.Type.UNKNOWN, error.getMessage(), te));
                        else {
                            LayerException.Type type = LayerException.Type.fromErrorCode(te.getError().getCode());
                            if (type == null) exceptions.add(new LayerException(LayerException.Type.UNKNOWN, error.getMessage(), te));
                            else exceptions.add(new LayerException(type, error.getMessage(), te));
                        }
                    } else if (error.getCause() instanceof SQLiteException) {
                        exceptions.add(new LayerException(LayerException.Type.DEVICE_PERSISTENCE_FAILURE, error.getMessage(), error.getCause()));
                    } else exceptions.add(new LayerException(LayerException.Type.UNKNOWN, error.getMessage(), error));
                }

                // The alerter hears about errors before the finishing logic runs, and
                // onSyncFinished comes only after any follow-up has been queued or started.
                if (contract.alerter() != null && !exceptions.isEmpty()) contract.alerter().onSyncErrors(exceptions);
            }
            onSyncComplete(contract, master, results, isOnline, isReceipts);

            if (contract.alerter() != null) contract.alerter().onSyncFinished(results);
        }

        /**
         * Records an error for this task.
         *
         * @param master Sync master
         * @param error  Causal error
         */
        final void fail(SyncMaster master, SyncError error) {
            // Errors are only collected and forwarded here. They reach the alerter when complete()
            // runs for this task.
            contract.errors().add(error);
            onSyncError(contract, master, error);
        }

        /**
         * Run this task.  Outbound recon runs first (except for cold syncs), then a sync master
         * syncs and, unless it failed, inbound recon runs in a database transaction.
         */
        @Override
        public final void run() {
            // The priority was chosen in runSync or onSyncComplete and applies to the executor
            // thread running this task.
            Process.setThreadPriority(contract.threadPriority().get());
            // Both shared flags are reset for every run, so a cancel or stop from an earlier run
            // does not carry over.
            cancelled.set(false);
            stopped.set(false);

            SQLiteDatabase db = null;
            // Counted down by the SyncMaster listener when syncing finishes. The await below
            // blocks on it.
            final CountDownLatch runCompleteLatch = new CountDownLatch(1);
            if (contract.alerter() != null) contract.alerter().onSyncStarted();

            // Transaction for cache changes made during this run.
            contract.setTransaction(contract.cache().beginTransaction(ChangeableTransaction.Type.SYNC_RECON));

            // Cold syncs skip outbound recon.
            if (contract.type() != Type.COLD_SYNCRECON) {
                try {
                    // If outbound recon throws, the cache transaction is ended without success and
                    // the error is recorded. On this path complete() is not called, so no
                    // finishing logic or onSyncFinished follows.
                    OutboundRecon.reconcile(contract);
                } catch (Throwable throwable) {
                    // Outbound recon failed, so end the transaction and report the error.
                    contract.cache().endTransaction(contract.transaction(), false);
                    fail(null, new SyncError(null, throwable, throwable.getMessage()));
                    return;
                }

                // When offline the run stops after outbound recon. The cache transaction ends
                // without success, and complete(null) runs the finishing logic with no master.
                if (!isOnline) {
                    contract.cache().endTransaction(contract.transaction(), false);
                    complete(null);
                    return;
                }
            }

            // The executor passed in is either the normal sync executor or, for a historic run,
            // the historic executor.
            final SyncMaster master = new SyncMaster(syncExecutor, contract, results);
            SyncMaster.StateListener listener = new SyncMaster.StateListener() {
                @Override
                public void onStateChanged(SyncMaster syncMaster, SyncMaster.State state) {
                    onSyncStateChanged(contract, syncMaster, state);
                }

                @Override
                public void onError(SyncMaster syncMaster, SyncError error) {
                    fail(syncMaster, error);
                }

                @Override
                public void onFinished(SyncMaster syncMaster) {
                    runCompleteLatch.countDown();
                }
            };

            master.setStateListener(listener).start();

            // Wait up to two minutes for sync to finish.
            try {
                //noinspection ResultOfMethodCallIgnored
                runCompleteLatch.await(2 * 60 * 1000, TimeUnit.MILLISECONDS);
                if (!master.getState().isFailed()) {
                    boolean successful = false;
                    try {
                        // Inbound recon, the conversation last-message update and the read counter
                        // update all share one database transaction. It is marked successful only
                        // if all three complete without throwing.
                        db = ((SyncPersistence) contract.inboundPersistence()).beginTransaction();
                        InboundRecon.reconcile(contract, results, db, isReceipts);
                        ConversationLastMessageService.update(db, contract.knownIds(), contract.conversationPersistence(), contract.cache(), contract.transaction());
                        Readcounter.update(db, contract.userId(), contract.syncPersistence());
                        db.setTransactionSuccessful();
                        successful = true;
                    } catch (Throwable throwable) {
                        fail(null, new SyncError(null, throwable, throwable.getMessage()));
                    } finally {
                        // The nested finally makes sure the cache transaction is ended and
                        // complete() runs even if ending the database transaction throws. The
                        // cache changes are committed only when successful is true.
                        try {
                            if (db != null) {
                                ((SyncPersistence) contract.inboundPersistence()).endTransaction(db);
                            }
                        } finally {
                            contract.cache().endTransaction(contract.transaction(), successful);
                            complete(master);
                        }
                    }
                } else {
                    // A failed master leaves the cache transaction uncommitted, and complete() is
                    // not called on this path.
                    contract.cache().endTransaction(contract.transaction(), false);
                }
            } catch (InterruptedException e) {
                // When interrupted while waiting, the task returns without ending the cache
                // transaction or calling complete().
                return;
            }
        }
    }

    /**
     * Callback notified when a SyncRecon task finishes.
     */
    public interface SyncReconCallback {
        void onSyncReconComplete();
    }

    /**
     * Types of {@link SyncRecon} runs.
     */
    public enum Type {
        INVALID,
        COLD_SYNCRECON,
        TIMER_SYNCRECON,
        LOW_PRIORITY_SYNCRECON,
        NORMAL_PRIORITY_SYNCRECON,
        TEST_SYNCRECON;

        /**
         * Return a copy of all values
         *
         * @return Copy of all values
         */
        public static Type[] copyValues() {
            // Returns a separate array on each call, so callers can change it without touching the
            // enum.
            return values().clone();
        }
    }

    /**
     * Results container shared by inbound recon and the sync master.
     */
    public static class Results implements InboundRecon.Results, SyncMaster.Results {
        /**
         * Counters updated by inbound recon and the sync master while a run is in progress. A
         * fresh Results is created for each follow-up pass.
         */
        private AtomicInteger pendingInbound = new AtomicInteger(0);
        private AtomicInteger pendingOutbound = new AtomicInteger(0);
        private AtomicInteger pendingReceipts = new AtomicInteger(0);
        /**
         * Starts out null until the sync master fills it; onSyncComplete reads it after a cold
         * run.
         */
        private AtomicReference<Map<UUID, Integer>> statuses = new AtomicReference<Map<UUID, Integer>>();

        @Override
        public final AtomicInteger pendingInbound() {
            return pendingInbound;
        }

        @Override
        public final AtomicInteger pendingOutbound() {
            return pendingOutbound;
        }

        @Override
        public final AtomicInteger pendingReceipts() {
            return pendingReceipts;
        }

        @Override
        public final AtomicReference<Map<UUID, Integer>> statuses() {
            return statuses;
        }

        /**
         * @return True if nothing is pending
         */
        public final boolean isIdle() {
            // A counter at zero or below counts as done. For example, inbound 0, outbound -1 and
            // receipts 0 is idle, and inbound 2 is not.
            return pendingOutbound.get() <= 0 && pendingInbound.get() <= 0 && pendingReceipts.get() <= 0;
        }
    }

    /**
     * sync recon atomic contract.
     */
    public static class Contract implements InboundRecon.Contract, OutboundRecon.Contract, SyncMaster.Contract {
        /**
         * The final fields are fixed for the contract's life. The atomics below are changed by
         * runSync, onSyncComplete and the recon stages while the contract is reused across chained
         * runs.
         */
        private final Type type;
        private final String userId;
        private final Transport transport;
        private final SyncPersistence persistence;
        private final ChangeableContext context;
        private final ConcurrentSkipListSet<Long> knownIds;
        /**
         * Filled by SyncTask.fail and read by complete(). Nothing in this class clears it.
         */
        private final ConcurrentLinkedQueue<Error> errors;
        private final PolicyManager policyManager;
        private final SyncAlerter alerter;
        private final SyncReconCallback callback;
        private AtomicInteger maxEvents = new AtomicInteger(0);
        private AtomicInteger threadPriority = new AtomicInteger(Process.THREAD_PRIORITY_BACKGROUND);
        private AtomicBoolean resetRequested = new AtomicBoolean(false);
        private AtomicReference<Map<UUID, Integer>> statusMap = new AtomicReference<>();
        private AtomicBoolean cacheReset = new AtomicBoolean(false);
        /**
         * Starts at the background thread priority value and is set to 1 when a historic sync
         * begins.
         */
        private AtomicInteger throttle = new AtomicInteger(Process.THREAD_PRIORITY_BACKGROUND);
        private CancelCallback cancelCallback;
        /**
         * Set at the start of every run() from the cache's beginTransaction and ended on each path
         * that completes normally.
         */
        private ChangeableTransaction transaction;

        /**
         * @param type            Sync type
         * @param maxEvents       Max number of events to sync
         * @param userId          User ID
         * @param transport       Transport
         * @param syncPersistence Persistence
         * @param context         Changeable context
         * @param alerter         Alerter (optional)
         * @param callback        Callback (optional)
         * @param policyManager   Source of addressable user IDs (optional)
         */
        public Contract(Type type, int maxEvents, String userId, Transport transport, SyncPersistence syncPersistence, ChangeableContext context, SyncAlerter alerter, SyncReconCallback callback, PolicyManager policyManager) {
            this.type = type;
            this.maxEvents.set(maxEvents);
            this.userId = userId;
            this.transport = transport;
            persistence = syncPersistence;
            this.context = context;
            this.alerter = alerter;
            this.callback = callback;
            knownIds = new ConcurrentSkipListSet<Long>();
            errors = new ConcurrentLinkedQueue<Error>();
            this.policyManager = policyManager;
        }

        @Override
        public final OutboundRecon.Persistence outboundPersistence() {
            // The same persistence object is exposed through each stage's persistence interface.
            // run() casts the inbound view back to SyncPersistence to open database transactions.
            return persistence;
        }

        @Override
        public final SyncMaster.Persistence syncMasterPersistence() {
            return persistence;
        }

        @Override
        public final InboundRecon.Persistence inboundPersistence() {
            return persistence;
        }

        public final ConversationLastMessageService.Persistence conversationPersistence() {
            return persistence;
        }

        @Override
        public final AtomicInteger maxEvents() {
            return maxEvents;
        }

        @Override
        public final AtomicInteger throttle() {
            return throttle;
        }

        @Override
        public final String userId() {
            return userId;
        }

        @Override
        public final Transport transport() {
            return transport;
        }

        public final SyncPersistence syncPersistence() {
            return persistence;
        }

        @Override
        public final ChangeableContext context() {
            return context;
        }

        @Override
        public final ChangeableCache cache() {
            return context.getCache();
        }

        @Override
        public final ChangeableTransaction transaction() {
            return transaction;
        }

        public final SyncAlerter alerter() {
            return alerter;
        }

        public final SyncReconCallback callback() {
            return callback;
        }

        @Override
        public final ConcurrentSkipListSet<Long> knownIds() {
            return knownIds;
        }

        @Override
        public final Set<String> addressableUserIds() {
            // Without a policy manager an empty set is returned. Either way a new set is built on
            // each call.
            return policyManager != null ? PolicyManager.toUserIds(policyManager.getPolicies()) : new HashSet<String>();
        }

        public final ConcurrentLinkedQueue<Error> errors() {
            return errors;
        }

        public final void setTransaction(ChangeableTransaction transaction) {
            this.transaction = transaction;
        }

        protected final void setCancelCallback(CancelCallback callback) {
            cancelCallback = callback;
        }

        @Override
        public final boolean isSyncCancelled() {
            // Relies on a SyncTask having been built with this contract, since only the SyncTask
            // constructor sets cancelCallback.
            return cancelCallback.isCancelled();
        }

        @Override
        public final void stopSync() {
            // Sets the instance-wide stopped flag through the registered task, so isStopped()
            // reports it until the next run starts.
            cancelCallback.stop();
        }

        public final Type type() {
            return type;
        }

        @Override
        public final AtomicInteger threadPriority() {
            return threadPriority;
        }

        @Override
        public final AtomicBoolean resetRequested() {
            return resetRequested;
        }

        @Override
        public final AtomicBoolean cacheReset() {
            return cacheReset;
        }

        @Override
        public final AtomicReference<Map<UUID, Integer>> statusMap() {
            return statusMap;
        }
    }
}
