/*
 * Keeps the SDK's local copy in one SQLite file per app and user, in four tables: policies,
 * streams, events, and parts keyed by event client id and index. Events point at streams, and
 * parts at events, by client id, so the links hold both before and after server ids arrive.
 * Outbound recon reads streams without a server id and events without a seq, then writes back what
 * the server assigned. Sync master reads each stream's stored seq and queues fetched data in
 * memory. Inbound recon drains that queue and stores it with the db-taking methods, inside a
 * transaction opened by beginTransaction and closed by endTransaction.
 */
package com.calroto.sdk.internal.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.syncrecon.ConversationLastMessageService;
import com.calroto.sdk.internal.syncrecon.recon.InboundRecon;
import com.calroto.sdk.internal.syncrecon.recon.OutboundRecon;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.transport.model.SyncStream;
import com.calroto.transport.thrift.sync.Content;
import com.calroto.transport.thrift.sync.Event;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The SDK's local store for one app and user (SQLite): conversations (streams), their messages
 * and read receipts (events) with message parts, and block policies. Rows not yet on the server
 * have no server stream id or no seq. What a sync fetched waits in memory until inbound recon
 * stores it.
 */
public class SyncPersistence implements OutboundRecon.Persistence, SyncMaster.Persistence,
        InboundRecon.Persistence, ConversationLastMessageService.Persistence {
    /**
     * Passed to the open helper; the tables below are created at this version.
     */
    private static final int VERSION = 1;
    /**
     * Turns metadata maps and part Content objects into the JSON text kept in TEXT columns, and
     * back.
     */
    private static final Gson GSON = new Gson();

    /** A stored conversation. */
    public static final class StreamRow {
        public long dbId;
        public UUID clientId;
        public UUID streamId;
        /**
         * Stored as one newline-joined string; an empty list is stored as an empty string and
         * reads back empty.
         */
        public List<String> members;
        /**
         * Highest server seq stored for the stream; it starts at 0 and is changed only through
         * raiseSeq, which only raises it.
         */
        public int seq;
        public boolean deleted;
        public UUID lastMessageId;
    }

    /** A stored message or receipt. */
    public static final class EventRow {
        public long dbId;
        public UUID clientId;
        public UUID streamClientId;
        /**
         * Taken from the joined stream row when read; events has no such column.
         */
        public UUID streamId;
        /**
         * Null while the event is unsent; the server assigns it.
         */
        public Integer seq;
        public String type;
        public String senderId;
        public long timestamp;
        /**
         * For a receipt, the seq it marks read up to; applyReceipts uses the largest of these per
         * conversation.
         */
        public int targetSeq;
        public boolean read;
        public boolean deleted;
        public Map<String, String> metadata;
        /**
         * Never null here: it starts empty and putEvent replaces it only with a non-null list.
         */
        public List<Event.Part> parts = new ArrayList<Event.Part>();
    }

    /** A stream and events one sync fetched. */
    public static final class Staged {
        public final SyncStream stream;
        public final List<Event> events;

        Staged(SyncStream stream, List<Event> events) {
            this.stream = stream;
            this.events = events;
        }
    }

    private final SQLiteOpenHelper helper;
    /**
     * Filled by stage and emptied by takeStaged; the concurrent queue lets these run on different
     * threads without a lock.
     */
    private final ConcurrentLinkedQueue<Staged> staged = new ConcurrentLinkedQueue<Staged>();

    public SyncPersistence(Context context, UUID appId, String userId) {
        // App id and user id are part of the file name, so each user of each app gets its own
        // database.
        helper = new SQLiteOpenHelper(context, "calroto-" + appId + "-" + userId + ".db", null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE policies (user_id TEXT PRIMARY KEY NOT NULL, blocked INTEGER NOT NULL, synced INTEGER NOT NULL)");
                // client_id is the stable key the events table refers to; stream_id stays null
                // until the server knows the stream.
                db.execSQL("CREATE TABLE streams (_id INTEGER PRIMARY KEY AUTOINCREMENT, client_id TEXT UNIQUE NOT NULL, stream_id TEXT UNIQUE,"
                        + " members TEXT NOT NULL, seq INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, last_message TEXT)");
                // seq is nullable, and null marks an event the server has not yet accepted.
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, client_id TEXT UNIQUE NOT NULL, stream_client_id TEXT NOT NULL,"
                        + " seq INTEGER, type TEXT NOT NULL, sender TEXT, timestamp INTEGER NOT NULL, target_seq INTEGER NOT NULL DEFAULT 0,"
                        + " read INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, metadata TEXT)");
                // body holds inline bytes; content holds the JSON of a Content reference to bytes
                // kept elsewhere.
                db.execSQL("CREATE TABLE parts (event_client_id TEXT NOT NULL, idx INTEGER NOT NULL, mime TEXT NOT NULL, body BLOB, content TEXT, PRIMARY KEY (event_client_id, idx))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void close() {
        helper.close();
    }

    /** Opens a transaction on the store; end it with endTransaction. */
    public SQLiteDatabase beginTransaction() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Work done on the returned database is rolled back at endTransaction unless the caller
        // calls setTransactionSuccessful on it first.
        db.beginTransaction();
        return db;
    }

    public void endTransaction(SQLiteDatabase db) {
        db.endTransaction();
    }

    // ---- policies

    public void persistBlock(String userId, boolean synced) {
        putPolicy(userId, true, synced);
    }

    public void persistUnblock(String userId, boolean synced) {
        putPolicy(userId, false, synced);
    }

    public List<String> getUnsyncedBlocks() {
        return unsynced(true);
    }

    public List<String> getUnsyncedUnblocks() {
        return unsynced(false);
    }

    public void markBlockSynced(String userId) {
        markSynced(userId, true);
    }

    public void markUnblockSynced(String userId) {
        markSynced(userId, false);
    }

    private void putPolicy(String userId, boolean blocked, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("blocked", blocked ? 1 : 0);
        values.put("synced", synced ? 1 : 0);
        // Replace keeps one row per user, so the latest block or unblock overwrites the earlier
        // state together with its synced flag.
        helper.getWritableDatabase().insertWithOnConflict("policies", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<String> unsynced(boolean blocked) {
        List<String> userIds = new ArrayList<String>();
        Cursor cursor = helper.getReadableDatabase().query("policies", new String[]{"user_id"},
                "blocked = ? AND synced = 0", new String[]{blocked ? "1" : "0"}, null, null, null);
        try {
            while (cursor.moveToNext()) userIds.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
        return userIds;
    }

    /** Only a row still in the same state is marked, so a change made meanwhile stays unsynced. */
    private void markSynced(String userId, boolean blocked) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        try {
            // Example: a block is stored unsynced, and the user is unblocked before the block's
            // sync returns. The row now has blocked 0, so markBlockSynced matches nothing and the
            // unblock still waits to be sent.
            helper.getWritableDatabase().update("policies", values, "user_id = ? AND blocked = ?",
                    new String[]{userId, blocked ? "1" : "0"});
        } catch (SQLException e) {
            throw new LayerException(LayerException.Type.DEVICE_PERSISTENCE_FAILURE, e.getMessage(), e);
        }
    }

    // ---- conversations and messages made on this device

    public StreamRow insertLocalStream(UUID clientId, List<String> members) {
        ContentValues values = new ContentValues();
        values.put("client_id", clientId.toString());
        // stream_id stays null and seq 0 until outbound recon and sync fill them in.
        values.put("members", TextUtils.join("\n", members));
        // Throws if the client id is already used, because of the UNIQUE column.
        helper.getWritableDatabase().insertOrThrow("streams", null, values);
        // Read back to pick up the assigned row id and the column defaults.
        return getStream(clientId);
    }

    /** Stores an unsent message or receipt with its parts. */
    public EventRow insertLocalEvent(EventRow row) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The event and its parts commit together, so a failure leaves neither stored.
        db.beginTransaction();
        try {
            insertEvent(db, row);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Answers the row as stored, with the stream's server id joined in.
        return getEvent(row.clientId);
    }

    public void markStreamDeleted(UUID clientId) {
        ContentValues values = new ContentValues();
        // A soft delete: the row stays, so putEvent and findLastMessage still see its client id
        // while listings filter it out.
        values.put("deleted", 1);
        helper.getWritableDatabase().update("streams", values, "client_id = ?", new String[]{clientId.toString()});
    }

    public void markEventDeleted(UUID clientId) {
        ContentValues values = new ContentValues();
        // A soft delete: the row stays, so putEvent still finds its client id and does not store
        // the message again from a sync.
        values.put("deleted", 1);
        helper.getWritableDatabase().update("events", values, "client_id = ?", new String[]{clientId.toString()});
    }

    /** Keeps the content a part of an unsent message is uploaded to, so a later sync resumes the upload there. */
    public void setPartContent(UUID eventClientId, int index, Content content) {
        ContentValues values = new ContentValues();
        // Stored as the Content object's JSON; events() parses it back into a Content.
        values.put("content", GSON.toJson(content));
        helper.getWritableDatabase().update("parts", values, "event_client_id = ? AND idx = ?",
                new String[]{eventClientId.toString(), String.valueOf(index)});
    }

    public void setMetadata(UUID eventClientId, Map<String, String> metadata) {
        ContentValues values = new ContentValues();
        // Replaces the whole stored map rather than merging keys.
        values.put("metadata", GSON.toJson(metadata));
        helper.getWritableDatabase().update("events", values, "client_id = ?", new String[]{eventClientId.toString()});
    }

    public List<StreamRow> getStreams() {
        // Soft-deleted conversations are left out here; getStream below still finds them.
        return streams(helper.getReadableDatabase(), "deleted = 0", null);
    }

    public StreamRow getStream(UUID clientId) {
        List<StreamRow> rows = streams(helper.getReadableDatabase(), "client_id = ?", new String[]{clientId.toString()});
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The conversation's messages not deleted here, sent ones by seq, then unsent ones as made. */
    public List<EventRow> getMessages(UUID streamClientId) {
        // Receipts and soft-deleted messages are excluded; the order comes from events().
        return events(helper.getReadableDatabase(), "e.stream_client_id = ? AND e.type = ? AND e.deleted = 0",
                new String[]{streamClientId.toString(), Event.MESSAGE});
    }

    public EventRow getEvent(UUID clientId) {
        List<EventRow> rows = events(helper.getReadableDatabase(), "e.client_id = ?", new String[]{clientId.toString()});
        return rows.isEmpty() ? null : rows.get(0);
    }

    // ---- outbound recon

    @Override
    public List<StreamRow> getUnsyncedStreams() {
        // Conversations made here that do not yet have a server id.
        return streams(helper.getReadableDatabase(), "stream_id IS NULL AND deleted = 0", null);
    }

    @Override
    public void setServerStreamId(long dbId, UUID streamId) {
        ContentValues values = new ContentValues();
        values.put("stream_id", streamId.toString());
        helper.getWritableDatabase().update("streams", values, "_id = ?", new String[]{String.valueOf(dbId)});
    }

    @Override
    public List<EventRow> getUnsentEvents() {
        // Only events whose conversation already has a server id, so an event waits until its
        // stream has been created on the server.
        return events(helper.getReadableDatabase(), "e.seq IS NULL AND s.stream_id IS NOT NULL", null);
    }

    @Override
    public void markEventSent(long dbId, int seq, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("seq", seq);
        values.put("timestamp", timestamp);
        // The server's timestamp replaces the one stored when the event was made.
        helper.getWritableDatabase().update("events", values, "_id = ?", new String[]{String.valueOf(dbId)});
    }

    // ---- sync master

    @Override
    public int getSyncedSeq(UUID streamId) {
        // An unknown stream id answers 0, the same as a stored stream with nothing synced.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT seq FROM streams WHERE stream_id = ?", new String[]{streamId.toString()});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    @Override
    public void stage(SyncStream stream, List<Event> events) {
        // Only queues in memory; nothing reaches the database until takeStaged and the put methods
        // run.
        staged.add(new Staged(stream, events));
    }

    // ---- inbound recon

    @Override
    public List<Staged> takeStaged() {
        List<Staged> taken = new ArrayList<Staged>();
        Staged s;
        while ((s = staged.poll()) != null) taken.add(s);
        return taken;
    }

    /** Stores or updates a server stream; answers its row and whether it is new here. */
    @Override
    public StreamRow putStream(SQLiteDatabase db, SyncStream stream, boolean[] isNew) {
        UUID streamId = uuid(stream.streamId);
        // When the server sends no client id, the server stream id doubles as the client id.
        UUID clientId = stream.isSetClientId() ? stream.getClientId() : streamId;
        // Matches either id, so a stream made here, which is known by its client id and has no
        // stream id yet, is updated rather than stored twice.
        List<StreamRow> found = streams(db, "stream_id = ? OR client_id = ?", new String[]{streamId.toString(), clientId.toString()});
        ContentValues values = new ContentValues();
        values.put("stream_id", streamId.toString());
        // A null member list is stored as an empty string.
        values.put("members", TextUtils.join("\n", stream.memberIds == null ? new ArrayList<String>() : stream.memberIds));
        if (found.isEmpty()) {
            values.put("client_id", clientId.toString());
            db.insertOrThrow("streams", null, values);
        } else {
            // An existing row keeps its client id, seq and deleted flag; only the server id and
            // members change.
            db.update("streams", values, "_id = ?", new String[]{String.valueOf(found.get(0).dbId)});
        }
        // isNew is an out parameter: its element 0 tells whether a row was inserted.
        isNew[0] = found.isEmpty();
        // Read back by the stream id that the insert or update just wrote.
        return streams(db, "stream_id = ?", new String[]{streamId.toString()}).get(0);
    }

    /** Stores a server event unless it is already here (sent from this device); answers the row, or null. */
    @Override
    public EventRow putEvent(SQLiteDatabase db, StreamRow stream, Event event) {
        UUID clientId = uuid(event.clientId);
        // A row with this client id already exists, including a soft-deleted one, so nothing is
        // inserted or restored and only the stream's seq may move.
        if (!events(db, "e.client_id = ?", new String[]{clientId.toString()}).isEmpty()) {
            raiseSeq(db, stream.dbId, event.seq);
            return null;
        }
        EventRow row = new EventRow();
        row.clientId = clientId;
        row.streamClientId = stream.clientId;
        row.seq = event.seq;
        row.type = event.type;
        row.senderId = event.senderId;
        row.timestamp = event.timestamp;
        row.targetSeq = event.targetSeq;
        // Keeps the empty default list when the event has no parts.
        if (event.parts != null) row.parts = event.parts;
        row.metadata = event.metadata;
        insertEvent(db, row);
        // Raising the stream seq after the insert lets getSyncedSeq report this event as stored.
        raiseSeq(db, stream.dbId, event.seq);
        return events(db, "e.client_id = ?", new String[]{clientId.toString()}).get(0);
    }

    @Override
    public void advanceSeq(SQLiteDatabase db, StreamRow stream, int seq) {
        raiseSeq(db, stream.dbId, seq);
    }

    /** The conversation (client id) of a stored event. */
    @Override
    public UUID streamOfEvent(SQLiteDatabase db, long eventDbId) {
        Cursor c = db.rawQuery("SELECT stream_client_id FROM events WHERE _id = ?", new String[]{String.valueOf(eventDbId)});
        try {
            return c.moveToFirst() ? UUID.fromString(c.getString(0)) : null;
        } finally {
            c.close();
        }
    }

    private void raiseSeq(SQLiteDatabase db, long streamDbId, int seq) {
        // The seq < ? guard makes this only raise the value: events applied with seqs 7 and then 5
        // leave the stream at 7.
        db.execSQL("UPDATE streams SET seq = ? WHERE _id = ? AND seq < ?", new Object[]{seq, streamDbId, seq});
    }

    // ---- last message and read marks

    @Override
    public UUID findLastMessage(SQLiteDatabase db, UUID streamClientId) {
        // Unsent messages (null seq) sort first, then the highest seq, then the newest row, so a
        // pending local message counts as the last one.
        Cursor c = db.rawQuery("SELECT client_id FROM events WHERE stream_client_id = ? AND type = ? AND deleted = 0"
                + " ORDER BY seq IS NULL DESC, seq DESC, _id DESC LIMIT 1", new String[]{streamClientId.toString(), Event.MESSAGE});
        try {
            return c.moveToFirst() ? UUID.fromString(c.getString(0)) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public void setLastMessage(SQLiteDatabase db, UUID streamClientId, UUID messageClientId) {
        ContentValues values = new ContentValues();
        // Null clears the column, for a conversation with no messages left.
        values.put("last_message", messageClientId == null ? null : messageClientId.toString());
        db.update("streams", values, "client_id = ?", new String[]{streamClientId.toString()});
    }

    /**
     * Marks read every message up to the newest seq the user's receipts name in each conversation,
     * and the user's own messages; answers the messages newly marked.
     */
    public List<UUID> applyReceipts(SQLiteDatabase db, String userId) {
        List<UUID> marked = new ArrayList<UUID>();
        // A message is read when the user sent it, or when its seq is at most the largest
        // target_seq among the user's receipts in the same conversation. Example: receipts naming
        // 4 and 9 mark messages with seq up to 9. With no receipts the bound is 0, so only the
        // user's own messages match. Unsent messages never match.
        String unread = "FROM events m WHERE m.type = ? AND m.read = 0 AND m.seq IS NOT NULL AND (m.sender = ? OR m.seq <= "
                + "(SELECT IFNULL(MAX(r.target_seq), 0) FROM events r WHERE r.type = ? AND r.sender = ? AND r.stream_client_id = m.stream_client_id))";
        String[] args = {Event.MESSAGE, userId, Event.RECEIPT, userId};
        // The same condition is queried first to answer the ids and then used for the update;
        // inside one transaction both see the same rows.
        Cursor c = db.rawQuery("SELECT m.client_id " + unread, args);
        try {
            while (c.moveToNext()) marked.add(UUID.fromString(c.getString(0)));
        } finally {
            c.close();
        }
        db.execSQL("UPDATE events SET read = 1 WHERE client_id IN (SELECT m.client_id " + unread + ")", args);
        return marked;
    }

    // ---- rows

    private void insertEvent(SQLiteDatabase db, EventRow row) {
        ContentValues values = new ContentValues();
        values.put("client_id", row.clientId.toString());
        values.put("stream_client_id", row.streamClientId.toString());
        // Leaving seq out keeps the column null, which marks the event unsent.
        if (row.seq != null) values.put("seq", row.seq);
        values.put("type", row.type);
        values.put("sender", row.senderId);
        values.put("timestamp", row.timestamp);
        values.put("target_seq", row.targetSeq);
        values.put("read", row.read ? 1 : 0);
        if (row.metadata != null) values.put("metadata", GSON.toJson(row.metadata));
        db.insertOrThrow("events", null, values);
        // Parts get indexes 0, 1, 2 and so on in list order, which events() sorts by to restore
        // that order.
        for (int i = 0; i < row.parts.size(); i++) {
            Event.Part part = row.parts.get(i);
            ContentValues p = new ContentValues();
            p.put("event_client_id", row.clientId.toString());
            p.put("idx", i);
            p.put("mime", part.mimeType);
            p.put("body", bytes(part.body));
            // A content-only part has a null body and stores just the JSON reference.
            if (part.content != null) p.put("content", GSON.toJson(part.content));
            db.insertOrThrow("parts", null, p);
        }
    }

    private static List<StreamRow> streams(SQLiteDatabase db, String where, String[] args) {
        List<StreamRow> rows = new ArrayList<StreamRow>();
        // Ordered by _id, so a caller taking the first match gets the oldest row.
        Cursor c = db.query("streams", new String[]{"_id", "client_id", "stream_id", "members", "seq", "deleted", "last_message"},
                where, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                StreamRow row = new StreamRow();
                row.dbId = c.getLong(0);
                row.clientId = UUID.fromString(c.getString(1));
                row.streamId = c.isNull(2) ? null : UUID.fromString(c.getString(2));
                // An empty members string reads back as an empty list rather than a list holding
                // one empty id.
                row.members = c.getString(3).isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(c.getString(3).split("\n")));
                row.seq = c.getInt(4);
                row.deleted = c.getInt(5) != 0;
                row.lastMessageId = c.isNull(6) ? null : UUID.fromString(c.getString(6));
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    private static List<EventRow> events(SQLiteDatabase db, String where, String[] args) {
        List<EventRow> rows = new ArrayList<EventRow>();
        Cursor c = db.rawQuery("SELECT e._id, e.client_id, e.stream_client_id, s.stream_id, e.seq, e.type, e.sender, e.timestamp,"
                + " e.target_seq, e.read, e.deleted, e.metadata FROM events e JOIN streams s ON s.client_id = e.stream_client_id"
                + " WHERE " + where + " ORDER BY e.seq IS NULL, e.seq, e._id", args);
        try {
            while (c.moveToNext()) {
                EventRow row = new EventRow();
                row.dbId = c.getLong(0);
                row.clientId = UUID.fromString(c.getString(1));
                row.streamClientId = UUID.fromString(c.getString(2));
                row.streamId = c.isNull(3) ? null : UUID.fromString(c.getString(3));
                row.seq = c.isNull(4) ? null : c.getInt(4);
                row.type = c.getString(5);
                row.senderId = c.getString(6);
                row.timestamp = c.getLong(7);
                row.targetSeq = c.getInt(8);
                row.read = c.getInt(9) != 0;
                row.deleted = c.getInt(10) != 0;
                row.metadata = c.isNull(11) ? null : GSON.<Map<String, String>>fromJson(c.getString(11), new TypeToken<Map<String, String>>() {
                }.getType());
                rows.add(row);
            }
        } finally {
            c.close();
        }
        // Parts are loaded with one query per event, in idx order.
        for (EventRow row : rows) {
            Cursor p = db.query("parts", new String[]{"mime", "body", "content"}, "event_client_id = ?", new String[]{row.clientId.toString()}, null, null, "idx");
            try {
                while (p.moveToNext()) {
                    Event.Part part = new Event.Part();
                    part.mimeType = p.getString(0);
                    part.body = p.isNull(1) ? null : ByteBuffer.wrap(p.getBlob(1));
                    part.content = p.isNull(2) ? null : GSON.fromJson(p.getString(2), Content.class);
                    row.parts.add(part);
                }
            } finally {
                p.close();
            }
        }
        return rows;
    }

    private static byte[] bytes(ByteBuffer buffer) {
        if (buffer == null) return null;
        byte[] out = new byte[buffer.remaining()];
        // Reads through a duplicate so the caller's buffer position does not move.
        buffer.duplicate().get(out);
        return out;
    }

    private static UUID uuid(ByteBuffer buffer) {
        return com.calroto.transport.util.UuidBytes.toUuid(bytes(buffer));
    }
}
