/*
 * Wraps a GridView and up to three optional sibling views found in a parent (empty, loading,
 * error), and each show method leaves at most one of the four visible. Taps on grid items are
 * routed by the item's type string to a Listener, and the error view's refresh button is routed
 * the same way. The four onEventMainThread handlers for guide save and delete events, and
 * showResults, post a pass over the grid's attached child views that refreshes each item's
 * indicator. Any change in scroll state hides the soft keyboard.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sydato.android.R;
import com.sydato.android.messaging.event.GuideDeleted;
import com.sydato.android.messaging.event.GuideSaveComplete;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.ui.adapter.BrowseAdapter;

public class BrowseGrid {
    /**
     * Callbacks for user actions; with no listener set, clicks and refresh taps are dropped.
     */
    public interface Listener {
        void onCategoryClicked(CategoryItem category);
        void onGuideClicked(GuideItem guide);
        void onRefreshClicked();
    }

    private final GridView grid;
    private final View noResults;
    private final View loading;
    private final View error;
    private final BrowseAdapter adapter;
    private Listener listener;

    /**
     * Dispatches on the item's type string, and the cast relies on that string matching the
     * subclass: "category" goes to the CategoryItem path and "guide" to the GuideItem path. Items
     * of any other type are ignored.
     */
    private final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            BrowseItem item = (BrowseItem) adapter.getItem(position);

            if (item.type.equals("category")) {
                final CategoryItem categoryItem = (CategoryItem) item;
                onCategoryClick(categoryItem);
            } else if (item.type.equals("guide")) {
                final GuideItem guideItem = (GuideItem) item;
                onGuideClick(guideItem);
            }
        }
    };

    /**
     * onScrollStateChanged fires on every state change (touch scroll, fling, idle), so the
     * keyboard is hidden as soon as the user starts scrolling; per-frame onScroll does nothing.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // dismiss the keyboard if it's open
            InputMethodManager imm = (InputMethodManager) grid.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(grid.getWindowToken(), 0);
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private final View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRefreshClick();
        }
    };


    /**
     * The grid is mandatory and a missing one fails fast. The empty, loading and error views may
     * be absent; every use of them goes through a null check. When an error view exists it must
     * contain a refresh child, or the refresh hookup throws.
     */
    public BrowseGrid(View parent) {
        grid = (GridView) parent.findViewById(R.id.grid);
        if (grid == null) {
            throw new RuntimeException("Could not find GridView with id 'grid'");
        }

        noResults = parent.findViewById(R.id.empty);
        loading = parent.findViewById(R.id.loading);
        error = parent.findViewById(R.id.error);

        // The adapter is given the grid itself, not just its context.
        adapter = new BrowseAdapter(grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(clickListener);
        grid.setOnScrollListener(onScrollListener);

        // hookup the refresh listener
        if (error != null) {
            error.findViewById(R.id.refresh).setOnClickListener(refreshListener);
        }
    }

    /**
     * All four save and delete events take the same action: they re-run the indicator pass on the
     * visible items.
     */
    public void onEventMainThread(GuideSaveComplete event) {
        setChecks();
    }

    public void onEventMainThread(GuideSaveStarted event) {
        setChecks();
    }

    public void onEventMainThread(GuideSaveFailed event) {
        setChecks();
    }

    public void onEventMainThread(GuideDeleted event) {
        setChecks();
    }

    /**
     * The grid is made visible and given its items before the indicator pass is posted, so the
     * pass walks the newly bound rows.
     */
    public void showResults(BrowseList storeItems) {
        grid.setVisibility(View.VISIBLE);
        adapter.setItems(storeItems);

        // hide other sections
        setNoResultsVisibility(View.GONE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.GONE);

        // set store item indicators
        setChecks();
    }

    public void showNoResults() {
        grid.setVisibility(View.GONE);
        setNoResultsVisibility(View.VISIBLE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.GONE);
    }

    public void showFailed() {
        grid.setVisibility(View.GONE);
        setNoResultsVisibility(View.GONE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.VISIBLE);
    }

    public void showLoading() {
        grid.setVisibility(View.GONE);
        setNoResultsVisibility(View.GONE);
        setLoadingVisibility(View.VISIBLE);
        setErrorVisibility(View.GONE);
    }

    /**
     * Unlike the other show methods, this hides everything, including the grid.
     */
    public void showClosed() {
        grid.setVisibility(View.GONE);
        setNoResultsVisibility(View.GONE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.GONE);
    }

    public void setColumnWidth(int width) {
        grid.setColumnWidth(width);
    }

    public void setCategoryItemLayoutResource(
            int categoryItemLayoutResource) {
        adapter.setCategoryItemLayoutResource(categoryItemLayoutResource);
    }

    public Context getContext() {
        return grid.getContext();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Posting to the grid defers the pass to a later turn of the UI thread's message queue rather
     * than running it inside the caller.
     */
    private void setChecks() {
        grid.post(new SetChecks());
    }

    private void onCategoryClick(CategoryItem item) {
        if (listener != null) {
            listener.onCategoryClicked(item);
        }
    }

    private void onGuideClick(GuideItem item) {
        if (listener != null) {
            listener.onGuideClicked(item);
        }
    }

    private void onRefreshClick() {
        if (listener != null) {
            listener.onRefreshClicked();
        }
    }

    /**
     * These null-safe helpers let layouts omit any of the optional state views.
     */
    private void setErrorVisibility(int visibility) {
        if (error != null) {
            error.setVisibility(visibility);
        }
    }

    private void setNoResultsVisibility(int visibility) {
        if (noResults != null) {
            noResults.setVisibility(visibility);
        }
    }

    private void setLoadingVisibility(int visibility) {
        if (loading != null) {
            loading.setVisibility(visibility);
        }
    }

    /**
     * Walks only the child views currently attached to the grid, which are the visible rows, so
     * off-screen items are not touched. Each child's tag must be a BrowseAdapter.Item, or the cast
     * fails.
     */
    private abstract class VisibleItemIterator implements Runnable {

        @Override
        public final void run() {
            for (int i = 0; i < grid.getChildCount(); ++i) {
                View view = grid.getChildAt(i);
                BrowseAdapter.Item item = (BrowseAdapter.Item) view.getTag();
                handleItem(item);
            }
        }

        protected abstract void handleItem(BrowseAdapter.Item item);
    }

    /**
     * Asks each visible item to recompute its indicator.
     */
    private class SetChecks extends VisibleItemIterator {

        @Override
        protected void handleItem(BrowseAdapter.Item item) {
            item.refreshIndicator();
        }
    }

    /**
     * Hands one url and bitmap pair to every visible item; each item decides through
     * setIconIfMatch whether the icon is meant for it.
     */
    private class IconSetter extends VisibleItemIterator {
        private final String url;
        private final Bitmap bitmap;

        private IconSetter(String url, Bitmap bitmap) {
            this.url = url;
            this.bitmap = bitmap;
        }

        @Override
        protected void handleItem(BrowseAdapter.Item item) {
            item.setIconIfMatch(url, bitmap);
        }
    }
}
