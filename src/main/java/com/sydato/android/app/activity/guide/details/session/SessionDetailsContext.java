/*
 * Detail context for an event session. The constructor keeps the event and runs one query for its
 * location links in the guide's DaoSession. That list gives both the location label and the map
 * pins. The subtitle is always null and the type is "event".
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.controller.Pin;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.PinFactory;

import java.util.ArrayList;
import java.util.List;

public class SessionDetailsContext extends ModuleDetailsContext {

    private final ArrayList<Pin> pins;
    /**
     * Assigned first in the constructor. TracksView reads it to load the session's tracks.
     */
    public final GuideEvent session;

    private final String location;

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public List<Pin> getPins() {
        return pins;
    }

    @Override
    public String getType() {
        return "event";
    }

    public SessionDetailsContext(Context base, Guide guide, GuideEvent arg) {
        super(base, guide, arg);

        // we need to instantiate our details
        session = arg;

        // get session
        DaoSession guideSession = Persistence.GUIDE_SESSION.get(guide.getId());

        // query for event locations
        List<GuideEventLocation> locations = guideSession
                .getGuideEventLocationDao()
                .queryBuilder()
                .where(GuideEventLocationDao.Properties.EventId.eq(getId()))
                .list();

        // set location
        location = getLocation(locations);

        // create pins
        PinFactory factory = new PinFactory(guideSession);
        pins = factory.fromEventLocations(locations);
    }

    /**
     * No links gives null, and more than one gives the MULTIPLE_LOCATIONS string. A single link
     * with no location gives an empty string, not null, so callers see "" in that case.
     */
    private String getLocation(List<GuideEventLocation> eventLocations) {
        if (eventLocations.isEmpty()) return null;

        if (eventLocations.size() > 1) {
            return getString(R.string.MULTIPLE_LOCATIONS);
        }
        else {
            GuideEventLocation eventLocation = eventLocations.get(0);
            GuideLocation location = eventLocation.getLocation();
            return (location == null) ? "" : location.getName();
        }
    }

}
