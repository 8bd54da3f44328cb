/*
 * Holds a guide's venue: its address, map coordinates and zoom. It is filled from the first row of
 * the venue table, from a JSON address object, or from a venue element in an XML pull parser. The
 * XML path hands the nested address element to getAddress, which reads on the same parser. The
 * remaining methods format the address and report which of its parts are non-empty.
 */
package com.sydato.android.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Location {
    public int id;
    public int guide_id;
    public String name;
    public String description;
    public String imagePath;
    public String street;
    public String city;
    public String state;
    public String zipcode;
    public double latitude;
    public double longitude;
    public int zoom;
    public Date last_updated;

    /**
     * Columns are read by position, so the count++ order must match the projection order exactly,
     * longitude before latitude. Reordering either one swaps fields. Only the first row is read. A
     * null id or guide_id throws from parseInt, while null coordinates, zoom and date keep their
     * defaults.
     */
    public Location(Context context, String productIdentifier, SQLiteDatabase database) {
        Cursor cursor = database.query("guidebook_venue",
                new String[]{"id", "guide_id", "name", "description",
                        "image", "street", "city", "state", "zipcode",
                        "longitude", "latitude", "zoom",
                        "last_updated"}, null,
                new String[]{}, null, null,
                null);
        cursor.moveToFirst();
        int count = 0;
        this.id = Integer.parseInt(cursor.getString(count++));
        this.guide_id = Integer.parseInt(cursor.getString(count++));
        this.name = cursor.getString(count++);
        this.description = cursor.getString(count++);
        this.imagePath = cursor.getString(count++);
        this.street = cursor.getString(count++);
        this.city = cursor.getString(count++);
        this.state = cursor.getString(count++);
        this.zipcode = cursor.getString(count++);
        String tmp = cursor.getString(count++);
        if (tmp != null)
            this.longitude = Double.parseDouble(tmp);
        tmp = cursor.getString(count++);
        if (tmp != null)
            this.latitude = Double.parseDouble(tmp);
        tmp = cursor.getString(count++);
        if (tmp != null)
            this.zoom = Integer.parseInt(tmp);
        tmp = cursor.getString(count++);
        if (tmp != null) {
            this.last_updated = DateUtil.iso8601ToDate(tmp, TimeZone.getDefault());
        }
        cursor.close();

    }

    /**
     * A missing key stops the remaining address fields from being set, but the JSONException is
     * caught. A non-numeric locationId throws NumberFormatException.
     */
    public Location(JSONObject location, String locationId) {
        if (locationId != null) {
            this.id = Integer.parseInt(locationId);
        }
        try {
            this.street = location.getString("street");
            this.city = location.getString("city");
            this.state = location.getString("state");
            this.zipcode = location.getString("zipcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null parts are printed as the text "null". With street "1 Main St", city "Springfield",
     * state "IL" and zipcode "62701", the result is "1 Main St", a newline, then "Springfield, IL
     * 62701".
     */
    public String formattedAddress() {
        return this.street + "\n" + this.city + ", " + this.state + " " + this.zipcode;
    }

    /**
     * The parser must be positioned on the venue start tag, because the id is read from that tag's
     * attribute. The method returns while still on the closing venue tag, so the caller's next()
     * moves past it.
     */
    public Location(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int event = xpp.getEventType();
        this.id = Integer.parseInt(xpp.getAttributeValue("", "id"));
        while (event != XmlPullParser.END_DOCUMENT) {
            String tag = xpp.getName();
            if (event == XmlPullParser.END_TAG && tag.equalsIgnoreCase("venue")) {
                return;
            } else if (event == XmlPullParser.START_TAG) {
                if (tag.equalsIgnoreCase("name")) {
                    this.name = xpp.nextText();
                } else if (tag.equalsIgnoreCase("address")) {
                    getAddress(xpp);
                }
            }
            event = xpp.next();
        }
    }

    /**
     * Consumes the address element on the same parser and returns on its closing tag. This lets
     * the venue loop's next() continue with the venue's remaining children.
     */
    public void getAddress(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int event = xpp.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String tag = xpp.getName();
            if (event == XmlPullParser.END_TAG && tag.equalsIgnoreCase("address")) {
                return;
            } else if (event == XmlPullParser.START_TAG) {
                if (tag.equalsIgnoreCase("street")) {
                    this.street = xpp.nextText();
                } else if (tag.equalsIgnoreCase("city")) {
                    this.city = xpp.nextText();
                } else if (tag.equalsIgnoreCase("state")) {
                    this.state = xpp.nextText();
                } else if (tag.equalsIgnoreCase("zip")) {
                    this.zipcode = xpp.nextText();
                } else if (tag.equalsIgnoreCase("zoom")) {
                    try {
                        // A fractional zoom is rounded, so "14.6" becomes 15. Text that is not a
                        // number gives 0.
                        this.zoom = Math.round(Float.valueOf(xpp.nextText()));
                    } catch (NumberFormatException e) {
                        Log.e("Guidebook", "Invalid number format for Zoom in Location");
                        this.zoom = 0;
                    }
                } else if (tag.equalsIgnoreCase("longitude")) {
                    try {
                        // Parsed as a float and then widened to double, so precision beyond float
                        // is lost. Text that is not a number gives 0.
                        this.longitude = Float.valueOf(xpp.nextText());
                    } catch (NumberFormatException e) {
                        this.longitude = 0.0f;
                    }
                    Log.d("Guidebook", "venue longitude: " + Double.toString(this.longitude));
                } else if (tag.equalsIgnoreCase("latitude")) {
                    try {
                        this.latitude = Float.valueOf(xpp.nextText());
                    } catch (NumberFormatException e) {
                        this.latitude = 0.0f;
                    }
                    Log.d("Guidebook", "venue latitude: " + Double.toString(this.latitude));
                }
            }
            event = xpp.next();
        }
    }

    public String getStreetString() {
        return street;
    }

    /**
     * Joins only the parts that are present. City "Austin" and state "TX" give "Austin, TX", and
     * city alone gives "Austin".
     */
    public String getCityStateString() {
        List<String> locationList = new ArrayList<String>();
        if (hasCity()) {
            locationList.add(city);
        }
        if (hasState()) {
            locationList.add(state);
        }

        return Util.joinCollection(", ", locationList);
    }

    public boolean hasCityOrState() {
        return hasCity() || hasState();
    }

    public boolean hasStreet() {
        return !TextUtils.isEmpty(street);
    }

    public boolean hasCity() {
        return !TextUtils.isEmpty(city);
    }

    public boolean hasState() {
        return !TextUtils.isEmpty(state);
    }

    public boolean hasZipcode() {
        return !TextUtils.isEmpty(zipcode);
    }
}
