/*
 * Models a location that can be shown on a map; each subclass decides how drop opens it.
 * Interactive opens a guide map through MapViewerFactory. The GmapAppPin kinds start
 * GoogleMapsActivity with an id under a kind-specific extra key. GmapWebPin sends ACTION_VIEW with
 * a maps URL built from coordinates. getLocationName and getMapName look names up through a
 * DaoSession, except where the pin already holds them.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.android.app.activity.GoogleMapsActivity;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideVenue;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.MapParams;
import com.sydato.android.util.Util;

import java.io.Serializable;
import java.util.List;

public abstract class Pin implements Serializable {
    /**
     * Set to -1 by pins that have no guide location, such as the venue pins.
     */
    protected final int locationId;

    public abstract int getMapId();

    public abstract String getLocationName(DaoSession session);
    public abstract String getMapName(DaoSession session);

    public abstract void drop(long guideId, Context context);

    /**
     * With Google Maps available it returns the in-app venue pin and ignores guideVenue. Otherwise
     * it returns a web pin for the venue, or null when there is no venue.
     */
    public static Pin getVenuePin(GuideVenue guideVenue) {
        if (Util.hasGoogleMaps()) {
            return new GmapVenuePin();
        } else {
            if (guideVenue == null) return null;
            else return new GmapWebPin(guideVenue);
        }
    }

    protected Pin(int locationId) {
        this.locationId = locationId;
    }

    public static class Interactive extends Pin {
        private final int mapId;

        @Override
        public int getMapId() {
            return mapId;
        }

        @Override
        public String getLocationName(DaoSession session) {
            // Expects a location row for locationId; the id is widened to long for the DAO key.
            return session.getGuideLocationDao().load((long) locationId).getName();
        }

        @Override
        public String getMapName(DaoSession session) {
            return session.getGuideMapDao().load((long) mapId).getName();
        }

        @Override
        public void drop(long guideId, Context context) {
            // The guide id is narrowed to int for both MapParams and MapViewerFactory, which picks
            // the viewer per guide.
            MapParams params = new MapParams(mapId, (int)guideId).setLocationId(locationId);
            MapViewerFactory.getViewer((int) guideId).viewMap(params, context);
        }

        public Interactive(int locationId, int mapId) {
            super(locationId);
            this.mapId = mapId;
        }
    }

    public static class GmapEventPin extends GmapAppPin {
        @Override
        protected String getIdKey() {
            // The extra key under which drop stores this pin's id.
            return "event";
        }

        @Override
        public String getLocationName(DaoSession session) {
            // The id is held as a String and parsed back to a long for the lookup.
            return session.getGuideEventDao().load(Long.valueOf(id)).getName();
        }

        public GmapEventPin(int locationId, int eventId) {
            super(locationId, String.valueOf(eventId));
        }
    }

    public static class GmapPoiPin extends GmapAppPin {
        @Override
        protected String getIdKey() {
            return "poi";
        }

        @Override
        public String getLocationName(DaoSession session) {
            return session.getGuidePoiDao().load(Long.valueOf(id)).getName();
        }

        public GmapPoiPin(int locationId, int poiId) {
            super(locationId, String.valueOf(poiId));
        }

        private GmapPoiPin(int locationId, String id) {
            super(locationId, id);
        }
    }

    private static class GmapVenuePin extends GmapPoiPin {
        @Override
        public String getLocationName(DaoSession session) {
            List<GuideVenue> guideVenueList = session.getGuideVenueDao().loadAll();
            // Names the first venue row, so at least one venue must exist.
            return guideVenueList.get(0).getName();
        }

        public GmapVenuePin() {
            // Uses no location (-1) and the fixed id "geninfo" under the "poi" key instead of a
            // numeric id.
            super(-1, "geninfo");
        }
    }

    public static class GmapWebPin extends GmapPin {
        private final float lat;
        private final float lon;
        private final String locationName;

        @Override
        public void drop(long guideId, Context context) {
            Intent mapIntent = new Intent(Intent.ACTION_VIEW);
            // The URL from Util.getGmapsUrl is opened by whatever app handles ACTION_VIEW for it.
            String url = Util.getGmapsUrl(locationName, lat, lon);
            mapIntent.setData(Uri.parse(url));
            context.startActivity(mapIntent);
        }

        @Override
        public String getLocationName(DaoSession session) {
            return locationName;
        }

        public GmapWebPin(GuideLocation guideLocation) {
            // The location's Long id is narrowed to int.
            super((int)guideLocation.getId().longValue());
            lat = guideLocation.getLatitude();
            lon = guideLocation.getLongitude();
            locationName = guideLocation.getName();
        }

        public GmapWebPin(GuideVenue guideVenue) {
            super(-1);
            // A missing coordinate becomes 0, so the venue name is still passed along.
            this.lat = guideVenue.getLatitude() == null ? 0f : guideVenue.getLatitude().floatValue();
            this.lon = guideVenue.getLongitude() == null ? 0f : guideVenue.getLongitude().floatValue();
            this.locationName = guideVenue.getName();
        }
    }

    private abstract static class GmapAppPin extends GmapPin {
        protected final String id;

        protected abstract String getIdKey();

        @Override
        public void drop(long guideId, Context context) {
            Intent intent = new Intent(context, GoogleMapsActivity.class);
            intent.putExtra(getIdKey(), id);
            // The maps activity reads the guide as GuideParams' int extra.
            new GuideParams((int) guideId).setAsExtras(intent);
            context.startActivity(intent);
        }

        protected GmapAppPin(int locationId, String id) {
            super(locationId);
            this.id = id;
        }
    }

    private abstract static class GmapPin extends Pin {
        @Override
        public int getMapId() {
            // -1 marks that no guide map is involved.
            return -1;
        }

        @Override
        public String getMapName(DaoSession session) {
            // A fixed map name is returned, so no DaoSession lookup is needed.
            return "Google Maps";
        }

        protected GmapPin(int locationId) {
            super(locationId);
        }
    }
}
