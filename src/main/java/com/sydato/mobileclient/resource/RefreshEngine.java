package com.sydato.mobileclient.resource;

import com.sydato.mobileclient.ReadListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Fetches, updates and notifies on resources while keeping timestamped record history up to date.
 *
 * @param <T>        The type of the resource.
 * @param <ID>       The ID to use for resources.
 * @param <RESPONSE> The response type of the Refresh call.
 */
class RefreshEngine<T, ID, RESPONSE> implements ReadListener<RESPONSE> {

    private final Set<RefreshListener> listeners;
    private final Refresh<T, ID, RESPONSE> refresh;
    private final ResourceStorageEngine<T, ID> storageEngine;

    private long lastRefresh = 0;

    /**
     * The listeners will only be notified of refresh changes.
     *
     * @param storageEngine The storage engine to use for updating and persisting resources.
     * @param listeners     The listeners to notify on resource changes.
     * @param refresh       The refresh to use for fetching the resources.
     */
    public RefreshEngine(
            final ResourceStorageEngine<T, ID> storageEngine,
            final Set<RefreshListener> listeners,
            final Refresh<T, ID, RESPONSE> refresh
    ) {
        this.storageEngine = storageEngine;
        this.listeners = listeners;
        this.refresh = refresh;
    }

    @Override
    public void start(final long timestamp, final boolean hasCachedResponse) {
        notifyStart(hasCachedResponse);
    }

    @Override
    public void noNetwork(final long timestamp, final boolean hasCachedResponse) {
        notifyNoNetwork(hasCachedResponse);
    }

    @Override
    public void error(
            final long timestamp,
            final com.sydato.mobileclient.Error error,
            final boolean hasCachedResponse
    ) {
        notifyError(error, hasCachedResponse);
    }

    @Override
    public void success(final long timestamp, final RESPONSE data, final boolean cached) {
        // Responses no newer than the last applied one are dropped, so a late cached or older
        // reply cannot overwrite fresher data.
        if (timestamp > lastRefresh) {
            // Keyed by ID, so duplicate IDs in one response keep only the last item parsed.
            final Map<ID, T> resourceMap = new HashMap<ID, T>();
            for (final T item : refresh.parse(data)) {
                final ID id = refresh.id(item);
                resourceMap.put(id, item);
            }
            completeRefresh(timestamp, resourceMap);
            notifySuccess(cached);
            // Set after listeners are notified; a second success with the same timestamp is
            // ignored.
            lastRefresh = timestamp;
        }
    }

    /**
     * Refresh the list of resources by IDs.
     */
    public void refresh() {
        refresh.read().execute(this);
    }

    private void notifyStart(boolean hasCachedResponse) {
        for (final RefreshListener listener : listeners) {
            listener.start(hasCachedResponse);
        }
    }

    private void notifyNoNetwork(boolean hasCachedResponse) {
        for (final RefreshListener listener : listeners) {
            listener.noNetwork(hasCachedResponse);
        }
    }

    private void notifyError(
            final com.sydato.mobileclient.Error error,
            boolean hasCachedResponse
    ) {
        for (final RefreshListener listener : listeners) {
            listener.error(error, hasCachedResponse);
        }
    }

    private void notifySuccess(boolean cached) {
        for (final RefreshListener listener : listeners) {
            listener.success(cached);
        }
    }

    private void completeRefresh(final long timestamp, final Map<ID, T> resourceMap) {
        for (final Map.Entry<ID, T> entry : resourceMap.entrySet()) {
            final ID id = entry.getKey();
            final T t = entry.getValue();
            // A null request id marks a completion that comes from a refresh rather than from an
            // action.
            storageEngine.completeRequest(timestamp, null, t, id);
        }
        // Applied after every item is stored so the timestamp bound covers the whole refresh.
        storageEngine.setMinTimestamp(timestamp);
    }

}
