/*
 * Reads one incoming push payload and acts on it by its type code: it syncs data, shows system
 * notifications, or records that an external sync finished. fromJson builds the object through a
 * small Factory. The constructor at once inspects the payload url and may queue a messages update,
 * and handlePush then branches on the "t" field. Notifications take their tap target from the "u"
 * url through UriLauncher. Their title, text and large icon come from the guide named by the url's
 * first path segment, with the app name as fallback.
 */
package com.sydato.android.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.controller.sync.MyScheduleItemAsyncEdge;
import com.sydato.android.controller.sync.TodoListResourceAsyncEdge;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.network.ExternalSyncTimeout;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.PushPreferences;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

    public static final int MESSAGING_NEW_MESSAGE = 8;

    private static final int ACTIVE_CONNECTION = 2;
    private static final int CONNECTION_UPDATE = 3;
    private static final int INBOUND_CONNECTION = 1;
    private static final int TODO_ITEM_UPDATE = 4;
    private static final int MY_SCHEDULE_ITEM_UPDATE = 5;
    private static final int EXTERNAL_SYNC_COMPLETED = 6;
    private static final int USER_LIKE_UPDATE = 7;
    private static final int UNKNOWN_PUSH_TYPE = -1;

    private static final Pattern PATTERN_GUIDE_ID = Pattern.compile(".*://guide/([0-9]+)/.*");

    /**
     * A shared counter that starts at 100 and rises by one per call, so each notification posted
     * here gets its own id and none replaces another.
     */
    private static int nextNotificationId = 100;
    public static int getNextNotificationId() {
        return nextNotificationId++;
    }

    public static PushMessage fromJson(JSONObject json, Context context) {
        return new Factory(context).fromJson(json);
    }

    /**
     * "m" holds a JSON object encoded as a string. A missing or malformed value makes new
     * JSONObject throw, and that error is rethrown unchecked out of handlePush.
     */
    private static JSONObject getMessageAsJSONObject(JSONObject push) {
        try {
            String messageString = push.optString("m");
            return new JSONObject(messageString);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Only a "disp" of exactly 1 shows a notification; a missing field reads as 0.
     */
    private static boolean shouldDisplayNotification(JSONObject push) {
        final int disp = push.optInt("disp");
        return disp == 1;
    }

    private final Context context;
    private final JSONObject json;

    public void handlePush() {
        String userId = CurrentUserState.getUserId(context);
        // A payload without "t" reads as -1 and is handled by the default branch.
        int pushType = json.optInt("t", UNKNOWN_PUSH_TYPE);

        switch(pushType) {

            case INBOUND_CONNECTION:
            case ACTIVE_CONNECTION:
            case CONNECTION_UPDATE:
                // The recipient "r" must match the signed-in user, and connection pushes must be
                // enabled. A missing "r" falls back to "NO_USER_ID", and a null current user never
                // matches. CONNECTION_UPDATE passes this check but shows nothing.
                if (json.optString("r", "NO_USER_ID").equals(userId) &&
                        new PushPreferences(context).isConnectionPushEnabled()) {
                    switch (pushType) {
                        case ACTIVE_CONNECTION:
                        case INBOUND_CONNECTION:
                            ConnectionNotification notification = getConnectionNotification(pushType);
                            if (notification != null) {
                                notification.show();
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case TODO_ITEM_UPDATE:
                TodoListResourceAsyncEdge.getInstance(context).syncDown();
                break;
            case MY_SCHEDULE_ITEM_UPDATE:
                MyScheduleItemAsyncEdge.getInstance(context).syncDown();
                if (shouldDisplayNotification(json)) {
                    Guide guide = getGuide();
                    // Here the guide name is the title and the message is the body; the default
                    // branch below uses the reverse order.
                    showNotification(guide, getGuideName(guide), json.optString("m"));
                }
                break;
            case EXTERNAL_SYNC_COMPLETED:
                // The guide id comes from the nested message object: an "m" of {"guide_id":12}
                // cancels the timeout for guide 12 and broadcasts guide 12's change key.
                int guideId = getMessageAsJSONObject(json).optInt("guide_id");
                ExternalSyncTimeout.cancel(guideId);
                // Setup state 2 is stored before the broadcast, so anything reading
                // MysSessionState on that message already sees it.
                new MysSessionState(context).setSetupState(2);
                new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));
                break;
            case USER_LIKE_UPDATE:
                break;
            default:
                // Unknown types, including a missing "t", notify only when "m" is non-empty.
                if (!TextUtils.isEmpty(json.optString("m"))) {
                    Guide guide = getGuide();
                    showNotification(guide, json.optString("m"), getGuideName(guide));
                }
                break;
        }
    }

    protected Context getContext() {
        return context;
    }

    protected PushMessage(JSONObject json, Context context) {
        this.json = json;
        this.context = context;

        // This runs during construction, so just building a PushMessage can queue a messages
        // update even if handlePush is never called.
        checkForInbox();
    }

    private void checkForInbox() {
        String gbUrl = json.optString("u");
        if (gbUrl != null && gbUrl.contains("m")) {
            Matcher m = PATTERN_GUIDE_ID.matcher(gbUrl);
            if (m.matches()) {
                try {
                    int guideId = Integer.parseInt(m.group(1));
                    int userId = Integer.parseInt(Uri.parse(gbUrl).getQueryParameter("i"));
                    UpdateMessages.fromGuideId(guideId, userId, context).queue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private Notification makeNotification(Guide guide, String title, String content) {
        Intent intent = getIntent();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // The request code is the low 32 bits of the current time, so notifications made at
        // different moments get separate PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras
        // when two codes coincide. The ticker is always the raw "m", whatever title and text were
        // passed.
        builder.setSmallIcon(Build.isNormal(context) ? R.drawable.ic_stat_gb : R.drawable.ic_notification_calendar)
            .setColor(context.getResources().getColor(R.color.navbar_icon_primary))
            .setTicker(json.optString("m"))
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(
                context,
                (int) (System.currentTimeMillis() & 0xffffffffL),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        Bitmap icon = getGuideIcon(guide);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }

        return builder.build();
    }

    private Intent getIntent() {
        Intent intent = UriLauncher.getIntent(getData().toString(), context);
        if (intent == null) {
            // An unsupported module gives no intent (its launcher told the user); open the app.
            intent = UriLauncher.getIntent("gb://", context);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private Uri getData() {
        return Uri.parse(json.has("u") ? json.optString("u") : "gb://");
    }

    private Guide getGuide() {
        try {
            List<String> path = getData().getPathSegments();
            if (path.size() > 0) {
                int guideId = Integer.valueOf(path.get(0)).intValue();
                if (GuideSet.get().contains(guideId)) {
                    return GuideSet.get().getDownloadedWithId(guideId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private String getGuideName(Guide guide) {
        // Without a guide, the app name takes the guide's place as title or body.
        return (guide != null ? guide.getName() : context.getString(R.string.app_name));
    }

    private Bitmap getGuideIcon(Guide guide) {
        if (guide != null) {
            try {
                // Any failure reading logo.png from the guide bundle is printed, and the
                // notification goes out without a large icon.
                return guide.getBundle().getBitmap("logo.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    private void showNotification(Guide guide, String title, String content) {
        try {
            // The notification is built inside the try: its tap intent throws for a uri no launcher takes.
            Notification n = makeNotification(guide, title, content);
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(getNextNotificationId(), n);
        } catch (UriLauncher.LauncherNotFoundException ex) {
            Toast.makeText(context, "Bad Uri", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each call takes a fresh id from the shared counter. Types other than inbound and active give
     * null, which handlePush checks for.
     */
    private ConnectionNotification getConnectionNotification(int type) {
        ConnectionNotification notification;
        switch (type) {
            case(INBOUND_CONNECTION):
                notification = new InboundConnectionNotification(context, json, getNextNotificationId());
                break;
            case(ACTIVE_CONNECTION):
                notification = new ActiveConnectionNotification(context, json, getNextNotificationId());
                break;
            default:
                notification = null;
        }
        return notification;
    }

    /**
     * Only creates PushMessage instances with the context it was built with.
     */
    private static class Factory {
        private final Context context;

        private PushMessage fromJson(JSONObject json) {
            return new PushMessage(json, context);
        }

        private Factory(Context context) {
            this.context = context;
        }
    }

}
