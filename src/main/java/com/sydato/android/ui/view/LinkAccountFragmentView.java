/*
 * Links a third-party account. Each provider gets a view in the container, and a click swaps the
 * list for a loading view and asks that provider for credentials. Received credentials go into a
 * LinkAccountRequest on the shared queue. Success notifies the listener, logs an analytics event
 * and brings the list back. A request error shows a toast, while a cancelled or failed credential
 * fetch only restores the list.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.controller.ProviderListener;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.network.LinkAccountRequest;
import com.sydato.android.network.LinkedAccountsApi;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.ProviderAccountsPersistence;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.LogUtil;
import com.sydato.android.util.ToastUtil;

import java.util.List;

public class LinkAccountFragmentView implements BaseProviderView.Listener, ProviderListener {

    private static final String TAG = LinkAccountFragmentView.class.getSimpleName();

    /**
     * Requests go on the process-wide queue instance rather than one owned by this view.
     */
    private final RequestQueue queue = RequestQueue.getInstance();
    private final LinkedAccountsApi api;
    private final ProviderAccountsPersistence persistence;
    private final ViewGroup container;
    private final View loading;
    private final View view;

    public interface Listener {
        void onAccountLinked();
    }

    private Listener listener;

    /**
     * An inner class so callbacks can reach the API, persistence, listener and views of this
     * instance.
     */
    private class Request extends LinkAccountRequest {

        private Request(String provider, Credentials credentials) {
            super(provider, credentials, api, persistence);
        }

        /**
         * Left empty because `onClick` already showed the loading view.
         */
        @Override
        public void onPreExecute() {
            // Do nothing
        }

        @Override
        public void onSuccess(LinkAccountResponse data) {
            // The base handling runs before the listener is told the account is linked.
            super.onSuccess(data);

            if (listener != null) {
                listener.onAccountLinked();
            }

            trackLinking(data.getData().getProvider());
            showDone();
        }

        @Override
        public void onError(String error) {
            // Example: "409 CONFLICT" and "conflict" both select the conflict message, but
            // "Conflict detected" does not, because only the ending is tested.
            int message = R.string.ERROR;

            // A conflict, matched regardless of case as the status line ("409 Conflict") or the
            // bare reason, gets its own message. Any other error shows the generic error string.
            if (error != null && error.toUpperCase().endsWith("CONFLICT")) {
                message = R.string.ACCOUNT_LINK_CONFLICT;
            }

            ToastUtil.showToastCenter(view.getContext(), message);
            LogUtil.e(TAG, error);
            showDone();
        }

    }

    /**
     * Each provider view is added to `container` with this instance as its listener, so all
     * provider clicks route through `onClick`.
     */
    public LinkAccountFragmentView(List<Provider> providers, LayoutInflater inflater, View view) {

        Context context = view.getContext();

        this.view = view;
        api = new LinkedAccountsApi(context.getApplicationContext());
        persistence = new ProviderAccountsPersistence(context.getApplicationContext());
        container = (ViewGroup) view.findViewById(R.id.container);
        loading = view.findViewById(R.id.loading);

        for (Provider provider : providers) {
            ProviderView.add(provider, inflater, container).setListener(this);
        }

    }

    @Override
    public void onCredentialsReceived(Provider provider, Credentials credentials) {
        // The provider is identified to the request by its `getProvider()` string.
        Request request = new Request(provider.getProvider(), credentials);
        queue.queue(request);
    }

    @Override
    public void onCancelled() {
        showDone();
    }

    /**
     * A credential failure only restores the list; unlike a request error, it shows no toast.
     */
    @Override
    public void onError(ErrorResponse.TYPE errorType, String message) {
        showDone();
    }

    @Override
    public void onClick(Provider provider) {
        // The loading view is shown first because the credentials callback may arrive later.
        showLoading();
        provider.getCredentials(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The loading view and the provider list are kept mutually exclusive; one is GONE whenever the
     * other is visible.
     */
    private void showDone() {
        loading.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    private void trackLinking(String provider) {

        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("ThirdPartyAccountLinked")
                .addProperty("context", "account_management")
                .addProperty("service_provider", provider)
                .build());

    }

}
