package com.sydato.mobileclient.resource;

/**
 * Notifies resources when they are created, updated or removed.
 */
public interface ItemListener<T> {

    /**
     * Called for items created, changed or removed in the resource's storage.
     */
    void onAdd(final ResourceItem<T> item);

    void onChange(final ResourceItem<T> item);

    void onRemove(final ResourceItem<T> item);

}
