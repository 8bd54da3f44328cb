/*
 * Second half of an incoming sync: it drains the batches SyncMaster staged and writes them through
 * Persistence into the caller's open database. For each stream it upserts the row, refreshes the
 * client's conversation object, then walks the events in order, storing or skipping each. Message
 * rows feed two consumers: the transaction, and knownIds, which ConversationLastMessageService
 * reads to update last messages. cacheReset is cleared at the start of every pass.
 */
package com.calroto.sdk.internal.syncrecon.recon;

import android.database.sqlite.SQLiteDatabase;

import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.sdk.internal.messaging.ChangeableCache;
import com.calroto.sdk.internal.messaging.ChangeableContext;
import com.calroto.sdk.internal.messaging.ChangeableTransaction;
import com.calroto.sdk.internal.messaging.models.ConversationImpl;
import com.calroto.sdk.internal.messaging.models.MessageImpl;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.transport.model.SyncStream;
import com.calroto.transport.thrift.sync.Event;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Map;

/**
 * Stores what the sync master fetched, inside the caller's database transaction: new and changed
 * conversations, then their messages and receipts. New conversations and messages become INSERT
 * changes of the transaction. Messages from blocked users are skipped; receipts only when asked.
 */
public final class InboundRecon {
    private InboundRecon() {
    }

    public interface Contract {
        Persistence inboundPersistence();

        ChangeableContext context();

        ChangeableCache cache();

        ChangeableTransaction transaction();

        ConcurrentSkipListSet<Long> knownIds();

        Set<String> addressableUserIds();

        AtomicBoolean cacheReset();

        String userId();

        boolean isSyncCancelled();
    }

    public interface Persistence {
        List<SyncPersistence.Staged> takeStaged();

        SyncPersistence.StreamRow putStream(SQLiteDatabase db, SyncStream stream, boolean[] isNew);

        SyncPersistence.EventRow putEvent(SQLiteDatabase db, SyncPersistence.StreamRow stream, Event event);

        void advanceSeq(SQLiteDatabase db, SyncPersistence.StreamRow stream, int seq);
    }

    public interface Results {
        AtomicInteger pendingInbound();

        AtomicInteger pendingOutbound();

        AtomicInteger pendingReceipts();

        AtomicReference<Map<UUID, Integer>> statuses();
    }

    public static void reconcile(Contract contract, Results results, SQLiteDatabase db, boolean isReceipts) {
        Persistence persistence = contract.inboundPersistence();
        LayerClientImpl client = (LayerClientImpl) contract.context().getClient();
        ChangeableTransaction transaction = contract.transaction();
        Set<String> blocked = contract.addressableUserIds();
        contract.cacheReset().set(false);
        for (SyncPersistence.Staged staged : persistence.takeStaged()) {
            // One-slot out parameter: putStream sets isNew[0] when it created the row rather than
            // updating one.
            boolean[] isNew = {false};
            SyncPersistence.StreamRow stream = persistence.putStream(db, staged.stream, isNew);
            ConversationImpl conversation = client.refreshConversation(stream);
            // Recorded before any of the stream's messages are added to the transaction.
            if (isNew[0]) transaction.inserted(conversation);
            for (Event event : staged.events) {
                // A MESSAGE whose senderId is in addressableUserIds is skipped, and a RECEIPT is
                // skipped when isReceipts is false; other types are always stored.
                boolean skip = (Event.MESSAGE.equals(event.type) && blocked.contains(event.senderId))
                        || (Event.RECEIPT.equals(event.type) && !isReceipts);
                if (skip) {
                    // advanceSeq is still called with the event's seq even though nothing is
                    // stored for it.
                    persistence.advanceSeq(db, stream, event.seq);
                    continue;
                }
                SyncPersistence.EventRow row = persistence.putEvent(db, stream, event);
                // putEvent may give null, in which case nothing else happens; only MESSAGE rows
                // become INSERT changes and join knownIds, while receipts are stored without a
                // change.
                if (row != null && Event.MESSAGE.equals(row.type)) {
                    contract.knownIds().add(row.dbId);
                    MessageImpl message = client.refreshMessage(row);
                    transaction.inserted(message);
                }
            }
        }
    }
}
