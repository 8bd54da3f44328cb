/*
 * Adapts a serializer and an API update call into a DataStore: store serializes the whole list and
 * passes the resulting JSON to the update call once, so the push succeeds or fails as a single
 * call.
 */
package com.sydato.android.core.sync.remote;

import com.sydato.android.core.sync.DataStore;

import java.util.List;

/**
 * The server as a destination: local changes are serialized and sent in one update.
 */
public class ApiDataStore<T> implements DataStore<List<T>> {

    private final ApiSerializer<T> serializer;

    private final ApiUpdate update;

    public ApiDataStore(ApiSerializer<T> serializer, ApiUpdate update) {
        this.serializer = serializer;
        this.update = update;
    }

    @Override
    public void store(List<T> data) {
        update.update(serializer.serialize(data));
    }

}
