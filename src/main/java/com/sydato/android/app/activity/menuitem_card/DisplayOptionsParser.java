/*
 * Turns a menu item's display-options JSON string into a JSONObject and reads its
 * "level_of_detail" value. The constants give the level names this package uses. Neither method
 * throws: parsing yields null for a null item, an empty string or invalid JSON, and a null object
 * or missing key yields "".
 */
package com.sydato.android.app.activity.menuitem_card;

import android.text.TextUtils;

import com.sydato.android.guide.GuideMenuItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayOptionsParser {

    public static final String LOW = "low";
    public static final String MEDIUM = "medium";
    public static final String HIGH = "high";
    public static final String NONE = "none";

    protected JSONObject parseDisplayOptions(GuideMenuItem menuItem) {
        JSONObject jsonObject = null;
        if (menuItem != null) {
            String displayOptions = menuItem.getDisplayOptions();
            if (!TextUtils.isEmpty(displayOptions)) {
                try {
                    // For example, {"level_of_detail":"high"} parses here, and getLevelOfDetail
                    // then returns "high".
                    jsonObject = new JSONObject(displayOptions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonObject;
    }

    protected String getLevelOfDetail(JSONObject jsonObject) {
        String lod = "";
        if (jsonObject != null) {
            try {
                lod = jsonObject.getString("level_of_detail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return lod;
    }
}
