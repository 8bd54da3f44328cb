/*
 * Turns an event-alarm broadcast into a status-bar reminder, but only if the guide named in the
 * broadcast can be found. onReceive first copies the intent extras into fields through setExtras,
 * then looks the guide up, then builds a notification that opens EventActivity for the event. The
 * event's database id is used as the notification id, the intent action and an extra, so
 * removeEventNotificationAtBar can later cancel the same notification by that id.
 */
package com.sydato.android.app.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

public class EventAlertAlarm extends BroadcastReceiver {
    /**
     * Filled from the intent extras by setExtras on each onReceive; if the intent has no extras
     * they keep their earlier or default values (null strings, 0 ints).
     */
    private String eventTitle;
    private String productIdentifier;
    private String eventId;
    private int eventDbId;
    private int guideId;

    @Override
    public void onReceive(Context context, Intent intent) {
        setExtras(intent);

        //Check if the guide exists.  If not, don't show the notification.
        Guide guide = GuideSet.get().get(productIdentifier);
        // Lookup by product identifier comes first; the downloaded-guide lookup by numeric id is
        // only the fallback, and with no guideId extra it is asked for -1.
        if(guide == null){
            //Look into downloaded guides to check if it exists
            guide = GuideSet.get().getDownloadedWithId(guideId);
        }

        // With no guide from either lookup, the broadcast is dropped silently.
        if (guide != null) {
            int icon = R.drawable.ic_stat_gb;
            // Standalone and enterprise builds use the alarm icon; every other build keeps the
            // default status icon.
            if (Build.isStandalone(context) || Build.isEnterprise(context)) {
                icon = R.drawable.ic_stat_alarm;
            }

            CharSequence tickerText = context.getString(R.string.EVENT_REMINDER, eventTitle);
            long when = System.currentTimeMillis();
            CharSequence contentTitle = context.getString(R.string.REMINDER_TITLE);
            CharSequence contentText = eventTitle;
            Intent notifcationIntent = new Intent(context, EventActivity.class);
            // The alarm may carry no guide id (-1) when the guide was found by product identifier.
            new GuideParams(guide.getGuideId()).setAsExtras(notifcationIntent);
            notifcationIntent.putExtra("id", eventId);
            notifcationIntent.putExtra("notificationId", eventDbId);
            // The action keeps each event's intent distinct: PendingIntent matching ignores extras
            // and every event uses request code 0, so events 7 and 9 would otherwise share one
            // PendingIntent, and FLAG_UPDATE_CURRENT would overwrite the first event's extras with
            // the second's.
            notifcationIntent.setAction(String.valueOf(eventDbId));
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifcationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Notification notification = builder
                    .setSmallIcon(icon)
                    .setTicker(tickerText)
                    .setWhen(when)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setAutoCancel(true)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(contentIntent)
                    .build();

            // Reusing eventDbId as the notification id replaces an earlier reminder for the same
            // event instead of adding a second one.
            NotificationManagerCompat.from(context).notify(eventDbId, notification);
        }
    }

    private void setExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            eventTitle = extras.getString("eventTitle");
            productIdentifier = extras.getString("productIdentifier");
            eventId = extras.getString("id");
            eventDbId = extras.getInt("eventDbId");
            // -1 marks a missing guide id, since getInt would otherwise return 0.
            guideId = extras.getInt("guideId", -1);
        }
    }

    // Removes the event's notification from the status bar
    public static void removeEventNotificationAtBar(Context context, int eventDbId) {
        // Must be given the same eventDbId that onReceive passed to notify, or nothing is removed.
        NotificationManagerCompat.from(context).cancel(eventDbId);
    }
}
