/*
 * Runs write requests and keeps each write's state in WriteStorage so listeners can follow its
 * progress. A write is stamped with the clock time, marked in progress and saved. If the network
 * is down, it is parked in pending and a network listener is registered to re-run pending writes
 * when the network returns. Otherwise start is announced and the HTTP call runs on the network
 * executor, retrying on IOException, and success or error goes out on the callback executor. Only
 * listeners whose registered write method and matcher fit a write are notified, and ids in the
 * cancelled set silence later notifications.
 */
package com.sydato.mobileclient;

import com.sydato.core.OkHttpUtil;
import com.sydato.network.Listener;
import com.sydato.network.Network;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import retrofit.Converter;
import retrofit.RetrofitAccess;

/**
 * Takes write actions, persists them to storage and notifies listeners.
 */
class WriteEngine {

    /**
     * Number of extra attempts after a failed call: with 3, a request is tried up to 4 times
     * before its IOException is passed on.
     */
    private static final int DEFAULT_RETRY_LIMIT = 3;

    private final Clock clock;
    private final APIFactory apiFactory;
    private final WriteStorage storage;
    private final Network network;
    private final OkHttpClient client;
    private final Executor networkExecutor;
    private final Executor callbackExecutor;

    /**
     * Ids given to cancel. Nothing here removes them, so start, noNetwork, success, error and
     * listen keep skipping an id once it has been cancelled.
     */
    private final Set<String> cancelled = new HashSet<String>();

    /**
     * Writes waiting for network, keyed by id. Insertion order is kept so executePending re-runs
     * them in the order they were parked; a second put for the same id replaces the entry without
     * moving it.
     */
    private final Map<String, SerializableWrite> pending
            = new LinkedHashMap<String, SerializableWrite>();

    /**
     * Weak keys let a listener that is no longer referenced elsewhere drop out of notifications
     * without being unregistered.
     */
    private final WeakHashMap<WriteListener, Set<Write>> listeners
            = new WeakHashMap<WriteListener, Set<Write>>();

    /**
     * Filled together with listeners by listen; getListeners tests every write of a listener
     * against every matcher of that same listener.
     */
    private final WeakHashMap<WriteListener, Set<Matcher>> queries
            = new WeakHashMap<WriteListener, Set<Matcher>>();

    private final Listener networkListener = new Listener() {
        @Override
        public void networkOn() {
            // Unregisters before draining so any write that finds the network gone again
            // re-registers the listener through execute.
            stopNetworkListener();
            executePending();
        }
    };

    /**
     * Keeps networkListener from being added or removed twice.
     */
    private boolean listeningToNetwork = false;
    private int retryLimit = DEFAULT_RETRY_LIMIT;

    WriteEngine(
            final Clock clock,
            final APIFactory apiFactory,
            final WriteStorage storage,
            final Network network,
            final OkHttpClient client,
            final Executor networkExecutor,
            final Executor callbackExecutor
    ) {
        this.clock = clock;
        this.apiFactory = apiFactory;
        this.storage = storage;
        this.network = network;
        this.client = client;
        this.networkExecutor = networkExecutor;
        this.callbackExecutor = callbackExecutor;
    }

    /**
     * Take and execute a write action.
     */
    public void execute(final String id, final Write write) {
        // The serializable form is what gets stored and later rebuilt through toWrite.
        final SerializableWrite serialized =
                SerializableWrite.fromWrite(id, write);
        execute(serialized);
    }

    /**
     * Resend a write by ID.
     */
    public void resend(final String id) {
        final SerializableWrite write = storage.get(id);
        // Only a stored write that is not in progress can be resent; an unknown id throws instead
        // of being ignored.
        if (write == null) {
            throw new NullPointerException("Write " + id + " not found. Could not resend.");
        }
        if (write.inProgress()) {
            throw new IllegalStateException("Cannot resend in-progress write: " + id);
        }
        execute(write);
    }

    /**
     * Cancel a write by id.
     */
    public void cancel(final String id) {
        // Marked before anything else so callbacks already queued on the callback executor find
        // the flag when they run and skip themselves.
        cancelled.add(id);

        // Read before removal because the stored write is needed to build the request that cancel
        // listeners receive.
        final SerializableWrite write = storage.get(id);

        // Removing it from pending stops a network return from re-sending it; a call already
        // running on the network executor still finishes, but its notifications are skipped.
        pending.remove(id);
        storage.remove(id);

        // A write not yet saved, or an unknown id, has no stored write to cancel.
        if (write != null) {
            cancel(write);
        }
    }

    /**
     * Listen for notifications of persisted writes matching the specified write and query.
     */
    public void listen(
            final Write write,
            final Matcher matcher,
            final WriteListener listener
    ) {
        // Registered before the replay below, so the listener also gets every later update for
        // matching writes.
        putListenerWrite(listener, write);
        putListenerQuery(listener, matcher);

        for (final SerializableWrite serialized : storage.all()) {
            final WriteRequest request = serialized.toRequest();

            if (cancelled(serialized.id)
                    || !write.methodString.equals(serialized.methodString)
                    || !matcher.matches(request)
                    ) {
                continue;
            }

            // Failed is checked before complete, then parked in pending (noNetwork), and anything
            // else is reported as started.
            if (serialized.failed()) {
                listener.error(request, serialized.getError());
            } else if (serialized.complete()) {
                notifyResponse(serialized, listener);
            } else if (pending.containsKey(serialized.id)) {
                listener.noNetwork(request);
            } else {
                listener.start(request);
            }
        }
    }

    /**
     * Sets limit on number of retry attempts for requests that fail due to IOException.
     */
    public void setRetryLimit(final int retryLimit) {
        // Zero is accepted and means one attempt with no retries.
        if (retryLimit < 0) {
            throw new IllegalArgumentException("Retry limit must be greater than 0");
        }
        this.retryLimit = retryLimit;
    }

    /**
     * Resumes all writes that have not completed or failed.
     */
    public void executeInProgress() {
        // Completed and failed writes are left alone; only writes still marked in progress are run
        // again.
        for (final SerializableWrite write : storage.all()) {
            if (write.inProgress()) {
                execute(write);
            }
        }
    }

    private void execute(final SerializableWrite write) {
        // Renewed on every run, including resends and runs out of pending.
        write.timestamp = clock.now();
        write.setInProgress();
        // Saved before the network check, so a parked write is already in storage as in progress.
        storage.updateOrCreate(write);

        if (!network.isAvailable()) {
            pending.put(write.id, write);
            noNetwork(write);
            // Registered only once however many writes are parked; networkOn unregisters it before
            // draining.
            startNetworkListener();
        } else {
            // Called on the caller's thread before the call is queued, so start listeners hear of
            // the write before any success or error.
            start(write);
            final Runnable executeAssumeNetwork = new Runnable() {
                @Override
                public void run() {
                    executeAssumeNetwork(write);
                }
            };
            networkExecutor.execute(executeAssumeNetwork);
        }
    }

    private void executePending() {
        // Copied and cleared first because execute puts a write back into pending if the network
        // has gone again, which would change the map during the loop.
        final List<SerializableWrite> pending =
                new ArrayList<SerializableWrite>(this.pending.values());
        this.pending.clear();
        for (final SerializableWrite write : pending) {
            execute(write);
        }
    }

    /**
     * Runs on the network executor. Any failure ends in error with status 0, and success is stored
     * only after the response is parsed.
     */
    private void executeAssumeNetwork(final SerializableWrite serialized) {
        final Write write;
        try {
            // Rebuilding the write can throw; the message becomes an Error so the failure is
            // stored and reported instead of lost on the executor thread.
            write = serialized.toWrite(apiFactory);
        } catch (final RuntimeException e) {
            e.printStackTrace();
            final Error error = new Error(e.getMessage(), null, 0);
            error(serialized, error);
            return;
        }

        final Response response;
        try {
            // The retried call's response goes through OkHttpUtil.reusableResponse before it is
            // kept on the write.
            response = OkHttpUtil.reusableResponse(execute(write.newRequest()));
        } catch (final IOException e) {
            e.printStackTrace();
            final Error error = new Error(e.getMessage(), null, 0);
            error(serialized, error);
            return;
        }

        // Completed before notifying; success and error are only queued on the callback executor,
        // and the completed write is then saved.
        serialized.setComplete(response);
        notifyResponse(write.responseConverter, serialized);
        storage.updateOrCreate(serialized);
    }

    /**
     * Replays a stored response to one listener on the caller's thread, without the callback
     * executor. A null body counts as an error here.
     */
    private void notifyResponse(final SerializableWrite serialized, final WriteListener listener) {
        final WriteRequest request = serialized.toRequest();

        final Write write;
        try {
            write = serialized.toWrite(apiFactory);
        } catch (final RuntimeException e) {
            e.printStackTrace();
            final Error error = new Error(e.getMessage(), null, 0);
            listener.error(request, error);
            return;
        }

        final retrofit.Response retrofitResponse;
        try {
            retrofitResponse =
                    RetrofitAccess.parseResponse(write.responseConverter, serialized.getResponse());
        } catch (final IOException e) {
            e.printStackTrace();
            final Error error = new Error(e.getMessage(), null, 0);
            listener.error(request, error);
            return;
        }

        if (retrofitResponse.body() == null) {
            final Error error =
                    Util.errorFromResponse(retrofitResponse);
            listener.error(request, error);
        } else {
            listener.success(request, retrofitResponse);
        }
    }

    /**
     * Used after a live call; the outcome follows isSuccess, and both branches are dispatched
     * through success and error.
     */
    private void notifyResponse(final Converter converter, final SerializableWrite write) {
        final retrofit.Response retrofitResponse;
        try {
            retrofitResponse = RetrofitAccess.parseResponse(converter, write.getResponse());
        } catch (final IOException e) {
            e.printStackTrace();
            final Error error = new Error(e.getMessage(), null, 0);
            error(write, error);
            return;
        }

        if (retrofitResponse.isSuccess()) {
            success(write, retrofitResponse);
        } else {
            final Error error =
                    Util.errorFromResponse(retrofitResponse);
            error(write, error);
        }
    }

    private Response execute(final Request request) throws IOException {
        return execute(0, request);
    }

    /**
     * Each IOException raises retries and recurses with the same request. With retryLimit 3,
     * failures give retries 1, 2 and 3, and the fourth failure makes retries 4, which exceeds the
     * limit and throws.
     */
    private Response execute(int retries, final Request request) throws IOException {
        final Call call = client.newCall(request);

        final Response response;
        try {
            response = call.execute();
        } catch (final IOException e) {
            retries++;
            if (retries > retryLimit) {
                throw e;
            }
            return execute(retries, request);
        }

        return response;
    }

    private boolean cancelled(final String write) {
        return cancelled.contains(write);
    }

    /**
     * Runs synchronously and is not gated by the cancelled set, since the id has just been added
     * to it.
     */
    private void cancel(final SerializableWrite write) {
        final WriteRequest request = write.toRequest();
        for (final WriteListener listener : getListeners(write)) {
            listener.cancel(request);
        }
    }

    private void start(final SerializableWrite write) {
        if (cancelled(write.id)) {
            return;
        }
        for (final WriteListener listener : getListeners(write)) {
            listener.start(write.toRequest());
        }
    }

    /**
     * The cancelled check runs when the callback executes, not when it is posted, so a cancel in
     * between still silences it.
     */
    private void noNetwork(final SerializableWrite write) {
        final Runnable noNetwork = new Runnable() {
            @Override
            public void run() {
                if (cancelled(write.id)) {
                    return;
                }
                final WriteRequest request = write.toRequest();
                for (final WriteListener listener : getListeners(write)) {
                    listener.noNetwork(request);
                }
            }
        };
        callbackExecutor.execute(noNetwork);
    }

    private void success(final SerializableWrite write, final retrofit.Response response) {
        final Runnable success = new Runnable() {
            @Override
            public void run() {
                if (cancelled(write.id)) {
                    return;
                }
                final WriteRequest request = write.toRequest();
                for (final WriteListener listener : getListeners(write)) {
                    listener.success(request, response);
                }
            }
        };
        callbackExecutor.execute(success);
    }

    @SuppressWarnings("ConstantConditions")
    private void error(final SerializableWrite write, final Error error) {
        final Runnable failure = new Runnable() {
            @Override
            public void run() {
                if (cancelled(write.id)) {
                    return;
                }
                write.setError(error);
                storage.updateOrCreate(write);
                final WriteRequest request = write.toRequest();
                for (final WriteListener listener : getListeners(write)) {
                    listener.error(request, error);
                }
            }
        };
        callbackExecutor.execute(failure);
    }

    private void startNetworkListener() {
        if (!listeningToNetwork) {
            listeningToNetwork = true;
            network.addListener(networkListener);
        }
    }

    private void stopNetworkListener() {
        if (listeningToNetwork) {
            listeningToNetwork = false;
            network.removeListener(networkListener);
        }
    }

    private void putListenerWrite(final WriteListener listener, final Write write) {
        if (!listeners.containsKey(listener)) {
            listeners.put(listener, new HashSet<Write>());
        }
        listeners.get(listener).add(write);
    }

    private void putListenerQuery(final WriteListener listener, final Matcher matcher) {
        if (!queries.containsKey(listener)) {
            queries.put(listener, new HashSet<Matcher>());
        }
        queries.get(listener).add(matcher);
    }

    /**
     * A listener is added once even if several write and matcher pairs match. With writes {A, B}
     * and matchers {m1, m2}, all four pairs are tested. Order follows the WeakHashMap key order.
     */
    private List<WriteListener> getListeners(final SerializableWrite serialized) {
        final WriteRequest request = serialized.toRequest();
        final List<WriteListener> matching = new ArrayList<WriteListener>();
        for (final WriteListener listener : listeners.keySet()) {
            for (final Write write : listeners.get(listener)) {
                for (final Matcher matcher : queries.get(listener)) {
                    if (!write.methodString.equals(serialized.methodString)) {
                        continue;
                    }
                    if (!matcher.matches(request)) {
                        continue;
                    }
                    if (!matching.contains(listener)) {
                        matching.add(listener);
                    }
                }
            }
        }
        return matching;
    }

}
