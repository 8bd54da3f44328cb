/*
 * Pushes local, unsynced work to the server through Transport, in two passes over Persistence
 * queries. The first creates a server stream for each unsynced stream row and stores its id. The
 * second builds a thrift Event from each unsent row, posts it, records the returned seq and
 * timestamp, and adds an isSent change for messages the client can refresh. A transport or I/O
 * failure ends the run with that exception; rows already handled keep their new state.
 */
package com.calroto.sdk.internal.syncrecon.recon;

import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.sdk.internal.messaging.ChangeableContext;
import com.calroto.sdk.internal.messaging.ChangeableTransaction;
import com.calroto.sdk.internal.messaging.models.MessageImpl;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.transport.model.SyncStream;
import com.calroto.transport.model.Transport;
import com.calroto.transport.model.TransportException;
import com.calroto.transport.thrift.sync.Event;
import com.calroto.transport.util.UuidBytes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

/**
 * Sends what was made on this device and is not on the server yet: new conversations first (so
 * their messages have a server stream), then messages (their large parts uploaded as content
 * first) and read receipts, each marked sent with the seq the server gave it.
 */
public final class OutboundRecon {
    private OutboundRecon() {
    }

    public interface Contract {
        Transport transport();

        Persistence outboundPersistence();

        ChangeableContext context();

        ChangeableTransaction transaction();

        String userId();

        boolean isSyncCancelled();
    }

    public interface Persistence {
        List<SyncPersistence.StreamRow> getUnsyncedStreams();

        void setServerStreamId(long dbId, UUID streamId);

        List<SyncPersistence.EventRow> getUnsentEvents();

        void markEventSent(long dbId, int seq, long timestamp);
    }

    public static void reconcile(Contract contract) throws TransportException, IOException {
        Persistence persistence = contract.outboundPersistence();
        Transport transport = contract.transport();
        for (SyncPersistence.StreamRow row : persistence.getUnsyncedStreams()) {
            // Cancellation is checked before each network call; returning here leaves the
            // remaining rows untouched for a later run.
            if (contract.isSyncCancelled()) return;
            SyncStream stream = new SyncStream();
            stream.setClientId(row.clientId);
            stream.memberIds = row.members;
            SyncStream created = transport.createStream(stream);
            // The server's id comes back as bytes and is stored as a UUID.
            persistence.setServerStreamId(row.dbId, UuidBytes.toUuid(created.getStreamIdBytes()));
        }
        LayerClientImpl client = (LayerClientImpl) contract.context().getClient();
        for (SyncPersistence.EventRow row : persistence.getUnsentEvents()) {
            if (contract.isSyncCancelled()) return;
            Event event = new Event();
            event.type = row.type;
            // Ids travel as UUID bytes wrapped in ByteBuffers; the sender is always the
            // authenticated user, not a stored value.
            event.clientId = ByteBuffer.wrap(UuidBytes.toBytes(row.clientId));
            event.streamId = ByteBuffer.wrap(UuidBytes.toBytes(row.streamId));
            event.senderId = contract.userId();
            event.parts = client.outboundParts(row);
            event.metadata = row.metadata;
            event.targetSeq = row.targetSeq;
            Event sent = transport.postEvent(row.streamId, event);
            persistence.markEventSent(row.dbId, sent.seq, sent.timestamp);
            MessageImpl message = client.refreshMessage(row.clientId);
            // The change from false to true is recorded only when refreshMessage gives a message.
            if (message != null) contract.transaction().updated(message, "isSent", false, true);
        }
    }
}
