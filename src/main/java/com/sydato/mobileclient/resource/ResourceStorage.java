package com.sydato.mobileclient.resource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stores resources and their in-progress actions by timestamp.
 *
 * @param <T>  The type of the resource.
 * @param <ID> The ID of the resource.
 */
public class ResourceStorage<T, ID> {

    /**
     * In-flight items keyed by write id, apart from completed items keyed by resource ID.
     */
    final Map<String, ResourceItem<T>> inProgress = new HashMap<String, ResourceItem<T>>();
    final Map<ID, ResourceItem<T>> itemIDs = new HashMap<ID, ResourceItem<T>>();
    /**
     * Hash set of items, whose identity comes from ResourceItem, which does not override equals.
     */
    final Set<ResourceItem<T>> items = new HashSet<ResourceItem<T>>();

}
