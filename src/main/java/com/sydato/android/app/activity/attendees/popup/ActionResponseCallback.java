package com.sydato.android.app.activity.attendees.popup;

/**
 * Outcome of an action run on behalf of an attendee row or profile; called on the main thread.
 */
public interface ActionResponseCallback {

    void onSuccess();

    void onError();
}
