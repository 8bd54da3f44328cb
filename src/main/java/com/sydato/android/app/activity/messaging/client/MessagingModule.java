/*
 * Looks up the stored options of a guide by id and reports its chat flag. A guide with no stored
 * options counts as having messaging off.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;

import com.sydato.android.persistence.GuideOptionPersistence;
import com.sydato.android.persistence.Persistence;

/**
 * Tells whether a guide offers messaging between its attendees (the guide's "chat" option).
 */
public class MessagingModule {
    public MessagingModule(Context context) {
    }

    /** False for a guide that is not downloaded. */
    public boolean isMessagingEnabled(int guideId) {
        GuideOptionPersistence options = Persistence.GUIDE_OPTION_PERSISTENCE.get(guideId);
        return options != null && options.chat();
    }
}
