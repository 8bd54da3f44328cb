/*
 * Signs a user in asynchronously. It builds a LoginRequest from the credentials, the provider name
 * and the app's package name. On success it stores the user through AccountUtil. On error it
 * either shows a toast or asks the listener to create a user. The listener is optional, and
 * without one only the network-error toast can appear.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.CreateUserDataImpl;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ErrorResponse.ErrorDoesNotExistData;
import com.sydato.android.model.ErrorResponse.TYPE;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ToastUtil;

public class GetSession extends ApiRequestAsync<UserSignInResponse> {

  private final Credentials credentials;
  private final Provider provider;
  private final Listener listener;
  private final Context context;

  public GetSession(Credentials credentials, Provider provider, Listener listener, Context context) {
    this.credentials = credentials;
    this.provider = provider;
    this.listener = listener;
    this.context = context;
  }
  
  @Override
  protected void onStart() {
  }

  @Override
  protected ApiRequest<UserSignInResponse> getRequest() {
    return makeRequest(credentials);
  }

  @Override
  protected void onSuccess(UserSignInResponse result) {
    // The account is stored before the listener hears about it, so onFinished can rely on the
    // signed-in state.
    AccountUtil.setUserSignedIn(result.getData(), context);
    if (listener != null) {
      listener.onFinished();
    }
  }

  @Override
  protected void onError(ErrorResponse error) {
    // This toast is shown whether or not a listener is set; everything after it needs one.
    if (error.getType() == TYPE.NETWORK_ERROR) {
      ToastUtil.showToastCenter(context, R.string.ERROR_CHECK_CONNECTION);
    }
    
    if (listener != null) {
      // The "guidebook" provider is the direct login. A missing account there gets empty
      // InitialData, while federated logins take the initial data from the error itself.
      if (provider.getProvider().equals("guidebook")) {
        // Guidebook log in
        if (error.getType() == TYPE.NOT_AUTHORIZED || error.getType() == TYPE.INVALID_INPUT) {
          ToastUtil.showToastCenter(context, R.string.INCORRECT_CREDENTIALS);
        } else if (error.getType() == TYPE.DOES_NOT_EXIST) {
          ErrorDoesNotExistData.InitialData initialData = new ErrorDoesNotExistData.InitialData();
          listener.onNeedCreateUser(makeUserData(initialData));
        }
        // On this path onFinished follows every error, even after onNeedCreateUser has been
        // called.
        listener.onFinished();
      } else {
        // Federated log in
        if (error.getType() == TYPE.DOES_NOT_EXIST_DATA) {
          // The cast depends on errors of type DOES_NOT_EXIST_DATA being ErrorDoesNotExistData
          // instances. This branch calls onNeedCreateUser without onFinished.
          ErrorDoesNotExistData errorData = (ErrorDoesNotExistData) error;
          ErrorDoesNotExistData.InitialData initialData = errorData.getData();
          listener.onNeedCreateUser(makeUserData(initialData));
        } else { 
          // A federated network error reaches this branch too, so it shows both the connection
          // toast and this one.
          ToastUtil.showToastCenter(context, R.string.UNKNOWN_ERROR);
          listener.onFinished();
        }
      }
    }
  }

  @Override
  protected void onCancel() {
    if (listener != null) {
      listener.onFinished();
    }
  }
  
  /**
   * The package name is sent as the bundle id, so the same credentials identify different apps
   * separately.
   */
  private LoginRequest makeRequest(Credentials credentials) {
    LoginRequest request = new LoginRequest();
    request.setCredentials(credentials.toQuery());
    request.setProvider(provider.getProvider());
    request.setBundleId(context.getPackageName());
    return request;
  }

  private CreateUserDataImpl makeUserData(ErrorDoesNotExistData.InitialData initialData) {
    CreateUserDataImpl createUserData = new CreateUserDataImpl();
    createUserData.setProvider(provider);
    createUserData.setCredentials(credentials);
    createUserData.setData(initialData);
    return createUserData;
  }

  public static interface Listener {
    void onFinished();
    void onNeedCreateUser(CreateUserData createUserData);
  }

}
