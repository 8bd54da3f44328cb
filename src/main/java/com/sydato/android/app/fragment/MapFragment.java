/*
 * Shows one map's floor plan with its regions. onCreate opens the guide database found under the
 * root path in the arguments and loads the map row. onViewCreated starts InitMap, which sets the
 * image on a background thread, lowering resolution until it fits, and then on the main thread
 * adds each of the map's regions as a target and attaches the view. A selection requested before
 * the view is ready is kept in pendingSelection and applied when InitMap finishes. Selection
 * events from the map view become RegionSelection objects and go to the listener, if one is set.
 */
package com.sydato.android.app.fragment;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideMap;
import com.sydato.android.guide.GuideMapDao;
import com.sydato.android.guide.GuideRegion;
import com.sydato.android.guide.GuideRegionDao;
import com.sydato.android.model.MapParams;
import com.sydato.android.model.RegionSelection;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.ui.view.IndoorMapView;
import com.sydato.android.ui.view.MapView;
import com.sydato.android.util.LogUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class MapFragment extends GuideFragment {

    private final static String TAG = MapFragment.class.getCanonicalName();
    private DaoSession session;

    /**
     * setRegionCount is called once each time InitMap finishes, with the number of regions loaded.
     */
    public interface MapFragmentListener {
        public void onRegionSelected(RegionSelection value);
        public void onRegionSelectionChanged(RegionSelection value);
        public void onRegionUnselected();
        void setRegionCount(int count);
    }

    // Data
    private GuideMapDao mapDao;
    private GuideRegionDao regionDao;
    private long mapId;
    private GuideMap map;
    private String rootPath;
    private GuideDatabase db;

    // Views
    private IndoorMapView mapView;
    private View progressView;
    private MapFragmentListener listener;

    private InitMap initMap;

    private List<GuideRegion> pendingSelection;

    /**
     * The retained instance keeps the database session and the loaded map across configuration
     * changes.
     */
    public MapFragment() {
        setRetainInstance(true);
    }

    /**
     * Selects every region tied to the location. If there is no DAO, or the query throws
     * SQLiteException, an empty list is selected instead. setSelected buffers the result if the
     * map view is not ready.
     */
    public void setSelectionFromLocationId(int locationId) {
        if (regionDao == null) {
            setSelected(Collections.<GuideRegion>emptyList());
            return;
        }
        try {
            List<GuideRegion> regions = regionDao.queryBuilder()
                    .where(GuideRegionDao.Properties.LocationId.eq(locationId)).list();
            setSelected(regions);
        } catch (SQLiteException e) {
            setSelected(Collections.<GuideRegion>emptyList());
        }
    }

    /**
     * Returns false while the map view has not been attached yet.
     */
    public boolean clearSelection() {
        if (mapView != null) {
            return mapView.clearSelection();
        }
        return false;
    }

    public void setListener(MapFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MapParams params = new MapParams(getArguments());
        mapId = params.getMapId();
        rootPath = params.getRootPath();

        // The database file is guide.db inside the root path taken from the arguments.
        db = new GuideDatabase(new File(rootPath, "guide.db").getAbsolutePath(), getActivity());
        session = db.getSession();
        mapDao = session.getGuideMapDao();
        regionDao = session.getGuideRegionDao();

        map = mapDao.loadByRowId(mapId);

        // This runs before any view exists, so the selection always ends up in pendingSelection.
        if (params.hasLocationId()) {
            setSelectionFromLocationId(params.getLocationId());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressView = view.findViewById(R.id.progress);
        initMap = new InitMap();
        initMap.execute();
    }

    @Override
    public void onDestroyView() {
        // Cancelling makes onPostExecute return early if the view is torn down while loading.
        initMap.cancel(true);
        if (mapView != null) {
            mapView.recycle();
        }
        super.onDestroyView();
    }

    private void setSelected(List<GuideRegion> regions) {
        if (mapView == null) {
            pendingSelection = regions;
        } else {
            mapView.setSelection(regions);
        }
    }

    private boolean hasPendingSelection() {
        return pendingSelection != null;
    }

    private class InitMap extends AsyncTask<Void, Void, Void> {

        /**
         * The view is created when InitMap is constructed in onViewCreated, on the main thread.
         * mapListener is already set at that point because it is initialized when the outer
         * fragment is constructed.
         */
        private final IndoorMapView map = new IndoorMapView(getActivity()) {{
            setListener(mapListener);
        }};

        @Override
        protected void onPreExecute() {
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            setMapImageScaleIfNeeded(map);
            return null;
        }

        @Override
        protected void onPostExecute(Void arg0) {
            // Nothing is attached if the task was cancelled or the database has been closed.
            if(isCancelled() || !db.isOpen()) {
                return;
            }

            progressView.setVisibility(View.GONE);
            map.display();
            map.initOverlays();

            List<GuideRegion> regions = getMapRegions();
            for (GuideRegion region : regions) {
                map.addTarget(region, region.getLeft(), region.getTop(), region.getWidth(), region.getHeight());
            }
            if (listener != null) {
                listener.setRegionCount(regions.size());
            }

            // mapView is assigned only after all regions are added, so setSelected keeps buffering
            // until the map is complete.
            mapView = map;

            if (hasPendingSelection()) {
                mapView.setSelection(pendingSelection);
            }
            ((ViewGroup) getView()).addView(map);
        }

        /**
         * Tries scale 1, 2, 4, 8 and so on until setMapImage returns true. For example, if scales
         * 1 and 2 throw BitmapTooLargeException, the image is set at scale 4.
         */
        private void setMapImageScaleIfNeeded(IndoorMapView map) {
            boolean succeeded = false;
            int scale = 1;
            while (!succeeded) {
                if (scale > 1) {
                    Log.i("MapFragment", "downsampling: " + scale);
                }
                succeeded = setMapImage(map, scale);
                scale *= 2;
            }
        }

        private boolean setMapImage(IndoorMapView map, int scale) {
            try {
                // The image path is the root path plus the image name stored in the map row.
                String imagePath = MapFragment.this.rootPath + "/" + MapFragment.this.map.getImage();
                map.setBitmap(imagePath, scale, 0f);
                return true;
            } catch (MapView.BitmapTooLargeException e) {
                LogUtil.e(TAG, "bitmapTooLargeException on floor plan");
                return false;
            }
        }

        /**
         * Returns the regions whose MapId matches this map's id, or an empty list if the query
         * throws SQLiteException.
         */
        private List<GuideRegion> getMapRegions() {
            List<GuideRegion> regions;
            try {
                 regions = regionDao.queryBuilder()
                        .where(GuideRegionDao.Properties.MapId.eq(MapFragment.this.map.getId())).list();
            } catch (SQLiteException e) {
                regions = Collections.emptyList();
            }
            return regions;
        }

    }

    /**
     * Each callback wraps the region with the session and activity. It does nothing when no
     * listener is set, for example after the container has detached a replaced fragment.
     */
    private final MapView.Listener<GuideRegion> mapListener = new MapView.Listener<GuideRegion>() {
        @Override
        public void onSelected(GuideRegion regions) {
            if (listener != null) {
                listener.onRegionSelected(new RegionSelection(regions, session, getActivity()));
            }
        }

        @Override
        public void onSelectionChanged(GuideRegion regions) {
            if (listener != null) {
                listener.onRegionSelectionChanged(new RegionSelection(regions, session, getActivity()));
            }
        }
        @Override
        public void onUnselected() {
            if (listener != null) {
                listener.onRegionUnselected();
            }
        }
    };

}
