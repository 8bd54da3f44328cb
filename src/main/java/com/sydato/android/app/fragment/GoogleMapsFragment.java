/*
 * Shows a MapView whose markers come from the guide and the arguments, and forwards every fragment
 * lifecycle step to that MapView. When the view's search flag is set, a search field is placed in
 * the action bar and revealed by a menu item. Picking a session or place in the results arrives as
 * an EventBus event, which closes the search and shows that one marker. Registration on the bus
 * and the action bar custom view are set up in onCreateView and undone in onDestroyView, so both
 * follow the view's lifetime.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.model.EventSectionData;
import com.sydato.android.model.PoiSectionData;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.ui.view.BaseMapSearchView;
import com.sydato.android.ui.view.GoogleMapSearchResultsView;
import com.sydato.android.ui.view.GoogleMapsFragmentView;

import de.greenrobot.event.EventBus;

/**
 * Google Maps module: markers for the places and sessions named in the arguments (see
 * GoogleMapsFragmentView) and, unless "searchflg" is off, a search whose chosen result replaces
 * the markers. The MapView gets the fragment's lifecycle calls.
 */
public class GoogleMapsFragment extends ModuleFragment {

    /**
     * Marker kinds passed to displayMaker, telling it whether the id is a session or a place.
     */
    private static final int TYPE_EVENT = 1;
    private static final int TYPE_POI = 2;

    private GoogleMapsFragmentView view;
    private SearchView searchView;

    /**
     * Search field shown as the action bar's custom view; results come from the guide's sessions
     * and places that have Google Maps locations.
     */
    public static class SearchView extends BaseMapSearchView<GoogleMapSearchResultsView> {

        public SearchView(Context context) {
            super(context);
        }

        public SearchView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The results view can only be built once a database is known, so it is created here
         * rather than in the constructors.
         */
        @Override
        public void setDatabase(GuideDatabase database) {
            searchResultsView = new GoogleMapSearchResultsView(database, getContext());
            searchResultsView.attach(this);
        }
    }

    /**
     * Called on the main thread for a session picked in the search results. The long id is
     * narrowed to int for displayMaker.
     */
    public void onEventMainThread(EventSectionData.ItemClick click) {
        closeSearch();
        view.displayMaker(TYPE_EVENT, (int) click.item.eventId);
    }

    public void onEventMainThread(PoiSectionData.ItemClick click) {
        closeSearch();
        view.displayMaker(TYPE_POI, (int) click.item.poiId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_google_maps, container, false);
        view = new GoogleMapsFragmentView(getActivity(), root, getGuide(), getArguments(), savedInstanceState);
        // Without the search flag, searchView stays null, which also keeps the search item out of
        // the menu.
        if (view.getSearchFlag()) {
            initSearchView();
        }
        EventBus.getDefault().register(this);
        return root;
    }

    private void initSearchView() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        searchView = new SearchView(getActivity());
        searchView.setGuide(getGuide());
        searchView.setDatabase(getGuide().getDatabase(getActivity()));
        // Closing the search hides the custom view again. Opening needs nothing here, since
        // onOptionsItemSelected already shows it.
        searchView.setListener(new BaseMapSearchView.Listener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
            }
        });
        // The field is installed but hidden until the search item is tapped.
        actionBar.setCustomView(searchView);
        actionBar.setDisplayShowCustomEnabled(false);
    }

    private void closeSearch() {
        if (searchView != null && searchView.isOpen()) {
            searchView.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The findItem check keeps a repeated menu creation from adding a second search item.
        if (searchView != null && menu.findItem(R.id.search_map) == null) {
            MenuItem item = menu.add(Menu.NONE, R.id.search_map, Menu.NONE, R.string.SEARCH_HINT)
                    .setIcon(R.drawable.ic_actionbar_search);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_map && searchView != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
            searchView.open();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // The map is started after the fragment and paused or stopped before it, mirroring the
        // fragment's own order.
        super.onStart();
        view.getMapView().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        view.getMapView().onResume();
    }

    @Override
    public void onPause() {
        view.getMapView().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        view.getMapView().onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State can be saved before any view was created, so a null view is skipped.
        if (view != null) {
            view.getMapView().onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        view.getMapView().onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration from onCreateView, so a rebuilt view does not register twice.
        // Dropping searchView also removes the search item from later menus. The map is destroyed
        // here because a new one is built with every view.
        EventBus.getDefault().unregister(this);
        if (searchView != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
            searchView = null;
        }
        view.getMapView().onDestroy();
        super.onDestroyView();
    }
}
