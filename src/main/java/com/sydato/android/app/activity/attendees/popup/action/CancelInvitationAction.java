package com.sydato.android.app.activity.attendees.popup.action;

import android.content.Context;

import com.sydato.android.app.activity.attendees.connection.Response;
import com.sydato.android.app.activity.attendees.connection.invitation.InvitationApi;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.SessionState;

import retrofit.Callback;

/**
 * Deletes a pending connection invitation, either one the user sent (cancel) or one they received
 * (decline).
 */
public class CancelInvitationAction {

    private final Context context;
    private final String invitationId;

    public CancelInvitationAction(Context context, String invitationId) {
        this.context = context;
        this.invitationId = invitationId;
    }

    public void run(final ActionResponseCallback callback) {
        String gbst = "GBST " + SessionState.getInstance(context).getData();
        InvitationApi api = ApiUtil.newRetrofit2Api(context, InvitationApi.class);
        api.cancelInvitation(gbst, invitationId).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(retrofit.Response<Response> response) {
                if (response.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError();
            }
        });
    }
}
