/*
 * Reads a profile-save response by deserializing the whole JSON object as a UserProfile through
 * the Gson context. That profile becomes a CurrentUser via CurrentUserFactory, which is wrapped in
 * a SaveProfileResponse.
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
import com.sydato.android.model.SaveProfileResponse;

import java.lang.reflect.Type;

public class SaveProfileResponseDeserializer implements JsonDeserializer<SaveProfileResponse> {
    @Override
    public SaveProfileResponse deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        JsonObject json = jsonElement.getAsJsonObject();

        // Get UserProfile
        UserProfile userProfile = jsonDeserializationContext.deserialize(json, UserProfile.class);
        // The context applies whatever adapter Gson has for UserProfile to the same root object;
        // only the current user is set on the returned response.
        CurrentUser currentUser = CurrentUserFactory.createuser(userProfile);

        SaveProfileResponse saveProfileResponse = new SaveProfileResponse();
        saveProfileResponse.setCurrentUser(currentUser);

        return saveProfileResponse;
    }
}
