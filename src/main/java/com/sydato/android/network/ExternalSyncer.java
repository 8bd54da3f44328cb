/*
 * Starts an external-service sync or authorization for a guide, but only when SessionState holds a
 * session token. Each entry point first writes a setup state through MysSessionState and
 * broadcasts the guide's change event, then sends the request through a MysSyncRestAdapter-built
 * ExternalSyncApi. The nested callbacks write the resulting state and broadcast the same event key
 * again, so observers see both the pending and final states. Only sync arms ExternalSyncTimeout;
 * authorization relies on its callback alone. Both callbacks end up holding the application
 * context, since they run after the caller may be gone.
 */
package com.sydato.android.network;

import android.content.Context;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.SessionState;

import support_retrofit.Callback;
import support_retrofit.RetrofitError;
import support_retrofit.client.Response;

public class ExternalSyncer {

  /**
   * Does nothing without a token. Otherwise it starts the timeout and marks state 1 before the
   * network call, so listeners already see the pending state when the callback arrives.
   */
  public static void syncExternal(int guideId, String externalService, Context context) {
    String gbst = SessionState.getInstance(context).getData();
    if (gbst != null) {
      ExternalSyncTimeout.start(guideId, context);
      new MysSessionState(context).setSetupState(1);
      new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));

      ExternalSyncApi adapter = MysSyncRestAdapter.getInstance(context).create(ExternalSyncApi.class);
      ExternalSyncApi.ExternalSyncData data = new ExternalSyncApi.ExternalSyncData(externalService, guideId);
      // The application context is passed because MysSyncCallback stores the context as given,
      // without converting it.
      adapter.sync(gbst, data, new MysSyncCallback(guideId, context.getApplicationContext()));
    }
  }

  /**
   * Authorization variant: it sends the credentials with the service name, marks state 3 instead
   * of 1 and starts no timeout.
   */
  public static void setupExternalSync(String email,
                                       String password,
                                       int guideId,
                                       String externalService,
                                       Context context) {
    String gbst = SessionState.getInstance(context).getData();
    if (gbst != null) {
      new MysSessionState(context).setSetupState(3);
      new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));

      ExternalSyncApi adapter = MysSyncRestAdapter.getInstance(context).create(ExternalSyncApi.class);
      ExternalSyncApi.ExternalSyncData data = new ExternalSyncApi.ExternalSyncData(externalService, guideId, email, password);
      adapter.authorize(gbst, data, new MysAuthCallback(guideId, context));
    }
  }

  /**
   * Maps the authorization outcome to a setup state: 2 with a short toast on success or 409, 0
   * with a long toast on any other error.
   */
  private static class MysAuthCallback implements Callback<Void> {

    private final int guideId;
    private final Context context;

    private MysAuthCallback(int guideId, Context context) {
      this.guideId = guideId;
      this.context = context.getApplicationContext();
    }

    @Override
    public void success(Void data, Response response) {
      broadcastSuccess();
    }

    @Override
    public void failure(RetrofitError error) {
      // Order matters: a network error carries no response, and the null check must come before
      // getStatus() is read.
      if (error.isNetworkError()) {
        broadcastError(R.string.ERROR_CHECK_CONNECTION);
      } else if (error.getResponse() == null) {
        broadcastError(R.string.UNKNOWN_ERROR);
      } else if (error.getResponse().getStatus() == 409) {
        broadcastSuccess(); // 409 Conflict counts as success
      } else if (error.getResponse().getStatus() == 401) {
        broadcastError(R.string.NOT_AUTHORIZED);
      } else {
        broadcastError(R.string.UNKNOWN_ERROR);
      }
    }

    /**
     * Re-reads the token, so if the session was cleared while the request was in flight, no toast,
     * state change or broadcast happens.
     */
    private void broadcastSuccess() {
      String gbst = SessionState.getInstance(context).getData();
      if (gbst != null) {
        Toast.makeText(context, R.string.SUCCESS, Toast.LENGTH_SHORT).show();
        new MysSessionState(context).setSetupState(2);
        new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));
      }
    }

    /**
     * Unlike the success path, this runs even when the session token is gone.
     */
    private void broadcastError(int messageResId) {
      Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
      new MysSessionState(context).setSetupState(0);
      new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));
    }
  }

  /**
   * Callback for sync requests; success changes nothing, so the state 1 written in syncExternal is
   * left as is.
   */
  private static class MysSyncCallback implements Callback<Void> {

    private final int guideId;
    private final Context context;

    private MysSyncCallback(int guideId, Context context) {
      this.guideId = guideId;
      this.context = context;
    }

    @Override
    public void success(Void result, Response response) {
      // noop
    }

    @Override
    public void failure(RetrofitError error) {
      int messageResId = error.isNetworkError() ? R.string.ERROR_CHECK_CONNECTION : R.string.UNKNOWN_ERROR;
      Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
      // A sync failure writes state 2, the same value a successful authorization writes, not 0.
      new MysSessionState(context).setSetupState(2);
      new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));
    }
  }
}
