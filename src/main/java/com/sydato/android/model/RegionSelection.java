/*
 * Resolves a tapped map region into its location name and the links stored for that location, then
 * decides how to open them. The constructor loads the location and its metadata rows through the
 * DAO session and turns the rows into RegionLinks. The other methods read that fixed list to name,
 * group or open the links. With several links, the whole object is put into an Intent as a
 * Serializable extra.
 */
package com.sydato.android.model;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.activity.MultipleLinksActivity;
import com.sydato.android.controller.RegionLink;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideLocationMetadataDao;
import com.sydato.android.guide.GuideRegion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tapped map region: its location and the links stored for that location. Travels to
 * MultipleLinksActivity as the "selection" extra when there is more than one link.
 */
public class RegionSelection implements Serializable {

    /** The location's name, kept apart from the database entity so the selection serializes. */
    public static class Location implements Serializable {
        private final String name;

        private Location(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public final Location location;
    public final ArrayList<RegionLink> links;

    public RegionSelection(GuideRegion region, DaoSession session, Context context) {
        Long locationId = region.getLocationId();
        // A null id skips both lookups, giving a null name and no links. An id with no stored
        // location gives a null name but still loads its links.
        GuideLocation guideLocation = locationId == null ? null : session.getGuideLocationDao().load(locationId);
        location = new Location(guideLocation == null ? null : guideLocation.getName());
        links = locationId == null ? new ArrayList<RegionLink>() : RegionLink.get(
                session.getGuideLocationMetadataDao().queryBuilder()
                        .where(GuideLocationMetadataDao.Properties.LocationId.eq(locationId)).list(),
                session, context);
    }

    /**
     * The links grouped under their headers, headers in the order they first appear; a link with
     * several headers is listed under each.
     */
    public Map<String, List<RegionLink>> getLinkMap(MultipleLinksActivity activity) {
        Map<String, List<RegionLink>> map = new LinkedHashMap<>();
        for (RegionLink link : links) {
            // For example, link A with headers X and Y and link B with header X give X -> [A, B]
            // and Y -> [A].
            for (Object header : link.getHeaders(activity)) {
                List<RegionLink> list = map.get(header);
                if (list == null) {
                    list = new ArrayList<>();
                    // The key is cast to String here, so a header that is not a String throws
                    // ClassCastException.
                    map.put((String) header, list);
                }
                list.add(link);
            }
        }
        return map;
    }

    /** Titles of at most max links, in link order. */
    public List<String> getNames(int max) {
        List<String> names = new ArrayList<>();
        // Stops at the end of the list or at max, whichever comes first, so a max of 0 or less
        // gives an empty list.
        for (int i = 0; i < links.size() && i < max; i++) {
            names.add(links.get(i).getTitle());
        }
        return names;
    }

    public String getSingleName() {
        return links.isEmpty() ? null : links.get(0).getTitle();
    }

    /**
     * One link opens directly; several open the list to choose from; none does nothing.
     */
    public void open(int guideId, Context context) {
        if (links.size() == 1) {
            links.get(0).open(guideId, context);
        } else if (links.size() > 1) {
            Intent intent = new Intent(context, MultipleLinksActivity.class);
            new GuideParams(guideId).setAsExtras(intent);
            intent.putExtra("selection", this);
            context.startActivity(intent);
        }
    }
}
