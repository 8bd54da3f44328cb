/*
 * Data-free Event whose type alone marks an API request as finished.
 */
package com.sydato.android.messaging.event;

public class ApiRequestFinished extends Event {
}
