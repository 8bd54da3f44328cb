/*
 * Event carrying the loaded connection list. Because the constructor turns null into an empty
 * list, getUsers never returns null; a non-null list is kept as given.
 */
package com.sydato.android.app.activity.user_profile;

import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted (sticky) once the connections of the user have been loaded.
 */
public class ConnectionsLoadedEvent {
    private final List<ConnectionUser> users;

    public ConnectionsLoadedEvent(List<ConnectionUser> users) {
        // A failed load gives null; listeners see it as an empty list.
        this.users = users == null ? new ArrayList<ConnectionUser>() : users;
    }

    public List<ConnectionUser> getUsers() {
        return users;
    }
}
