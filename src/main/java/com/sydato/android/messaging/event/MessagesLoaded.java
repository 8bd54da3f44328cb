/*
 * Data-free Event whose type alone signals that messages have loaded.
 */
package com.sydato.android.messaging.event;

public class MessagesLoaded extends Event {
}
