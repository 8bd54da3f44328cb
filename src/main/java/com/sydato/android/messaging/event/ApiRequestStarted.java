/*
 * Data-free Event whose type alone marks an API request as started.
 */
package com.sydato.android.messaging.event;

public class ApiRequestStarted extends Event {
}
