/*
 * Keyed publish/subscribe contract: listeners register and unregister per key, and sending a key
 * notifies every listener registered under it at that time.
 */
package com.sydato.android.core.messaging;

/**
 * Delivers keyed messages (for example "MY_SCHEDULE_ITEM" after schedule rows changed) to the
 * listeners registered under that key.
 */
public interface MessageManager {

    void registerListener(String key, MessageListener listener);

    void unregisterListener(String key, MessageListener listener);

    void sendMessage(String key);

}
