/*
 * Changes the email and password of a provider account on the server, sending the account's uuid
 * and old password as credentials. The constructor collects every multipart part and the session
 * token. execute() makes the blocking call and wraps either the result or the parsed error in a
 * Response, and then onSuccess or onError acts on it. As an observable, the request holds true
 * from construction until either callback sets it to false and removes its observers. On success,
 * the server's account values are merged into the given ProviderAccount and stored, and the
 * activity is finished.
 */
package com.sydato.android.network;

import android.app.Activity;

import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.model.ProviderAccountObjectResponse;
import com.sydato.android.model.SmartObservable;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;
import com.sydato.android.persistence.ProviderAccountsPersistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ToastUtil;

import support_retrofit.RetrofitError;
import support_retrofit.mime.TypedString;

public class ChangeGuidebookCredentialsRequest extends SmartObservable<Boolean> implements Request<ProviderAccountObjectResponse, ErrorResponse> {

    private final Activity activity;
    private final AccountApi api;
    private final String sessionToken;
    private final ProviderAccount providerAccount;
    private final TypedString bundle;
    private final TypedString credentials;
    private final TypedString providerName;
    private final TypedString newEmail;
    private final TypedString newPassword;

    public ChangeGuidebookCredentialsRequest(Activity activity, ProviderAccount providerAccount, String oldPassword, String newEmail, String newPassword) {

        setData(true);

        this.activity = activity;
        // Read once here, so execute() uses the token that was current at construction.
        this.sessionToken = SessionState.getInstance(activity).getData();
        this.providerAccount = providerAccount;
        this.bundle = new TypedString(activity.getPackageName());
        // The old password is paired with the account's current uuid and serialized as a query
        // string into a single part.
        this.credentials = new TypedString(new GuidebookCredentials(providerAccount.getUuid(), oldPassword).toQuery());
        this.providerName = new TypedString(providerAccount.getProvider());
        // A null new email or password is sent as an empty part rather than as a null one.
        this.newEmail = newEmail == null ? new TypedString("") : new TypedString(newEmail);
        this.newPassword = newPassword == null ? new TypedString("") : new TypedString(newPassword);

        this.api = ApiUtil.newApi(activity);
    }

    @Override
    public Response<ProviderAccountObjectResponse, ErrorResponse> execute() {
        try {
            ProviderAccountObjectResponse response = api.changeCredentials(sessionToken, providerName, bundle, credentials, newEmail, newPassword);
            return Response.success(response);
        } catch (RetrofitError e) {
            return Response.error(ApiUtil.parseError(e));
        }
    }

    @Override
    public void onPreExecute() {}

    @Override
    public void onSuccess(ProviderAccountObjectResponse response) {
        ToastUtil.showToastCenter(activity, R.string.SUCCESS);
        setData(false);
        // False is set while the observers are still registered; they are removed only afterwards.
        deleteObservers();
        ProviderAccount newProviderAccount = response.getData();

        // The values are copied onto the caller's own object, so its other holders see them. With
        // no data nothing is stored, but the activity still finishes.
        if(newProviderAccount != null) {
            providerAccount.setUuid(newProviderAccount.getUuid());
            providerAccount.setName(newProviderAccount.getName());
            providerAccount.setUrl(newProviderAccount.getUrl());
            new ProviderAccountsPersistence(activity).insertOrReplace(providerAccount);
        }
        activity.finish();
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        // consumeNotAuthorizedError returns true when it has handled the error itself; otherwise a
        // toast shows the error's message. The activity stays open.
        if(!AccountUtil.consumeNotAuthorizedError(activity, errorResponse, true)) {
            ToastUtil.showToastCenter(activity, activity.getString(errorResponse.getStringId()));
        }
        setData(false);        deleteObservers();
    }


}
