/*
 * Id and display name of a guide that a connection or invitation belongs to.
 */
package com.sydato.android.app.activity.attendees.connection;

public class ConnectionGuide {
    public String id;
    public String name;
}
