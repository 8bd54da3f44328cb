/*
 * Adds a map id and an optional location id to the guide id carried between screens, using -1 to
 * mark an absent value. It is built either from ints, with no location, or from a Bundle. toBundle
 * writes both ids, so a round trip keeps -1 as -1.
 */
package com.sydato.android.model;

import android.os.Bundle;

/**
 * A guide map to show, optionally with a location to select on it. Ids are -1 when absent.
 */
public class MapParams extends GuideParams {

    private static final String PARAM_MAP_ID = "mapId";
    private static final String PARAM_LOCATION_ID = "locationId";

    private final int mapId;
    private int locationId = -1;

    public MapParams(int mapId, int guideId) {
        super(guideId);
        this.mapId = mapId;
    }

    public MapParams(Bundle arguments) {
        super(arguments);
        // Bundles without these keys, such as those made by GuideParams alone, give -1.
        this.mapId = arguments.getInt(PARAM_MAP_ID, -1);
        this.locationId = arguments.getInt(PARAM_LOCATION_ID, -1);
    }

    public int getMapId() {
        return mapId;
    }

    public int getLocationId() {
        return locationId;
    }

    public boolean hasLocationId() {
        return locationId != -1;
    }

    /**
     * Returns this so the call can be chained onto the constructor before toBundle or setAsExtras.
     */
    public MapParams setLocationId(int locationId) {
        this.locationId = locationId;
        return this;
    }

    /**
     * Root folder of the guide's bundle; the guide must be downloaded.
     */
    public String getRootPath() {
        return getGuide().getBundle().getRootPath();
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putInt(PARAM_MAP_ID, mapId);
        b.putInt(PARAM_LOCATION_ID, locationId);
        return b;
    }
}
