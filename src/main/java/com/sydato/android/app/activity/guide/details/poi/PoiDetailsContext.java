/*
 * Detail context for a point of interest. The constructor runs one query for the POI's location
 * links in the guide's DaoSession and uses that single list both for the location label and for
 * the map pins. The getters only return these precomputed values, except the subtitle, which is
 * read from the POI's label on each call.
 */
package com.sydato.android.app.activity.guide.details.poi;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.controller.Pin;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiLocation;
import com.sydato.android.guide.GuidePoiLocationDao;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.PinFactory;

import java.util.ArrayList;
import java.util.List;

public class PoiDetailsContext extends ModuleDetailsContext {

    private final ArrayList<Pin> pins;
    public final GuidePoi poi;

    private final String location;

    @Override
    public String getSubtitle() {
        // Trims the label and returns null when it is missing or blank, so "  Hall A " becomes
        // "Hall A" and "   " becomes null.
        String string = poi.getLabel();
        if (string == null) return null;
        string = string.trim();
        if (TextUtils.isEmpty(string)) return null;
        return string;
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
        return "poi";
    }

    public PoiDetailsContext(Context base, Guide guide, GuidePoi arg) {
        super(base, guide, arg);

        // The DAO session is picked by the guide's id, so the query only sees that guide's data.
        DaoSession session = Persistence.GUIDE_SESSION.get(guide.getId());

        // query for poi locations
        List<GuidePoiLocation> locations = session
                .getGuidePoiLocationDao()
                .queryBuilder()
                .where(GuidePoiLocationDao.Properties.PoiId.eq(getId()))
                .list();

        // set poi and location
        poi = arg;
        // Computed once, so the label does not follow later changes to the location rows.
        location = getLocation(locations);

        // create pins
        PinFactory factory = new PinFactory(session);
        pins = factory.fromPoiLocations(locations);
    }

    /**
     * No links gives null, and more than one gives the MULTIPLE_LOCATIONS string whatever the
     * names are. Exactly one link gives its location's name, or null when the link has no
     * location.
     */
    private String getLocation(List<GuidePoiLocation> poiLocations) {
        if (poiLocations.isEmpty()) return null;

        if (poiLocations.size() > 1) {
            return getString(R.string.MULTIPLE_LOCATIONS);
        }
        else {
            GuidePoiLocation poiLocation = poiLocations.get(0);
            GuideLocation location = poiLocation.getLocation();
            return (location == null) ? null : location.getName();
        }
    }

}
