/*
 * Retrofit declarations for listing, accepting, sending and cancelling connection invitations.
 * Each method returns a Call that does nothing until it is executed or enqueued. The gbst argument
 * is the whole Authorization header value, which GetConnectionUsers builds as "GBST " plus the
 * session data. Accepting an invitation returns the UserConnection it creates, and sending one
 * posts a RequestBody.
 */
package com.sydato.android.app.activity.attendees.connection.invitation;

import com.sydato.android.app.activity.attendees.connection.Response;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnection;

import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface InvitationApi {

    @GET("/api/connection-invitations/")
    Call<List<Invitation>> getInvitations(@retrofit.http.Header("Authorization") String gbst);

    @POST("/api/connection-invitations/{invitation_id}/accept/")
    Call<UserConnection> acceptInvitation(@retrofit.http.Header("Authorization") String gbst, @Path("invitation_id") String invitationId);

    @POST("/api/connection-invitations/")
    Call<Invitation> sendInvitation(@retrofit.http.Header("Authorization") String gbst, @Body RequestBody invitation);

    @DELETE("/api/connection-invitations/{id}/")
    Call<Response> cancelInvitation(@retrofit.http.Header("Authorization") String gbst, @Path("id") String invitationId);

}
