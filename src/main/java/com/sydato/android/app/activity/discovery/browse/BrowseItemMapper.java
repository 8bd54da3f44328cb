/*
 * Converts guide models into the map-backed GuideItem and CategoryItem types used by the browse
 * screen, filling each field under a fixed string key. A fully downloaded guide takes its values
 * from its GuideSummary. A guide still downloading only supplies name, id, product identifier and
 * owner, so its other fields get placeholder values. Dates are stored as ISO 8601 strings, or as
 * an empty string when absent.
 */
package com.sydato.android.app.activity.discovery.browse;

import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.model.Location;
import com.sydato.android.model.Venue;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideDownloading;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BrowseItemMapper {

    public static GuideItem transformFrom(final Guide guide) {
        GuideItem downloadingGuide;

        // Overload choice follows the static type, so callers holding a Guide land here, and the
        // cast routes downloading guides to the private overload.
        if (guide instanceof GuideDownloading) {
            downloadingGuide = transformFrom((GuideDownloading)guide);
        } else {
            final Map<String, Object> map = new HashMap<String, Object>();
            final GuideSummary guideSummary = guide.getSummary();

            map.put("name", guideSummary.getName());
            map.put("id", guideSummary.id);
            map.put("icon", guideSummary.iconPath);
            map.put("guideVersion", guideSummary.guideVersion);
            map.put("startDate", transformDate(guideSummary.startDate));
            map.put("endDate", transformDate(guideSummary.endDate));
            map.put("gb_url", guideSummary.gbUrlSchedule);
            // The summary's location and minimum app version are dereferenced, so both must be set
            // for a finished guide.
            final Location location = guideSummary.location;
            map.put("venue", new Venue
                .Builder(location.street, location.city, location.state, location.name, location.zipcode)
                .build());
            map.put("productIdentifier", guideSummary.productIdentifier);
            map.put("minAppVersion-Android", guideSummary.minAppVersion.intValue());
            map.put("ownerId", guideSummary.ownerId);
            downloadingGuide = new GuideItem(map);
        }

        return downloadingGuide;
    }

    private static GuideItem transformFrom(GuideDownloading guide) {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", guide.getName());
        map.put("id", guide.getGuideId());
        map.put("icon", "");
        // Placeholders are -1 for version numbers, empty strings for icon, URL and dates, and no
        // venue.
        map.put("guideVersion", -1);
        map.put("startDate", transformDate(null));
        map.put("endDate", transformDate(null));
        map.put("gb_url", "");
        map.put("venue", null);
        map.put("productIdentifier", guide.getProductIdentifier());
        map.put("minAppVersion-Android", -1);
        map.put("ownerId", guide.getOwnerId());
        return new GuideItem(map);
    }

    /**
     * Builds a category from plain values, tagged with type category and carrying the filter
     * string under the filters key.
     */
    public static CategoryItem transformFrom(final String name, final String filter, final int id) {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("id", id);
        map.put("type", "category");
        map.put("filters", filter);
        return new CategoryItem(map);
    }

    private static String transformDate(final Date date) {
        return date == null ? "" : DateUtil.dateToIso8601String(date);
    }

}
