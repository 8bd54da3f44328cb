package com.calroto.transport.model;

import java.util.Date;
import java.util.Map;

/** What the SDK asks of its messaging server. */
public interface Transport {
    /** Blocked user ids with the time each was blocked. */
    Map<String, Date> getBlockedUsers() throws TransportException;

    void blockUser(String userId) throws TransportException;

    void unblockUser(String userId) throws TransportException;
}
