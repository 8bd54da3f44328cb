/*
 * Turns an event, point of interest or location id into map pins and shows them. Each pin method
 * queries the guide's DAO session, builds a list of Pin objects and passes it to dropPins, which
 * drops a single pin directly, opens MultiplePinActivity for several, and does nothing for none.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.activity.MultiplePinActivity;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuidePoiLocationDao;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.PinFactory;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows where an item is: one pin is dropped at once, several are offered in a chooser grouped by
 * map (MultiplePinActivity), and an item without a usable location does nothing.
 */
public class PinDropper {

    private final int guideId;
    private final DaoSession session;

    public PinDropper(long guideId, Context context) {
        // Kept as int because Pin.drop and MultiplePinActivity.Params take the guide id that way.
        this.guideId = (int) guideId;
        // This guide's DAO session, looked up once and shared by every pin method.
        this.session = Persistence.GUIDE_SESSION.get(guideId);
    }

    public PinDropper(Guide guide, Context context) {
        this(guide.getGuideId(), context);
    }

    public void pinEvent(long eventId, Context context) {
        // Every event-location row for the event goes to PinFactory, which builds the pins from
        // them.
        dropPins(new PinFactory(session).fromEventLocations(session.getGuideEventLocationDao().queryBuilder()
                .where(GuideEventLocationDao.Properties.EventId.eq(eventId)).list()), context);
    }

    public void pinPoi(long poiId, Context context) {
        dropPins(new PinFactory(session).fromPoiLocations(session.getGuidePoiLocationDao().queryBuilder()
                .where(GuidePoiLocationDao.Properties.PoiId.eq(poiId)).list()), context);
    }

    /**
     * A location on one of the guide's own maps; other locations give no pin.
     */
    public void pinLocation(int locationId, Context context) {
        List<Pin> pins = new ArrayList<>();
        GuideLocation location = session.getGuideLocationDao().load((long) locationId);
        if (location != null) {
            try {
                // The map reference must be a number naming a map of this guide: "12" with map 12
                // present gives one pin, while a non-numeric reference or a missing map gives
                // none.
                long mapId = Long.parseLong(location.getMapRef());
                if (session.getGuideMapDao().load(mapId) != null) {
                    pins.add(new Pin.Interactive(locationId, (int) mapId));
                }
            } catch (NumberFormatException e) {
                // not a guide map
            }
        }
        // Called even with an empty list, in which case dropPins does nothing.
        dropPins(pins, context);
    }

    public void dropPins(List<Pin> pins, Context context) {
        if (pins.size() == 1) {
            pins.get(0).drop(guideId, context);
        } else if (pins.size() > 1) {
            Intent intent = new Intent(context, MultiplePinActivity.class);
            // Copied into a new ArrayList, so the caller's list itself is not passed on.
            new MultiplePinActivity.Params(new ArrayList<>(pins), guideId).setAsExtras(intent);
            context.startActivity(intent);
        }
    }
}
