/*
 * Deletes the signed-in user's profile on the server, using the session token captured at
 * construction. Success signs the user out locally and closes the activity with RESULT_DELETE, and
 * a does-not-exist reply is handled the same way. A network error shows a toast. Any other error
 * goes to AccountUtil's unauthorized-error handling, which leaves the activity open.
 */
package com.sydato.android.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.R;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ToastUtil;

import support_retrofit.RetrofitError;

public class DeleteMyProfileRequest implements Request<ServerResponseImpl, ErrorResponse> {

    /**
     * Result code the calling activity receives once the profile is gone.
     */
    public static final int RESULT_DELETE = 10;

    private final Context context;
    private final Activity activity;
    private final AccountApi api;
    private final String sessionToken;

    public DeleteMyProfileRequest(Activity activity) {
        // The application context serves the API, the session and the toasts; the activity itself
        // is used only to set the result and finish.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.api = ApiUtil.newApi(context);
        this.sessionToken = SessionState.getInstance(context).getData();
    }

    @Override
    public Response<ServerResponseImpl, ErrorResponse> execute() {
        try {
            ServerResponseImpl response = api.deleteMyProfile(sessionToken);
            return Response.success(response);
        } catch (RetrofitError error) {
            return Response.error(ApiUtil.parseError(error));
        }
    }

    @Override
    public void onPreExecute() {}

    @Override
    public void onSuccess(ServerResponseImpl ignore) {
        AccountUtil.setUserSignedOut(context);
        finishActivity();
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        if (errorResponse.getType() == ErrorResponse.TYPE.DOES_NOT_EXIST) {
            // if it doesn't exist, treat it as a success
            AccountUtil.setUserSignedOut(context);
            finishActivity();
        } else if (errorResponse.getType() == ErrorResponse.TYPE.NETWORK_ERROR) {
            ToastUtil.showToastBottom(context, R.string.NO_DATA_CONNECTION);
        } else {
            AccountUtil.consumeNotAuthorizedError(context, errorResponse, true);
        }
    }

    private void finishActivity() {
        // The result is set before finish() so that it reaches the caller; the intent carries no
        // extras.
        activity.setResult(RESULT_DELETE, new Intent());
        activity.finish();
    }
}
