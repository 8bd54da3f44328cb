/*
 * The actions a connection row or profile offers. Listener receives the one the user picked.
 */
package com.sydato.android.model;

/**
 * What the user can do with another attendee from a row or profile.
 */
public enum Action {
    CONNECT,
    ACCEPT,
    REJECT,
    CANCEL,
    MESSAGE;

    public interface Listener {
        void onAction(Action action);
    }
}
