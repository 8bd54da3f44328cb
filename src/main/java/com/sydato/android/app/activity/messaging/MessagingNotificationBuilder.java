/*
 * Builds the single grouped notification for incoming chat messages. A static map keeps the latest
 * text for each conversation across builder instances. Each buildNotification() call adds or
 * replaces its conversation's entry and renders every stored entry as a line in an inbox-style
 * list. Message text is expected in "sender: body" form and is split to get the title and the
 * content. A tap opens the chat room when one conversation is stored and the messaging screen
 * otherwise; dismissal fires a broadcast that clears the map.
 */
package com.sydato.android.app.activity.messaging;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.util.ApiLevel;

import java.util.HashMap;
import java.util.Map;

public class MessagingNotificationBuilder {

    private static final String PATTERN_SENDER_MESSAGE_SEPARATOR = ":";

    /**
     * Shared by all instances and keyed by conversation URI, with one line per conversation; the
     * static helpers clear it entirely or for a single conversation.
     */
    private static Map<Uri, String> messagingNotifications = new HashMap<>();

    private final Uri currentConversationId;
    private final String currentMessage;
    private final Context context;

    public static void clearStoredNotifications() {
        messagingNotifications.clear();
    }

    public static void clearStoredNotfification(Uri conversationId) {
        messagingNotifications.remove(conversationId);
    }

    /**
     * Example: sender "Ann" and message "Hi" give "Ann: Hi", the form that getSender() and
     * getContentText() parse.
     */
    public static String  getFormattedNotificationMessage (String senderName, String message) {
        return senderName + PATTERN_SENDER_MESSAGE_SEPARATOR + " " + message;
    }
    public MessagingNotificationBuilder(Context context, Uri currentConversationId, String currentMessage) {
        this.currentConversationId = currentConversationId;
        this.currentMessage = currentMessage;
        this.context = context;
    }
    private static final String GROUP_KEY_MESSAGING = "group_key_messaging";

    @SuppressLint("NewApi")
    public Notification buildNotification() {
        // Stored before any text is built, so the count that getBigTitleText() and
        // createIntentAction() read includes this message; a second message from the same
        // conversation replaces the first rather than adding a line.
        messagingNotifications.put(currentConversationId, currentMessage);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(getBigTitleText());
        // Iterates in HashMap order, so the lines are not guaranteed to appear in arrival order.
        for (String message : messagingNotifications.values()) {
            inboxStyle.addLine(message);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The small icon depends on whether Build.isNormal reports true for this context.
        builder.setSmallIcon(Build.isNormal(context) ? R.drawable.ic_stat_gb : R.drawable.ic_stat_chat)
                .setColor(context.getResources().getColor(R.color.navbar_icon_primary))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setTicker(currentMessage)
                .setContentTitle(getTitleText())
                .setContentText(getContentText(currentMessage))
                .setStyle(inboxStyle)
                .setGroup(GROUP_KEY_MESSAGING)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setDeleteIntent(getDeleteIntent())
                .setContentIntent(createIntentAction(currentConversationId));

        // High priority and an empty vibration pattern are only set on API 16 and later.
        if (ApiLevel.aboveEq(16)) {
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setVibrate(new long[0]);
        }

        return builder.build();
    }

    /**
     * With one stored conversation the title is the current sender; with several it is the
     * new-messages string formatted with the count, so three conversations fill in 3; an empty map
     * falls back to UNKNOWN.
     */
    private String getBigTitleText() {
        String title;
        int numNotifications = messagingNotifications.size();
        if (numNotifications == 1) {
            title = getSender(currentMessage);
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.UNKNOWN);
            }
        } else if (numNotifications > 1) {
            title = context.getString(R.string.MESSAGING_NOTIFICATION_NEW_MESSAGES, messagingNotifications.size());
        } else {
            title = context.getString(R.string.UNKNOWN);
        }

        return title;
    }

    private String getTitleText() {
        String title = getSender(currentMessage);
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.UNKNOWN);
        }

        return title;
    }

    /**
     * Splits on the first colon only, so "Ann: Hi: there" yields "Hi: there"; text with no colon
     * is returned whole, and null is returned as null.
     */
    private String getContentText(String incomingMessage) {
        String messageContent = incomingMessage;
        String[] strings;
        try {
            strings = incomingMessage.split(PATTERN_SENDER_MESSAGE_SEPARATOR, 2);
        } catch(NullPointerException e) {
            return messageContent; // no message
        }
        if (strings.length > 1) {
            messageContent = strings[1].trim();
        }

        return messageContent;
    }

    /**
     * Takes the text before the first colon, trimmed: "Ann: Hi" yields "Ann", while text with no
     * colon becomes the sender in full; null gives an empty string, which callers replace with
     * UNKNOWN.
     */
    private String getSender(String incomingMessage) {
        String sender = "";
        String[] strings;
        try {
            strings = incomingMessage.split(PATTERN_SENDER_MESSAGE_SEPARATOR);
        } catch(NullPointerException e) {
            return sender; // no message
        }
        if (strings.length > 0) {
            sender = strings[0].trim();
        }

        return sender;
    }

    /**
     * The map size already includes this message, so the chat room opens directly only when a
     * single conversation is stored.
     */
    private PendingIntent createIntentAction(Uri conversationId) {
        Intent resultIntent;
        if (messagingNotifications.size() == 1) {
            // launch conversation
            resultIntent = new Intent(context, ChatRoomActivity.class);
            // The same extra key that MessagingPushReceiver reads the conversation URI from.
            resultIntent.putExtra("layer-conversation-id", conversationId);
            resultIntent.putExtra("context-origin", "notification");
        } else {
            // go to messaging
            resultIntent = new Intent(context, MessagingActivity.class);
        }

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A request code derived from the current time, together with FLAG_CANCEL_CURRENT, gives
        // this notification a fresh content intent rather than reusing the previous one's extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                (int) (System.currentTimeMillis() & 0xffffffff),
                resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        return resultPendingIntent;
    }

    /**
     * The fixed request code 0 means each new delete intent cancels and replaces the previous one;
     * the action and package-name category are what MessagingCancelNotificationReceiver checks.
     */
    private PendingIntent getDeleteIntent() {
        Intent intent = new Intent(context, MessagingCancelNotificationReceiver.class);
        intent.setAction(MessagingCancelNotificationReceiver.MESSAGING_NOTIFICATION_CANCELLED);
        intent.addCategory(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
