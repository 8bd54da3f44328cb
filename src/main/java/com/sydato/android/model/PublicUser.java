/*
 * Read access to a user's public profile: id, name, avatar and cover URLs, status, company,
 * position and gender. Only the last status has a setter.
 */
package com.sydato.android.model;

import android.content.Context;

public interface PublicUser {

    String getId();

    String getIdLegacy();

    String getName(Context context);

    String getFirstName();

    String getLastName();

    String getCoverUrl();

    String getAvatarUrl();

    String getStatus();

    String getLastStatus();

    void setLastStatus(String statusMessage);

    String getCompany();

    String getPosition();

    String getGender();
}
