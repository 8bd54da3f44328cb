/*
 * Serves both as a PublicUser and as a participant for the chat UI library, built either from raw
 * fields or from another PublicUser. toJson and fromJson turn it into a small JSON object with the
 * keys id, first, last and avatar, so participants can be stored as text and read back.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;

import com.sydato.android.model.PublicUser;
import com.sydato.android.util.LocaleUtil;
import com.calroto.atlas.Atlas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A conversation member as the messaging screens know it: the messaging user id (the user's
 * legacy id) and a name. Only what the chat needs is kept, so the other profile fields are empty.
 */
public class ConversationParticipant implements PublicUser, Atlas.Participant {
    private final String userId;
    private final String firstName;
    private final String lastName;
    private final String avatarUrl;

    public ConversationParticipant(String userId, String firstName, String lastName, String avatarUrl) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatarUrl = avatarUrl;
    }

    public ConversationParticipant(PublicUser user) {
        // The legacy id becomes the messaging id, and both getId and getIdLegacy return it.
        this(user.getIdLegacy(), user.getFirstName(), user.getLastName(), user.getAvatarUrl());
    }

    String toJson() {
        try {
            // org.json's put removes a key whose value is null, so missing names or avatar are
            // left out. Example: id u7, first A and the rest null give {"id":"u7","first":"A"}.
            return new JSONObject().put("id", userId).put("first", firstName).put("last", lastName)
                    .put("avatar", avatarUrl).toString();
        } catch (JSONException e) {
            // Rethrown unchecked, so callers need not handle JSONException.
            throw new IllegalStateException(e);
        }
    }

    /** Null for text that is not a stored participant. */
    static ConversationParticipant fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // A missing id throws and yields null; missing optional keys read back as null,
            // matching what toJson left out.
            return new ConversationParticipant(o.getString("id"), o.optString("first", null),
                    o.optString("last", null), o.optString("avatar", null));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    @Override
    public String getId() {
        return userId;
    }

    @Override
    public String getIdLegacy() {
        return userId;
    }

    @Override
    public String getName(Context context) {
        // The order and joining of the name parts are left to LocaleUtil.
        return LocaleUtil.getName(context, firstName, lastName);
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String getCoverUrl() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public String getLastStatus() {
        return null;
    }

    /**
     * Ignored, since no status is kept.
     */
    @Override
    public void setLastStatus(String statusMessage) {
    }

    @Override
    public String getCompany() {
        return null;
    }

    @Override
    public String getPosition() {
        return null;
    }

    @Override
    public String getGender() {
        return null;
    }
}
