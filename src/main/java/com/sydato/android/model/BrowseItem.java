/*
 * Models a browse entry that is either a guide or a category, built from JSON by one of two paths.
 * The streaming path reads the object into a map of typed values and hands it to the GuideItem or
 * CategoryItem constructor, while the JSONObject path passes the object straight through. Both
 * paths choose GuideItem only when type is "guide" and fall back to CategoryItem otherwise,
 * including when type is missing. The shared constructors take the image from "icon" for guides
 * and from "image" for categories, and set ownerId only for guides.
 */
package com.sydato.android.model;

import com.sydato.android.parsing.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for guides and categories
 */
public abstract class BrowseItem implements Serializable {
    private static final long serialVersionUID = 0L;
    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_GUIDE = "guide";

    /**
     * These keys are read as strings by readFields; ownerId is among them, so the map path
     * receives it as text and the constructor parses it.
     */
    public static final List<String> stringFields = Arrays.asList(
            "type",
            "name",
            "icon",
            "image",
            "startDate",
            "endDate",
            "gb_url",
            "productIdentifier",
            "slug",
            "filters",
            "description",
            "ownerId"
    );

    public static final List<String> intFields = Arrays.asList(
            "id",
            "guideVersion",
            "minAppVersion-Android"
    );

    public final String name;
    public final String type;
    public final String imageUrl;
    public final Integer id;
    public final Long ownerId;

    public static BrowseItem readBrowseItem(JsonReader reader) throws IOException {
        Map<String, Object> fields = readFields(reader);
        return TYPE_GUIDE.equals(fields.get("type")) ? new GuideItem(fields) : new CategoryItem(fields);
    }

    public static BrowseItem readBrowseItem(JSONObject json) throws JSONException {
        String type = json.optString("type");
        return TYPE_GUIDE.equals(type) ? new GuideItem(json) : new CategoryItem(json);
    }

    private static Map<String, Object> readFields(JsonReader reader) throws IOException {
        Map<String, Object> fields = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Null values are skipped, so the key is absent from the map and later reads back as
            // null.
            if (reader.peek() == JsonReader.JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            if (stringFields.contains(name)) {
                fields.put(name, reader.nextString());
            } else if (intFields.contains(name)) {
                fields.put(name, reader.nextInt());
            } else if (name.equals("venue")) {
                fields.put(name, Venue.readVenue(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return fields;
    }

    protected BrowseItem(String type, JSONObject json) throws JSONException {
        this.type = type;
        this.name = json.optString("name");
        // The opt calls turn a missing id or ownerId into 0 and a missing string into "", whereas
        // in the map constructor missing values stay null.
        this.id = json.optInt("id");
        if (type.equals(TYPE_GUIDE)) {
            this.imageUrl = json.optString("icon");
            this.ownerId = json.optLong("ownerId");
        }
        else {
            this.imageUrl = json.optString("image");
            this.ownerId = null;
        }
    }

    protected BrowseItem(String type, Map<String, Object> fields) {
        this.type = type;
        this.name = (String) fields.get("name");
        this.id = (Integer) fields.get("id");
        if (type.equals(TYPE_GUIDE)) {
            this.imageUrl = (String) fields.get("icon");
            // A numeric string such as "42" becomes 42L, a missing ownerId stays null, and a
            // non-numeric string throws NumberFormatException.
            this.ownerId = fields.get("ownerId") instanceof String ?
                    Long.parseLong((String) fields.get("ownerId")) : (Long) fields.get("ownerId");
        }
        else {
            this.imageUrl = (String) fields.get("image");
            this.ownerId = null;
        }
    }
}
