/*
 * Builds the download of a public guide by id: it requests the guide's own path with no parameters
 * and reads the JSON reply into GuideInfo. The reply is rejected if it marks the guide private,
 * needs a newer app or lacks the product identifier, id or name. The guide version from the reply
 * is stored in DownloadGuide.guideVersionsHack.
 */
package com.sydato.android.network;

import android.content.Context;
import android.util.Log;

import com.sydato.android.R;
import com.sydato.android.model.Venue;
import com.sydato.android.util.DateUtil;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a file download request for a public guide
 */

public class PublicGuideDownloadBuilder extends GuideDownloadBuilder {

    public static class PrivateGuideException extends RuntimeException {
        public PrivateGuideException(int guideId) {
            super("Guide '" + guideId + "' is private.");
        }
    }

    private final int guideId;
    private final Context context;

    public PublicGuideDownloadBuilder(int guideId, Context context) {
        super(context);
        this.guideId = guideId;
        this.context = context;
    }

    @Override
    protected GuideSaver.GuideInfo parseGuideInfo(String response) {
        JSONObject json = parseJson(response);
        // Privacy is checked first, so a private guide raises PrivateGuideException rather than a
        // version or field error.
        assertPublic(json);
        assertValidAppVersion(json);
        assertHasInfo(json);
        return getInfo(json);
    }

    @Override
    protected String getApiPath() {
        // Guide 12 requests "/guides/12/".
        return "/guides/" + guideId + "/";
    }

    @Override
    protected Map<String, String> makeParameters() {
        return Collections.emptyMap();
    }

    private GuideSaver.GuideInfo getInfo(JSONObject json) {
        // optString and optInt give "" and 0 for absent keys, but assertHasInfo has already
        // required the three key fields.
        String productIdentifier = json.optString("productIdentifier");
        int guideId = json.optInt("id");
        String name = json.optString("name");
        Date startDate = DateUtil.iso8601WithT_ToDate(json.optString("startDate"));
        Date endDate = DateUtil.iso8601WithT_ToDate(json.optString("endDate"));
        String icon = json.optString("icon");
        Venue venue = parseVenue(json);
        // A missing guideVersion is stored as 0.
        int guideVersion = json.optInt("guideVersion");
        DownloadGuide.guideVersionsHack.put(guideId, guideVersion);

        // Public guides are never previews, and no owner id is set, so it stays 0.
        return new GuideSaver.GuideInfo.Builder(productIdentifier, guideId, name, false)
                .venue(venue)
                .dates(startDate, endDate)
                .icon(icon)
                .build();
    }

    private JSONObject parseJson(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException error) {
            Log.i(getClass().getCanonicalName(), response);
            error.printStackTrace();
        }
        // Reached only when parsing fails, after the raw reply has been logged.
        throw new BuildDownloadError("Bad server response.");
    }

    private Venue parseVenue(JSONObject jsonObject) {
        Venue venue = null;
        try {
            // A missing or non-object "venue" leaves the venue null instead of failing the build.
            JSONObject jsonVenue = jsonObject.getJSONObject("venue");
            venue = new Venue(jsonVenue);
        } catch (JSONException error) {
            error.printStackTrace();
        }
        return venue;
    }

    /**
     * Validation
     */
    private void assertHasInfo(JSONObject json) {
        if (!json.has("productIdentifier")) {
            throw new BuildDownloadError("Bad server response: No product identifier found.");
        } else if (!json.has("id")) {
            throw new BuildDownloadError("Bad server response: No guide id found.");
        } else if (!json.has("name")) {
            throw new BuildDownloadError("Bad server response: No name found.");
        }
    }

    private void assertValidAppVersion(JSONObject json) {
        // optInt yields 0 for a missing key, so without a stated minimum only a gb_version below 0
        // would fail.
        if (context.getResources().getInteger(R.integer.gb_version) < json.optInt("minAppVersion-android")) {
            throw new BuildDownloadError(context.getString(R.string.NEED_UPDATE));
        }
    }

    private void assertPublic(JSONObject json) {
        // An absent "private" key counts as public.
        if (json.optBoolean("private", false)) {
            throw new PrivateGuideException(guideId);
        }
    }
}
