/*
 * Converts elements with Gson only as the iterator asks for them, so a large array is never held
 * whole. The begun flag makes beginArray run once, whether iteration or end() comes first. Read
 * errors are rethrown unchecked as JsonIOException.
 */
package com.sydato.android.util;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Streams the elements of the JSON array at the reader's position, one object at a time. The
 * array is opened on the first iteration; end() skips what is left and closes it, leaving the
 * reader after the array.
 */
public class JsonArrayWrapper<T> implements Iterable<T> {
    private final JsonReader reader;
    private final Gson gson;
    private final Class<T> type;
    /**
     * Set only after beginArray succeeds; a failed begin leaves it false.
     */
    private boolean begun;

    public JsonArrayWrapper(JsonReader reader, Gson gson, Class<T> type) {
        this.reader = reader;
        this.gson = gson;
        this.type = type;
    }

    @Override
    public Iterator<T> iterator() {
        begin();
        // Every iterator shares the one reader, so a second iterator continues where the first
        // stopped instead of restarting.
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                try {
                    // Becomes false at the array's closing bracket.
                    return reader.hasNext();
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
            }

            @Override
            public T next() {
                if (!hasNext()) throw new NoSuchElementException();
                // Gson consumes exactly one element from the reader.
                return gson.fromJson(reader, type);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public void end() {
        begin();
        try {
            // Skips whole values, nested arrays and objects included, then consumes the closing
            // bracket.
            while (reader.hasNext()) {
                reader.skipValue();
            }
            reader.endArray();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    private void begin() {
        if (begun) return;
        try {
            reader.beginArray();
            begun = true;
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
