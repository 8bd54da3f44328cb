/*
 * Custom layout that shows one conversation, made of a message list, a composer and a typing
 * indicator, all wired to a shared LayerClient. The constructor connects the client, registers
 * this view for change and authentication callbacks, reads the activity's intent extras and builds
 * the managers. The static inflate methods then resolve the conversation from a user or an id
 * before the view is attached. onAttachedToWindow creates the ParticipantProvider and initialises
 * the list and typing indicator, and onDetachedFromWindow unregisters the callbacks. Sends, change
 * events and authentication go through refresh or updateCurrentConversation, which keep the title,
 * read state and list visibility in step with the conversation field.
 */
package com.sydato.android.app.activity.messaging;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.ImagePreviewActivity;
import com.sydato.android.app.activity.messaging.client.ConversationParticipant;
import com.sydato.android.app.activity.messaging.client.ConversationsManager;
import com.sydato.android.app.activity.messaging.client.EmptyLayerAuthenticationListener;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.messaging.client.MessagesManager;
import com.sydato.android.app.activity.messaging.client.ParticipantProvider;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.Guide;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.LocationUtil;
import com.calroto.atlas.Atlas;
import com.calroto.atlas.AtlasMessagesList;
import com.calroto.atlas.AtlasTypingIndicator;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.messaging.models.MessagePartImpl;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomView extends RelativeLayout
        implements ChatMessageComposerView.Listener, LayerChangeEventListener {

    /**
     * The constructor casts the inflating context to this type, so the view can only be inflated
     * from an ObservableActivity.
     */
    private final ObservableActivity activity;
    private GuidebookAtlasMessagesList messagesView;
    private ListView messagesListView;
    private ChatMessageComposerView messageComposerView;
    private AtlasTypingIndicator typingIndicatorView;

    private LayerClient layerClient;
    private ParticipantProvider participantProvider;
    /**
     * Stays null when neither a user nor an id resolves to a conversation, which is why most
     * methods check it.
     */
    private Conversation conversation;
    /**
     * Stays 0 when the intent carries no guide.
     */
    private long guideId = 0;
    /**
     * Stays empty when the intent has no extras; when extras exist, extractExtras defaults it to
     * "messages".
     */
    private String contextOrigin = "";
    private MetricsProcessor metricsProcessor;
    private MessagesManager messagesManager;
    private ConversationsManager conversationsManager;

    public ChatRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (ObservableActivity) context;
        LayerClientManager layerClientManager = LayerClientManager.getInstance(getContext());
        // The client is connected before it is fetched and the listeners are registered on it.
        layerClientManager.connect();
        this.layerClient = layerClientManager.getLayerClient();
        this.layerClient.registerEventListener(this);
        this.layerClient.registerAuthenticationListener(layerAuthenticationListener);
        // Must run before MetricsProcessor is built, because guideId is read here and passed to
        // it.
        extractExtras();
        conversationsManager = new ConversationsManager(getContext(), layerClient);
        messagesManager = new MessagesManager(getContext(), layerClient);
        metricsProcessor = new MetricsProcessor(getContext(), layerClient, guideId);
    }

    public static ChatRoomView inflate(Context context, PublicUser participant) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so onFinishInflate has already found the child views. The
        // conversation is set before the view is attached, so onAttachedToWindow sees it.
        ChatRoomView view = (ChatRoomView) inflater.inflate(R.layout.view_chat_room, null);
        Conversation conversation = view.getConversation(participant);
        view.setConversation(conversation);
        return view;
    }

    public static ChatRoomView inflate(Context context, Uri conversationId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ChatRoomView view = (ChatRoomView) inflater.inflate(R.layout.view_chat_room, null);
        Conversation conversation = view.getConversation(conversationId);
        view.setConversation(conversation);
        return view;
    }

    @Override
    public void onMessageSend(Message message) {
        if (conversation != null) {
            try {
                if (conversation.isDeleted()) {
                    ConversationParticipant participant = conversationsManager.getParticipant(conversation, participantProvider);
                    if (participant != null) {
                        updateCurrentConversation(getConversation(participant));
                    }
                }
                metricsProcessor.trackChatSent(conversation, message, contextOrigin);
                conversation.send(message);
            } catch (LayerException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onTyping(LayerTypingIndicatorListener.TypingIndicator typingIndicator) {
        if (conversation != null) {
            // Typing indicators are dropped while there is no conversation.
            conversation.send(typingIndicator);
        }
    }

    /**
     * Handles each conversation change. If the current conversation is deleted, the activity
     * finishes; if it changes in another way, its participants are refreshed. A newly inserted
     * conversation with the same participants replaces the current one, but only while the list is
     * hidden. The event is then forwarded to the list, and the list's visibility is set from
     * whether the conversation has messages.
     */
    public void onEventMainThread(LayerChangeEvent event) {
        if (participantProvider == null) {
            return; // not attached yet: onAttachedToWindow refreshes
        }
        List<LayerChange> changes = event.getChanges();
        for (LayerChange change : changes) {
            if (change.getObjectType() == LayerObject.Type.CONVERSATION) {
                Conversation changedConversation = (Conversation) change.getObject();
                if (changedConversation.equals(conversation)) {
                    if (change.getChangeType() == LayerChange.Type.DELETE) {
                        activity.finish();
                    } else {
                        participantProvider.refresh(changedConversation);
                    }
                } else if (change.getChangeType() == LayerChange.Type.INSERT && !isMessagesListVisible() && conversationsManager.sameParticipants(conversation, changedConversation)) {
                    updateCurrentConversation(changedConversation);
                }
            }
        }
        // Forwarded after any switch, so the list handles the event against the updated
        // conversation.
        messagesView.onEventMainThread(event);
        toggleMessagesList(messagesManager.hasMessages(conversation));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views are looked up here, so they exist before inflate returns and before the view
        // is attached.
        messagesView = (GuidebookAtlasMessagesList) findViewById(R.id.messagesView);
        messageComposerView = (ChatMessageComposerView) findViewById(R.id.textBarView);

        messageComposerView.setListener(this);
        messagesView.setItemClickListener(new AtlasMessagesList.ItemClickListener() {
            @Override
            public void onItemClick(AtlasMessagesList.Cell cell) {
                handleMessageListCellClick(cell);
            }
        });

        typingIndicatorView = (AtlasTypingIndicator) findViewById(R.id.typingIndicator);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new provider is created on each attach. Its being non-null is what onEventMainThread
        // and the authentication listener check to know the view is attached.
        participantProvider = new ParticipantProvider(getContext());
        participantProvider.refresh(conversation);

        messagesView.init(layerClient, participantProvider);

        messagesView.setConversation(conversation);
        messagesListView = (ListView) messagesView.findViewById(R.id.atlas_messages_list);

        typingIndicatorView.init(conversation, new AtlasTypingIndicator.DefaultTypingIndicatorCallback(participantProvider));
        // The value of clear() is registered here and unregistered again in onDetachedFromWindow.
        layerClient.registerTypingIndicator(typingIndicatorView.clear());

        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        layerClient.unregisterAuthenticationListener(layerAuthenticationListener);
        layerClient.unregisterTypingIndicator(typingIndicatorView.clear());
        layerClient.unregisterEventListener(this);
    }

    /**
     * Updates the list values and the title. Messages are marked read only when there is a
     * conversation and the client is authenticated, and the list is shown only if the conversation
     * has messages.
     */
    private void refresh() {
        if (messagesView != null) {
            messagesView.updateValues();
        }
        setHeaderTitle();
        List<Message> messages = messagesManager.getConversationMessages(conversation);
        if ((conversation != null) && layerClient.isAuthenticated()) {
            messagesManager.markMessagesAsRead(messages);
        }
        toggleMessagesList(!messages.isEmpty());
    }

    /**
     * Unlike setConversation, this also refreshes participants and the list, so it needs
     * participantProvider. That means it can only be used after the view is attached.
     */
    private void updateCurrentConversation(Conversation currentConversation) {
        conversation = currentConversation;
        participantProvider.refresh(conversation);
        messagesView.setConversation(conversation);
    }

    /**
     * Only stores the conversation; it is meant for use before attach, where onAttachedToWindow
     * applies it.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }

    /**
     * Participants are keyed by legacy id. A null participant leaves the map empty, and the empty
     * map is still passed to the manager.
     */
    private Conversation getConversation(PublicUser participant) {
        Map<String, PublicUser> participants = new HashMap<>();
        if (participant != null) {
            participants.put(participant.getIdLegacy(), participant);
        }
        return conversationsManager.getConversationFrom(participants);
    }

    private Conversation getConversation(Uri conversationId) {
        return conversationsManager.getConversationFrom(conversationId);
    }

    private void setHeaderTitle() {
        // Shows MESSAGES while there is no conversation, and otherwise the participant's name.
        String title = (conversation == null) ? getContext().getString(R.string.MESSAGES) : getParticipantName();
        activity.getSupportActionBar().setTitle(title);
    }

    private String getParticipantName() {
        Atlas.Participant participantData = conversationsManager.getParticipant(conversation, participantProvider);
        String name = "";
        if (participantData != null) {
            name = LocaleUtil.getName(getContext(), participantData.getFirstName(), participantData.getLastName());
        }
        // Falls back to UNKNOWN when no participant is found or the formatted name is empty.
        if (TextUtils.isEmpty(name)) {
            name = getContext().getString(R.string.UNKNOWN);
        }
        return name;
    }

    /**
     * GONE removes the list from the layout. isMessagesListVisible reads this back, so the
     * visibility also serves as the "has messages" state that onEventMainThread checks.
     */
    private void toggleMessagesList(boolean show) {
        messagesView.setVisibility(show ? VISIBLE : GONE);
    }

    private boolean isMessagesListVisible() {
        return messagesView.getVisibility() == VISIBLE;
    }

    private void extractExtras() {
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                contextOrigin = extras.getString(ChatRoomActivity.CONTEXT_ORIGIN, "messages");
                // A RuntimeException from GuideParams is printed, and guideId keeps its 0.
                try {
                    GuideParams guideParams = new GuideParams(extras);
                    Guide guide = guideParams.getGuide();
                    if (guide != null) {
                        guideId = guide.getGuideId();
                    }
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Refreshes on authentication only once the view is attached, so read marking can happen when
     * the client authenticates late.
     */
    private EmptyLayerAuthenticationListener layerAuthenticationListener = new EmptyLayerAuthenticationListener() {
        @Override
        public void onAuthenticated(LayerClient layerClient, String userId) {
            if (participantProvider != null) {
                refresh();
            }
        }
    };

    private void handleLocationCellClick(AtlasMessagesList.Cell cell) {
        // The message part's bytes are read as JSON holding "lon" and "lat"; malformed JSON is
        // ignored and nothing opens.
        String jsonLonLat = new String(cell.messagePart.getData());
        try {
            JSONObject json = new JSONObject(jsonLonLat);
            double lon = json.getDouble("lon");
            double lat = json.getDouble("lat");
            String locationName = LocationUtil.getAddressFromLocation(getContext(), lat, lon);
            // Locale.US keeps the decimal point a dot. For example, lat 52.5 and lon 13.4 give
            // "geo:52.500000,13.400000?z=18&q=" followed by the location name.
            Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "geo:%f,%f?z=%d&q=%s", lat, lon, 18, locationName));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            try {
                activity.startActivity(mapIntent);
            } catch (ActivityNotFoundException ex) {
                // No app handles geo URIs, open the map in the browser instead.
                String uri = String.format("http://maps.google.com/maps?q=%s", locationName);
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                activity.startActivity(unrestrictedIntent);
            }
        } catch (JSONException ignore) {
        }
    }

    private void handleImageCellClick(AtlasMessagesList.Cell cell) {
        Intent intent = new Intent(getContext(), ImagePreviewActivity.class);
        File image = null;
        try {
            // A ClassCastException is printed and leaves image null; the preview still opens, with
            // a null ImageUri extra.
            image = ((MessagePartImpl) cell.messagePart).ensureFile();
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
        intent.putExtra("ImageUri", image != null ? Uri.fromFile(image) : null);
        activity.startActivity(intent);
    }

    private void handleMessageListCellClick(AtlasMessagesList.Cell cell) {
        // Matches the location type exactly, but accepts any type containing "image/", such as
        // "image/png". Other parts start nothing, though the keyboard is still hidden.
        if ("location/coordinate".equals(cell.messagePart.getMimeType())) {
            handleLocationCellClick(cell);
        } else if (cell.messagePart.getMimeType().contains("image/")) {
            handleImageCellClick(cell);
        }
        messageComposerView.hideKeyboard();
    }

}
