/*
 * Thin adapter that forwards every call to one Gson streaming reader and exposes its own token
 * enum, so callers need no Gson types.
 */
package com.sydato.android.parsing;

import java.io.IOException;
import java.io.Reader;

/**
 * Streaming JSON reader for the store and browse responses, backed by Gson's reader. Its tokens
 * are named like Gson's.
 */
public class JsonReader {

    /**
     * Constant names must stay identical to Gson's JsonToken names, because peek converts by name
     * with valueOf; a renamed or missing constant makes peek throw IllegalArgumentException.
     */
    public enum JsonToken {
        BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
    }

    /**
     * All reader state, such as position and nesting depth, lives in this one delegate.
     */
    private final com.google.gson.stream.JsonReader in;

    public JsonReader(Reader reader) {
        this.in = new com.google.gson.stream.JsonReader(reader);
    }

    public void beginArray() throws IOException {
        in.beginArray();
    }

    public void endArray() throws IOException {
        in.endArray();
    }

    public void beginObject() throws IOException {
        in.beginObject();
    }

    public void endObject() throws IOException {
        in.endObject();
    }

    public boolean hasNext() throws IOException {
        return in.hasNext();
    }

    public JsonToken peek() throws IOException {
        return JsonToken.valueOf(in.peek().name());
    }

    public String nextName() throws IOException {
        return in.nextName();
    }

    public String nextString() throws IOException {
        return in.nextString();
    }

    /**
     * The result and any failure come from Gson's nextInt, which throws when the next value cannot
     * be read as an int.
     */
    public int nextInt() throws IOException {
        return in.nextInt();
    }

    public void skipValue() throws IOException {
        in.skipValue();
    }
}
