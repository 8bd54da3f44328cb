package com.sydato.android.messaging.event;

/**
 * Posted when the attendee search field closes; it carries no data.
 */
public class AttendeeSearchFinished extends Event {
}
