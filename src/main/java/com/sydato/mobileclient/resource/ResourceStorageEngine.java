/*
 * Tracks items in a ResourceStorage through the life of a write request: updateRequest records a
 * pending request, completeRequest applies its result, and cancelRequest drops it. Items are
 * indexed by item ID in itemIDs and by request ID in inProgress. An item enters storage.items only
 * when its value is non-null, and listeners get onAdd, onChange or onRemove when that set changes.
 * Calls whose timestamp is below minTimestamp are ignored, and raising minTimestamp purges older
 * items.
 */
package com.sydato.mobileclient.resource;

import com.sydato.core.CollectionUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Stores Items of generic type.
 */
public class ResourceStorageEngine<T, ID> {

    private final Set<ItemListener<T>> listeners = CollectionUtil.weakSet();
    private final ResourceStorage<T, ID> storage;
    /**
     * Starts at 0, so until setMinTimestamp is called only negative timestamps are ignored.
     */
    private long minTimestamp;

    public ResourceStorageEngine(ResourceStorage<T, ID> storage) {
        this.storage = storage;
    }

    /**
     * Replays onAdd for every item already stored so a new listener starts from the current state.
     */
    public void addListener(ItemListener<T> listener) {
        listeners.add(listener);
        for (ResourceItem<T> item : storage.items) {
            listener.onAdd(item);
        }
    }

    /**
     * Looks up the item first by item ID, then by request ID, and replaces its request only if the
     * item is not newer. For example, an item at timestamp 5 accepts a request at 7, but an item
     * at 9 rejects it. A new item gets timestamp 0 and a null value, so update() does not publish
     * it yet.
     */
    public void updateRequest(Request<T> request, ID itemID) {
        if (request.timestamp >= minTimestamp) {
            ResourceItem<T> item = null;
            if (itemID != null) {
                item = storage.itemIDs.get(itemID);
            }
            if (item == null) {
                item = storage.inProgress.get(request.id);
            }
            if (item == null || item.getTimestamp() <= request.timestamp) {
                if (item == null) {
                    item = new ResourceItem<T>(0, null, request);
                } else {
                    item.request = request;
                }
                if (itemID != null) {
                    storage.itemIDs.put(itemID, item);
                }
                storage.inProgress.put(request.id, item);
                update(item);
            }
        }
    }

    /**
     * The request's item leaves inProgress. If another item already holds itemID, the request's
     * item is deleted and the existing one is used, so each ID keeps one item. A null value means
     * the item is removed.
     */
    public void completeRequest(long timestamp, String requestID, T value, ID itemID) {
        if (timestamp >= minTimestamp) {
            ResourceItem<T> item = null;
            if (requestID != null) {
                item = storage.inProgress.remove(requestID);
            }
            ResourceItem<T> existingItem = storage.itemIDs.get(itemID);
            if (existingItem != null && existingItem != item) {
                if (item != null) {
                    delete(item);
                }
                item = existingItem;
            }
            if (item == null) {
                item = new ResourceItem<T>(timestamp, value, null);
                storage.itemIDs.put(itemID, item);
                update(item);
            } else if (value == null) {
                storage.itemIDs.remove(itemID);
                // Also drops a mapping under another ID that still points to this item.
                storage.itemIDs.values().remove(item);
                delete(item);
            } else {
                item.timestamp = timestamp;
                item.value = value;
                // A pending request newer than this completion is kept, so an older result does
                // not clear a later write.
                if (item.request == null || item.request.timestamp <= timestamp) {
                    item.request = null;
                }
                storage.itemIDs.put(itemID, item);
                update(item);
            }
        }
    }

    /**
     * Acts only if the item's current request is the one cancelled, or it has none. An item
     * without a value is deleted, and one with a value just loses its pending request.
     */
    public void cancelRequest(String id) {
        ResourceItem<T> item = storage.inProgress.remove(id);
        if (item != null && (item.request == null || id.equals(item.request.id))) {
            if (item.value == null) {
                delete(item);
            } else {
                item.request = null;
                update(item);
            }
        }
    }

    /**
     * Purges both indexes, so items older than the new bound leave the maps and storage.items.
     */
    public void setMinTimestamp(long minTimestamp) {
        this.minTimestamp = minTimestamp;
        purgeObsolete(storage.inProgress.values());
        purgeObsolete(storage.itemIDs.values());
    }

    private void purgeObsolete(Collection<ResourceItem<T>> items) {
        for (Iterator<ResourceItem<T>> iterator = items.iterator(); iterator.hasNext(); ) {
            ResourceItem<T> item = iterator.next();
            if (item.getTimestamp() < minTimestamp) {
                // Uses the iterator's remove so the map can be changed while it is walked.
                iterator.remove();
                delete(item);
            }
        }
    }

    private void update(ResourceItem<T> item) {
        if (item.getValue() != null) {
            // add returning false means the item was already present, so listeners get a change
            // instead.
            if (storage.items.add(item)) {
                notifyAdd(item);
            } else {
                notifyChange(item);
            }
        }
    }

    private void delete(ResourceItem<T> item) {
        // Notifies only if the item was actually present, so deleting twice is harmless.
        if (storage.items.remove(item)) {
            notifyRemove(item);
        }
    }


    private void notifyAdd(ResourceItem<T> item) {
        for (ItemListener<T> listener : listeners) {
            listener.onAdd(item);
        }
    }

    private void notifyChange(ResourceItem<T> item) {
        for (ItemListener<T> listener : listeners) {
            listener.onChange(item);
        }
    }

    private void notifyRemove(ResourceItem<T> item) {
        for (ItemListener<T> listener : listeners) {
            listener.onRemove(item);
        }
    }
}
