/*
 * An established connection between user1 and user2. Either side may be the current user, so
 * ConnectionUser checks both.
 */
package com.sydato.android.app.activity.attendees.connection.userconnection;

import com.sydato.android.app.activity.attendees.connection.ConnectionGuide;
import com.sydato.android.app.activity.attendees.connection.UserProfile;

public class UserConnection {

    public UserProfile user1;
    public UserProfile user2;
    public ConnectionGuide guide;
    public String id; //UC ID
}
