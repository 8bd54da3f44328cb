/*
 * Reports network availability through ConnectivityManager. When a connectivity broadcast arrives
 * while a network is connected or connecting, it calls networkOn on each listener. The receiver is
 * registered for CONNECTIVITY_ACTION only while at least one listener is present. Listeners are
 * weak keys, so one that is garbage collected drops out of the map.
 */
package com.sydato.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class AndroidNetwork extends BroadcastReceiver implements Network {

    private final Context context;
    private final WeakHashMap<Listener, Boolean> listeners = new WeakHashMap<Listener, Boolean>();
    /**
     * Guards against registering or unregistering twice, since unregisterReceiver throws for a
     * receiver that is not registered.
     */
    private boolean isListening = false;

    public AndroidNetwork(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a network becoming usable is reported; losing a connection notifies nobody.
        if (isAvailable()) {
            for (Listener listener : listeners()) {
                listener.networkOn();
            }
        }
    }

    @Override
    public boolean isAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    @Override
    public void addListener(Listener listener) {
        listeners.put(listener, true);
        // A listener added while already online is told at once rather than waiting for a
        // broadcast.
        if (isAvailable()) {
            listener.networkOn();
        }
        refreshListeningState();
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
        refreshListeningState();
    }

    private void refreshListeningState() {
        if (listeners.isEmpty()) {
            stopListening();
        } else {
            startListening();
        }
    }

    private List<Listener> listeners() {
        // Copies the keys so listeners can add or remove themselves during notification without
        // breaking iteration.
        return new ArrayList<Listener>(listeners.keySet());
    }

    private void startListening() {
        if (!isListening) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            isListening = true;
        }
    }

    private void stopListening() {
        if (isListening) {
            context.unregisterReceiver(this);
            isListening = false;
        }
    }
}
