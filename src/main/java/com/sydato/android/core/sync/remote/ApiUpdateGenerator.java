/*
 * Chains the pull call and the deserializer. Since goes to the server request and also to the
 * deserializer, which needs it as the fallback timestamp when the answer names none.
 */
package com.sydato.android.core.sync.remote;

import com.sydato.android.core.sync.UpdateGenerator;

import java.util.List;

/**
 * The server as a source: pulls its changes after since and reads them into rows.
 */
public class ApiUpdateGenerator<T> implements UpdateGenerator<List<T>> {

    private final ApiDeserializer<T> deserializer;

    private final ApiGenerateUpdate generateUpdate;

    public ApiUpdateGenerator(ApiDeserializer<T> deserializer, ApiGenerateUpdate generateUpdate) {
        this.deserializer = deserializer;
        this.generateUpdate = generateUpdate;
    }

    @Override
    public Update<List<T>> generateUpdate(long since) {
        return deserializer.deserialize(generateUpdate.generateUpdate(since), since);
    }

}
