/*
 * Assembles the map screen from three parts: a spinner of the guide's maps read from its database
 * in rank order, a region-selection panel, and a search view hosted as the action bar's custom
 * view. Picking a map sends its GuideMap to the Listener, tapping a selection opens it for this
 * guide, and closing search hides the custom view again. The constructor's order matters: `mapDao`
 * must be set before the spinner queries it, and the action bar must be fetched and given its
 * custom view before `initSearchView` reads it back.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.widget.spinner.IcsSpinner;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideMap;
import com.sydato.android.guide.GuideMapDao;
import com.sydato.android.model.RegionSelection;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.util.Guide;

public class MapActivityView {

    private final DaoSession session;
    private final GuideMapDao mapDao;
    private final MapSpinner mapSpinner;
    private final SelectionView selectionView;
    private final Guide guide;
    private final AppCompatActivity activity;
    private final Context context;
    private final int guideId;
    /**
     * Fetched again on every `openSearch`.
     */
    private ActionBar actionBar;
    private MapSearchView searchView;

    public interface Listener {
        void onMapSelected(GuideMap map);
    }

    private final BaseMapSearchView.Listener searchListener = new BaseMapSearchView.Listener() {

        @Override
        public void onOpen() {
            // Do nothing
        }

        @Override
        public void onClose() {
            // Hiding the custom view returns the action bar to its normal content once search
            // closes.
            actionBar.setDisplayShowCustomEnabled(false);
        }

    };

    private final SelectionView.Listener selectionListener = new SelectionView.Listener() {

        @Override
        public void onClick(RegionSelection selection) {
            // Opens the selection for this guide, using the activity as context.
            selection.open(guideId, context);
        }

    };

    private final HeaderSpinner.Listener<MapSpinner.MapSpinnerItem> spinnerListener = new HeaderSpinner.Listener<MapSpinner.MapSpinnerItem>() {

        @Override
        public void onItemClicked(MapSpinner.MapSpinnerItem item) {

            // Map picks are dropped while no listener is set.
            if (hasListener()) {
                listener.onMapSelected(item.getMap());
            }

        }

    };

    private Listener listener;

    public MapActivityView(View view, Guide guide, AppCompatActivity activity) {

        // One database handle backs both the map query and the search view.
        GuideDatabase db = guide.getDatabase(activity);

        this.activity = activity;
        this.context = activity;
        this.session = db.getSession();
        // Must be assigned before `initMapSpinner`, which queries it.
        this.mapDao = session.getGuideMapDao();
        this.mapSpinner = initMapSpinner(view);
        this.selectionView = initSelectionView(view);
        this.guide = guide;
        this.guideId = guide.getGuideId();

        initSearchViewAndBar();
        // The search field lives in the action bar as its (hidden) custom view.
        actionBar.setCustomView(new MapSearchView(activity));
        // Reads back the custom view set above, hides it and wires it to the guide and database.
        this.searchView = initSearchView(guide, db);

    }

    public void setSpinnerItem(MapSpinner.MapSpinnerItem item) {
        mapSpinner.setSelectedItem(item);
    }

    public void showNoSelection() {
        selectionView.showNoSelection();
    }

    public void showSelection() {
        selectionView.show();
    }

    public void hideSelection() {
        selectionView.hide();
    }

    /**
     * Example: a count of 3 shows the panel in its no-selection state, while 0 or a negative count
     * hides it.
     */
    public void setRegionCount(int count) {

        selectionView.setRegionCount(count);

        if (count > 0) {
            showNoSelection();
        } else {
            hideSelection();
        }

    }

    public void setSelection(RegionSelection selection) {
        selectionView.setSelection(selection);
    }

    /**
     * The action bar is fetched again before its custom view is shown and the search opened.
     */
    public void openSearch() {
        initSearchViewAndBar();
        actionBar.setDisplayShowCustomEnabled(true);
        searchView.open();
    }

    /**
     * Returns true only if search was open and has now been closed, so the caller can tell whether
     * the call did anything.
     */
    public boolean closeSearch() {

        boolean isOpen = false;

        if (searchView.isOpen()) {
            isOpen = true;
            searchView.close();
        }

        return isOpen;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void initSearchViewAndBar() {
        actionBar = initActionBar(activity);
    }

    private ActionBar initActionBar(AppCompatActivity activity) {
        return activity.getSupportActionBar();
    }

    private MapSpinner initMapSpinner(View view) {

        // The spinner is looked up inside `spinner_container`, and maps are added in ascending
        // Rank, so spinner order follows rank.
        MapSpinner mapSpinner = new MapSpinner((IcsSpinner) view.findViewById(R.id.spinner_container).findViewById(R.id.spinner));
        mapSpinner.setListener(spinnerListener);

        for (GuideMap map : mapDao.queryBuilder().orderAsc(GuideMapDao.Properties.Rank).list()) {
            mapSpinner.addItem(new MapSpinner.MapSpinnerItem(map));
        }

        return mapSpinner;
    }

    private SelectionView initSelectionView(View view) {
        SelectionView selectionView = new SelectionView(view.findViewById(R.id.selection_view));
        selectionView.setListener(selectionListener);
        return selectionView;
    }

    private MapSearchView initSearchView(Guide guide, GuideDatabase db) {
        // The cast relies on the MapSearchView that the constructor set as the custom view.
        MapSearchView searchView = (MapSearchView) actionBar.getCustomView();
        actionBar.setDisplayShowCustomEnabled(false);
        searchView.setGuide(guide);
        searchView.setDatabase(db);
        searchView.setListener(searchListener);
        return searchView;
    }

    private boolean hasListener() {
        return listener != null;
    }

}
