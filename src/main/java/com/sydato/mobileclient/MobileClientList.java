/*
 * Keeps a sorted list of items that merges data fetched by a read with local write requests, so
 * pending, offline and failed writes show alongside confirmed data. Read successes and successful
 * writes go into the complete map, while write start, no-network and error events go into the
 * in-progress map. Both maps are keyed by the id the subclass extracts, or else by the write's
 * request id. Every change rebuilds the list from both maps, sorts it with the optional comparator
 * and notifies the listener. Subclasses supply id extraction and the conversion of read responses
 * and write requests into items.
 */
package com.sydato.mobileclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import retrofit.Response;

public abstract class MobileClientList<T, READ_RESPONSE, WRITE_RESPONSE> extends ArrayList<MobileClientList.Item<T>> {

    private final Read<READ_RESPONSE> read;

    /**
     * A put under an existing key replaces the earlier item, so one write moves between states
     * without being duplicated within a map.
     */
    private final Map<Object, Item<T>> inProgress = new HashMap<Object, Item<T>>();
    private final Map<Object, Item<T>> complete = new HashMap<Object, Item<T>>();

    private final Comparator<Item<T>> comparator;

    private Listener<T, READ_RESPONSE, WRITE_RESPONSE> listener;

    public interface Listener<T, READ_RESPONSE, WRITE_RESPONSE> {
        public void noNetwork(boolean cached);
        public void error(Error error, boolean cached);
        public void update(MobileClientList<T, READ_RESPONSE, WRITE_RESPONSE> list);
    }

    /**
     * An in-progress item has inProgress true, an offline one has noNetwork true and a failed one
     * has a non-null error; read results carry a null requestID.
     */
    public static class Item<T> {
        public final String requestID;
        public final T data;
        public final boolean noNetwork;
        public final boolean inProgress;
        public final Error error;

        public boolean successful() {
            return error == null && !noNetwork && !inProgress;
        }

        public Item(String requestID, T data, boolean noNetwork, boolean inProgress, Error error) {
            this.requestID = requestID;
            this.data = data;
            this.noNetwork = noNetwork;
            this.inProgress = inProgress;
            this.error = error;
        }
    }

    public MobileClientList(Read<READ_RESPONSE> read, Write<WRITE_RESPONSE> write, Matcher matcher, Comparator<Item<T>> comparator) {
        this.read = read;
        this.comparator = comparator;

        // Instance field initializers run before the constructor body, so writeListener is already
        // set when it is registered here even though it is declared further down.
        write.query(matcher).listen(writeListener);
    }

    public void setListener(Listener<T, READ_RESPONSE, WRITE_RESPONSE> listener) {
        this.listener = listener;
        // Pushes the current contents at once, so the listener must be non-null; passing null
        // throws here.
        listener.update(this);
    }

    public void refresh() {
        read.execute(readListener);
    }

    /**
     * Reads pass a null requestID, so read items whose id(t) is null all share the null key and
     * only the last one put survives.
     */
    private Object id(T t, String requestID) {
        Object id = id(t);
        return id != null ? id : requestID;
    }

    private void refreshList() {
        clear();
        // Complete items are added before in-progress ones; without a comparator that is the final
        // order, and an id present in both maps appears twice.
        addAll(complete.values());
        addAll(inProgress.values());

        if (comparator != null) {
            Collections.sort(this, comparator);
        }

        if (listener != null) {
            listener.update(this);
        }
    }

    protected abstract Object id(T t);
    protected abstract T writeData(WriteRequest request, Response<WRITE_RESPONSE> response);
    protected abstract Iterable<T> readData(READ_RESPONSE response);

    private final ReadListener<READ_RESPONSE> readListener = new ReadListener<READ_RESPONSE>() {
        @Override
        public void start(long timestamp, boolean cached) {

        }

        @Override
        public void noNetwork(long timestamp, boolean cached) {
            if (listener != null) {
                listener.noNetwork(cached);
            }
        }

        @Override
        public void error(long timestamp, Error error, boolean cached) {
            if (listener != null) {
                listener.error(error, cached);
            }
        }

        @Override
        public void success(long timestamp, READ_RESPONSE response, boolean cached) {
            // A cached result merges into the existing entries, while a fresh one first drops
            // everything in complete, including items from successful writes.
            if (!cached) {
                complete.clear();
            }

            for (T t : readData(response)) {
                Object id = id(t, null);
                complete.put(id, new Item<T>(null, t, false, false, null));
            }

            refreshList();
        }
    };

    private final WriteListener<WRITE_RESPONSE> writeListener = new WriteListener<WRITE_RESPONSE>() {
        @Override
        public void start(WriteRequest request) {
            T t = writeData(request, null);
            Object id = id(t, request.id);
            Item<T> item = new Item<T>(request.id, t, false, true, null);
            inProgress.put(id, item);
            refreshList();
        }

        @Override
        public void cancel(WriteRequest request) {
            T t = writeData(request, null);
            Object id = id(t, request.id);
            inProgress.remove(id);
            refreshList();
        }

        @Override
        public void noNetwork(WriteRequest request) {
            T t = writeData(request, null);
            Object id = id(t, request.id);
            Item<T> item = new Item<T>(request.id, t, true, false, null);
            inProgress.put(id, item);
            refreshList();
        }

        @Override
        public void success(WriteRequest request, Response<WRITE_RESPONSE> response) {
            // The in-progress entry is removed under the id built from the request alone, then the
            // item is stored under the id built with the response; for example a placeholder with
            // no id is keyed by request.id, while the server's copy with id 42 lands under 42.
            T t1 = writeData(request, null);
            Object id1 = id(t1, request.id);
            inProgress.remove(id1);

            T t2 = writeData(request, response);
            Object id2 = id(t2, request.id);
            Item<T> item = new Item<T>(request.id, t2, false, false, null);
            complete.put(id2, item);

            refreshList();
        }

        @Override
        public void error(WriteRequest request, Error error) {
            // A failed write stays in the in-progress map with its error, so it keeps showing
            // until a later event for the same id replaces or removes it.
            T t = writeData(request, null);
            Object id = id(t, request.id);
            Item<T> item = new Item<T>(request.id, t, false, false, error);
            inProgress.put(id, item);
            refreshList();
        }
    };
}
