/*
 * Gson fills the two fields from first_name and avatar. Either field stays null when the response
 * lacks it.
 */
package com.sydato.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * A connection of the user who attends a session.
 */
public class ConnectionInSession {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("avatar")
    private String avatarUrl;

    public String getFirstName() {
        return firstName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
