/*
 * Runs reads on the network executor, reporting a stored response first and then a live one, and
 * posts every listener callback onto the callback executor. When the network is down, a read is
 * answered from storage only and also queued per listener. A single network listener is registered
 * for the queue, and when the network returns it is removed and the queue is replayed with fresh
 * timestamps. Storage is keyed by a hash of the request URL and is written only with live
 * responses that parse to a non-null body. Listeners are held weakly, so callbacks for a collected
 * listener are dropped.
 */
package com.sydato.mobileclient;

import com.sydato.core.OkHttpUtil;
import com.sydato.network.Listener;
import com.sydato.network.Network;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import retrofit.Converter;
import retrofit.Response;
import retrofit.RetrofitAccess;

class ReadEngine {
    private final Network network;
    private final Clock clock;
    private final OkHttpClient client;
    private final Executor networkExecutor;
    private final Executor callbackExecutor;

    private final ReadStorage storage;

    /**
     * Weak keys let a listener be collected with its pending reads; the queue is emptied when it
     * is replayed on networkOn.
     */
    private final WeakHashMap<ReadListener, Set<TimestampedRead>> pending = new WeakHashMap<>();
    private boolean listeningToNetwork = false;

    /**
     * Only the URL feeds the key, so requests that differ only in method, headers or body share
     * one storage entry.
     */
    private static String requestKey(Request request) {
        String key = request.urlString();
        return com.squareup.okhttp.internal.Util.md5Hex(key);
    }

    public ReadEngine(Clock clock, ReadStorage storage, Network network, OkHttpClient client, Executor networkExecutor, Executor callbackExecutor) {
        this.clock = clock;
        this.storage = storage;
        this.network = network;
        this.client = client;
        this.networkExecutor = networkExecutor;
        this.callbackExecutor = callbackExecutor;
    }

    private final Listener networkListener = new Listener() {
        @Override
        public void networkOn() {
            // Unregistering before replaying lets a replayed read that finds the network down
            // again register the listener anew.
            stopNetworkListener();
            executePending();
        }
    };

    void execute(Read read, ReadListener listener) {
        long timestamp = clock.now();
        TimestampedRead timestampedRead = new TimestampedRead(timestamp, read);

        // Offline, the read is queued for replay and still served from storage, reporting
        // noNetwork instead of start.
        if (!network.isAvailable()) {
            startNetworkListener();
            putPending(timestampedRead, listener);
            networkExecutor.execute(new ExecuteCacheOnly(timestampedRead, listener, null));
        } else {
            networkExecutor.execute(new Execute(timestampedRead, listener));
        }
    }

    private void executePending() {
        // The queue is copied and cleared before replay because each replayed execute may call
        // putPending again if the network is still unavailable.
        Map<ReadListener, Set<TimestampedRead>> toRun = new HashMap<>(pending);
        pending.clear();
        for (Map.Entry<ReadListener, Set<TimestampedRead>> entry : toRun.entrySet()) {
            ReadListener listener = entry.getKey();

            for (TimestampedRead pendingRead : entry.getValue()) {
                // Re-executing creates a new TimestampedRead with the current time, so the queued
                // timestamp is not reused.
                execute(pendingRead.read, listener);
            }
        }
    }

    private void putPending(TimestampedRead read, ReadListener listener) {
        // TimestampedRead has no equals override, so the set compares by identity and repeated
        // executes of the same Read are all kept.
        if (!pending.containsKey(listener)) {
            pending.put(listener, new HashSet<TimestampedRead>());
        }

        pending.get(listener).add(read);
    }

    /**
     * The flag keeps the network listener from being added twice while several reads wait offline.
     */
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

    /**
     * The timestamp taken when execute was called travels with the read and is passed to every
     * callback for it, including those for the stored response.
     */
    private static class TimestampedRead {
        final long timestamp;
        final Read read;

        TimestampedRead(long timestamp, Read read) {
            this.timestamp = timestamp;
            this.read = read;
        }
    }

    private class ExecuteCacheOnly implements Runnable {
        private final TimestampedRead read;
        private final WeakReference<ReadListener> listenerRef;
        private final Error error;

        public ExecuteCacheOnly(TimestampedRead read, ReadListener listener, Error error) {
            this.read = read;
            this.listenerRef = new WeakReference<>(listener);
            this.error = error;
        }

        @Override
        public void run() {
            final long timestamp = read.timestamp;
            Read read = this.read.read;

            Converter converter = read.responseConverter;

            final Request request = read.newRequest();
            final String key = requestKey(request);
            TimestampedResponse response = storage.get(key);

            // A null error reports noNetwork, otherwise the error; in both cases the flag tells
            // the listener whether a stored response follows.
            if (error == null) {
                notifyNoNetwork(listenerRef, timestamp, response != null);
            } else {
                notifyError(timestamp, error, listenerRef, response != null);
            }

            if (response != null) {
                notifyResponse(response, listenerRef, request, converter, true, true);
            }
        }
    }

    private class Execute implements Runnable {
        private final TimestampedRead read;
        private final WeakReference<ReadListener> listenerRef;

        public Execute(TimestampedRead read, ReadListener listener) {
            this.read = read;
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            // Records whether storage held an entry, so later errors can tell the listener that
            // cached data was already delivered.
            boolean hasCachedResponse = false;

            final long timestamp = read.timestamp;
            Read read = this.read.read;

            Converter converter = read.responseConverter;

            final Request request = read.newRequest();
            final String key = requestKey(request);
            TimestampedResponse response = storage.get(key);

            notifyStart(listenerRef, timestamp, response != null);

            if (response != null) {
                hasCachedResponse = true;
                // The stored response is parsed and reported as cached before the live call, but
                // it is not stored again since fromCache is true.
                notifyResponse(response, listenerRef, request, converter, true, true);
            }

            try {
                // The call blocks the network executor's thread; an IOException becomes an Error
                // with the exception message, a null second field and code 0.
                com.squareup.okhttp.Response rawResponse = client.newCall(request).execute();
                rawResponse = OkHttpUtil.reusableResponse(rawResponse);
                // The live response gets the read's original timestamp, not the time it arrived,
                // and overwrites the stored entry if it parses with a body.
                notifyResponse(new TimestampedResponse(timestamp, rawResponse), listenerRef, request, converter, false, hasCachedResponse);
            } catch (IOException e) {
                e.printStackTrace();
                Error error = new Error(e.getMessage(), null, 0);
                notifyError(timestamp, error, listenerRef, hasCachedResponse);
            }
        }
    }

    private void notifyResponse(TimestampedResponse response, WeakReference<ReadListener> listenerRef, Request request, Converter converter, boolean fromCache, boolean hasCachedResponse) {
        Response parsedResponse;
        try {
            // A conversion failure is reported as an error, and nothing is stored or delivered as
            // success.
            parsedResponse = RetrofitAccess.parseResponse(converter, response.response);
        } catch (IOException e) {
            e.printStackTrace();
            Error error = new Error(e.getMessage(), null, 0);
            notifyError(response.timestamp, error, listenerRef, hasCachedResponse);
            return;
        }

        // A parsed response without a body is turned into an error by Util.errorFromResponse and
        // is not stored.
        if (parsedResponse.body() == null) {
            Error error = Util.errorFromResponse(parsedResponse);
            notifyError(response.timestamp, error, listenerRef, hasCachedResponse);
            return;
        } else if (!fromCache) {
            String key = requestKey(request);
            // The raw response is stored, not the parsed body, so later cache hits are parsed
            // again with the read's converter.
            storage.put(key, response);
        }

        notifySuccess(response.timestamp, parsedResponse.body(), fromCache, listenerRef);
    }

    private void notifyStart(final WeakReference<ReadListener> listenerRef, final long timestamp, final boolean hasCachedResponse) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Each callback resolves the weak reference only when it runs on the callback
                // executor, so a listener collected in between receives nothing.
                ReadListener listener = listenerRef.get();
                if (listener != null) {
                    listener.start(timestamp, hasCachedResponse);
                }
            }
        });
    }

    private void notifyNoNetwork(final WeakReference<ReadListener> listenerRef, final long timestamp, final boolean hasCachedResponse) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ReadListener listener = listenerRef.get();
                if (listener != null) {
                    listener.noNetwork(timestamp, hasCachedResponse);
                }
            }
        });
    }

    private void notifyError(final long timestamp, final Error error, final WeakReference<ReadListener> listenerRef, final boolean hasCachedResponse) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ReadListener listener = listenerRef.get();
                if (listener != null) {
                    listener.error(timestamp, error, hasCachedResponse);
                }
            }
        });
    }

    private void notifySuccess(final long timestamp, final Object data, final boolean cached, final WeakReference<ReadListener> listenerRef) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ReadListener listener = listenerRef.get();
                if (listener != null) {
                    listener.success(timestamp, data, cached);
                }
            }
        });
    }
}
