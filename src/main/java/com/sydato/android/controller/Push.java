/*
 * Chooses between Parse and Google Cloud Messaging for push delivery, keeps one shared client, and
 * works out which push channels the device listens to. checkForPlayServices, or useParse and
 * useGCM directly, sets the static pushImplementation and switches the manifest receivers on or
 * off before get builds a ParsePush or GcmPush. Once initialize registers the instance on the
 * default EventBus, each GuideSetUpdated event calls refresh. refresh gathers an app channel, an
 * optional user channel and one channel per guide with push on, then hands the set to the
 * subclass's subscribe.
 */
package com.sydato.android.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.receiver.PushReceiver;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.PushPreferences;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.Util;
import com.parse.ParseBroadcastReceiver;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public abstract class Push {
    public static final int PARSE = 1;
    public static final int GOOGLE_CLOUD_MESSAGING = 2;

    private static int pushImplementation = 0;

    /**
     * Guide channel names are "g" plus the id, so guide 42 maps to "g42".
     */
    public static String makeGuideChannel(int guideId) {
        return "g" + guideId;
    }

    private static String makeAppChannel(Context context) {
        return "a" + context.getString(R.string.app_id);
    }

    private static String makeUserChannel(Context context) {
        String userId = CurrentUserState.getUserId(context);
        // Returns null when no user id is stored, so a signed-out device gets no user channel;
        // user "15" gets "gu15".
        return !TextUtils.isEmpty(userId) ? ("gu" + userId) : null;
    }

    private static void setParseReceiverEnabled(Context context, boolean enabled) {
        // Enabling restores the manifest's default state rather than forcing enabled;
        // DONT_KILL_APP keeps the running process alive while the change applies.
        int state = (enabled ?
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        PackageManager pm = context.getPackageManager();
        try {
            ComponentName pushReceiver = new ComponentName(context, PushReceiver.class);
            pm.setComponentEnabledSetting(pushReceiver, state, PackageManager.DONT_KILL_APP);
        } catch (Exception ex) {
            // Custom push receiver could not be toggled; ignore.
        }
        // Each receiver is toggled in its own try, so a failure on the first still lets the second
        // change.
        try {
            ComponentName parseReceiver = new ComponentName(context, ParseBroadcastReceiver.class);
            pm.setComponentEnabledSetting(parseReceiver, state, PackageManager.DONT_KILL_APP);
        } catch (Exception ex) {
            // Parse receiver could not be toggled; ignore.
        }
    }

    public static void useParse(Context context) {
        pushImplementation = PARSE;
        setParseReceiverEnabled(context, true);
    }

    public static void useGCM(Context context) {
        pushImplementation = GOOGLE_CLOUD_MESSAGING;
        setParseReceiverEnabled(context, false);
    }

    public static int getPushImplementation() {
        return pushImplementation;
    }

    private static Push ourInstance;
    public static Push get(Context context) {
        // pushImplementation stays 0 until useParse or useGCM runs; that falls to the default
        // branch, which builds a new, uncached ParsePush on every call. Once ourInstance is set,
        // both cases return it as it is.
        switch (pushImplementation) {
            case PARSE:
                ourInstance = (ourInstance == null ? new ParsePush(context) : ourInstance);
                return ourInstance;
            case GOOGLE_CLOUD_MESSAGING:
                ourInstance = (ourInstance == null ? new GcmPush(context) : ourInstance);
                return ourInstance;
            default:
                return new ParsePush(context);
        }
    }

    public void onEvent(GuideSetUpdated event) {
        refresh();
    }

    /**
     * The set is rebuilt from scratch on each call and passed whole to subscribe; the HashSet
     * drops duplicates.
     */
    public void refresh() {
        Set<String> channels = new HashSet<String>();
        channels.add(makeAppChannel(context));

        String userChann = makeUserChannel(context);
        if (!TextUtils.isEmpty(userChann)) {
            channels.add(makeUserChannel(context));
        }

        // Only guides in the current GuideSet whose per-guide flag is on in PushPreferences get a
        // channel.
        for (Guide g : GuideSet.get()) {
            int guideId = g.getGuideId();
            if (prefs.isPushEnabled(guideId)) {
                channels.add(makeGuideChannel(g.getGuideId()));
            }
        }
        subscribe(channels);
    }

    /**
     * Without this registration the instance never receives GuideSetUpdated, and a failed register
     * is swallowed, leaving only direct refresh calls.
     */
    public void initialize(Context context) {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
            // Ignore the bus and hope we're good.
        }
    }

    public abstract String getRegID();
    public abstract void subscribe(Set<String> channels);

    private final Context context;
    protected Context getContext() {
        return context;
    }

    private final PushPreferences prefs;

    protected Push(Context context) {
        this.context = context;
        prefs = new PushPreferences(context);
    }

    public static void checkForPlayServices(Context context) {
        // Use GCM when Play Services are available, otherwise fall back to Parse.
        if (Util.isGooglePlayServicesAvailable(context)) {
            Push.useGCM(context);
        } else {
            Push.useParse(context);
        }
    }

}
