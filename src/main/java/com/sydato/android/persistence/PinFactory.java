/*
 * Builds the pin list for a place's or a session's locations, with one pin per location that
 * resolves to a map. Both public methods walk their rows the same way. A location whose map
 * reference is the gmaps marker becomes a native Google Maps pin or a web map pin, depending on
 * Util.hasGoogleMaps(). Any other non-null location goes through interactive, which parses the
 * reference as a map id and looks that map up in the guide session. Pins keep the input order, and
 * locations that give no pin are dropped, so the result can be shorter than the input or empty.
 */
package com.sydato.android.persistence;

import com.sydato.android.controller.Pin;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuidePoiLocation;
import com.sydato.android.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the location rows of a place or session into map pins: a location on one of the guide's
 * own maps gives an interactive-map pin, a "gmaps" location a Google Maps pin (inside the app when
 * Google Maps is available, otherwise a web map). Locations without a usable map are skipped.
 */
public class PinFactory {
    /**
     * Map reference that marks a location as shown on Google Maps rather than on one of the
     * guide's maps; isGmaps compares it case-sensitively.
     */
    private static final String GMAPS_MAP_REF = "gmaps";

    /**
     * Guide session used only to check that a referenced map exists.
     */
    private final DaoSession session;

    public PinFactory(DaoSession guideSession) {
        this.session = guideSession;
    }

    public ArrayList<Pin> fromPoiLocations(List<GuidePoiLocation> locations) {
        ArrayList<Pin> pins = new ArrayList<>();
        for (GuidePoiLocation poiLocation : locations) {
            GuideLocation location = poiLocation.getLocation();
            Pin pin = null;
            if (isGmaps(location)) {
                // The poi id is unboxed and narrowed to int, which keeps only its low 32 bits; the
                // native pin also needs the place id, but the web pin takes the whole location.
                pin = Util.hasGoogleMaps()
                        ? new Pin.GmapPoiPin(locationId(location), (int) (long) poiLocation.getPoiId())
                        : new Pin.GmapWebPin(location);
            } else if (location != null) {
                // Reached for any other non-null location; a null location gives no pin.
                pin = interactive(location);
            }
            if (pin != null) {
                pins.add(pin);
            }
        }
        return pins;
    }

    public ArrayList<Pin> fromEventLocations(List<GuideEventLocation> locations) {
        ArrayList<Pin> pins = new ArrayList<>();
        for (GuideEventLocation eventLocation : locations) {
            GuideLocation location = eventLocation.getLocation();
            Pin pin = null;
            if (isGmaps(location)) {
                pin = Util.hasGoogleMaps()
                        ? new Pin.GmapEventPin(locationId(location), (int) (long) eventLocation.getEventId())
                        : new Pin.GmapWebPin(location);
            } else if (location != null) {
                pin = interactive(location);
            }
            if (pin != null) {
                pins.add(pin);
            }
        }
        return pins;
    }

    /**
     * Null-safe, so both loops can call it before testing the location for null.
     */
    private static boolean isGmaps(GuideLocation location) {
        return location != null && GMAPS_MAP_REF.equals(location.getMapRef());
    }

    private static int locationId(GuideLocation location) {
        // Unboxes the Long row id and narrows it to int, keeping only its low 32 bits.
        return (int) location.getId().longValue();
    }

    /**
     * Null when the map reference is not the id of a map this guide holds.
     */
    private Pin interactive(GuideLocation location) {
        String mapRef = location.getMapRef();
        long mapId;
        try {
            // A reference such as "12" gives map id 12. A reference that is not a number, or is
            // null, throws NumberFormatException and gives no pin.
            mapId = Long.parseLong(mapRef);
        } catch (NumberFormatException e) {
            return null;
        }
        // A numeric reference also needs a matching map row in this guide's session, so no pin
        // points at a map the guide lacks.
        if (session.getGuideMapDao().load(mapId) == null) {
            return null;
        }
        // The map id is narrowed to int in the same way as the location id.
        return new Pin.Interactive(locationId(location), (int) mapId);
    }
}
