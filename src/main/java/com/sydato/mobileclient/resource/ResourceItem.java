package com.sydato.mobileclient.resource;

/**
 * A hierarchy of the items, showing they are in progress and their timestamps.
 */
public class ResourceItem<T> {

    public long timestamp;
    public T value;
    public Request<T> request;

    /**
     * Gets the latest value from the request, if one exists.
     */
    public T getValue() {
        // A pending value wins over the stored one; a pending delete (null value) leaves the old
        // value visible.
        return (request != null && request.value != null) ? request.value : value;
    }

    /**
     * Gets the latest request's timestamp, or the last completed timestamp.
     */
    public long getTimestamp() {
        // While a request exists, its timestamp is used, even when it is older than the completed
        // one.
        return request != null ? request.timestamp : timestamp;
    }

    /**
     * The error from the latest in-progress request, if present.
     */
    public com.sydato.mobileclient.Error error() {
        return (request == null) ? null : request.error;
    }

    /**
     * True means the latest in-progress request failed with a network error.
     */
    public boolean noNetwork() {
        return request != null && request.noNetwork;
    }

    /**
     * True if the having a request in progress means the resource is being created.
     */
    public boolean creating() {
        // Pending value with no stored value reads as a create.
        return request != null && request.value != null && value == null;
    }

    /**
     * True means the in-progress request is marked for delete.
     */
    public boolean deleting() {
        // A request with no value reads as a delete, including a failed or waiting one.
        return request != null && request.value == null;
    }

    /**
     * True means the in-progress request is being updated.
     */
    public boolean updating() {
        return request != null && request.value != null && value != null;
    }

    public ResourceItem(
            final long timestamp,
            final T value,
            final Request<T> request
    ) {
        this.timestamp = timestamp;
        this.value = value;
        this.request = request;
    }

    @Override
    public String toString() {
        return "ResourceItem{"
                + "timestamp=" + timestamp
                + ", value=" + value
                + ", request=" + request
                + '}';
    }
}
