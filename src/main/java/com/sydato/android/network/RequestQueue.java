/*
 * Adapts the base requestqueue.RequestQueue to network state, running on a DefaultRunner with the
 * app's AndroidNetwork. retry and networkOn form a cycle: an offline retry stops the queue, parks
 * the request and registers this queue as a network listener. networkOn then unregisters and
 * restarts the queue.
 */
package com.sydato.android.network;

import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.network.requestqueue.DefaultRunner;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.network.AndroidNetwork;
import com.sydato.network.Listener;
import com.sydato.network.Network;

/**
 * The app's one request queue. A request that asks for a retry while the device is offline stops
 * the queue; it and later requests wait on standby until the network comes back.
 */
public class RequestQueue extends com.sydato.android.network.requestqueue.RequestQueue implements Listener {
    private static RequestQueue instance;

    private final Network network;

    /**
     * Created lazily, once, under the class lock, and bound to the application instance.
     */
    public static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue(new AndroidNetwork(GuidebookApplication.INSTANCE));
        }
        return instance;
    }

    /**
     * Package-private so another Network can be passed in.
     */
    RequestQueue(Network network) {
        super(new DefaultRunner());
        this.network = network;
    }

    @Override
    protected void retry(Request request) {
        if (network.isAvailable()) {
            super.retry(request);
        } else {
            stop();
            addToStandby(request);
            // Registered only while waiting. networkOn removes the listener before start, so a
            // later offline retry registers it again.
            network.addListener(this);
        }
    }

    @Override
    public void networkOn() {
        network.removeListener(this);
        start();
    }
}
