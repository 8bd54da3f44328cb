package com.sydato.mobileclient.resource;

import com.sydato.mobileclient.WriteQuery;
import com.sydato.mobileclient.WriteRequest;

/**
 * Handles actions to a remote resource.
 *
 * @param <T> The type of the resource.
 */
public interface Action<T, ID, RESPONSE> {

    /**
     * The ID of the resource to start tracking when in-progress.
     *
     * @return The ID, or null if the resource only tracks remote source information.
     */
    ID inProgressID(final WriteRequest request);

    /**
     * The in-progress resource.
     *
     * @return The resource, or null if the resource only tracks remote source information.
     */
    T inProgress(final WriteRequest request);

    /**
     * The ID of the completed resource.
     *
     * @return The ID, or null if the resource only tracks remote source information.
     */
    ID completedID(final WriteRequest request, final RESPONSE response);

    /**
     * The completed resource.
     *
     * @return The resource, or null if the resource only tracks remote source information.
     */
    T completed(final WriteRequest request, final RESPONSE response);

    /**
     * The query used to listen for the action's writes.
     */
    WriteQuery<RESPONSE> query();

}
