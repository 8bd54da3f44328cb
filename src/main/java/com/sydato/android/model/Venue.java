/*
 * Holds a venue's street, city, state, name, zipcode and coordinates, built from a streaming
 * JsonReader, an org.json JSONObject, or an XmlPullParser placed at or before a venue element.
 * Only the XML path sets latitude and longitude, through Location and Builder; the JSON paths
 * leave them at 0. getDisplayString turns the address parts into one line for display and leaves
 * out the name.
 */
package com.sydato.android.model;

import android.text.TextUtils;
import android.util.Log;

import com.sydato.android.parsing.JsonReader;
import com.sydato.android.util.Util;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Venue implements Serializable{
    public String street;
    public String city;
    public String state;
    public String name;
    public String zipcode;
    public double latitude;
    public double longitude;

    /**
     * Expects the reader at the start of the venue object; fields never sent, or sent as JSON
     * null, stay null, and unknown fields are skipped.
     */
    public static Venue readVenue(JsonReader reader) throws IOException {
        String street = null;
        String city = null;
        String state = null;
        String name = null;
        String zipcode = null;

        reader.beginObject();
        try {
            while (reader.hasNext()) {
                String fieldName = reader.nextName();

                // Null values are consumed here so nextString is never called on a null token.
                if(reader.peek() == JsonReader.JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                if (fieldName.equals("street")) {
                    street = reader.nextString();
                }else if (fieldName.equals("city")) {
                    city = reader.nextString();
                }else if (fieldName.equals("state")) {
                    state = reader.nextString();
                }else if (fieldName.equals("name")) {
                    name = reader.nextString();
                }else if (fieldName.equals("zipcode")) {
                    zipcode= reader.nextString();
                }else{
                    reader.skipValue();
                }
            }
        } catch (EOFException e) {
            Log.e("test", e.getMessage());
        }
        reader.endObject();
        return new Venue(street, city, state, name, zipcode);
    }

    /**
     * A null JSONObject gives a null venue instead of an exception.
     */
    public static Venue parseVenue(JSONObject venueJson)  {
        return venueJson == null ? null : new Venue(venueJson);
    }

    /**
     * Walks events from the parser's current position until the venue end tag or the end of the
     * document; each venue start tag hands the parser to Location, and if several appear, the last
     * one's values win.
     */
    public static Venue parseVenue(XmlPullParser parser) {
        String street = null;
        String city = null;
        String state = null;
        String name = null;
        String zipcode = null;
        double latitude = 0;
        double longitude = 0;

        try {
            int eventType = parser.getEventType();
            String currentTag = parser.getName();

            while(!isAtEnd(eventType, currentTag)) {
                // The event type is checked first, so equalsIgnoreCase is only reached on start
                // tags, which always have a name.
                if (eventType == XmlPullParser.START_TAG && currentTag.equalsIgnoreCase("venue")) {

                    Location location = new Location(parser);

                    street = location.street;
                    city = location.city;
                    state = location.state;
                    name = location.name;
                    zipcode = location.zipcode;
                    latitude = location.latitude;
                    longitude = location.longitude;
                }

                eventType = parser.next();
                currentTag = parser.getName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return new Builder(street, city, state, name, zipcode).coordinates(latitude, longitude).build();
    }

    /**
     * optString returns an empty string for a missing key, so these fields are never null on this
     * path.
     */
    public Venue(JSONObject json) {
        this.street = json.optString("street");
        this.city = json.optString("city");
        this.state = json.optString("state");
        this.name = json.optString("name");
        this.zipcode = json.optString("zipcode");
    }

    /**
     * Street, city, state and zipcode are added in that order only when non-empty and joined with
     * ", "; a venue with street and state but no city or zipcode passes just those two.
     */
    public String getDisplayString() {
        List<String> locationList = new ArrayList<String>();
        if (!TextUtils.isEmpty(street)) {
            locationList.add(street);
        }

        if (!TextUtils.isEmpty(city)) {
            locationList.add(city);
        }

        if (!TextUtils.isEmpty(state)) {
            locationList.add(state);
        }

        if (!TextUtils.isEmpty(this.zipcode)) {
            locationList.add(zipcode);
        }
        return Util.joinCollection(", ", locationList);
    }

    private Venue(String street, String city, String state, String name, String zipcode) {
        this.street = street;
        this.city = city;
        this.state = state;
        this.name = name;
        this.zipcode = zipcode;
    }

    /**
     * Stops at the end of the document or at the closing venue tag, matched without regard to
     * case.
     */
    private static boolean isAtEnd(int eventType, String currentTag) {
        return eventType == XmlPullParser.END_DOCUMENT || (eventType == XmlPullParser.END_TAG && currentTag.equalsIgnoreCase("venue"));
    }

    private Venue(Builder builder) {
        this.street = builder.street;
        this.city = builder.city;
        this.state = builder.state;
        this.name = builder.name;
        this.zipcode = builder.zipcode;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
    }

    /**
     * Collects the address parts in its constructor and the coordinates through an optional
     * chained call; if coordinates is never called they stay 0.
     */
    public static class Builder {
        private String street;
        private String city;
        private String state;
        private String name;
        private String zipcode;
        private double latitude;
        private double longitude;

        public Builder(String street, String city, String state, String name, String zipcode) {
            this.street = street;
            this.city = city;
            this.state = state;
            this.name = name;
            this.zipcode = zipcode;
        }

        public Builder coordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        public Venue build() {
            return new Venue(this);
        }
    }
}
