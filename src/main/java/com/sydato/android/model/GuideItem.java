/*
 * Describes a guide offered for browsing, built either from a JSON object or from a map of
 * already-decoded values. Both constructors fill the same final fields and turn the date strings
 * into Dates read as UTC. Both also pass the guide version to DownloadGuide.guideVersionsHack,
 * keyed by id. Equality and hashing depend only on productIdentifier.
 */
package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.util.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideItem extends BrowseItem implements Serializable, GuideDetails {
    public final int guideVersion;
    public final Date startDate;
    public final Date endDate;
    public final String gb_url;
    public final Venue venue;
    public final String productIdentifier;
    public final int minAppVersion;
    public final long ownerId;

    private static Date parseDate(String s) {
        // The stored strings carry no zone, so appending Z parses them as UTC. From JSON,
        // optString yields "" rather than null for a missing key, so the null check only covers
        // the map path.
        return s == null ? null : DateUtil.iso8601WithT_ToDate(s + "Z");
    }

    private static String formatDate(Date date) {
        // Reverse of parseDate: formats with the same pattern and strips the Z.
        return DateUtil.iso8601WithT_Formatter.format(date).replace("Z", "");
    }

    public boolean needsAppUpdate(Context context) {
        // A missing minAppVersion-Android key gives 0, so such a guide asks for an update only if
        // gb_version is negative.
        return context.getResources().getInteger(R.integer.gb_version) < minAppVersion;
    }

    public GuideItem(JSONObject json) throws JSONException {
        super("guide", json);
        guideVersion = json.optInt("guideVersion");
        startDate = parseDate(json.optString("startDate"));
        endDate = parseDate(json.optString("endDate"));
        gb_url = json.optString("gb_url");
        venue = Venue.parseVenue(json.optJSONObject("venue"));
        productIdentifier = json.optString("productIdentifier");
        minAppVersion = json.optInt("minAppVersion-Android");
        ownerId = json.optLong("ownerId");

        DownloadGuide.guideVersionsHack.put(id, guideVersion);
    }

    public GuideItem(Map<String, Object> map) {
        super("guide", map);
        // Map values must already have their final types. guideVersion and minAppVersion must be
        // present Integers, since unboxing null throws, and venue must already be a Venue.
        guideVersion = (Integer) map.get("guideVersion");
        startDate = parseDate((String) map.get("startDate"));
        endDate = parseDate((String) map.get("endDate"));
        gb_url = (String) map.get("gb_url");
        venue = (Venue) map.get("venue");
        productIdentifier = (String) map.get("productIdentifier");
        minAppVersion = (Integer) map.get("minAppVersion-Android");
        // ownerId may arrive as a String or a Long: "42" is parsed to 42, and a Long is unboxed.
        ownerId = map.get("ownerId") instanceof String ? Long.parseLong((String)map.get("ownerId")) : (long) (Long)map.get("ownerId");

        DownloadGuide.guideVersionsHack.put(id, guideVersion);
    }

    @Override
    public Long getId() {
        return (long)id;
    }

    @Override
    public String getProductIdentifier() {
        return productIdentifier;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Venue getVenue() {
        return venue;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public String getImage() {
        return imageUrl;
    }

    @Override
    public Long getOwnerId() {
        return ownerId;
    }

    @Override
    public boolean equals(Object o) {
        // Two guides with the same productIdentifier are equal even when their ids differ. Two
        // null identifiers also compare equal, which matches hashCode returning 0 for them.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GuideItem guideItem = (GuideItem) o;

        if (productIdentifier != null ? !productIdentifier.equals(guideItem.productIdentifier) : guideItem.productIdentifier != null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return productIdentifier != null ? productIdentifier.hashCode() : 0;
    }
}
