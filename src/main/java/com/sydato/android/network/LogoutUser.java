/*
 * Logs the user out on the server as a queued request; logout() builds one and hands it to the
 * shared RequestQueue. The session token is read when the request is built, and network failures
 * ask the queue for a retry.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;
import com.sydato.android.persistence.SessionState;

import support_retrofit.RetrofitError;

public class LogoutUser implements Request<ServerResponseImpl, ErrorResponse> {
    private final Context context;
    private final String gbst;
    private AccountApi api;

    public static void logout(Context context) {
        Request<ServerResponseImpl, ErrorResponse> logoutRequest = new LogoutUser(context);
        RequestQueue.getInstance().queue(logoutRequest);
    }

    public LogoutUser(Context context) {
        this.context = context;
        // Captured here rather than in execute, so a later change to the session does not alter
        // which token the logout sends.
        this.gbst = SessionState.getInstance(context).getData();
        this.api = ApiUtil.newApi(this.context);
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Response<ServerResponseImpl, ErrorResponse> execute() {
        Response<ServerResponseImpl, ErrorResponse> response;
        try {
            // Sent with the token and an empty second argument.
            ServerResponseImpl serverResponse = api.logout(gbst, "");
            response = Response.success(serverResponse);
        } catch (RetrofitError e) {
            if (e.isNetworkError()) {
                // A network error is answered with a retry response so the logout runs again.
                return Response.retry();
            }
            e.printStackTrace();
            // Failures other than network errors are parsed into an ErrorResponse and returned as
            // an error, without retry.
            response = Response.error(ApiUtil.parseError(e));
        }
        return response;
    }

    @Override
    public void onSuccess(ServerResponseImpl data) {}

    @Override
    public void onError(ErrorResponse error) {}
}
