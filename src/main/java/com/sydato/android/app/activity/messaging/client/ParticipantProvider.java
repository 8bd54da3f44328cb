/*
 * Supplies participant display data to the Atlas UI. Participants come from three sources, in
 * order. The first is a JSON entry in private preferences keyed by legacy user id, written by
 * store() or learnt from messages. The second is the signed-in user, built from current user
 * state. The third, used only during refresh, is the text before the first colon of a message's
 * push alert. Found participants are cached in an in-memory map, which getParticipant checks
 * before touching preferences.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sydato.android.CurrentUser;
import com.sydato.android.model.PublicUser;
import com.sydato.android.persistence.CurrentUserState;
import com.calroto.atlas.Atlas;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Names the people in conversations. Users the app opened a chat with are stored when the chat
 * starts; others are learnt from the sender name that each message carries in its push alert
 * text ("Name: text"). Known participants are kept in preferences across runs.
 */
public class ParticipantProvider implements Atlas.ParticipantProvider {
    private static final String PREFERENCES = "MESSAGING_PARTICIPANTS";

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Memory cache filled by load and learnFromMessage; no entry is ever removed.
     */
    private final Map<String, ConversationParticipant> participants = new HashMap<>();

    public ParticipantProvider(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Remembers a user the signed-in user chats with. */
    public static void store(Context context, PublicUser user) {
        // Users without a legacy id are skipped, because that id is the preference key.
        if (user != null && !TextUtils.isEmpty(user.getIdLegacy())) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(user.getIdLegacy(), new ConversationParticipant(user).toJson()).apply();
        }
    }

    /** Loads the conversation's members, naming unknown senders from their messages. */
    public void refresh(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        // Members are loaded first, so a sender who is also a stored member is found in the second
        // loop without being learnt again.
        for (String userId : conversation.getParticipants()) {
            load(userId);
        }
        // Goes through LayerClientManager.getInstance, so the first call may create and connect
        // the messaging client.
        for (Message message : LayerClientManager.getInstance(context).getLayerClient().getMessages(conversation)) {
            String sender = message.getSender();
            // A null from load means neither preferences nor the signed-in user match this sender,
            // so only then is the alert text used.
            if (sender != null && load(sender) == null) {
                learnFromMessage(sender, message);
            }
        }
    }

    @Override
    public ConversationParticipant getParticipant(String userId) {
        if (userId == null) {
            return null;
        }
        ConversationParticipant participant = participants.get(userId);
        return participant != null ? participant : load(userId);
    }

    private ConversationParticipant load(String userId) {
        ConversationParticipant participant = ConversationParticipant.fromJson(prefs.getString(userId, null));
        if (participant == null) {
            // The signed-in user is never written to preferences. It is rebuilt from current user
            // state whenever no stored entry exists, and is only cached in memory.
            CurrentUser me = CurrentUserState.getInstance(context).getData();
            if (me != null && userId.equals(me.getIdLegacy())) {
                participant = new ConversationParticipant(me);
            }
        }
        if (participant != null) {
            participants.put(userId, participant);
        }
        return participant;
    }

    private void learnFromMessage(String sender, Message message) {
        Map<String, String> metadata = message.getMetadata();
        String alert = metadata == null ? null : metadata.get(Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.getKey());
        // Example: the alert "Guest One: hello" gives separator 9 and the name "Guest One". An
        // alert with no colon, or one that starts with a colon, is ignored.
        int separator = alert == null ? -1 : alert.indexOf(':');
        if (separator > 0) {
            // The whole display name goes in the first name; its parts cannot be told apart.
            ConversationParticipant participant = new ConversationParticipant(sender, alert.substring(0, separator).trim(), "", null);
            participants.put(sender, participant);
            // Persisted so later runs can name this sender without the message.
            prefs.edit().putString(sender, participant.toJson()).apply();
        }
    }
}
