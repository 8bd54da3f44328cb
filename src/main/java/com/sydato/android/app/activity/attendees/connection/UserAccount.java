/*
 * One linked account of a user, read from JSON. SerializedName maps the snake_case keys to these
 * fields. It is Serializable so that ConnectionUser can write its list of accounts into a Parcel.
 */
package com.sydato.android.app.activity.attendees.connection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAccount implements Serializable {

    public String email;
    public String name;
    @SerializedName("screen_name")
    public String screenName;
    public String provider;
    @SerializedName("profile_picture")
    public String profilePicture;
    @SerializedName("profile_link")
    public String profileLink;
    public String uuid;
    public Long id;
    public String url;
}
