/*
 * Callback receiving the loaded users, typed to a PublicUser subtype.
 */
package com.sydato.android.app.activity.attendees;

import com.sydato.android.model.PublicUser;

import java.util.List;

public interface LoadingFinishedListener<T extends PublicUser> {
    void onFinished(List<T> users);
}
