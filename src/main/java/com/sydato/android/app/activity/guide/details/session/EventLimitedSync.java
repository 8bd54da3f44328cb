/*
 * Gson maps the server payload for a limited session onto these fields. The SerializedName
 * annotations tie the snake_case JSON keys to the fields, and the getters expose them read-only.
 */
package com.sydato.android.app.activity.guide.details.session;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Registration state of a limited-capacity session as the server reports it, with the ids of the
 * user's connections attending it.
 */
public class EventLimitedSync {
    private long id;
    /**
     * Boxed, so a key missing from the JSON stays null instead of reading as zero; callers must
     * check before unboxing.
     */
    @SerializedName("max_capacity")
    private Integer maxCapacity;
    @SerializedName("registered_users")
    private Integer registeredUsers;
    private Boolean waitlist;
    @SerializedName("connections_attending_event")
    private List<String> connectionsAttendingEvent;

    public long getId() {
        return id;
    }

    public Integer getMaxCapacity() {
        return maxCapacity;
    }

    public Integer getRegisteredUsers() {
        return registeredUsers;
    }

    public Boolean isWaitlist() {
        return waitlist;
    }

    public List<String> getConnectionsAttendingEvent() {
        return connectionsAttendingEvent;
    }
}
