/*
 * Shows guide points of interest and events as markers on a Google map that lives inside a
 * caller-supplied root view. The constructor reads option strings from the bundle, starts the
 * MapView and asks for the map asynchronously. onMapReady then sets up controls and map type and
 * starts LoadMarkers, which reads marker data from the guide's database session off the main
 * thread. displayMarkers adds the markers, records each one in markerHashMap and frames the
 * camera. Info-window taps look a marker up in that map to open a POI or event screen, and
 * displayMaker swaps the shown markers for those of a single object.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.Details;
import com.sydato.android.app.activity.guide.details.poi.PoiActivity;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideLocationDao;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiCategoryLookup;
import com.sydato.android.guide.GuidePoiCategoryLookupDao;
import com.sydato.android.guide.GuidePoiDao;
import com.sydato.android.guide.GuideScheduleTrackLookup;
import com.sydato.android.guide.GuideScheduleTrackLookupDao;
import com.sydato.android.model.Location;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.GoogleMapsUtil;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoogleMapsFragmentView implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    public static final String GMAPS_MAP_REF = "gmaps";
    /**
     * Zoom level the camera jumps to at a marker before animating in, and the level used to centre
     * the camera over several markers.
     */
    private static final int DEFAULT_ZOOMED_OUT_LEVEL = 10;

    /**
     * Links each marker added to the map to the data it came from, so onInfoWindowClick can tell
     * which object was tapped. Entries are added in displayMarkers and createHomeMarker;
     * displayMaker takes markers off the map but leaves them here as keys.
     */
    Map<Marker, MarkerMetaData> markerHashMap = new HashMap<>();

    private GoogleMap map;
    private MapView mapView;

    private Guide guide;
    private Context context;
    private ProgressBar loading;
    private Marker homeMarker;
    private ImageButton mapsHomeButton;
    /**
     * Zoom used when focusing a single marker: the guide summary location's zoom, or 15 when that
     * is 0. It is set only when the constructor got a bundle, so it stays 0 otherwise.
     */
    private int defaultZoom;
    private View errorView;
    private Button updateButton;

    // Google Maps fragment attributes
    private boolean hideButtons = false;
    /**
     * Set from "locflg": "1" gives true and any other string gives false. It stays true when the
     * key is absent.
     */
    private boolean locationFlag = true;
    /**
     * Set from "searchflg" under the same "1" rule, and exposed through getSearchFlag.
     */
    private boolean searchFlag = true;
    /**
     * Map options are read from string keys in this bundle. A null bundle passed to the
     * constructor is replaced by an empty one after the extras are read.
     */
    private Bundle arguments;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    /**
     * Holds the marker last tapped or last focused by moveToMarker.
     */
    private Marker currentMarker;

    /**
     * Cleared by the first moveToMarker call, so only that first focus starts from the zoomed-out
     * jump.
     */
    private boolean isFirstCameraAnimation = true;

    /**
     * readExtras runs before the empty-bundle substitution, so a null bundle leaves every flag at
     * its default and defaultZoom at 0. After this constructor, later code can rely on arguments
     * being non-null.
     */
    public GoogleMapsFragmentView(final Context context, View root, Guide guide, @Nullable Bundle arguments, @Nullable Bundle savedInstanceState) {
        this.context = context;
        this.guide = guide;
        this.arguments = arguments;

        readExtras();
        if (this.arguments == null) {
            this.arguments = new Bundle();
        }

        mapView = (MapView) root.findViewById(R.id.mapView);
        // The MapView must receive onCreate with the saved state before it can produce a map.
        mapView.onCreate(savedInstanceState);

        loading = (ProgressBar) root.findViewById(R.id.loading);
        mapsHomeButton = (ImageButton) root.findViewById(R.id.mapsHomeButton); /* Map go to Home button*/

        // The map arrives later through onMapReady; no map call can be made before that.
        mapView.getMapAsync(this);

        errorView = root.findViewById(R.id.errorView);
        updateButton = (Button) root.findViewById(R.id.updateButton);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // A null map shows the update prompt and hides the home button, and no markers are loaded.
        if (map == null) {
            showUpdateGoogleMapsError();
            mapsHomeButton.setVisibility(View.GONE);
        } else {
            if (hideButtons) {
                mapsHomeButton.setVisibility(View.GONE);
            } else {
                // The home marker is created lazily on the first tap and reused after that.
                mapsHomeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (homeMarker == null) {
                            createHomeMarker();
                        }

                        moveToMarker(homeMarker);
                    }
                });
            }

            // The my-location layer is turned on only when "locflg" allows it and "simpleflg" has
            // not hidden the buttons. Enabling it needs location permission to have been granted.
            if (locationFlag && !hideButtons) {
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.setMyLocationEnabled(true);
            }

            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setCompassEnabled(true);

            MapsInitializer.initialize(context);

            // Both this call and addMarkersAndFocus need the non-null map, so they sit inside this
            // branch.
            setMapType(arguments);
            addMarkersAndFocus();
        }
    }

    /**
     * Shows the error view, whose button sends the user to the Play Store listing for Google Maps.
     */
    private void showUpdateGoogleMapsError() {
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleMapsUtil.launchGoogleMapsInPlayStore(updateButton.getContext());
            }
        });

        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Example: "searchflg"="0", "simpleflg"="1" gives searchFlag false and hideButtons true, with
     * locationFlag left true.
     */
    private void readExtras(){
        if (arguments!=null) {
            if (arguments.containsKey("searchflg")) {
                searchFlag = arguments.getString("searchflg").equals("1");
            }
            if (arguments.containsKey("locflg")) {
                locationFlag = arguments.getString("locflg").equals("1");
            }
            if (arguments.containsKey("simpleflg")) {
                hideButtons = arguments.getString("simpleflg").equals("1");
            }

            defaultZoom = guide.getSummary().location.zoom;
            if (defaultZoom == 0) {
                defaultZoom = 15;
            }
        }
    }

    /**
     * Terrain codes: "m" gives normal, "k" and "h" both give hybrid, and an empty or unknown code
     * gives normal. Without the key, mapType keeps its normal default.
     */
    private void setMapType(Bundle extras) {
        if (extras.containsKey("terrain")) {
            String type = extras.getString("terrain");
            if (TextUtils.isEmpty(type)) {
                mapType = GoogleMap.MAP_TYPE_NORMAL;
            } else if (type.equals("m")) { /*map normal*/
                mapType = GoogleMap.MAP_TYPE_NORMAL;
            } else if (type.equals("k")) { /*map satellite */
                mapType = GoogleMap.MAP_TYPE_HYBRID;
            } else if (type.equals("h")) { /*map hybrid */
                mapType = GoogleMap.MAP_TYPE_HYBRID;
            } else {
                mapType = GoogleMap.MAP_TYPE_NORMAL;
            }
        }

        map.setMapType(mapType);
    }

    public boolean getSearchFlag() {
        return searchFlag;
    }

    public boolean getHideButtonsFlag() {
        return hideButtons;
    }

    public MapView getMapView() {
        return mapView;
    }

    public Marker getCurrentMarker() {
        return currentMarker;
    }

    private void addMarkersAndFocus(){
        new LoadMarkers().execute();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        currentMarker = marker;

        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        MarkerMetaData markerMetaData = markerHashMap.get(marker);
        if (markerMetaData != null) {
            if (markerMetaData.type == 2) {
                Intent intent = PoiActivity.getIntent(context, guide.getGuideId(), markerMetaData.objectId, null);
                context.startActivity(intent);
            } else if (markerMetaData.type == 1) {
                Intent intent = EventActivity.getIntent(context.getApplicationContext(), guide.getGuideId(), markerMetaData.objectId);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Collects POI ids from the comma list in "poicreate", then from "poi". A "poi" of "geninfo"
     * returns an empty list at once, which drops the "poicreate" ids too. Category ids in
     * "catcreate" are then expanded to their POI ids through the lookup table. Only ids from that
     * expansion are de-duplicated, so an id given both directly and through a category gets two
     * markers. For example, "poicreate"="3,7", "poi"="9" and a category holding 7 and 12 give ids
     * 3, 7, 9, 7 and 12. This runs on LoadMarkers' background thread.
     */
    private List<MarkerMetaData> getPoiMarkers() {
        List<String> onePoi;
        if (arguments.containsKey("poicreate")) {
            String s = arguments.getString("poicreate");
            onePoi = new ArrayList<>(Arrays.asList(s.split(",")));
        } else {
            onePoi = new ArrayList<>();
        }
        if (arguments.containsKey("poi")) {
            String poiId = arguments.getString("poi");
            if ("geninfo".equalsIgnoreCase(poiId)) {
                return new ArrayList<>();
            }

            onePoi.add(arguments.getString("poi"));
        }

        DaoSession session = Persistence.GUIDE_SESSION.get(guide.getGuideId());

        if (arguments.containsKey("catcreate")){
            String s = arguments.getString("catcreate");
            List<String> cats = Arrays.asList(s.split(","));
            Set<String> poiIds = new HashSet<>();
            GuidePoiCategoryLookupDao poiDao = session.getGuidePoiCategoryLookupDao();
            List<GuidePoiCategoryLookup> pois = poiDao.queryBuilder().where(GuidePoiCategoryLookupDao.Properties.PoiCategoryId.in(cats)).list();
            for(GuidePoiCategoryLookup poi: pois) {
                poiIds.add(String.valueOf(poi.getPoiId()));
            }
            onePoi.addAll(poiIds);
        }

        GuidePoiDao poiDao = session.getGuidePoiDao();

        GuideLocationDao locationDao = session.getGuideLocationDao();

        List<MarkerMetaData> markers = new ArrayList<>();
        for (String poiId: onePoi) {
            // A blank or non-numeric id, such as the empty entry left by a trailing comma, is
            // skipped.
            GuidePoi guidePoi;
            try {
                guidePoi = poiDao.load(Long.valueOf(poiId));
            } catch (NumberFormatException e) {
                continue;
            }
            // Ids with no stored POI are skipped.
            if (guidePoi != null) {
                List<MarkerMetaData> markerMetaDataList = createMarkerMetaDataFromDetails(guidePoi, locationDao);
                if (!markerMetaDataList.isEmpty()) {
                    markers.addAll(markerMetaDataList);
                }
            }
        }
        return markers;
    }

    /**
     * Mirrors getPoiMarkers for events: ids come from "eventcreate" and "event", and the values in
     * "trackcreate" are matched against the lookup's ScheduleId column to add event ids. There is
     * no "geninfo" early exit here.
     */
    private List<MarkerMetaData> getEventMarkers(){
        List<String> onePoi;
        if (arguments.containsKey("eventcreate")) {
            String s = arguments.getString("eventcreate");
            onePoi = new ArrayList<>(Arrays.asList(s.split(",")));
        } else {
            onePoi = new ArrayList<>();
        }
        if (arguments.containsKey("event")) {
            onePoi.add(arguments.getString("event"));
        }

        DaoSession session = Persistence.GUIDE_SESSION.get(guide.getGuideId());

        if (arguments.containsKey("trackcreate")){
            String s = arguments.getString("trackcreate");
            List<String> cats = Arrays.asList(s.split(","));
            Set<String> poiIds = new HashSet<>();
            GuideScheduleTrackLookupDao poiDao = session.getGuideScheduleTrackLookupDao();
            List<GuideScheduleTrackLookup> pois = poiDao.queryBuilder().where(GuideScheduleTrackLookupDao.Properties.ScheduleId.in(cats)).list();
            for(GuideScheduleTrackLookup poi: pois) {
                poiIds.add(String.valueOf(poi.getEventId()));
            }
            onePoi.addAll(poiIds);
        }

        GuideEventDao eventDao = session.getGuideEventDao();
        GuideLocationDao locationDao = session.getGuideLocationDao();
        List<MarkerMetaData> markers = new ArrayList<>();
        for (String poiId: onePoi) {
            GuideEvent guideEvent;
            try {
                guideEvent = eventDao.load(Long.valueOf(poiId));
            } catch (NumberFormatException e) {
                continue;
            }
            if (guideEvent != null) {
                List<MarkerMetaData> markerMetaDataList = createMarkerMetaDataFromDetails(guideEvent, locationDao);
                if (!markerMetaDataList.isEmpty()) {
                    markers.addAll(markerMetaDataList);
                }
            }
        }
        return markers;
    }

    /**
     * If the object has no marker-bearing locations, the shown markers are left in place.
     * Otherwise every current marker is removed from the map and the object's markers are shown
     * and framed.
     */
    public void displayMaker(int type, int objectId) {
        List<MarkerMetaData> markerMetaDataList = getMarkerMetaDataList(type, objectId);
        if (markerMetaDataList != null && !markerMetaDataList.isEmpty()) {
            if (!markerHashMap.isEmpty()) {
                for (Marker marker : markerHashMap.keySet()) {
                    marker.remove();
                }
            }
            displayMarkers(markerMetaDataList);
        }
    }

    /**
     * Runs displayMaker 500 ms later on the Looper of the thread that calls this. new Handler()
     * needs that thread to have a Looper.
     */
    public void displayMarkerDelayed(final int type, final int objectId) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                displayMaker(type, objectId);
            }
        }, 500);

    }

    /*
    Gets a list of MarkerMetaData given a type and object id.
     */
    private @Nullable List<MarkerMetaData> getMarkerMetaDataList(int type, int objectId) {
        // Type 2 loads a POI and type 1 loads an event. Null is returned for any other type or a
        // missing object.
        DaoSession session = Persistence.GUIDE_SESSION.get(guide.getGuideId());
        GuideLocationDao locationDao = session.getGuideLocationDao();
        if (type == 2) {
            GuidePoiDao poiDao = session.getGuidePoiDao();
            GuidePoi guidePoi = poiDao.load((long) objectId);
            if (guidePoi != null) {
                return createMarkerMetaDataFromDetails(guidePoi, locationDao);
            }
        } else if (type == 1) {
            GuideEventDao eventDao = session.getGuideEventDao();
            GuideEvent guideEvent = eventDao.load((long) objectId);
            if (guideEvent != null) {
                return createMarkerMetaDataFromDetails(guideEvent, locationDao);
            }
        }

        return null;
    }

    /**
     * The location string holds ids separated by "|". For example, "12|40|x" yields [12, 40]. Each
     * part that is not a number is reported to Crashlytics, keyed with the object's id and type,
     * and then skipped.
     */
    private List<Long> parseLocationIdsFromDetails(Details details) {
        List<Long> idList = new ArrayList<>();
        String ids = details.getLocationString();
        if(!TextUtils.isEmpty(ids)) {
            String[] idArray = ids.split("\\|");
            for (String idString: idArray) {
                try {
                    idList.add(Long.valueOf(idString));
                } catch (NumberFormatException e) {
                    CrashlyticsUtil.setKeyObjectIdAndType(details.getId(), details.getType());
                    Crashlytics.logException(e);
                }
            }
        }
        return idList;
    }

    /**
     * Builds one entry per stored location whose map ref is "gmaps", so one object can give
     * several markers or none.
     */
    private List<MarkerMetaData> createMarkerMetaDataFromDetails(Details details, GuideLocationDao locationDao) {
        List<MarkerMetaData> metaDataList = new ArrayList<>();
        List<Long> ids = parseLocationIdsFromDetails(details);
        for(Long locationId : ids) {
            GuideLocation location = locationDao.load(locationId);
            if (location != null && GMAPS_MAP_REF.equals(location.getMapRef())) {
                metaDataList.add(new MarkerMetaData(details.getType(), details.getId(), details.getName(), location.getLatitude(), location.getLongitude()));
            }
        }
        return metaDataList;
    }

    /**
     * Runs on the main thread, after the map is ready. Each entry becomes a marker titled with its
     * name and is recorded in markerHashMap. The click listeners are set here, so markers get taps
     * only after the first display.
     */
    private void displayMarkers(List<MarkerMetaData> markerMetaDataList) {
        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        Marker lastMarker = null;

        for (MarkerMetaData markerMetaData : markerMetaDataList) {
            LatLng latLng = new LatLng(markerMetaData.latitude, markerMetaData.longitude);

            latLngBuilder.include(latLng);

            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .title(markerMetaData.name);

            lastMarker = map.addMarker(options);
            markerHashMap.put(lastMarker, markerMetaData);
        }

        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);

        loading.setVisibility(View.GONE);

        // With one marker, lastMarker is that marker. With several, the camera first jumps to the
        // centre of their bounds at zoom 10 and then animates to fit them with 100 px of padding.
        // With none, it focuses on the guide's home location.
        if (markerMetaDataList.size() > 0) {
            if (markerMetaDataList.size() == 1) {
                moveToMarker(lastMarker);
            } else {
                LatLngBounds latLngBounds = latLngBuilder.build();
                CameraUpdate updateCenter = CameraUpdateFactory.newLatLngZoom(latLngBounds.getCenter(), DEFAULT_ZOOMED_OUT_LEVEL);
                map.moveCamera(updateCenter);
                CameraUpdate latlngBouds = CameraUpdateFactory.newLatLngBounds(latLngBounds, 100);
                map.animateCamera(latlngBouds);
            }
        } else {
            createHomeMarker();
            moveToMarker(homeMarker);
        }
    }

    /**
     * Builds the marker from the guide summary location, with its formatted address as the
     * snippet.
     */
    private void createHomeMarker() {
        Location location = guide.getSummary().location;

        MarkerMetaData homeMarkerMetaData = new MarkerMetaData(2, -1, location.name,
                location.latitude, location.longitude);

        MarkerOptions homeMarkerOptions = new MarkerOptions()
                .position(new LatLng(location.latitude, location.longitude))
                .title(location.name)
                .snippet(location.formattedAddress());

        homeMarker = map.addMarker(homeMarkerOptions);
        markerHashMap.put(homeMarker, homeMarkerMetaData);
    }

    /**
     * A null marker is ignored. On the first call the camera jumps to the marker at zoom 10, and
     * every call then animates to defaultZoom. With defaultZoom 15, the first focus therefore
     * zooms from 10 to 15. The info window opens only when the animation finishes, not when it is
     * cancelled.
     */
    private void moveToMarker(final Marker marker) {
        if (marker != null) {
            currentMarker = marker;

            if (isFirstCameraAnimation) {
                // jump to zoomed out level then animate to the target zoom
                CameraUpdate moveCameraBeforeAnimation = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), DEFAULT_ZOOMED_OUT_LEVEL);
                map.moveCamera(moveCameraBeforeAnimation);

                isFirstCameraAnimation = false;
            }

            CameraUpdate hom = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), defaultZoom);
            map.animateCamera(hom, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (marker != null) {
                        marker.showInfoWindow();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Data behind one marker. type follows onInfoWindowClick's codes: 1 for an event, 2 for a POI.
     */
    class MarkerMetaData {
        private final int type;
        private final long objectId;
        private final String name;
        private final double latitude;
        private final double longitude;

        MarkerMetaData(final int type, final long objectId, final String name, final double latitude, final double longitude) {
            this.type = type;
            this.objectId = objectId;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * The constructor runs on the creating thread and shows the spinner. doInBackground reads the
     * database off the main thread, POIs first and then events. onPostExecute returns to the main
     * thread, where displayMarkers hides the spinner.
     */
    private class LoadMarkers extends AsyncTask<Void, Void, List<MarkerMetaData>> {

        public LoadMarkers() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<MarkerMetaData> doInBackground(Void... params) {
            List<MarkerMetaData> markers = getPoiMarkers();
            markers.addAll(getEventMarkers());
            return markers;
        }

        @Override
        protected void onPostExecute(List<MarkerMetaData> markerMetaDataList) {
            super.onPostExecute(markerMetaDataList);

            displayMarkers(markerMetaDataList);
        }
    }
}
