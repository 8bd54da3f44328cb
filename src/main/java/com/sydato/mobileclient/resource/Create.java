package com.sydato.mobileclient.resource;

import com.sydato.mobileclient.WriteRequest;

/**
 * Create an item that requires an ID.
 *
 * @param <T>        The type of the resource.
 * @param <ID>       The ID type.
 * @param <RESPONSE> The response type of the Action.
 */
public abstract class Create<T, ID, RESPONSE> implements Action<T, ID, RESPONSE> {

    @Override
    public T inProgress(final WriteRequest request) {
        // The new item is shown while in flight but has no ID until the server replies.
        return item(request);
    }

    @Override
    public ID inProgressID(final WriteRequest request) {
        // Null because the ID is known only from the response.
        return null;
    }

    @Override
    public ID completedID(final WriteRequest request, final RESPONSE response) {
        return id(response);
    }

    protected abstract ID id(final RESPONSE response);

    protected abstract T item(final WriteRequest request);

}
