/*
 * Template for running one account API request off the main thread. Subclasses supply the request
 * and the callbacks, and the final AsyncTask hooks route to them. onStart runs before the request;
 * after it, exactly one of onSuccess, onError or onCancel follows.
 */
package com.sydato.android.network;

import android.os.AsyncTask;

import com.sydato.android.model.ErrorResponse;

/**
 * Runs the ApiRequest from getRequest() in the background with the AccountApi passed to execute,
 * then reports onSuccess or onError on the main thread.
 */
public abstract class ApiRequestAsync<T> extends AsyncTask<AccountApi, Void, ApiResponse<T>> {

    protected abstract ApiRequest<T> getRequest();

    protected abstract void onStart();

    protected abstract void onSuccess(T response);

    protected abstract void onError(ErrorResponse error);

    protected abstract void onCancel();

    @Override
    protected final void onPreExecute() {
        onStart();
    }

    @Override
    protected ApiResponse<T> doInBackground(AccountApi... apis) {
        // Only the first AccountApi passed to execute is used, so execute needs at least one.
        return getRequest().execute(apis[0]);
    }

    @Override
    protected final void onPostExecute(ApiResponse<T> response) {
        if (response.successful()) {
            onSuccess(response.getResponse());
        } else {
            onError(response.getError());
        }
    }

    @Override
    protected final void onCancelled() {
        onCancel();
    }
}
