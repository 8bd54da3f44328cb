/*
 * Shared view logic for a POI list fragment. Subclasses supply the list widget and set its
 * adapter. After loading, setUpViewsAfterLoading hides the spinner, shows the empty text for an
 * empty adapter and installs the adapter and click handlers once. Clicks and long clicks are
 * passed to PoisFragment.
 */
package com.sydato.android.ui.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.fragment.PoisFragment;
import com.sydato.android.ui.adapter.PoiAdapter;

public abstract class PoisFragmentView {
    private final TextView noResultsView;
    private final ProgressBar progressBar;
    private final PoisFragment poisFragment;

    public PoisFragmentView(View view, PoisFragment poisFragment) {
        this.poisFragment = poisFragment;
        this.noResultsView = (TextView) view.findViewById(R.id.empty);
        this.progressBar = (ProgressBar) view.findViewById(R.id.loading);
    }

    public abstract void setListAdapter(ListAdapter listAdapter);

    protected abstract AbsListView getAbsListView();

    public void showNoResults(boolean show) {
        if (show) {
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
        }
    }

    public void showProgressBar(boolean showMe) {
        if (showMe) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Checking for null first means repeated loads keep the adapter and listeners that are already
     * installed.
     */
    public void setUpViewsAfterLoading(PoiAdapter adapter) {
        showProgressBar(false);
        showNoResults(adapter.getCount() == 0);
        if (getAbsListView().getAdapter() == null) {
            setListAdapter(adapter);
        }
        if (getAbsListView().getOnItemClickListener() == null) {
            getAbsListView().setOnItemClickListener(new PoisFragmentView.ItemClickListener());
        }
        if (getAbsListView().getOnItemLongClickListener() == null) {
            getAbsListView().setOnItemLongClickListener(new PoisFragmentView.ItemLongClickListener());
        }
    }

    protected class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (poisFragment.getActionMode() == null && poisFragment.getAdapter().getItem(position).isCanAddTodo()) {
                return poisFragment.checkItemThenStartActionMode(position);
            }
            return false;
        }
    }

    /**
     * Forwards item clicks to the fragment.
     */
    protected class ItemClickListener implements AdapterView.OnItemClickListener {

        /*
         * Click listener.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
            poisFragment.actionModeAwareClickLogic(position);
        }
    }
}
