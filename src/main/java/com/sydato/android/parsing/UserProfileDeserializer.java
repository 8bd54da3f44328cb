/*
 * Turns a user JSON object into a UserProfile by copying each known field with JsonUtil helpers.
 * It tries a current key first and falls back to a legacy key for the legacy id and the two name
 * fields. Company, position, contact email and website are read only from the nested app profile
 * object. The accounts array is parsed element by element through the Gson context into
 * UserAccount objects.
 */
package com.sydato.android.parsing;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.sydato.android.app.activity.attendees.connection.UserAccount;
import com.sydato.android.app.activity.attendees.connection.UserProfile;
import com.sydato.android.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserProfileDeserializer implements JsonDeserializer<UserProfile> {

    private static final String ID = "id";
    private static final String ID_LEGACY = "guideuser_userId";
    private static final String ID_LEGACY_ALTERNATE = "user_id";
    private static final String FIRST_NAME = "first_name";
    private static final String FIRST_NAME_LEGACY = "firstName";
    private static final String LAST_NAME = "last_name";
    private static final String LAST_NAME_LEGACY = "lastName";
    private static final String AVATAR_URL = "avatar";
    private static final String COVER_URL = "cover";
    private static final String GENDER = "gender";
    private static final String IS_STAFF = "is_staff";
    private static final String EMAIL = "email";
    private static final String VERIFIED = "verified";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String APP_PROFILE = "app_profile";
    private static final String COMPANY = "company";
    private static final String POSITION = "position";
    private static final String CONTACT_EMAIL = "contact_email";
    private static final String WEBSITE = "website";
    private static final String ACCOUNTS = "accounts";

    /**
     * Always returns a list, never null: a null array gives an empty list. Each element goes
     * through the context's UserAccount handling. An element that throws JsonSyntaxException is
     * logged and skipped, so the result can be shorter than the input array while keeping the
     * order of the remaining accounts.
     */
    private static List<UserAccount> parseAccounts(JsonArray json, JsonDeserializationContext jsonDeserializationContext) {
        List<UserAccount> accounts = new ArrayList<>();
        if (json != null && !json.isJsonNull()) {
            for (JsonElement element : json) {
                // The try sits inside the loop so one malformed account does not stop the rest of
                // the profile from deserializing.
                try {
                    UserAccount account = jsonDeserializationContext.deserialize(element, UserAccount.class);
                    accounts.add(account);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return accounts;
    }

    @Override
    public UserProfile deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Gson's getAsJsonObject throws IllegalStateException if the element is not a JSON object,
        // so a bare string or array fails here before any field is read.
        JsonObject json = jsonElement.getAsJsonObject();
        UserProfile userProfile = new UserProfile();
        userProfile.id = JsonUtil.getAsString(json, ID);
        userProfile.idLegacy = JsonUtil.getAsString(json, ID_LEGACY);
        // TextUtils.isEmpty is true for both null and "", so the alternate key is consulted
        // whenever the first key gave nothing usable. The same pattern applies to the first and
        // last name below.
        if (TextUtils.isEmpty(userProfile.idLegacy)) userProfile.idLegacy = JsonUtil.getAsString(json, ID_LEGACY_ALTERNATE);
        userProfile.firstName = JsonUtil.getAsString(json, FIRST_NAME);
        if (TextUtils.isEmpty(userProfile.firstName)) userProfile.firstName = JsonUtil.getAsString(json, FIRST_NAME_LEGACY);
        userProfile.lastName = JsonUtil.getAsString(json, LAST_NAME);
        if (TextUtils.isEmpty(userProfile.lastName)) userProfile.lastName = JsonUtil.getAsString(json, LAST_NAME_LEGACY);
        userProfile.avatar = JsonUtil.getAsString(json, AVATAR_URL);
        userProfile.cover = JsonUtil.getAsString(json, COVER_URL);
        userProfile.gender = JsonUtil.getAsString(json, GENDER);
        // Both flags default to false when the helper cannot read the key.
        userProfile.isStaff = JsonUtil.getAsBoolean(json, IS_STAFF, false);
        userProfile.email = JsonUtil.getAsString(json, EMAIL);
        userProfile.verified = JsonUtil.getAsBoolean(json, VERIFIED, false);
        userProfile.phoneNumber = JsonUtil.getAsString(json, PHONE_NUMBER);
        JsonElement appProfile = json.get(APP_PROFILE);
        // A missing or JSON-null app_profile leaves the four nested fields unset on the new
        // profile. A present non-object value makes getAsJsonObject throw.
        if (appProfile != null && !appProfile.isJsonNull()) {
            JsonObject appProfileObject = appProfile.getAsJsonObject();
            userProfile.company = JsonUtil.getAsString(appProfileObject, COMPANY);
            userProfile.position = JsonUtil.getAsString(appProfileObject, POSITION);
            userProfile.contactEmail = JsonUtil.getAsString(appProfileObject, CONTACT_EMAIL);
            userProfile.website = JsonUtil.getAsString(appProfileObject, WEBSITE);
        }
        JsonElement accountsElement = json.get(ACCOUNTS);
        // Missing or JSON-null accounts becomes null here, which parseAccounts turns into an empty
        // list. A non-array value throws IllegalStateException from getAsJsonArray.
        userProfile.accounts = parseAccounts(accountsElement != null && !accountsElement.isJsonNull() ? accountsElement.getAsJsonArray() : null, jsonDeserializationContext);
        return userProfile;
    }

}
