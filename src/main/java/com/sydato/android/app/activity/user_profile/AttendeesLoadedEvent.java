/*
 * Event carrying the loaded attendee list. Because the constructor turns null into an empty list,
 * getUsers never returns null; a non-null list is kept as given.
 */
package com.sydato.android.app.activity.user_profile;

import com.sydato.android.model.PublicUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted (sticky) once the attendees of the guide have been loaded.
 */
public class AttendeesLoadedEvent {
    private final List<PublicUser> users;

    public AttendeesLoadedEvent(List<PublicUser> users) {
        // A failed load gives null; listeners see it as an empty list.
        this.users = users == null ? new ArrayList<PublicUser>() : users;
    }

    public List<PublicUser> getUsers() {
        return users;
    }
}
