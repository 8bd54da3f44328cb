package com.sydato.android.messaging.event;

/**
 * Asks the check-in button to run a check-in; it carries no data.
 */
public class CheckInRequestEvent extends Event {
}
