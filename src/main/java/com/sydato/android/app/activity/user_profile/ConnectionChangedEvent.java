package com.sydato.android.app.activity.user_profile;

/**
 * Posted (sticky) when one of the user's connections changed, so connection lists reload.
 */
public class ConnectionChangedEvent {
}
