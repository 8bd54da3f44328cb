/*
 * Dispatches an error body on its numeric code. ErrorResponse.getClassForCode picks a subclass,
 * and a separate plain Gson fills that subclass from the same object. When no subclass applies,
 * only the message field is kept.
 */
package com.sydato.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads an error body {"code": n, "message": ..., "reason": ..., "server_time": ..., "data": ...}
 * into the ErrorResponse subclass mapped to its code; an unmapped or missing code gives
 * ErrorUnknown with the body's message. A body that is not an object is a parse error.
 */
public class ErrorResponseDeserializer implements JsonDeserializer<ErrorResponse> {

    /** Plain Gson, so reading the subclass does not come back to this deserializer. */
    private static final Gson PLAIN = new Gson();

    @Override
    public ErrorResponse deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Null, arrays and primitives are rejected up front. For example, a bare string body
        // throws a JsonParseException whose text includes that body.
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            throw new JsonParseException("Error body is not a JSON object: " + jsonElement);
        }
        JsonObject json = jsonElement.getAsJsonObject();
        JsonElement code = json.get("code");
        Class<?> errorClass = null;
        // Only numeric codes are looked up. A string such as "404" goes straight to ErrorUnknown,
        // and 4.5 is truncated to 4 by getAsInt.
        if (code != null && code.isJsonPrimitive() && code.getAsJsonPrimitive().isNumber()) {
            errorClass = ErrorResponse.getClassForCode(code.getAsInt());
        }
        if (errorClass == null) {
            JsonElement message = json.get("message");
            // A missing or JSON-null message gives null. A numeric message is read as its text, so
            // 12 becomes "12".
            return new ErrorResponse.ErrorUnknown(message == null || message.isJsonNull() ? null : message.getAsString());
        }
        // The subclass's fields are read only by PLAIN, so adapters registered on the outer Gson
        // do not apply inside it.
        return (ErrorResponse) PLAIN.fromJson(json, errorClass);
    }
}
