/*
 * Hosts the conversation list: a RecyclerView fed by ConversationsAdapter, whose LayerClient and
 * ConversationsManager this view borrows. Authentication changes, Layer change events, activity
 * resume and window attach all funnel into refresh(). refresh() reloads the adapter and then calls
 * setView(), which subclasses override to decide what to show. The constructor registers the Layer
 * and activity listeners once, EventBus registration follows attach, and detach removes all of
 * them. A tap opens the chat room for that conversation and a long press opens an actions dialog.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.messaging.client.ConversationsManager;
import com.sydato.android.app.activity.messaging.client.EmptyLayerAuthenticationListener;
import com.sydato.android.app.activity.messaging.client.EmptyLayerSyncListener;
import com.sydato.android.app.activity.user_profile.ConversationsAdapter;
import com.sydato.android.messaging.event.MessagesLoaded;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.calroto.sdk.messaging.Conversation;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ConversationListScreenView extends FrameLayout
        implements LayerChangeEventListener,
        ConversationsAdapter.ConversationClickListener,
        ConversationsAdapter.ConversationLongClickListener {

    /**
     * Set in onFinishInflate, so it is null until the layout has been inflated.
     */
    protected RecyclerView conversationsView;
    /**
     * Copied from GlobalsUtil.GUIDE_ID once in the constructor and passed to the chat room on tap;
     * later changes to the global are not picked up by this view.
     */
    protected long guideId = 0L;

    /**
     * Every authentication outcome, including an error, refreshes the list, because setView()
     * checks the client's authenticated state.
     */
    private EmptyLayerAuthenticationListener layerAuthenticationListener = new EmptyLayerAuthenticationListener() {
        @Override
        public void onAuthenticated(LayerClient layerClient, String userId) {
            refresh();
        }

        @Override
        public void onDeauthenticated(LayerClient layerClient) {
            refresh();
        }

        @Override
        public void onAuthenticationError(LayerClient layerClient, LayerException exception) {
            refresh();
        }
    };

    /**
     * Both sync callbacks do nothing; the listener is registered in the constructor and removed on
     * detach.
     */
    private final LayerSyncListener layerSyncListener = new EmptyLayerSyncListener() {

        @Override
        public void onAfterSync(LayerClient layerClient) {
        }

        @Override
        public void onSyncError(LayerClient client, List<LayerException> exceptions) {
        }
    };

    /**
     * Reloads the list whenever the hosting activity resumes.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public void onResume() {
            super.onResume();

            refresh();
        }
    };

    protected ObservableActivity activity;
    protected ConversationsAdapter conversationsAdapter;
    private LayerClient layerClient;
    protected ConversationsManager conversationsManager;

    public ConversationListScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be inflated with an ObservableActivity context; any other context makes
        // this cast throw ClassCastException.
        activity = (ObservableActivity) context;
        activity.activityObservable.register(activityObserver);
        conversationsAdapter = new ConversationsAdapter(getContext());
        // The client and the manager both come from the adapter, so the view and the adapter work
        // on the same client.
        layerClient = conversationsAdapter.getLayerClient();
        layerClient.registerEventListener(this);
        layerClient.registerAuthenticationListener(layerAuthenticationListener);
        layerClient.registerSyncListener(layerSyncListener);
        conversationsManager = conversationsAdapter.getConversationsManager();
        this.guideId = GlobalsUtil.GUIDE_ID;
    }

    /**
     * Handles Layer change events; the adapter processes the event first so that refresh() reads
     * its updated data.
     */
    public void onEventMainThread(final LayerChangeEvent layerChangeEvent) {
        // From here on, refresh, setView and the unregistration on detach use whichever client the
        // latest event carried.
        layerClient = layerChangeEvent.getClient();
        conversationsAdapter.onEventMainThread(layerChangeEvent);

        // conversation change events refresh the list
        refresh();
    }

    /**
     * Makes the view visible once a MessagesLoaded event arrives through the EventBus.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MessagesLoaded loaded) {
        setVisibility(VISIBLE);
    }

    public RecyclerView getConversationsView() {
        return conversationsView;
    }

    /**
     * The layout must contain a RecyclerView with id conversation_list; the adapter is initialised
     * and given both click listeners before the RecyclerView receives it.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        conversationsView = (RecyclerView) findViewById(R.id.conversation_list);
        conversationsAdapter.init(conversationsView);
        conversationsAdapter.setmClickListener(this);
        conversationsAdapter.setmLongClickListener(this);

        conversationsView.setHasFixedSize(false);
        conversationsView.setLayoutManager(new LinearLayoutManager(getContext()));
        conversationsView.setAdapter(conversationsAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here lets the EventBus deliver the onEventMainThread handlers while the view
        // is attached, and the refresh makes the data current on attach.
        EventBus.getDefault().register(this);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach removes every listener, but the Layer and activity listeners are only added in
        // the constructor, so a view attached again receives EventBus events alone.
        EventBus.getDefault().unregister(this);
        activity.activityObservable.unregister(activityObserver);
        layerClient.unregisterSyncListener(layerSyncListener);
        layerClient.unregisterAuthenticationListener(layerAuthenticationListener);
        layerClient.unregisterEventListener(this);
    }

    @Override
    public void onItemClick(Conversation conversation) {
        // A null conversation is ignored rather than opening a chat room.
        if (conversation != null) {
            ChatRoomActivity.start(getContext(), conversation.getId(), guideId);
        }
    }

    @Override
    public void onItemLongClick(Conversation conversation) {
        showActionsDialog(conversation);
    }

    /**
     * The adapter reloads first so that setView() sees its new counts.
     */
    private void refresh() {
        conversationsAdapter.getAndShowAllConversations();
        setView(layerClient);
    }

    /**
     * In this base version, the only work is the participant cleanup over all of the client's
     * conversations, and only for a logged-in user with an authenticated client.
     */
    protected void setView(LayerClient layerClient) {
        if (SessionState.getInstance(getContext()).isUserLoggedIn() && layerClient.isAuthenticated()) {
            conversationsManager.workaroundCleanupConversationsYourselfOnlyParticipant(layerClient.getConversations());
        }
    }

    /**
     * Shows the dialog on the activity's fragment manager under the tag ConversationActions.
     */
    private void showActionsDialog(Conversation conversation) {
        ConversationActionsDialogFragment fragment = ConversationActionsDialogFragment.create(conversation);
        fragment.show(activity.getFragmentManager(), "ConversationActions");
    }
}
