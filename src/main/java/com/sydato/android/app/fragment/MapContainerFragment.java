/*
 * Hosts a guide's maps. The header view lets the user pick a map, and each pick replaces the child
 * MapFragment with one for that map and saves the map id as that guide's preference. When its view
 * is created, the fragment chooses the first map from the arguments, or from preferences if the
 * arguments name none. It also registers for search-result click events, which drop pins, and
 * installs itself as the guide's map viewer. Region callbacks from the current MapFragment update
 * the selection panel, and a back press clears a selection first. pendingLocationId carries a
 * location from showLocation until setMap builds the next fragment.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.controller.MapViewer;
import com.sydato.android.controller.MapViewerFactory;
import com.sydato.android.controller.PinDropper;
import com.sydato.android.controller.Sharer;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.GuideMap;
import com.sydato.android.guide.GuideMapDao;
import com.sydato.android.model.EventSectionData;
import com.sydato.android.model.LocationSectionData;
import com.sydato.android.model.MapParams;
import com.sydato.android.model.PoiSectionData;
import com.sydato.android.model.RegionSelection;
import com.sydato.android.persistence.MapPreferences;
import com.sydato.android.ui.view.MapActivityView;
import com.sydato.android.ui.view.MapSpinner;
import com.sydato.android.util.LogUtil;

import de.greenrobot.event.EventBus;

public class MapContainerFragment extends GuideFragment implements MapFragment.MapFragmentListener {

    private final static String TAG = MapContainerFragment.class.getCanonicalName();

    private MapActivityView view;
    private GuideMapDao mapDao;

    private GuideMap currentMap;
    private MapFragment currentFragment;
    /**
     * -1 means no location is pending. setMap resets it to -1 after using it.
     */
    private int pendingLocationId = -1;
    private PinDropper pinDropper;
    private MapPreferences mapPreferences;

    /**
     * The retained instance keeps fields such as currentMap and currentFragment across
     * configuration changes, while onCreateView rebuilds the views.
     */
    public MapContainerFragment() {
        setRetainInstance(true);
    }

    /**
     * EventBus calls the onEventMainThread handlers on the main thread. Each one closes the search
     * and pins the clicked item.
     */
    public void onEventMainThread(EventSectionData.ItemClick click) {
        view.closeSearch();
        pinDropper.pinEvent(click.item.eventId, getActivity());
    }

    public void onEventMainThread(PoiSectionData.ItemClick click) {
        view.closeSearch();
        pinDropper.pinPoi(click.item.poiId, getActivity());
    }

    public void onEventMainThread(LocationSectionData.ItemClick click) {
        view.closeSearch();
        pinDropper.pinLocation(click.item.getLocationId(), getActivity());
    }

    @Override
    public void onRegionSelected(RegionSelection selection) {
        view.showSelection();
        view.setSelection(selection);
    }

    @Override
    public void onRegionSelectionChanged(RegionSelection selection) {
        view.setSelection(selection);
    }

    @Override
    public void onRegionUnselected() {
        view.showNoSelection();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The in-map search is opened from this item (onOptionsItemSelected).
        if (menu.findItem(R.id.search_map) == null) {
            // The item is added only when it is absent, so re-creating the menu does not add a
            // second search item.
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.search_map, Menu.NONE, R.string.SEARCH_HINT)
                    .setIcon(R.drawable.ic_actionbar_search), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        // A share item, if the menu already contains one, is retitled for maps and always shown.
        MenuItem shareMenuItem = menu.findItem(R.id.share);
        if (shareMenuItem != null) {
            shareMenuItem.setTitle(R.string.SHARE_MAP);
            MenuItemCompat.setShowAsAction(shareMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_map) {
            view.openSearch();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.activity_map, container, false);
        // session comes from GuideFragment.
        mapDao = session.getGuideMapDao();
        pinDropper = new PinDropper(getGuide(), getActivity());
        view = new MapActivityView(contentView, getGuide(), ((AppCompatActivity)getActivity()));
        view.setListener(new MapActivityView.Listener() {
            @Override
            public void onMapSelected(GuideMap map) {
                setMap(map);
            }
        });

        mapPreferences = new MapPreferences(getGuide().getGuideId(), getActivity());
        // Arguments take priority. The saved preference is used only when the arguments carry no
        // map id.
        if (!setSelectionFromIntent(getArguments())) {
            setSelectionFromPreferences();
        }

        // Registration here and unregistration in onDestroyView mean pin events arrive only while
        // the view exists.
        EventBus.getDefault().register(this);

        // The viewer is registered under this guide's id and removed by stopHandleMapView in
        // onDestroyView.
        startHandleMapView();

        return contentView;
    }

    @Override
    public void onDestroyView() {
        stopHandleMapView();
        pinDropper = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Returns true when the back press was used to clear a selection. It returns false when there
     * is no fragment or nothing to clear, leaving the back press to the caller.
     */
    public boolean onBackPressed() {
        if (currentFragment != null) {
            if (currentFragment.clearSelection()) {
                view.showNoSelection();
                return true;
            }
        }
        return false;
    }

    /**
     * -1 means no map was saved. The map is then shown with no location (-1).
     */
    private boolean setSelectionFromPreferences() {
        long mapId = mapPreferences.getMapPreference();
        if (mapId == -1) return false;
        showLocation(-1, mapId);
        return true;
    }

    private boolean setSelectionFromIntent(Bundle arguments) {
        MapParams params = new MapParams(arguments);
        long mapId = params.getMapId();
        if (mapId == -1) return false;
        showLocation(params.getLocationId(), mapId);
        return true;
    }

    /**
     * Unknown or missing maps are ignored. The spinner path, with the location kept as pending, is
     * taken when no map is shown yet, when a different map is asked for, or when no location is
     * given. For example, asking for the current map with location 7 only reselects location 7's
     * regions in the existing fragment.
     */
    private void showLocation(int locationId, long mapId) {
        if (mapId == -1) return;
        GuideMap map = mapDao.load(mapId);
        if (map == null) return;
        if (currentMap == null || !currentMap.equals(map) || locationId == -1) {
            pendingLocationId = locationId;
            view.setSpinnerItem(new MapSpinner.MapSpinnerItem(map));
        } else {
            // if it's the current map, we don't need to create a new fragment
            currentFragment.setSelectionFromLocationId(locationId); // may clear current selection
        }
    }

    private void setMap(GuideMap map) {
        // MapParams takes the map id as an int, so the long id is cast down.
        MapParams params = new MapParams((int) map.getId().longValue(), getGuide().getGuideId());
        if (pendingLocationId != -1) {
            params.setLocationId(pendingLocationId);
        }
        if (currentFragment != null) {
            currentFragment.setListener(null); // stop callbacks from the replaced fragment
        }

        currentFragment = new MapFragment();
        currentFragment.setArguments(params.toBundle());
        currentFragment.setListener(this);
        // The transaction is posted to the main looper instead of being committed here. SwitchMap
        // reads currentFragment when it runs, so if setMap runs twice before the posts execute,
        // both posts commit the newer fragment.
        new Handler(Looper.getMainLooper()).post(new SwitchMap());
        currentMap = map;
        // The map is saved as this guide's preference, so a later view created without a map
        // argument reopens it.
        mapPreferences.saveMapPreference(currentMap.getId());
        pendingLocationId = -1;
    }

    private class SwitchMap implements Runnable {
        @Override
        public void run() {
            // commit throws IllegalStateException after the host state has been saved. The
            // exception is logged and that switch is dropped.
            try {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, currentFragment)
                        .commit();
            } catch (IllegalStateException ex) {
                LogUtil.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public void setRegionCount(int count) {
        view.setRegionCount(count);
    }

    private void startHandleMapView() {
        MapViewerFactory.setViewer(getGuide().getGuideId(), new ContainerMapViewer());
    }

    private void stopHandleMapView() {
        MapViewerFactory.removeViewer(getGuide().getGuideId());
    }

    /**
     * viewMap first updates this fragment, then starts the current activity's class again with the
     * params as intent extras.
     */
    private class ContainerMapViewer implements MapViewer {

        @Override
        public void viewMap(MapParams params, Context context) {
            showLocation(params.getLocationId(), params.getMapId());
            Intent mapIntent = new Intent(context, getActivity().getClass());
            params.setAsExtras(mapIntent);
            context.startActivity(mapIntent);
        }

    }

    @Override
    protected Sharer.Shareable getShareable() {
        return new MapShareable();
    }

    /**
     * Every text and the tracker event read currentMap, so sharing relies on a map having been
     * set.
     */
    private class MapShareable implements Sharer.Shareable {
        @Override
        public String getShareMessage() {
            return getString(R.string.SHARE_MESSAGE_CHOOSER, getString(R.string.MAP_TITLE));
        }

        @Override
        public String getTitle() {
            return getString(R.string.SHARE_MESSAGE_MAP_EMAIL_SUBJECT, currentMap.getName(), getGuide().getName());
        }

        @Override
        public String getContent() {
            return getString(R.string.SHARE_MESSAGE_MAP_EMAIL, currentMap.getName(), getGuide().getName(), makeShareUrl());
        }

        @Override
        public TrackerEvent getTrackerEvent() {
            return new TrackerEventBuilder().setEvent("SocialShare")
                    .addProperty("guide_id", getGuide().getGuideId())
                    .addProperty("content_type", "Map")
                    .addProperty("content_id", currentMap.getId())
                    .build();
        }

        private String makeShareUrl() {
            return String.format("http://%s/guide/%d/map/%d/", getString(R.string.app_host_http),
                    getGuide().getGuideId(), currentMap.getId());
        }
    }

}
