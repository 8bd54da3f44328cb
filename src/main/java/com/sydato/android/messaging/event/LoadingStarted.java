/*
 * Data-free Event whose type alone signals that loading has started.
 */
package com.sydato.android.messaging.event;

public class LoadingStarted extends Event {
}
