/*
 * Builds sign-in response data from a JSON object holding a gbst string and a nested user object.
 * The user object is first turned into a UserProfile through the Gson context, then
 * CurrentUserFactory converts it into the CurrentUser stored on the result.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.CurrentUser;
import com.sydato.android.app.activity.attendees.connection.UserProfile;
import com.sydato.android.factory.CurrentUserFactory;
import com.sydato.android.model.UserSignInResponse;

import java.lang.reflect.Type;

public class UserSignInResponseDataDeserializer implements JsonDeserializer<UserSignInResponse.Data>{

    private static final String GBST = "gbst";
    private static final String USER = "user";

    @Override
    public UserSignInResponse.Data deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject json = jsonElement.getAsJsonObject();
        // Gson's getAsJsonObject(name) casts the member, so a non-object user value throws
        // ClassCastException.
        JsonObject userJson = json.getAsJsonObject(USER);

        UserSignInResponse.Data data = new UserSignInResponse.Data();

        // A missing gbst member makes json.get return null and this line throw
        // NullPointerException.
        String gbst = json.get(GBST).getAsString();
        // Uses whatever deserializer the Gson instance has for UserProfile rather than parsing the
        // fields here.
        UserProfile userProfile = jsonDeserializationContext.deserialize(userJson, UserProfile.class);
        CurrentUser user = CurrentUserFactory.createuser(userProfile);

        data.setGbst(gbst);
        data.setUser(user);
        return data;
    }


}
