package com.sydato.android.app.activity.attendees.popup.action;

import android.content.Context;

import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;

/**
 * Checks the logged-in user in to a guide, so that they may connect with its attendees.
 */
public class CheckInAction {

    private final Context context;
    private final long guideId;

    public CheckInAction(Context context, long guideId) {
        this.context = context;
        this.guideId = guideId;
    }

    public void run(final ActionResponseCallback callback) {
        RequestQueue.getInstance().queue(new CheckInRequest.SetAttendance(context, (int) guideId, true) {
            @Override
            public void onSuccess(ServerResponseImpl response) {
                super.onSuccess(response);
                callback.onSuccess();
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                super.onError(errorResponse);
                callback.onError();
            }
        });
    }
}
