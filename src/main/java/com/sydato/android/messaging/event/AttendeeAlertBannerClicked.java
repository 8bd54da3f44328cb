package com.sydato.android.messaging.event;

/**
 * Posted when the attendee alert banner is tapped; it carries no data.
 */
public class AttendeeAlertBannerClicked extends Event {
}
