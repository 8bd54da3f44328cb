/*
 * Carries a write's id, parameter list and timestamp to WriteListener callbacks, with equality and
 * hashing over all three fields.
 */
package com.sydato.mobileclient;

import java.util.List;

/**
 * Parameter object for notifying listeners of changes to a Write request.
 */
public class WriteRequest {

    public final String id;
    public final List<Object> params;
    public final long timestamp;

    @SuppressWarnings("unchecked")
    public <T> T getParam(final int i) {
        return (T) params.get(i);
    }

    public WriteRequest(final String id, final List<Object> params, final long timestamp) {
        this.id = id;
        this.params = params;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "WriteRequest{"
                + "id='" + id + '\''
                + ", params=" + params
                + ", timestamp=" + timestamp
                + '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final WriteRequest request = (WriteRequest) o;

        if (timestamp != request.timestamp) return false;
        if (id != null ? !id.equals(request.id) : request.id != null) return false;
        return !(params != null ? !params.equals(request.params) : request.params != null);
    }

    @Override
    public int hashCode() {
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (params != null ? params.hashCode() : 0);
        // XOR of the high and low 32 bits folds the long timestamp into the int hash.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

}
