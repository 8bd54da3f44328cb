/*
 * Gives empty bodies to the messaging client's sync callbacks: before sync, after sync and sync
 * errors. A listener that extends it overrides just the events it needs and drops the rest,
 * including the list of exceptions.
 */
package com.sydato.android.app.activity.messaging.client;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerSyncListener;

import java.util.List;

/**
 * Sync listener that ignores every callback; subclasses override only what they need.
 */
public class EmptyLayerSyncListener implements LayerSyncListener {
    @Override
    public void onBeforeSync(LayerClient client) {
    }

    @Override
    public void onAfterSync(LayerClient client) {
    }

    @Override
    public void onSyncError(LayerClient client, List<LayerException> exceptions) {
    }
}
