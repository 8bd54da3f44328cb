/*
 * Connects a BrowseRequest to a BrowseGrid through EventBus. show or refresh puts the grid in
 * loading state and queues the request; completion and failure events come back on the main thread
 * and update the grid only if they match the current request. Events from earlier requests are
 * dropped.
 */
package com.sydato.android.ui.view;

import com.sydato.android.messaging.event.BrowseRequestCompleted;
import com.sydato.android.messaging.event.BrowseRequestFailed;
import com.sydato.android.network.BrowseRequest;

import de.greenrobot.event.EventBus;

/**
 * Runs browse requests for a BrowseGrid and shows their outcome: loading, the results, no results
 * or failure. Events are only received between open and close.
 */
public class BrowseView {

    private final BrowseGrid grid;
    private BrowseRequest request;
    private BrowseList currentList;

    public BrowseView(BrowseGrid grid) {
        this.grid = grid;
    }

    public void open() {
        EventBus.getDefault().register(this);
    }

    public void close() {
        EventBus.getDefault().unregister(this);
        // Only the current request is cancelled; it stays stored, so refresh after close would
        // queue it again.
        if (request != null) {
            request.cancel();
        }
        grid.showClosed();
    }

    /**
     * Runs the request, reading the cache; a null request only clears the grid.
     */
    public void show(BrowseRequest request) {
        this.request = request;
        // Cleared so that getCurrentList returns null until the new request completes.
        this.currentList = null;
        if (request == null) {
            grid.showClosed();
            return;
        }
        request.setUseCache(true);
        load();
    }

    /**
     * Runs the current request again, bypassing the cache.
     */
    public void refresh() {
        if (request != null) {
            request.setUseCache(false);
            load();
        }
    }

    public BrowseList getCurrentList() {
        return currentList;
    }

    public void onEventMainThread(BrowseRequestCompleted event) {
        // The match check drops results from a request that show has since replaced.
        if (event.matches(request)) {
            currentList = event.store;
            // A null store counts as no results, the same as an empty list.
            if (currentList == null || currentList.isEmpty()) {
                grid.showNoResults();
            } else {
                grid.showResults(currentList);
            }
        }
    }

    public void onEventMainThread(BrowseRequestFailed event) {
        if (event.matches(request)) {
            grid.showFailed();
        }
    }

    private void load() {
        grid.showLoading();
        request.queue();
    }
}
