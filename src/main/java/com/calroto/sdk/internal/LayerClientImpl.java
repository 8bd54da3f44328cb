/*
 * Implements the client with a repeating timer and two serial background executors: one for
 * authentication, sync and typing posts, and one for streamed content downloads. Authenticating
 * creates a LayerSession, PolicyManager and SyncRecon for the user. Local edits write rows to
 * SyncPersistence, announce the change through the cache and queue a sync. Conversations and
 * messages are cached by client id so repeated reads return the same objects, and those caches are
 * emptied whenever the user changes. Large parts are uploaded as content during sync and
 * downloaded when their message is first built; listener callbacks are posted to the main thread.
 */
package com.calroto.sdk.internal;

import android.content.Context;
import android.net.Uri;

import com.calroto.common.concurrent.PausableExecutor;
import com.calroto.common.concurrent.SerialPausableExecutor;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.alerters.SyncAlerter;
import com.calroto.sdk.internal.content.ContentReporter;
import com.calroto.sdk.internal.content.ContentTransport;
import com.calroto.sdk.internal.content.ContentUtils;
import com.calroto.sdk.internal.content.DownloadAssistant;
import com.calroto.sdk.internal.messaging.ChangeableCache;
import com.calroto.sdk.internal.messaging.ChangeableContext;
import com.calroto.sdk.internal.messaging.ChangeableTransaction;
import com.calroto.sdk.internal.messaging.models.ConversationImpl;
import com.calroto.sdk.internal.messaging.models.MessageImpl;
import com.calroto.sdk.internal.messaging.models.MessagePartImpl;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.internal.policy.PolicyManager;
import com.calroto.sdk.internal.push.Gcm;
import com.calroto.sdk.internal.syncrecon.SyncRecon;
import com.calroto.sdk.internal.syncrecon.sync.UploadEntity;
import com.calroto.sdk.internal.utils.Logging;
import com.calroto.sdk.internal.utils.timer.Repeater;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerProgressListener;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.transport.model.TransportClient;
import com.calroto.transport.model.TransportException;
import com.calroto.transport.thrift.sync.Content;
import com.calroto.transport.thrift.sync.Event;
import com.calroto.transport.util.UrlUtils;
import com.calroto.transport.util.UuidBytes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The client: authenticates with a nonce signed by the app's server, keeps conversations and
 * messages in the user's SyncPersistence, syncs them through SyncRecon (outbound, then inbound)
 * after each local change and every few seconds while connected, polls typing, and tells the
 * listeners on the main thread. Parts above MAX_INLINE_PART_BYTES travel as content
 * (ContentTransport), with progress told through the ContentReporter.
 */
public class LayerClientImpl extends LayerClient {
    /**
     * Period of the background timer; once authenticated, each tick queues a timer sync and polls
     * typing.
     */
    private static final long TIMER_MILLIS = 3000L;
    /**
     * Passed as the event count to every SyncRecon.Contract.
     */
    private static final int MAX_EVENTS = 200;
    /** Parts larger than this go up as content before their message is sent, and receivers fetch them. */
    public static final int MAX_INLINE_PART_BYTES = 64 * 1024;

    private final Context context;
    private final String appId;
    private final UUID appUuid;
    private final Options options;
    private final TransportClient transport;
    /**
     * Posts listener callbacks to the main thread, and is shared with the cache, alerter and
     * content reporter.
     */
    private final MainThreadRunner mainThreadRunner = new MainThreadRunner();
    private final ChangeableCache cache;
    private final SyncAlerter alerter;
    private final ChangeableContext changeableContext;
    /**
     * One thread in order: authentication, sign-out, syncs and typing posts run one after another.
     * A sync queued by a running task therefore starts only after that task ends.
     */
    private final PausableExecutor executor = new SerialPausableExecutor("LayerClient", 15, TimeUnit.SECONDS);
    /**
     * A separate serial thread for streamed downloads, so a long download does not hold up syncs.
     */
    private final PausableExecutor contentExecutor = new SerialPausableExecutor("LayerContent", 15, TimeUnit.SECONDS);
    private final ContentTransport contentTransport;
    private final ContentReporter contentReporter = new ContentReporter(mainThreadRunner);
    /**
     * Copy-on-write lists let the main thread iterate while other threads register or unregister.
     */
    private final List<LayerAuthenticationListener> authListeners = new CopyOnWriteArrayList<LayerAuthenticationListener>();
    private final List<LayerTypingIndicatorListener> typingListeners = new CopyOnWriteArrayList<LayerTypingIndicatorListener>();
    /**
     * Identity caches keyed by client id: every read of a row returns the same object, which later
     * gets updated rows through setRow. Both maps are emptied on sign-in and sign-out.
     */
    private final ConcurrentHashMap<UUID, ConversationImpl> conversations = new ConcurrentHashMap<UUID, ConversationImpl>();
    private final ConcurrentHashMap<UUID, MessageImpl> messages = new ConcurrentHashMap<UUID, MessageImpl>();
    private final Repeater timer;

    /**
     * Written on the executor and read from the timer, caller and main threads; volatile makes
     * each new value visible to them. A null session means nobody is signed in.
     */
    private volatile LayerSession session;
    private volatile PolicyManager policyManager;
    private volatile SyncRecon syncRecon;
    private volatile boolean connected;

    public LayerClientImpl(Context context, String appId, Options options) {
        this.context = context;
        this.appId = appId;
        // Name-based, so the same app id gives the same UUID on every run; it keys the user's
        // SyncPersistence and content directory.
        this.appUuid = UUID.nameUUIDFromBytes(appId.getBytes(Charset.forName("UTF-8")));
        this.options = options;
        this.transport = new TransportClient(UrlUtils.parse(options.getServerUrl()), appId);
        this.cache = new ChangeableCache(this, mainThreadRunner);
        this.alerter = new SyncAlerter(this, mainThreadRunner);
        this.changeableContext = new ChangeableContext(this, cache);
        this.contentTransport = new ContentTransport(context, "calroto-android");
        // Runs on its own scheduled thread. sync() only queues work on the executor, but
        // pollTyping() makes its network call on this timer thread.
        this.timer = new Repeater(new ScheduledThreadPoolExecutor(1)) {
            @Override
            public void run() {
                if (session == null) return;
                sync(SyncRecon.Type.TIMER_SYNCRECON);
                pollTyping();
            }
        };
    }

    @Override
    public String getAppId() {
        return appId;
    }

    // ---- connection and authentication

    @Override
    public void connect() {
        // Only starts the timer; the connected flag is just what isConnected() reports.
        connected = true;
        timer.start(TIMER_MILLIS);
    }

    @Override
    public void disconnect() {
        connected = false;
        timer.stop();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void authenticate() {
        // The nonce request runs on the executor. Listeners get the nonce on the main thread, or
        // an error through authError.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String nonce = transport.requestNonce();
                    mainThreadRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            for (LayerAuthenticationListener l : authListeners) l.onAuthenticationChallenge(LayerClientImpl.this, nonce);
                        }
                    });
                } catch (TransportException e) {
                    authError(e);
                }
            }
        });
    }

    @Override
    public void answerAuthenticationChallenge(final String identityToken) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The previous user's cached objects are emptied before the new session is
                    // published, and a fresh SyncRecon is started for it.
                    final String userId = transport.authenticate(identityToken);
                    LayerSession newSession = new LayerSession(userId, transport, new SyncPersistence(context, appUuid, userId));
                    conversations.clear();
                    messages.clear();
                    session = newSession;
                    policyManager = new PolicyManager(newSession);
                    syncRecon = new SyncRecon();
                    syncRecon.start();
                    if (options.getGoogleCloudMessagingSenderId() != null) {
                        // Push registration happens only when a GCM sender id was set in the
                        // options.
                        Gcm.register(executor, context, LayerClientImpl.this, userUuid(userId), options.getGoogleCloudMessagingSenderId());
                    }
                    mainThreadRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            for (LayerAuthenticationListener l : authListeners) l.onAuthenticated(LayerClientImpl.this, userId);
                        }
                    });
                    // Queued on the same serial executor, so the cold sync begins after this task
                    // returns.
                    sync(SyncRecon.Type.COLD_SYNCRECON);
                } catch (TransportException e) {
                    authError(e);
                }
            }
        });
    }

    @Override
    public void deauthenticate() {
        // The session is cleared at once on the calling thread, so isAuthenticated() turns false
        // and no new syncs or typing posts are queued. The old session is kept for the teardown.
        final LayerSession old = session;
        if (old == null) return;
        session = null;
        // Teardown is queued behind any sync already waiting, so that sync runs with the session
        // it captured before its persistence is closed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (syncRecon != null) syncRecon.shutdown();
                if (policyManager != null) policyManager.destroy();
                if (options.getGoogleCloudMessagingSenderId() != null) Gcm.unregister(executor, context, userUuid(old.getUserId()));
                try {
                    // A server refusal is only logged, and local state is torn down regardless.
                    transport.deauthenticate();
                } catch (TransportException e) {
                    Logging.log("Deauthentication not confirmed by the server", e);
                }
                conversations.clear();
                messages.clear();
                old.getSyncPersistence().close();
                mainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        for (LayerAuthenticationListener l : authListeners) l.onDeauthenticated(LayerClientImpl.this);
                    }
                });
            }
        });
    }

    private void authError(TransportException e) {
        // A server code that has a matching type keeps it, as with UNAUTHORIZED; no error, or a
        // code with no matching type, becomes UNKNOWN.
        LayerException.Type type = e.getError() == null ? null : LayerException.Type.fromErrorCode(e.getError().getCode());
        final LayerException exception = new LayerException(type == null ? LayerException.Type.UNKNOWN : type, e.getMessage(), e);
        mainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener l : authListeners) l.onAuthenticationError(LayerClientImpl.this, exception);
            }
        });
    }

    @Override
    public boolean isAuthenticated() {
        return session != null;
    }

    @Override
    public String getAuthenticatedUserId() {
        LayerSession s = session;
        return s == null ? null : s.getUserId();
    }

    /**
     * Same name-based conversion as the app UUID; the result keys push registration and the
     * content directory.
     */
    private static UUID userUuid(String userId) {
        return UUID.nameUUIDFromBytes(userId.getBytes(Charset.forName("UTF-8")));
    }

    /** Gcm hands over the push registration id; the server sends this device's pushes to it. */
    public void setGcmRegistrationId(String registrationId) {
        // Runs on the caller's thread; a failure is logged and not retried.
        try {
            transport.setPushToken(registrationId);
        } catch (TransportException e) {
            Logging.log("Push token not stored by the server", e);
        }
    }

    // ---- sync

    private void sync(final SyncRecon.Type type) {
        // Captures the session and SyncRecon when called, so a later sign-out does not change what
        // the queued task uses; does nothing while signed out.
        final LayerSession s = session;
        final SyncRecon recon = syncRecon;
        if (s == null || recon == null) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SyncRecon.Contract contract = new SyncRecon.Contract(type, MAX_EVENTS, s.getUserId(), transport,
                        s.getSyncPersistence(), changeableContext, alerter, null, policyManager);
                // Each call queues a separate full run, even if another run is already waiting.
                recon.runSync(contract, new SyncRecon.Results(), true, true);
            }
        });
    }

    private void pollTyping() {
        try {
            for (Event event : transport.getTyping()) {
                final ConversationImpl conversation = conversationByStream(UuidBytes.toUuid(bytes(event.streamId)));
                // Skips events for streams with no known conversation, events without a sender,
                // and the user's own typing.
                if (conversation == null || event.senderId == null || event.senderId.equals(getAuthenticatedUserId())) continue;
                final String userId = event.senderId;
                // Any value other than "FINISHED" counts as STARTED, which matches the indicator
                // names that sendTyping posts.
                final LayerTypingIndicatorListener.TypingIndicator indicator = "FINISHED".equals(event.typing)
                        ? LayerTypingIndicatorListener.TypingIndicator.FINISHED : LayerTypingIndicatorListener.TypingIndicator.STARTED;
                mainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        for (LayerTypingIndicatorListener l : typingListeners) l.onTypingIndicator(LayerClientImpl.this, conversation, userId, indicator);
                    }
                });
            }
        } catch (TransportException e) {
            // A failed poll is logged at debug level, and the next timer tick polls again.
            Logging.log(android.util.Log.DEBUG, "Typing poll failed: " + e.getMessage());
        }
    }

    // ---- objects

    private SyncPersistence persistence() {
        // Throws an UNAUTHORIZED LayerException when signed out, so public methods that reach this
        // without checking the session first fail that way.
        LayerSession s = session;
        if (s == null) throw new LayerException(LayerException.Type.UNAUTHORIZED, "Not authenticated");
        return s.getSyncPersistence();
    }

    /** Where part contents are written: the user's content directory, the cache before sign-in. */
    private File contentDir() {
        String userId = getAuthenticatedUserId();
        // Before sign-in there is no user to key the directory, so parts made then point at the
        // app's cache directory.
        return userId == null ? context.getCacheDir() : ContentUtils.getContentDirectory(context, appUuid, userUuid(userId));
    }

    public ConversationImpl refreshConversation(SyncPersistence.StreamRow row) {
        ConversationImpl conversation = conversations.get(row.clientId);
        if (conversation == null) {
            conversation = new ConversationImpl(this, row);
            // putIfAbsent makes racing threads share one instance. The row is applied afterwards
            // in every case, so the shared object ends up with the latest row read.
            ConversationImpl raced = conversations.putIfAbsent(row.clientId, conversation);
            if (raced != null) conversation = raced;
        }
        conversation.setRow(row);
        return conversation;
    }

    public ConversationImpl cachedConversation(UUID clientId) {
        return conversations.get(clientId);
    }

    public ConversationImpl cachedOrLoadedConversation(UUID clientId) {
        ConversationImpl conversation = conversations.get(clientId);
        // Returns null rather than throwing when the conversation is not cached and nobody is
        // signed in.
        if (conversation != null || session == null) return conversation;
        SyncPersistence.StreamRow row = persistence().getStream(clientId);
        return row == null ? null : refreshConversation(row);
    }

    private ConversationImpl conversationByStream(UUID streamId) {
        for (ConversationImpl conversation : conversations.values()) {
            if (streamId.equals(conversation.getStreamId())) return conversation;
        }
        // The fallback loads every stream from persistence, which also fills the cache for later
        // lookups.
        for (Conversation conversation : getConversations()) {
            if (streamId.equals(((ConversationImpl) conversation).getStreamId())) return (ConversationImpl) conversation;
        }
        return null;
    }

    public MessageImpl refreshMessage(SyncPersistence.EventRow row) {
        MessageImpl message = messages.get(row.clientId);
        if (message == null) {
            // Parts are built only for a message not yet cached. Each part gets a URI ending in
            // its index, its inline body copied out of the row, and the content directory.
            List<MessagePartImpl> parts = new ArrayList<MessagePartImpl>();
            for (int i = 0; i < row.parts.size(); i++) {
                Event.Part part = row.parts.get(i);
                parts.add(new MessagePartImpl(Uri.parse("calroto:///messages/" + row.clientId + "/parts/" + i),
                        part.mimeType, bytes(part.body), contentDir()));
            }
            message = new MessageImpl(this, row, parts);
            MessageImpl raced = messages.putIfAbsent(row.clientId, message);
            if (raced != null) {
                message = raced;
            } else {
                // Only the thread whose instance won starts downloads, so a cached message fetches
                // each part's content once. A part is fetched only when it has content but no
                // inline body.
                for (int i = 0; i < parts.size(); i++) {
                    Content content = row.parts.get(i).content;
                    if (row.parts.get(i).body == null && content != null) download(parts.get(i), content);
                }
            }
        }
        // Also refreshes a message that was already cached, so it reflects its current row.
        message.setRow(row);
        return message;
    }

    /** Re-reads a cached message's row (after it was sent); null when it is not cached. */
    public MessageImpl refreshMessage(UUID clientId) {
        MessageImpl message = messages.get(clientId);
        if (message == null) return null;
        SyncPersistence.EventRow row = persistence().getEvent(clientId);
        // A cached message whose row is no longer found keeps the row it had.
        if (row != null) message.setRow(row);
        return message;
    }

    @Override
    public Conversation newConversation(List<String> participants) {
        // The signed-in user goes first and repeats are dropped: with me and participants [ann,
        // me, ann], the members are [me, ann].
        List<String> members = new ArrayList<String>();
        members.add(getAuthenticatedUserId());
        for (String p : participants) {
            if (!members.contains(p)) members.add(p);
        }
        // The stream row is inserted locally under a new random client id; commitLocal announces
        // it and queues the sync that sends it out.
        ConversationImpl conversation = refreshConversation(persistence().insertLocalStream(UUID.randomUUID(), members));
        commitLocal(conversation, null);
        return conversation;
    }

    @Override
    public Conversation getConversation(Uri id) {
        try {
            // The id is the URI's last segment parsed as a UUID; a segment that is not a UUID
            // gives null.
            return cachedOrLoadedConversation(UUID.fromString(id.getLastPathSegment()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public List<Conversation> getConversations() {
        List<Conversation> list = new ArrayList<Conversation>();
        // Returns an empty list rather than an error while signed out.
        if (session == null) return list;
        for (SyncPersistence.StreamRow row : persistence().getStreams()) list.add(refreshConversation(row));
        return list;
    }

    @Override
    public List<Message> getMessages(Conversation conversation) {
        List<Message> list = new ArrayList<Message>();
        if (session == null || conversation == null) return list;
        // Casts to ConversationImpl, so only conversations made by this client work here.
        for (SyncPersistence.EventRow row : persistence().getMessages(((ConversationImpl) conversation).getClientId())) {
            list.add(refreshMessage(row));
        }
        return list;
    }

    @Override
    public Message newMessage(List<MessagePart> parts) {
        List<MessagePartImpl> impls = new ArrayList<MessagePartImpl>();
        for (MessagePart part : parts) impls.add((MessagePartImpl) part);
        // Gives the message a random client id and no row; it is stored only when sent.
        return new MessageImpl(this, UUID.randomUUID(), impls);
    }

    @Override
    public MessagePart newMessagePart(String text) {
        // Text is stored as UTF-8 bytes.
        return newMessagePart("text/plain", text.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public MessagePart newMessagePart(String mimeType, byte[] data) {
        // Each part gets a random URI, and no signed-in user is needed.
        return new MessagePartImpl(Uri.parse("calroto:///parts/" + UUID.randomUUID()), mimeType, data, contentDir());
    }

    // ---- local changes (called by the model objects)

    public void send(ConversationImpl conversation, MessageImpl message) {
        // Having a row is what marks a message as sent, so a second send throws.
        if (message.getRow() != null) throw new IllegalStateException("Message already sent");
        SyncPersistence.EventRow row = new SyncPersistence.EventRow();
        row.clientId = message.getClientId();
        row.streamClientId = conversation.getClientId();
        row.type = Event.MESSAGE;
        row.senderId = getAuthenticatedUserId();
        row.timestamp = System.currentTimeMillis();
        // The sender's own message starts out read.
        row.read = true;
        row.metadata = message.getMetadata();
        for (MessagePart part : message.getMessageParts()) {
            Event.Part p = new Event.Part();
            p.mimeType = part.getMimeType();
            // ByteBuffer.wrap shares the part's array rather than copying it.
            p.body = part.getData() == null ? null : ByteBuffer.wrap(part.getData());
            row.parts.add(p);
        }
        // Cached before the row is written, so outboundParts later finds this same object, with
        // its data, through refreshMessage.
        messages.put(message.getClientId(), message);
        message.setRow(persistence().insertLocalEvent(row));
        commitLocal(message, null);
    }

    // ---- content (parts above MAX_INLINE_PART_BYTES)

    /**
     * The parts of an unsent message as the server gets them: a part above the inline size goes up
     * as content first and travels by its content alone. The content is made once and kept with the
     * part, so the sync after a broken upload resumes it from the offset the server has.
     */
    public List<Event.Part> outboundParts(SyncPersistence.EventRow row) throws TransportException, IOException {
        List<Event.Part> sent = new ArrayList<Event.Part>();
        for (int i = 0; i < row.parts.size(); i++) {
            Event.Part part = row.parts.get(i);
            // Parts with no body, or with at most MAX_INLINE_PART_BYTES, go inline unchanged: a
            // 65536-byte part stays inline, while a 65537-byte part becomes content.
            if (part.body == null || part.body.remaining() <= MAX_INLINE_PART_BYTES) {
                sent.add(part);
                continue;
            }
            // refreshMessage(row) returns the cached object that send() stored; its part supplies
            // the file that is measured and uploaded.
            MessagePartImpl impl = (MessagePartImpl) refreshMessage(row).getMessageParts().get(i);
            File file = impl.ensureFile();
            if (part.content == null) {
                part.content = transport.createContent(file.length());
                persistence().setPartContent(row.clientId, i, part.content);
            }
            upload(impl, file, part.content.uploadUrl);
            // The reference carries only the MIME type and the content, with no body, so the
            // receiver fetches the bytes.
            Event.Part reference = new Event.Part();
            reference.mimeType = part.mimeType;
            reference.content = part.content;
            sent.add(reference);
        }
        return sent;
    }

    private void upload(final MessagePartImpl part, File file, String url) throws IOException {
        contentReporter.reportStart(part, LayerProgressListener.Operation.UPLOAD);
        try {
            // The server reports how much of the file it already holds. A first upload starts at 0
            // and a resumed one where the last stopped; a file that is already complete sends
            // nothing but is still reported complete.
            long offset = contentTransport.queryUploadOffset(url, file.length());
            if (offset < file.length()) {
                contentTransport.uploadContent(file, url, offset, new UploadEntity(file, offset, part.getMimeType(), new UploadEntity.ProgressListener() {
                    @Override
                    public void onProgress(long totalBytes, long sentBytes) {
                        contentReporter.reportProgress(part, LayerProgressListener.Operation.UPLOAD, totalBytes, sentBytes);
                    }
                }));
            }
        } catch (IOException | RuntimeException e) {
            contentReporter.reportError(part, LayerProgressListener.Operation.UPLOAD, e);
            // Rethrown after reporting, so the caller and the sync running it see the failure.
            throw e;
        }
        contentReporter.reportComplete(part, LayerProgressListener.Operation.UPLOAD);
    }

    /**
     * Fetches a received part's content into its content file: through DownloadManager where the
     * transport can use it (it throws IllegalStateException without the permissions that needs),
     * else streamed from the offset the file has. The part then reads its bytes from the file.
     */
    private void download(final MessagePartImpl part, final Content content) {
        final File file = ContentUtils.getContentFile(contentDir(), part);
        // A file already at the content's full size is used as it is, with no progress reports.
        if (file.length() == content.size) {
            part.setFile(file);
            return;
        }
        contentReporter.reportStart(part, LayerProgressListener.Operation.DOWNLOAD);
        try {
            // On this path the callback reports progress, completes through downloaded(), or
            // reports CONTENT_NOT_FOUND on failure.
            contentTransport.download(content.downloadUrl, ContentUtils.getContentFileName(part), content.size, new DownloadAssistant.DownloadInfo.Callback() {
                @Override
                public void onProgress(long totalSize, long bytesCompleted) {
                    contentReporter.reportProgress(part, LayerProgressListener.Operation.DOWNLOAD, totalSize, bytesCompleted);
                }

                @Override
                public void onComplete(String filePath) {
                    downloaded(part, new File(filePath));
                }

                @Override
                public void onFailure() {
                    contentReporter.reportError(part, LayerProgressListener.Operation.DOWNLOAD, new LayerException(LayerException.Type.CONTENT_NOT_FOUND));
                }
            });
        } catch (IllegalStateException noDownloadManager) {
            // The fallback streaming runs on contentExecutor, not on the caller's thread.
            contentExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (file.length() < content.size) {
                            // Opens the stream at the file's current length and appends to the
                            // file, so a partial file from an earlier attempt is continued rather
                            // than restarted.
                            InputStream in = contentTransport.openContentStream(content.downloadUrl, content.size, file.length());
                            OutputStream out = new FileOutputStream(file, true);
                            try {
                                byte[] buffer = new byte[8192];
                                int n;
                                while ((n = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, n);
                                    // Progress is the file length after each buffer, out of
                                    // content.size.
                                    contentReporter.reportProgress(part, LayerProgressListener.Operation.DOWNLOAD, content.size, file.length());
                                }
                            } finally {
                                out.close();
                                in.close();
                            }
                        }
                        // A stream that ends early leaves the partial file in place for the next
                        // attempt and reports an error.
                        if (file.length() < content.size) throw new IOException("Content stream ended before the full content size");
                        downloaded(part, file);
                    } catch (Exception e) {
                        contentReporter.reportError(part, LayerProgressListener.Operation.DOWNLOAD, e);
                    }
                }
            });
        }
    }

    /** The part reads its bytes from the file now; listeners hear that it changed. */
    private void downloaded(MessagePartImpl part, File file) {
        // The file is set before the change is announced, so listeners that read the part get the
        // downloaded bytes.
        part.setFile(file);
        contentReporter.reportComplete(part, LayerProgressListener.Operation.DOWNLOAD);
        // Announced like a synced change: an update of the part's file attribute from null to the
        // new file.
        ChangeableTransaction transaction = cache.beginTransaction(ChangeableTransaction.Type.SYNC_RECON);
        transaction.updated(part, "file", null, file);
        cache.endTransaction(transaction, true);
    }

    public void sendTyping(final ConversationImpl conversation, final LayerTypingIndicatorListener.TypingIndicator indicator) {
        // Typing is not sent for a conversation that has no stream id yet, or while signed out.
        if (conversation.getStreamId() == null || session == null) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends the indicator's name, the same form pollTyping reads back.
                    transport.postTyping(conversation.getStreamId(), indicator.name());
                } catch (TransportException e) {
                    // A failed post is only logged.
                    Logging.log(android.util.Log.DEBUG, "Typing not sent: " + e.getMessage());
                }
            }
        });
    }

    public void markAsRead(MessageImpl message) {
        // Only a sent, unread message from someone else gets a receipt; an unsent message has no
        // row to check.
        SyncPersistence.EventRow row = message.isSent() ? persistence().getEvent(message.getClientId()) : null;
        if (row == null || row.read || row.senderId.equals(getAuthenticatedUserId())) return;
        SyncPersistence.EventRow receipt = new SyncPersistence.EventRow();
        receipt.clientId = UUID.randomUUID();
        receipt.streamClientId = row.streamClientId;
        receipt.type = Event.RECEIPT;
        receipt.senderId = getAuthenticatedUserId();
        receipt.timestamp = System.currentTimeMillis();
        // The receipt points at the message by the row's seq.
        receipt.targetSeq = row.seq;
        persistence().insertLocalEvent(receipt);
        // applyReceipts runs inside one database transaction, which is marked successful only when
        // applyReceipts returns; endTransaction runs in every case.
        android.database.sqlite.SQLiteDatabase db = persistence().beginTransaction();
        try {
            persistence().applyReceipts(db, getAuthenticatedUserId());
            db.setTransactionSuccessful();
        } finally {
            persistence().endTransaction(db);
        }
        // The row is reloaded so the message reflects the receipt just applied, then a sync is
        // queued to send the receipt.
        message.setRow(persistence().getEvent(message.getClientId()));
        sync(SyncRecon.Type.NORMAL_PRIORITY_SYNCRECON);
    }

    public void storeMetadata(MessageImpl message) {
        // Writes the metadata straight to persistence, with no change event and no sync.
        persistence().setMetadata(message.getClientId(), message.getMetadata());
    }

    public void delete(ConversationImpl conversation) {
        // The row is only marked deleted, and the reloaded row is set on the object before
        // listeners hear of the delete.
        persistence().markStreamDeleted(conversation.getClientId());
        SyncPersistence.StreamRow row = persistence().getStream(conversation.getClientId());
        if (row != null) conversation.setRow(row);
        commitLocal(null, conversation);
    }

    public void delete(MessageImpl message) {
        // An unsent message has nothing stored to delete.
        if (message.getRow() == null) return;
        persistence().markEventDeleted(message.getClientId());
        // Dropped from the cache, so a later read of its row builds a new object.
        messages.remove(message.getClientId());
        commitLocal(null, message);
    }

    /** Tells the listeners about an insert or a delete made here, then syncs it out. */
    private void commitLocal(com.calroto.sdk.messaging.LayerObject inserted, com.calroto.sdk.messaging.LayerObject deleted) {
        ChangeableTransaction transaction = cache.beginTransaction(ChangeableTransaction.Type.LOCAL);
        if (inserted != null) transaction.inserted(inserted);
        if (deleted != null) transaction.deleted(deleted);
        // Listeners hear the change before the sync that sends it out is queued.
        cache.endTransaction(transaction, true);
        sync(SyncRecon.Type.NORMAL_PRIORITY_SYNCRECON);
    }

    private static byte[] bytes(ByteBuffer buffer) {
        // Copies the remaining bytes through a duplicate, so the source buffer's position is
        // unchanged; null stays null.
        if (buffer == null) return null;
        byte[] out = new byte[buffer.remaining()];
        buffer.duplicate().get(out);
        return out;
    }

    // ---- listeners

    @Override
    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        // Null and repeated registrations are ignored.
        if (listener != null && !authListeners.contains(listener)) authListeners.add(listener);
    }

    @Override
    public void unregisterAuthenticationListener(LayerAuthenticationListener listener) {
        authListeners.remove(listener);
    }

    @Override
    public void registerEventListener(LayerChangeEventListener listener) {
        // Change listeners are held by the cache, which delivers the transaction events.
        cache.addListener(listener);
    }

    @Override
    public void unregisterEventListener(LayerChangeEventListener listener) {
        cache.removeListener(listener);
    }

    @Override
    public void registerSyncListener(LayerSyncListener listener) {
        // Sync listeners are held by the sync alerter.
        alerter.addListener(listener);
    }

    @Override
    public void unregisterSyncListener(LayerSyncListener listener) {
        alerter.removeListener(listener);
    }

    @Override
    public void registerTypingIndicator(LayerTypingIndicatorListener listener) {
        if (listener != null && !typingListeners.contains(listener)) typingListeners.add(listener);
    }

    @Override
    public void unregisterTypingIndicator(LayerTypingIndicatorListener listener) {
        typingListeners.remove(listener);
    }
}
