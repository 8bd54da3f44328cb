/*
 * Body for sendInvitation, holding the invitee and guide identifiers given to the constructor.
 */
package com.sydato.android.app.activity.attendees.connection.invitation;

public class RequestBody {

    private String invitee;
    private String guide;

    public RequestBody(String invitee, String guide) {
        this.invitee = invitee;
        this.guide = guide;
    }
}
