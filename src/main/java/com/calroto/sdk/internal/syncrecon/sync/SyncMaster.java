/*
 * Runs the fetch half of a sync on the PausableExecutor. start marks the master RUNNING on the
 * calling thread, then the queued job calls fetch. fetch walks the server's streams, asks
 * Persistence for the stored seq, pulls newer events and stages them. Only after the loop does it
 * publish statuses and the pending count to Results. The state and any error go to the
 * StateListener, and onFinished always comes last, after success or failure.
 */
package com.calroto.sdk.internal.syncrecon.sync;

import com.calroto.common.concurrent.PausableExecutor;
import com.calroto.transport.model.SyncStream;
import com.calroto.transport.model.Transport;
import com.calroto.transport.thrift.sync.Event;
import com.calroto.transport.util.UuidBytes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Fetches from the server what changed since the last sync: the user's streams and, for each with
 * events newer than the stored ones, up to maxEvents of them. What it fetched waits in the
 * persistence for inbound recon. Streams with events left over count as pending inbound, with the
 * next seq to fetch in the statuses (-1 when nothing is left).
 */
public class SyncMaster {
    public enum State {
        READY,
        RUNNING,
        FINISHED,
        FAILED;

        public boolean isFailed() {
            return this == FAILED;
        }
    }

    public interface Contract {
        Transport transport();

        Persistence syncMasterPersistence();

        AtomicInteger maxEvents();

        AtomicInteger throttle();

        AtomicInteger threadPriority();

        AtomicBoolean resetRequested();

        AtomicReference<Map<UUID, Integer>> statusMap();

        boolean isSyncCancelled();

        void stopSync();
    }

    public interface Persistence {
        /** The highest seq stored for the server stream, 0 for none. */
        int getSyncedSeq(UUID streamId);

        void stage(SyncStream stream, List<Event> events);
    }

    public interface Results {
        AtomicInteger pendingInbound();

        AtomicInteger pendingOutbound();

        AtomicInteger pendingReceipts();

        AtomicReference<Map<UUID, Integer>> statuses();
    }

    public interface StateListener {
        void onStateChanged(SyncMaster master, State state);

        void onError(SyncMaster master, SyncError error);

        void onFinished(SyncMaster master);
    }

    private final PausableExecutor executor;
    private final Contract contract;
    private final Results results;
    /**
     * Volatile because start writes it on the caller's thread and the job writes it on the
     * executor's.
     */
    private volatile State state = State.READY;
    private volatile StateListener listener;

    public SyncMaster(PausableExecutor executor, Contract contract, Results results) {
        this.executor = executor;
        this.contract = contract;
        this.results = results;
    }

    public SyncMaster setStateListener(StateListener listener) {
        this.listener = listener;
        return this;
    }

    public State getState() {
        return state;
    }

    public void start() {
        setState(State.RUNNING);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // On an exception the listener hears onStateChanged(FAILED), then onError, then
                // onFinished; on success it hears FINISHED and then onFinished.
                try {
                    fetch();
                    setState(State.FINISHED);
                } catch (Exception e) {
                    setState(State.FAILED);
                    // getMessage may be null; the task is null since this work does not run inside
                    // a Task.
                    if (listener != null) listener.onError(SyncMaster.this, new SyncError(null, e, e.getMessage()));
                } finally {
                    if (listener != null) listener.onFinished(SyncMaster.this);
                }
            }
        });
    }

    private void fetch() throws Exception {
        Transport transport = contract.transport();
        Persistence persistence = contract.syncMasterPersistence();
        // At least one event per request: a stored 0 or a negative value becomes 1.
        int maxEvents = Math.max(1, contract.maxEvents().get());
        Map<UUID, Integer> statuses = new HashMap<UUID, Integer>();
        int pending = 0;
        for (SyncStream stream : transport.getStreams()) {
            // Breaking out still publishes the statuses gathered so far.
            if (contract.isSyncCancelled()) break;
            UUID streamId = UuidBytes.toUuid(stream.getStreamIdBytes());
            int synced = persistence.getSyncedSeq(streamId);
            // Example: stream.seq 10, stored seq 4 and maxEvents 3 ask for events from seq 5 and
            // get 5 to 7, so fetchedTo is 7, more is true, the status is 8 and pending grows by
            // one. When stream.seq is not above the stored seq no request is made, the empty list
            // is still staged and the status is -1.
            List<Event> events = stream.seq > synced
                    ? transport.getEvents(streamId, synced + 1, maxEvents) : new java.util.ArrayList<Event>();
            persistence.stage(stream, events);
            int fetchedTo = events.isEmpty() ? synced : events.get(events.size() - 1).seq;
            boolean more = fetchedTo < stream.seq;
            statuses.put(streamId, more ? fetchedTo + 1 : -1);
            if (more) pending++;
        }
        results.statuses().set(statuses);
        results.pendingInbound().set(pending);
    }

    private void setState(State newState) {
        state = newState;
        if (listener != null) listener.onStateChanged(this, newState);
    }
}
