package com.sydato.android.messaging.event;

/**
 * Posted when the attendee search field opens; it carries no data.
 */
public class AttendeeSearchStarted extends Event {
}
