package com.sydato.mobileclient.resource;

import com.sydato.core.CollectionUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides a framework for tracking resources by timestamp and source action.
 * <p/>
 * Supports the concept of refreshing all the resource items at one time as well as
 * keeping longer lived records of the resource by IDs. Or just tracking the state
 * of actions taken on the resource.
 * <p/>
 * To configure a resource, set a {@link Refresh} using {@link #setRefresh(Refresh)} and register
 * actions on the resource using {@link Action}.
 * <p/>
 * Notifies on the following changes:
 * <p/>
 * * When a resource is created, updated, removed or changes state.
 * * When a refresh is started, starts with no network or errors.
 *
 * @param <T>  The type of the resource.
 * @param <ID> The ID type.
 */
public class Resource<T, ID> {

    /**
     * Weak set, so refresh listeners need not be removed and do not keep their owners alive.
     */
    private final Set<RefreshListener> refreshListeners = CollectionUtil.weakSet();
    /**
     * Strong references keep ActionEngines alive, since WriteEngine holds its listeners only
     * weakly.
     */
    private final Set<ActionEngine> actionEngines = new HashSet();
    private final ResourceStorageEngine<T, ID> storageEngine;
    private RefreshEngine<T, ID, ?> refreshEngine;

    public Resource() {
        final ResourceStorage<T, ID> storage = new ResourceStorage<T, ID>();
        this.storageEngine = new ResourceStorageEngine<T, ID>(storage);
    }

    /**
     * Refresh the records.
     */
    public void refresh() {
        // Without a refresh set, this does nothing and no listener is notified.
        if (refreshEngine != null) {
            refreshEngine.refresh();
        }
    }

    /**
     * Set a refresh to use for refreshing the records, triggered by a call to {@link #refresh()}.
     */
    public <RESPONSE> void setRefresh(final Refresh<T, ID, RESPONSE> refresh) {
        // Only one refresh is allowed per resource; a second setRefresh throws.
        if (refreshEngine != null) {
            throw new IllegalStateException("Refresh already set");
        }
        this.refreshEngine = new RefreshEngine<T, ID, RESPONSE>(
                storageEngine,
                refreshListeners,
                refresh
        );
    }

    /**
     * Register an action to a resource.
     *
     * @param <RESPONSE> The response type of the Action.
     */
    public <RESPONSE> void registerAction(final Action<T, ID, RESPONSE> action) {
        // Creating the engine registers it at once and replays any stored writes for the action.
        final ActionEngine<T, ID, RESPONSE> listener =
                new ActionEngine<T, ID, RESPONSE>(storageEngine, action);
        actionEngines.add(listener);
    }

    /**
     * Starts listening to refresh start, error and completion events.
     */
    public void addRefreshListener(final RefreshListener listener) {
        refreshListeners.add(listener);
    }

    /**
     * Starts listening to state changes and creates, removes and changes to resources.
     */
    public void addListener(final ItemListener<T> listener) {
        storageEngine.addListener(listener);
    }

}
