/*
 * Retrofit calls to list user connections and to delete one by its connection id. Each takes the
 * full Authorization header value, and each returns a Call that runs only when executed or
 * enqueued.
 */
package com.sydato.android.app.activity.attendees.connection.userconnection;

import com.sydato.android.app.activity.attendees.connection.Response;

import java.util.List;

import retrofit.Call;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;

public interface UserConnectionApi {

    @GET("/api/user-connections/")
    Call<List<UserConnection>> getConnections(@Header("Authorization") String gbst);

    @DELETE("/api/user-connections/{user_connection_id}/")
    Call<Response> removeConnection(@retrofit.http.Header("Authorization") String gbst, @retrofit.http.Path("user_connection_id") String userConnectionId);

}
