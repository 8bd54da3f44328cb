/*
 * A pending invitation from inviter to invitee under a guide. Its id is the path id that
 * acceptInvitation and cancelInvitation take.
 */
package com.sydato.android.app.activity.attendees.connection.invitation;

import com.sydato.android.app.activity.attendees.connection.ConnectionGuide;
import com.sydato.android.app.activity.attendees.connection.UserProfile;

public class Invitation {

    public UserProfile inviter;
    public UserProfile invitee;
    public ConnectionGuide guide;
    public String id;

}
