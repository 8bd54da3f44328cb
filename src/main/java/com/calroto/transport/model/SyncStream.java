/*
 * Extends the Thrift Stream with local bookkeeping: a database id, a synced sequence range, and
 * UUID accessors over the raw client id bytes. Equality and hashing add only the database id to
 * the Thrift comparison, so the synced sequence fields never affect them.
 */
package com.calroto.transport.model;

import com.calroto.transport.thrift.sync.Stream;
import com.calroto.transport.util.UuidBytes;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class SyncStream extends Stream {
    private Long databaseId;
    private Integer minSyncedSeq;
    private Integer maxSyncedSeq;

    public SyncStream() {
        this((Long) null);
    }

    private SyncStream(Long databaseId) {
        this.databaseId = null;
    }

    /**
     * Copies the Thrift fields through the superclass constructor, and the local fields start
     * null.
     */
    public SyncStream(Stream stream) {
        super(stream);
    }

    public final Long getDatabaseId() {
        return this.databaseId;
    }

    public final void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    /**
     * Returns null when the client id is unset and otherwise converts its bytes through UuidBytes.
     */
    public final UUID getClientId() {
        return !isSetClientId() ? null : UuidBytes.toUuid(getClientIdBytes());
    }

    public final void setClientId(UUID uuid) {
        byte[] bytes;
        if (uuid == null) {
            bytes = null;
        } else {
            bytes = UuidBytes.toBytes(uuid);
        }
        // Writes the inherited field directly instead of going through a setter. A null UUID
        // leaves clientId null.
        this.clientId = bytes != null ? ByteBuffer.wrap(bytes) : null;
    }

    public final Integer getMinSyncedSeq() {
        return this.minSyncedSeq;
    }

    public final void setMinSyncedSeq(Integer minSyncedSeq) {
        this.minSyncedSeq = minSyncedSeq;
    }

    public final Integer getMaxSyncedSeq() {
        return this.maxSyncedSeq;
    }

    public final void setMaxSyncedSeq(Integer maxSyncedSeq) {
        this.maxSyncedSeq = maxSyncedSeq;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncStream) || !super.equals(obj)) {
            return false;
        }
        SyncStream syncStream = (SyncStream) obj;
        // Null-safe comparison, where two null database ids count as equal.
        if (this.databaseId != null ? !this.databaseId.equals(syncStream.databaseId) : syncStream.databaseId != null) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return (super.hashCode() * 31) + (this.databaseId != null ? this.databaseId.hashCode() : 0);
    }

    public final String toString() {
        return "Stream{mDatabaseId=" + this.databaseId + "} extends " + super.toString();
    }
}
