/*
 * Registers ScheduleConnectionsResponseDeserializer with Gson and reads schedule-connection bodies
 * through it. Each entry in the objects array becomes one EventLimitedSync, with its snake_case
 * fields mapped onto getters. A body with no objects gives a null list rather than an empty one,
 * and a top-level array is rejected with JsonParseException.
 */
package com.sydato.android.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;
import com.sydato.android.model.ScheduleConnectionsResponse;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The schedule connections list reads into the sessions ScheduleConnectionsRequest stores. */
public class ScheduleConnectionsResponseDeserializerTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ScheduleConnectionsResponse.class, new ScheduleConnectionsResponseDeserializer())
            .create();

    @Test
    public void readsSessionsOfTheList() {
        // The second session has only an id, to show that absent fields read as null.
        String body = "{\"meta\": {\"total_count\": 2}, \"objects\": ["
                + "{\"id\": 41, \"max_capacity\": 20, \"registered_users\": 20, \"waitlist\": true,"
                + " \"connections_attending_event\": [\"u1\", \"u2\"]},"
                + "{\"id\": 42}]}";

        List<EventLimitedSync> events = gson.fromJson(body, ScheduleConnectionsResponse.class).getEvents();

        assertEquals(2, events.size());
        EventLimitedSync full = events.get(0);
        assertEquals(41L, full.getId());
        // Capacity and registered counts are boxed Integers, so missing values can stay null.
        assertEquals(Integer.valueOf(20), full.getMaxCapacity());
        assertEquals(Integer.valueOf(20), full.getRegisteredUsers());
        assertEquals(Boolean.TRUE, full.isWaitlist());
        assertEquals(Arrays.asList("u1", "u2"), full.getConnectionsAttendingEvent());
        assertNull(events.get(1).getConnectionsAttendingEvent());
        // meta alone is accepted; total_count is not needed, and only objects feeds the list.
        assertNull(gson.fromJson("{\"meta\": {}}", ScheduleConnectionsResponse.class).getEvents());
    }

    @Test(expected = JsonParseException.class)
    public void bodyThatIsNoObjectIsAnError() {
        // A JSON array where an object is expected must fail.
        gson.fromJson("[1, 2]", ScheduleConnectionsResponse.class);
    }
}
