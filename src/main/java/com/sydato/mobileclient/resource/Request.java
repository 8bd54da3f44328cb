/*
 * Holds one pending action on a resource: its time, the write id, the value it would give, whether
 * it waits for network, and any error. equals and hashCode cover all five fields.
 */
package com.sydato.mobileclient.resource;

public class Request<T> {

    public final long timestamp;
    public final String id;
    /**
     * May be null. ResourceItem reads a null value as a delete and prefers a non-null one over its
     * stored value.
     */
    public final T value;
    public final boolean noNetwork;
    public final com.sydato.mobileclient.Error error;

    public Request(
            final long timestamp,
            final String id,
            final T value,
            final boolean noNetwork,
            final com.sydato.mobileclient.Error error
    ) {
        this.id = id;
        this.value = value;
        this.noNetwork = noNetwork;
        this.error = error;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "Request{"
                + "timestamp=" + timestamp
                + ", id='" + id + '\''
                + ", value=" + value
                + ", noNetwork=" + noNetwork
                + ", error=" + error
                + '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Request<?> request = (Request<?>) o;

        if (timestamp != request.timestamp) return false;
        if (noNetwork != request.noNetwork) return false;
        if (id != null ? !id.equals(request.id) : request.id != null) return false;
        if (value != null ? !value.equals(request.value) : request.value != null) return false;
        return !(error != null ? !error.equals(request.error) : request.error != null);
    }

    @Override
    public int hashCode() {
        // XOR of the high and low halves folds the long timestamp into an int, the usual
        // 31-multiplier chain then adds each other field, and null fields count as 0.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (noNetwork ? 1 : 0);
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }
}
