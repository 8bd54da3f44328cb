/*
 * Shows a list dialog of actions for one conversation and runs the one the user picks. The
 * fragment is retained across configuration changes. The conversation comes from the field set by
 * create, or, when that field is null, from the LayerClient using the id stored in the arguments.
 * ConversationActions supplies both the labels for the adapter and the action run for a clicked
 * index.
 */
package com.sydato.android.app.activity.messaging;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.sydato.android.app.activity.messaging.client.ConversationActions;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;

public class ConversationActionsDialogFragment extends DialogFragment {
    private static final String CONVERSATION_ID = "conversation-id";

    private LayerClient layerClient;
    private ConversationActions conversationActions;
    private Conversation conversation;

    /**
     * The conversation is kept in a field, which onCreate's retained instance carries over a
     * rotation; its id in the arguments finds it again when the fragment is restored from saved
     * state.
     */
    public static ConversationActionsDialogFragment create(Conversation conversation) {
        ConversationActionsDialogFragment fragment = new ConversationActionsDialogFragment();
        fragment.setConversation(conversation);
        Bundle args = new Bundle();
        // getId is called here, so create needs a non-null conversation.
        args.putParcelable(CONVERSATION_ID, conversation.getId());
        fragment.setArguments(args);
        return fragment;
    }

    private void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the conversation field across a rotation, so the lookup below
        // is skipped in that case.
        setRetainInstance(true);
        layerClient = LayerClientManager.getInstance(getActivity()).getLayerClient();
        if (conversation == null) {
            // Runs when the instance was rebuilt from saved state and the field is empty.
            conversation = layerClient.getConversation((Uri) getArguments().getParcelable(CONVERSATION_ID));
        }
        conversationActions = new ConversationActions(getActivity(), conversation, layerClient);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns no dialog when the fragment is not attached to an activity.
        if (getActivity() == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(createAdapter(), clickListener);
        return builder.create();
    }

    private ArrayAdapter<String> createAdapter() {
        // Labels appear in the order getActions returns them, so a row's position is the index
        // used by performAction.
        return new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, conversationActions.getActions());
    }

    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the clicked row's position in the adapter.
            conversationActions.performAction(which);
        }
    };

}
