/*
 * Maps one flat provider-account JSON object onto a ProviderAccount. The numeric "id" is read as a
 * long, and each other field, including "user_id" and "uuid", is copied as a string through
 * JsonUtil, with no nesting or conversion.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.ProviderAccount;
import com.sydato.android.util.JsonUtil;

import java.lang.reflect.Type;

public class ProviderAccountDeserializer implements JsonDeserializer<ProviderAccount> {

    private static final String ID = "id";
    private static final String USER_ID = "user_id";
    private static final String UUID = "uuid";
    private static final String NAME = "name";
    private static final String PROVIDER = "provider";
    private static final String URL = "url";
    private static final String EMAIL = "email";
    private static final String SCREEN_NAME = "screen_name";
    private static final String PROFILE_PICTURE = "profile_picture";
    private static final String PROFILE_LINK = "profile_link";

    @Override
    public ProviderAccount deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        // The root must be a JSON object; Gson's getAsJsonObject throws IllegalStateException for
        // any other element.
        JsonObject json = jsonElement.getAsJsonObject();

        ProviderAccount providerAccount = new ProviderAccount();

        // Only the id goes through getAsLong; user_id stays a string even if it holds digits, so
        // the two identifiers have different types on the model.
        providerAccount.setId(JsonUtil.getAsLong(json, ID));
        providerAccount.setUserId(JsonUtil.getAsString(json, USER_ID));
        providerAccount.setUuid(JsonUtil.getAsString(json, UUID));
        providerAccount.setName(JsonUtil.getAsString(json, NAME));
        providerAccount.setProvider(JsonUtil.getAsString(json, PROVIDER));
        providerAccount.setUrl(JsonUtil.getAsString(json, URL));
        providerAccount.setEmail(JsonUtil.getAsString(json, EMAIL));
        providerAccount.setScreenName(JsonUtil.getAsString(json, SCREEN_NAME));
        providerAccount.setProfilePicture(JsonUtil.getAsString(json, PROFILE_PICTURE));
        providerAccount.setProfileLink(JsonUtil.getAsString(json, PROFILE_LINK));

        return providerAccount;
    }
}
