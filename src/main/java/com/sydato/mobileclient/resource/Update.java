/*
 * Adapts Action so both the in-progress and the completed phase take the item and ID from the
 * write request alone, ignoring the response. Subclasses supply id and item.
 */
package com.sydato.mobileclient.resource;

import com.sydato.mobileclient.WriteRequest;

public abstract class Update<T, ID, RESPONSE> implements Action<T, ID,
        RESPONSE> {

    @Override
    public final T inProgress(WriteRequest request) {
        return item(request);
    }

    @Override
    public ID inProgressID(WriteRequest request) {
        return id(request);
    }

    @Override
    public ID completedID(WriteRequest request, RESPONSE response) {
        return id(request);
    }

    @Override
    public T completed(WriteRequest request, RESPONSE response) {
        return item(request);
    }

    protected abstract ID id(WriteRequest request);

    protected abstract T item(WriteRequest request);
}
