package com.sydato.mobileclient.resource;

import com.sydato.mobileclient.Read;

import java.util.Collection;

/**
 * Handles refreshing a remote resource.
 *
 * @param <T> The type of the resource.
 */
public interface Refresh<T, ID, RESPONSE> {

    /**
     * The read action.
     */
    Read<RESPONSE> read();

    /**
     * The ID of an item.
     */
    ID id(final T item);

    /**
     * Parses the resources from the response.
     *
     * @return The list of resources.
     */
    Collection<T> parse(final RESPONSE response);

}
