/*
 * Lists or grids the guide's places from a PoiQuery built from the arguments. The action bar
 * filter drives adapter.search, and multi-select through PoisModeCallback adds checked places to
 * the to-do list or removes them. Setup happens in init, after the layout exists. The adapter is
 * re-read on every resume so to-do marks stay current.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.poi.PoiActivity;
import com.sydato.android.controller.ActionBarFilter;
import com.sydato.android.controller.PoisModeCallback;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.PoiQuery;
import com.sydato.android.persistence.TodoAsync;
import com.sydato.android.ui.adapter.PoiAdapter;
import com.sydato.android.ui.adapter.PoiGridAdapter;
import com.sydato.android.ui.adapter.PoiListAdapter;
import com.sydato.android.ui.view.PoisFragmentView;
import com.sydato.android.util.Guide;
import com.sydato.android.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Places of the guide as a list, or as a grid when the "view" parameter is "grid". The "category"
 * parameter ("," or "|" separated ids) limits them to those categories, "sort" = "name" orders
 * them by name instead of rank. The action bar filter searches them; a long press starts
 * multi-select to add the places to the to-do list or remove them.
 */
public class PoisFragment extends CheckableFragment<PoiAdapter, PoisModeCallback> {

    /**
     * A field rather than built in init, so onCreateOptionsMenu can add its items whether or not
     * init has run.
     */
    private final ActionBarFilter filter = new ActionBarFilter(R.string.SEARCH_HINT);
    private PoiAdapter adapter;
    private PoisFragmentView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pois, container, false);
    }

    @Override
    protected void init(Guide guide) {
        super.init(guide);
        // getArguments() must be non-null here, as every parameter is read from it.
        final boolean grid = "grid".equals(getArguments().getString("view"));
        final AbsListView list = (AbsListView) getView().findViewById(grid ? R.id.grid : R.id.list);
        // Both widgets are in the layout; the one not used is hidden.
        getView().findViewById(grid ? R.id.list : R.id.grid).setVisibility(View.GONE);
        // Adapts the chosen widget to PoisFragmentView, which only sees an AbsListView and needs
        // the widget's own setAdapter.
        view = new PoisFragmentView(getView(), this) {
            @Override
            public void setListAdapter(ListAdapter listAdapter) {
                if (list instanceof GridView) {
                    ((GridView) list).setAdapter(listAdapter);
                } else {
                    ((ListView) list).setAdapter(listAdapter);
                }
            }

            @Override
            protected AbsListView getAbsListView() {
                return list;
            }
        };

        view.showProgressBar(true);
        // The second argument is true only for "sort" = "name".
        PoiQuery query = new PoiQuery(getCategoryIds(), "name".equals(getArguments().getString("sort")));
        String guideId = String.valueOf(guide.getGuideId());
        adapter = grid
                ? new PoiGridAdapter(getActivity(), guideId, guide.getDatabase(getActivity()), query, guide.getBundle(), this)
                : new PoiListAdapter(getActivity(), guideId, guide.getDatabase(getActivity()), query, guide.getBundle(), this);
        view.setUpViewsAfterLoading(adapter);
        // Setting the listener runs the current filter at once, also after a rotation.
        filter.setListener(new ActionBarFilter.Listener() {
            @Override
            public void filter(String text) {
                adapter.search(text);
                view.showNoResults(adapter.getCount() == 0);
            }
        });
    }

    /**
     * Splits on commas and pipes and trims each part. For example, "3, 7|12" gives [3, 7, 12].
     * Parts that Util.parseIdLong maps to a negative number are dropped. A null or empty parameter
     * gives an empty list.
     */
    private List<Long> getCategoryIds() {
        List<Long> ids = new ArrayList<>();
        String categories = getArguments().getString("category");
        if (!TextUtils.isEmpty(categories)) {
            for (String id : categories.split("[,|]")) {
                long categoryId = Util.parseIdLong(id.trim());
                if (categoryId >= 0) {
                    ids.add(categoryId);
                }
            }
        }
        return ids;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The filter's items are added before those of the base classes.
        filter.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The to-do list may have changed on a details screen.
        if (adapter != null) {
            // Refreshes with the current filter text so an active search survives the reload.
            adapter.refresh(filter.getFilter());
        }
    }

    @Override
    public void onPause() {
        // Ends multi-select when the screen leaves the foreground.
        destroyActionMode();
        super.onPause();
    }

    @Override
    public PoiAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected PoisModeCallback createCallback() {
        return new PoisModeCallback(this, adapter, getGuide().getProductIdentifier());
    }

    @Override
    public void onItemClickWithNoActionMode(int position) {
        startActivity(PoiActivity.getIntent(getActivity(), getGuide().getGuideId(),
                adapter.getItemId(position), getArguments().getString("category")));
    }

    /**
     * Only checked places not already on the to-do list are sent. Their ids go into the adapter's
     * local set at once, so the list redraws its marks before the background task finishes. The
     * task gets the application context instead of the activity.
     */
    public void addSelectedItemsFromTodo() {
        List<Long> ids = new ArrayList<>();
        for (Long poiId : adapter.getCheckedPois()) {
            if (!adapter.isTodoAdded(poiId)) {
                ids.add(poiId);
                adapter.addPoiIdToTodoSet(poiId);
            }
        }
        new TodoAsync.Add(getActivity().getApplicationContext(), ids,
                new GuidebookDatabase(getActivity()).newAppSession(), getGuide()).execute();
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirrors the add method: only checked places that are on the to-do list are removed, locally
     * first and then in the background.
     */
    public void removeSelectedItemsFromTodo() {
        List<Long> ids = new ArrayList<>();
        for (Long poiId : adapter.getCheckedPois()) {
            if (adapter.isTodoAdded(poiId)) {
                ids.add(poiId);
                adapter.removePoiIdFromTodoSet(poiId);
            }
        }
        new TodoAsync.Remove(getActivity().getApplicationContext(), ids,
                new GuidebookDatabase(getActivity()).newAppSession(), getGuide().getGuideId()).execute();
        adapter.notifyDataSetChanged();
    }
}
