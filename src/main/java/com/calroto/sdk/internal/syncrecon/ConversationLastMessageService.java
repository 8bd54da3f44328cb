/*
 * Turns the event ids gathered during inbound recon into last-message updates. Each id is mapped
 * to its conversation stream through Persistence, and each distinct stream then gets its newest
 * message written back. knownIds is state shared with InboundRecon, which fills it; update empties
 * it.
 */
package com.calroto.sdk.internal.syncrecon;

import android.database.sqlite.SQLiteDatabase;

import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.sdk.internal.messaging.ChangeableCache;
import com.calroto.sdk.internal.messaging.ChangeableTransaction;
import com.calroto.sdk.internal.messaging.models.ConversationImpl;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Keeps each conversation's last message current after messages arrived: for the conversations
 * of the newly stored messages (knownIds), the newest message becomes the last one, an UPDATE
 * change of "lastMessage" when it moved.
 */
public final class ConversationLastMessageService {
    private ConversationLastMessageService() {
    }

    public interface Persistence {
        UUID streamOfEvent(SQLiteDatabase db, long eventDbId);

        UUID findLastMessage(SQLiteDatabase db, UUID streamClientId);

        void setLastMessage(SQLiteDatabase db, UUID streamClientId, UUID messageClientId);
    }

    public static void update(SQLiteDatabase db, ConcurrentSkipListSet<Long> knownIds, Persistence persistence,
                              ChangeableCache cache, ChangeableTransaction transaction) {
        // A set, so ten new messages in one conversation lead to a single lookup.
        Set<UUID> streams = new HashSet<UUID>();
        for (Long id : knownIds) {
            UUID stream = persistence.streamOfEvent(db, id);
            if (stream != null) streams.add(stream);
        }
        // Cleared so the same ids are not processed again on the next call.
        knownIds.clear();
        LayerClientImpl client = (LayerClientImpl) cache.getClient();
        for (UUID streamClientId : streams) {
            UUID last = persistence.findLastMessage(db, streamClientId);
            ConversationImpl conversation = client.cachedConversation(streamClientId);
            UUID old = conversation == null ? null : conversation.getLastMessageId();
            // Written for every stream, even when last is null or equal to the cached value.
            persistence.setLastMessage(db, streamClientId, last);
            // Example: cached A and newest B give setLastMessageId(B) and an UPDATE from A to B;
            // an uncached conversation or a null newest message yields no change event.
            if (conversation != null && last != null && !last.equals(old)) {
                conversation.setLastMessageId(last);
                transaction.updated(conversation, "lastMessage", old, last);
            }
        }
    }
}
