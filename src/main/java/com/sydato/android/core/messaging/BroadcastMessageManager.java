/*
 * Maps keyed messages onto local broadcasts. Each key becomes an intent action made of a fixed
 * prefix plus the key, and each listener is wrapped in a receiver filtered on that action. The
 * receivers map remembers which receiver wraps which listener under which key, so unregistering
 * finds and removes exactly the receiver that was registered. Register and unregister are
 * synchronized on the instance because they share that map; sending touches no shared state.
 */
package com.sydato.android.core.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends messages as local broadcasts, so a message sent from a sync thread reaches listeners on the
 * main thread. Listeners must be unregistered on the same instance they were registered on.
 */
public class BroadcastMessageManager implements MessageManager {

    /**
     * The prefix keeps these actions apart from other broadcast actions; a key "X" is sent as this
     * prefix followed by X.
     */
    private static final String ACTION_PREFIX = "com.sydato.android.core.messaging.MESSAGE:";

    private final LocalBroadcastManager broadcastManager;

    /**
     * Maps a key to a map from listener to receiver, so a listener registered under two keys gets
     * a separate receiver for each key.
     */
    private final Map<String, Map<MessageListener, BroadcastReceiver>> receivers = new HashMap<>();

    public BroadcastMessageManager(Context context) {
        // Passing the application context means the instance keeps no reference to the context it
        // was given.
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    @Override
    public synchronized void registerListener(String key, final MessageListener listener) {
        Map<MessageListener, BroadcastReceiver> forKey = receivers.get(key);
        if (forKey == null) {
            forKey = new HashMap<>();
            receivers.put(key, forKey);
        }
        // Registering the same listener twice under one key keeps a single receiver.
        if (forKey.containsKey(listener)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onMessage();
            }
        };
        forKey.put(listener, receiver);
        broadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_PREFIX + key));
    }

    @Override
    public synchronized void unregisterListener(String key, MessageListener listener) {
        Map<MessageListener, BroadcastReceiver> forKey = receivers.get(key);
        // An unknown key or listener is ignored; the per-key map is left in place even when it
        // becomes empty.
        BroadcastReceiver receiver = forKey == null ? null : forKey.remove(listener);
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    public void sendMessage(String key) {
        // Delivery is asynchronous: sendBroadcast queues the intent and returns before any
        // listener runs.
        broadcastManager.sendBroadcast(new Intent(ACTION_PREFIX + key));
    }

}
