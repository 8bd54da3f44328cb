/*
 * Declares what the SDK does against its messaging server: it sets up a session through a nonce
 * signed into an identity token, registers for push, lists and creates streams, reads and posts
 * events a page at a time, signals typing, reserves room for large content and blocks users. Every
 * call can fail with TransportException, whose retry classification tells the caller whether
 * trying again makes sense. The expected order is requestNonce, then authenticate with the signed
 * token, then the calls that act for the authenticated user.
 */
package com.calroto.transport.model;

import com.calroto.transport.thrift.sync.Content;
import com.calroto.transport.thrift.sync.Event;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** What the SDK asks of its messaging server. */
public interface Transport {
    /** A nonce for the app's own server to sign into an identity token. */
    String requestNonce() throws TransportException;

    /** Starts a session for the identity token; answers the authenticated user id. */
    String authenticate(String identityToken) throws TransportException;

    void deauthenticate() throws TransportException;

    /** The push (GCM) registration id the server sends this device's notifications to. */
    void setPushToken(String token) throws TransportException;

    /** The streams the authenticated user is a member of. */
    List<SyncStream> getStreams() throws TransportException;

    /** Creates a stream with the client id and members of the given one; answers it with its server id. */
    SyncStream createStream(SyncStream stream) throws TransportException;

    /** Up to limit events of the stream with seq at or after fromSeq, oldest first. */
    List<Event> getEvents(UUID streamId, int fromSeq, int limit) throws TransportException;

    /** Adds a MESSAGE or RECEIPT event to the stream; answers it with its seq and timestamp. */
    Event postEvent(UUID streamId, Event event) throws TransportException;

    /** Tells the stream's other members that the user started or finished typing. */
    void postTyping(UUID streamId, String typing) throws TransportException;

    /** Typing events of the last few seconds in the user's streams, from other members. */
    List<Event> getTyping() throws TransportException;

    /** Makes room for content of the given size (a large message part); answers its id and the URLs to send and fetch it. */
    Content createContent(long size) throws TransportException;

    /** Blocked user ids with the time each was blocked. */
    Map<String, Date> getBlockedUsers() throws TransportException;

    void blockUser(String userId) throws TransportException;

    void unblockUser(String userId) throws TransportException;
}
