package com.sydato.android.messaging.event;

/**
 * Asks the attendees screen to show its add-connections state; it carries no data.
 */
public class AddConnectionsEvent extends Event {
}
