/*
 * Builds an Attendee from a compact attendee JSON object with short keys. It copies the top-level
 * profile fields and, when present, the nested app-profile fields. Each value is read through
 * JsonUtil.getAsString, and gender passes through AccountUtil.convertGenderToOldAPI before it is
 * stored.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.JsonUtil;

import java.lang.reflect.Type;

public class AttendeeDeserializer implements JsonDeserializer<Attendee> {

    private static final String ID_LEGACY = "uid";
    private static final String FIRST_NAME = "f";
    private static final String LAST_NAME = "l";
    private static final String GENDER = "g";
    private static final String STATUS = "status";
    private static final String AVATAR_URL = "av";
    private static final String COVER_URL = "cover";

    private static final String APP_PROFILE = "ap";
    private static final String COMPANY = "company";
    private static final String POSITION = "position";
    private static final String CONTACT_EMAIL = "contact_email";
    private static final String WEBSITE = "website";

    private static final String ACCOUNTS = "accts";


    @Override
    public Attendee deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // The root must be a JSON object; Gson throws IllegalStateException otherwise.
        JsonObject json = jsonElement.getAsJsonObject();
        Attendee attendee = new Attendee();
        // Both id and idLegacy come from the same "uid" value, so the two stay equal for every
        // attendee built here.
        attendee.setId(JsonUtil.getAsString(json, ID_LEGACY)); // new id uses the same value as id legacy
        attendee.setIdLegacy(JsonUtil.getAsString(json, ID_LEGACY));
        attendee.setFirstName(JsonUtil.getAsString(json, FIRST_NAME));
        attendee.setLastName(JsonUtil.getAsString(json, LAST_NAME));
        attendee.setGender(AccountUtil.convertGenderToOldAPI(JsonUtil.getAsString(json, GENDER)));
        attendee.setStatus(JsonUtil.getAsString(json, STATUS));
        attendee.setAvatarUrl(JsonUtil.getAsString(json, AVATAR_URL));
        attendee.setCoverUrl(JsonUtil.getAsString(json, COVER_URL));

        // The "ap" object is optional: when it is missing or JSON null, company, position, contact
        // email and website are not set at all. A non-object value here makes Gson's
        // getAsJsonObject throw.
        JsonElement appProfile = json.get(APP_PROFILE);
        if (appProfile != null && !appProfile.isJsonNull()) {
            JsonObject appProfileObj = appProfile.getAsJsonObject();
            attendee.setCompany(JsonUtil.getAsString(appProfileObj, COMPANY));
            attendee.setPosition(JsonUtil.getAsString(appProfileObj, POSITION));
            attendee.setContactEmail(JsonUtil.getAsString(appProfileObj, CONTACT_EMAIL));
            attendee.setWebsite(JsonUtil.getAsString(appProfileObj, WEBSITE));
        }

        return attendee;
    }
}
