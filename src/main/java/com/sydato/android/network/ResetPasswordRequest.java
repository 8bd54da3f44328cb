/*
 * Sends a password-reset request for one email address through the request queue and reports the
 * outcome to an optional listener as a string resource. execute makes the API call and turns a
 * RetrofitError into an ErrorResponse via ApiUtil.parseError; onSuccess or onError then notifies
 * the listener.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;
import com.sydato.android.util.AccountUtil;

import support_retrofit.RetrofitError;
import support_retrofit.mime.TypedString;

public class ResetPasswordRequest implements Request<ServerResponseImpl, ErrorResponse> {

    public interface Listener {
        void onResetSuccess();
        void onResetFailed(int errorResId);
    }

    private final AccountApi api;
    private final TypedString email;
    private final Listener listener;

    public ResetPasswordRequest(Context context, String email, Listener listener) {
        // A null email is replaced, so the call always gets a TypedString.
        this.email = email == null ? new TypedString("") : new TypedString(email);
        this.api = ApiUtil.newApi(context);
        this.listener = listener;
    }

    @Override
    public Response<ServerResponseImpl, ErrorResponse> execute() {
        Response<ServerResponseImpl, ErrorResponse> response;
        try {
            ServerResponseImpl resp = api.startResetPassword(email);
            response = Response.success(resp);
        } catch (RetrofitError error) {
            response = Response.error(ApiUtil.parseError(error));
        }
        return response;
    }

    @Override
    public void onPreExecute() {}

    @Override
    public void onSuccess(ServerResponseImpl data) {
        if (listener != null)
            listener.onResetSuccess();
    }

    @Override
    public void onError(ErrorResponse error) {
        if (listener != null) {
            // Three error types map to specific messages. Any other error is first offered to
            // AccountUtil.consumeNotAuthorizedError, and the listener gets UNKNOWN_ERROR only if
            // that returns false, so a consumed error produces no callback at all.
            if (error.getType() == ErrorResponse.TYPE.NETWORK_ERROR) {
                listener.onResetFailed(R.string.ERROR_CHECK_CONNECTION);
            } else if (error.getType() == ErrorResponse.TYPE.DOES_NOT_EXIST) {
                listener.onResetFailed(R.string.ACCOUNT_DOES_NOT_EXIST);
            } else if (error.getType() == ErrorResponse.TYPE.TOO_MANY_REQUESTS) {
                listener.onResetFailed(R.string.PASSWORD_RESET_LIMIT_REACHED);
            } else if (!AccountUtil.consumeNotAuthorizedError(GuidebookApplication.INSTANCE.getApplicationContext(), error, true)) {
                listener.onResetFailed(R.string.UNKNOWN_ERROR);
            }
        }
    }
}
