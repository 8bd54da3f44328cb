/*
 * Minimal reply body from both delete endpoints, carrying only a status string.
 */
package com.sydato.android.app.activity.attendees.connection;

public class Response {
    public String status;
}
