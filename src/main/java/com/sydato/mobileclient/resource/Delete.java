package com.sydato.mobileclient.resource;

import com.sydato.mobileclient.WriteRequest;

/**
 * Delete an item by id.
 *
 * @param <T>        The type of the resource.
 * @param <ID>       The ID type.
 * @param <RESPONSE> The response type of the Action.
 */
public abstract class Delete<T, ID, RESPONSE> implements Action<T, ID, RESPONSE> {

    @Override
    public T inProgress(final WriteRequest request) {
        // A null in-progress value is what ResourceItem reads as deleting.
        return null;
    }

    @Override
    public ID inProgressID(final WriteRequest request) {
        return id(request);
    }

    @Override
    public T completed(final WriteRequest request, final RESPONSE response) {
        // A null completed value with an ID means the item with that ID is gone.
        return null;
    }

    @Override
    public ID completedID(final WriteRequest request, final RESPONSE response) {
        return id(request);
    }

    /**
     * The ID comes from the request, so it is known before and after the call.
     */
    protected abstract ID id(final WriteRequest request);
}
