/*
 * Data-free Event whose type alone signals that loading has finished.
 */
package com.sydato.android.messaging.event;

public class LoadingFinished extends Event {
}
