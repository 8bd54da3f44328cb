/*
 * Lists the long-press actions for one conversation and carries out the one at a given position.
 * The list order must match ACTION_DELETE and any later constants.
 */
package com.sydato.android.app.activity.messaging.client;

import android.app.Activity;

import com.sydato.android.R;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions offered on a long press in the conversation list, by position: deleting the
 * conversation from this device.
 */
public class ConversationActions {
    /**
     * Index of Delete in the list that getActions returns.
     */
    private static final int ACTION_DELETE = 0;

    private final Activity activity;
    private final Conversation conversation;
    private final LayerClient layerClient;

    public ConversationActions(Activity activity, Conversation conversation, LayerClient layerClient) {
        this.activity = activity;
        this.conversation = conversation;
        this.layerClient = layerClient;
    }

    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        // A new list is built on each call, so callers may change it.
        actions.add(activity.getString(R.string.DELETE));
        return actions;
    }

    /** Does nothing without a conversation or an authenticated client. */
    public void performAction(int position) {
        if (conversation == null || !layerClient.isAuthenticated()) {
            return;
        }
        if (position == ACTION_DELETE) {
            // LOCAL deletion removes the conversation from this device only; any other position is
            // ignored.
            conversation.delete(LayerClient.DeletionMode.LOCAL);
        }
    }
}
