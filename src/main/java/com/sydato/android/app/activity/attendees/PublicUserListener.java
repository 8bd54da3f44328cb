package com.sydato.android.app.activity.attendees;

import com.sydato.android.model.PublicUser;

/**
 * Provide a means for a {@link PublicUser} to notify that it has been updated.
 */
public interface PublicUserListener {
    /**
     * Receives the updated user after an invitation is sent or cancelled.
     */
    void onPublicUserUpdated(PublicUser user);
}
