/*
 * Gson reads each attendees delta entry through the Factory's adapter. The adapter first buffers
 * the entry as a JsonObject, then reads that same object twice: once as an Attendee through the
 * Gson that is doing the deserialization, and once for the uid and attending fields. The result is
 * an immutable holder exposed only through getters; writing it back to JSON is not supported.
 */
package com.sydato.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sydato.android.appguidedatabase.Attendee;

import java.io.IOException;

/**
 * One entry of the attendees delta: the attendee object (read by the Gson's Attendee
 * deserializer) plus "attending"; false means the user with "uid" left the guide. An entry
 * without "attending" is an attendee.
 */
@JsonAdapter(AttendeeSync.Factory.class)
public class AttendeeSync {

    private final Attendee attendee;
    /**
     * Null when the entry has no uid or a JSON null uid.
     */
    private final String userId;
    private final boolean attending;

    public AttendeeSync(Attendee attendee, String userId, boolean attending) {
        this.attendee = attendee;
        this.userId = userId;
        this.attending = attending;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAttending() {
        return attending;
    }

    public static class Factory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            // Returning null tells Gson that this factory does not handle the requested type.
            if (type.getRawType() != AttendeeSync.class) {
                return null;
            }
            return (TypeAdapter<T>) new TypeAdapter<AttendeeSync>() {
                @Override
                public void write(JsonWriter out, AttendeeSync value) throws IOException {
                    // Serializing an AttendeeSync always throws; this adapter only reads.
                    throw new UnsupportedOperationException("AttendeeSync is only read");
                }

                @Override
                public AttendeeSync read(JsonReader in) throws IOException {
                    // Buffering the entry into a tree lets it be read twice. An entry that is not
                    // a JSON object makes getAsJsonObject throw IllegalStateException.
                    JsonObject json = gson.getAdapter(JsonElement.class).read(in).getAsJsonObject();
                    JsonElement attending = json.get("attending");
                    JsonElement uid = json.get("uid");
                    // The whole object, including uid and attending, is given to the Attendee
                    // deserializer. Worked example: {"uid":"u1","attending":false} gives userId u1
                    // and attending false; a missing or null attending gives true; a missing or
                    // null uid gives null.
                    return new AttendeeSync(gson.fromJson(json, Attendee.class),
                            uid == null || uid.isJsonNull() ? null : uid.getAsString(),
                            attending == null || attending.isJsonNull() || attending.getAsBoolean());
                }
            };
        }
    }
}
