/*
 * Turns a guide-details response into a GuideDetailsResponse by reading the optional cover image,
 * description and location from its "details" object. The location becomes a GuideVenue with a
 * name and float coordinates. Each field is set only if its key is present, so absent keys leave
 * the response defaults in place.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.sydato.android.guide.GuideVenue;

import java.lang.reflect.Type;

public class GuideDetailsResponseDeserializer implements JsonDeserializer<GuideDetailsResponseDeserializer.GuideDetailsResponse> {

    private static final String DETAILS = "details";

    private static final String COVER_IMAGE = "coverImage";
    private static final String DESCRIPTION = "description";
    private static final String LOCATION = "location";

    private static final String NAME = "name";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";


    @Override
    public GuideDetailsResponse deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject json = jsonElement.getAsJsonObject();

        GuideDetailsResponse details = new GuideDetailsResponse();

        // Without a "details" key the result keeps a null cover image and location and an empty
        // description.
        if(json.has(DETAILS)) {
            JsonObject jsonDetail = json.getAsJsonObject(DETAILS);

            if(jsonDetail.has(COVER_IMAGE)) {
                // Only key presence is checked; a key present with a JSON null value makes Gson's
                // getAsString throw UnsupportedOperationException.
                details.setCoverImage(jsonDetail.get(COVER_IMAGE).getAsString());
            }

            if(jsonDetail.has(DESCRIPTION)) {
                details.setDescription(jsonDetail.get(DESCRIPTION).getAsString());
            }

            if(jsonDetail.has(LOCATION)) {
                details.setLocation(parseLocation(jsonDetail));
            }
        }

        return details;
    }

    /**
     * Called only after LOCATION is known to exist in detail; name, latitude and longitude are
     * each optional, and a missing one keeps whatever default GuideVenue gives it.
     */
    private GuideVenue parseLocation(JsonObject detail) {
        JsonObject jsonLocation = detail.getAsJsonObject(LOCATION);
        GuideVenue guideLocation  = new GuideVenue();
        if(jsonLocation.has(NAME)) {
            guideLocation.setName(jsonLocation.get(NAME).getAsString());
        }

        if(jsonLocation.has(LATITUDE)) {
            // Coordinates are narrowed to float, so a value like 51.5072153 keeps only about seven
            // significant digits.
            guideLocation.setLatitude(jsonLocation.get(LATITUDE).getAsFloat());
        }

        if(jsonLocation.has(LONGITUDE)) {
            guideLocation.setLongitude(jsonLocation.get(LONGITUDE).getAsFloat());
        }
        return guideLocation;
    }

    public class GuideDetailsResponse {

        @SerializedName(COVER_IMAGE)
        private String coverImage;

        /**
         * Defaults to an empty string, so callers get "" rather than null when no description was
         * sent.
         */
        private String description = "";

        @SerializedName(LOCATION)
        private GuideVenue location;

        public String getCoverImage() {
            return coverImage;
        }

        public void setCoverImage(String imageUrl) {
            this.coverImage = imageUrl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public GuideVenue getLocation() {
            return location;
        }

        public void setLocation(GuideVenue guideLocation) {
            this.location = guideLocation;
        }


    }
}
