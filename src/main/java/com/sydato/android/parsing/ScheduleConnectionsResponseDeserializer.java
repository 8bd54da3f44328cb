/*
 * Turns the connections response body into a ScheduleConnectionsResponse by reading only its
 * objects array and deserializing each element as an EventLimitedSync through the Gson context.
 * The meta member and any other members are ignored.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;
import com.sydato.android.model.ScheduleConnectionsResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the schedule connections list, {"meta": {...}, "objects": [session, ...]}. Without an
 * "objects" array the events are null; a body that is not an object is a parse error.
 */
public class ScheduleConnectionsResponseDeserializer implements JsonDeserializer<ScheduleConnectionsResponse> {

    private static final String OBJECTS = "objects";

    @Override
    public ScheduleConnectionsResponse deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            throw new JsonParseException("Schedule connections body is not a JSON object");
        }
        JsonObject json = jsonElement.getAsJsonObject();
        // A missing, null or non-array objects member gives a null event list, which callers must
        // treat apart from an empty array, which gives an empty list.
        JsonElement objects = json.get(OBJECTS);
        if (objects == null || !objects.isJsonArray()) {
            return new ScheduleConnectionsResponse(null);
        }
        JsonArray array = objects.getAsJsonArray();
        // Sized to the array up front because every element yields exactly one entry.
        List<EventLimitedSync> events = new ArrayList<>(array.size());
        for (JsonElement session : array) {
            // Each element goes back through the context, so the adapter Gson has for
            // EventLimitedSync decides how a session is read.
            events.add(context.<EventLimitedSync>deserialize(session, EventLimitedSync.class));
        }
        return new ScheduleConnectionsResponse(events);
    }
}
