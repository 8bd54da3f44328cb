/*
 * Builds a GuidePhoto from one JSON element by copying each recognised key into its matching
 * setter, and leaves the photo's defaults untouched for any key that is absent. String fields are
 * skipped when their value is JSON null. The id, like count and upload time are read whenever the
 * key is present.
 */
package com.sydato.android.app.activity.photos;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydato.android.appguidedatabase.GuidePhoto;

public class PhotoDeserializer {

    public static final String ID = "id";
    public static final String USERNAME = "username";
    public static final String USER_AVATAR = "user_avatar";
    public static final String USER_GENDER = "user_gender";
    public static final String CAPTION = "caption";
    public static final String LIKE_COUNT = "like_count";
    public static final String UPLOADED = "uploaded";
    public static final String ORIGINAL_DIMENSIONS = "original_dimensions";
    public static final String URL = "url";
    public static final String LARGE = "large";
    public static final String MEDIUM = "medium";
    public static final String SMALL = "small";
    public static final String THUMBNAIL = "thumbnail";

    public GuidePhoto deserialize(JsonElement jsonElement) {
        // Gson's getAsJsonObject throws IllegalStateException for an array, primitive or JSON
        // null, so the input must be a JSON object.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        GuidePhoto photo = new GuidePhoto();

        // Numeric keys are checked only with has(), so any present value is converted; a numeric
        // string such as "12" also converts through Gson's primitive parsing.
        if (jsonObject.has(ID))
            photo.setId(jsonObject.get(ID).getAsLong());
        // Text fields need both checks because has() is true for an explicit null value, and
        // getAsString on JsonNull throws.
        if (jsonObject.has(USERNAME) && !jsonObject.get(USERNAME).isJsonNull())
            photo.setUsername(jsonObject.get(USERNAME).getAsString());
        if (jsonObject.has(USER_AVATAR) && !jsonObject.get(USER_AVATAR).isJsonNull())
            photo.setUserAvatar(jsonObject.get(USER_AVATAR).getAsString());
        if (jsonObject.has(USER_GENDER) && !jsonObject.get(USER_GENDER).isJsonNull())
            photo.setUserGender(jsonObject.get(USER_GENDER).getAsString());
        if (jsonObject.has(CAPTION) && !jsonObject.get(CAPTION).isJsonNull())
            photo.setCaption(jsonObject.get(CAPTION).getAsString());
        if (jsonObject.has(LIKE_COUNT))
            photo.setLikeCount(jsonObject.get(LIKE_COUNT).getAsInt());
        if (jsonObject.has(UPLOADED))
            photo.setUploaded(jsonObject.get(UPLOADED).getAsLong());
        // The url and the four size variants are copied independently, so a payload may carry any
        // subset of them.
        if (jsonObject.has(URL) && !jsonObject.get(URL).isJsonNull())
            photo.setUrl(jsonObject.get(URL).getAsString());
        if (jsonObject.has(LARGE) && !jsonObject.get(LARGE).isJsonNull())
            photo.setLarge(jsonObject.get(LARGE).getAsString());
        if (jsonObject.has(MEDIUM) && !jsonObject.get(MEDIUM).isJsonNull())
            photo.setMedium(jsonObject.get(MEDIUM).getAsString());
        if (jsonObject.has(SMALL) && !jsonObject.get(SMALL).isJsonNull())
            photo.setSmall(jsonObject.get(SMALL).getAsString());
        if (jsonObject.has(THUMBNAIL) && !jsonObject.get(THUMBNAIL).isJsonNull())
            photo.setThumbnail(jsonObject.get(THUMBNAIL).getAsString());

        return photo;
    }

}
