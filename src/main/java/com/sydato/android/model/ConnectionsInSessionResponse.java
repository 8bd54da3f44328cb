/*
 * Gson maps the "objects" array to the list. getConnections returns null when that key is missing.
 */
package com.sydato.android.model;

import java.util.List;

/**
 * The user's connections attending one session ("objects" list of the v2 API).
 */
public class ConnectionsInSessionResponse {
    private List<ConnectionInSession> objects;

    public List<ConnectionInSession> getConnections() {
        return objects;
    }
}
