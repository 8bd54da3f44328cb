/*
 * Links third-party accounts during sign-up in two stages. Selecting a provider asks it for
 * credentials. When they arrive, a link request is stored under the provider name and the
 * provider's profile is fetched so the presenter can prefill the name and avatar. Stored requests
 * are sent only when performLinkProviderRequests queues them; each removes itself on success or
 * error, and finishLinkingRequests is called after the last. Pending requests survive recreation:
 * saveStateData posts them as a sticky EventBus event, and the constructor rebuilds them.
 */
package com.sydato.android.app.activity.registration;

import android.content.Context;

import com.sydato.android.controller.ProviderListener;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.model.SmartObservable;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.LinkAccountRequest;
import com.sydato.android.network.LinkedAccountsApi;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.ProviderAccountsPersistence;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AnalyticsTrackerUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LinkProviderInteractor implements ProviderListener, SmartObserver<Boolean>, ProviderProfileRequest.ProviderProfileListener {

    private LinkRequestsManager linkRequestsManager;
    private final RequestQueue queue = RequestQueue.getInstance();
    /**
     * Providers whose credentials are still being fetched, keyed by provider name; insertion order
     * matters because the cancel and error callbacks drop the oldest entry.
     */
    private Map<String, Provider> providers = new LinkedHashMap<>();
    /**
     * Shared loading flag, set by credential fetches, profile results and each queued request, and
     * forwarded inverted to the presenter.
     */
    private final SmartObservable<Boolean> loading = new SmartObservable<Boolean>() {{ setData(false); }};
    private final LinkProviderPresenter presenter;
    private final LinkedAccountsApi api;
    private final Context context;
    private final ProviderAccountsPersistence persistence;

    public LinkProviderInteractor(Context context, LinkProviderPresenter presenter) {
        this.context = context.getApplicationContext();
        this.presenter = presenter;
        this.api = new LinkedAccountsApi(context.getApplicationContext());
        this.persistence = new ProviderAccountsPersistence(context.getApplicationContext());
        initializeLinkRequestManager();
    }

    /**
     * Selecting the same provider again replaces its pending entry rather than adding a second
     * one.
     */
    public void linkSelectedProvider(Provider provider) {
        loading.setData(true);
        providers.put(provider.getProvider(), provider);
        provider.getCredentials(this);
    }

    public boolean performLinkProviderRequests() {
        return this.linkRequestsManager.processLinkRequests();
    }

    public void saveStateData() {
        EventBus.getDefault().postSticky(linkRequestsManager);
    }

    public Set<String> getLinkedProviders() {
        return linkRequestsManager.getProviders();
    }

    @Override
    public void onCredentialsReceived(Provider provider, Credentials credentials) {
        // Credentials for a provider that is no longer pending are ignored. A second link request
        // for the same provider name replaces the first in the manager's map. The loading flag
        // stays set until the profile callback or onAccountExists clears it.
        if (providers.containsKey(provider.getProvider())) {
            providers.remove(provider.getProvider());
            Request request = new Request(provider.getProvider(), credentials);
            linkRequestsManager.add(provider.getProvider(), request);
            new ProviderProfileRequest(credentials, provider, context, this).execute();
        }
    }

    @Override
    public void onCancelled() {
        loading.setData(false);
        // The callback carries no provider, so the oldest pending one is dropped; at least one
        // entry is expected, since next() on an empty iterator throws NoSuchElementException.
        Map.Entry<String, Provider> provider = providers.entrySet().iterator().next();
        String providerKey = provider.getKey();
        providers.remove(providerKey);
    }

    @Override
    public void onError(ErrorResponse.TYPE errorType, String errorString) {
        loading.setData(false);
        // Same oldest-entry rule as onCancelled, and the dropped key is the provider name reported
        // with the failure.
        Map.Entry<String, Provider> provider = providers.entrySet().iterator().next();
        String providerKey = provider.getKey();
        providers.remove(providerKey);
        presenter.linkFailedWithError(providerKey, errorType, errorString);
    }

    @Override
    public void update(Boolean data) {
        // data is the loading flag; the presenter takes whether sign-up can proceed.
        presenter.updateData(!data);
    }

    @Override
    public void onAccountExists(Provider provider) {
        loading.setData(false);
        // The stored request is removed, so processLinkRequests will not send it; the presenter
        // gets ALREADY_EXISTS with an empty message.
        linkRequestsManager.remove(provider.getProvider());
        presenter.linkFailedWithError(provider.getProvider(), ErrorResponse.TYPE.ALREADY_EXISTS, "");
    }

    @Override
    public void onProfileDataReceived(Provider provider, ErrorResponse.ErrorDoesNotExistData.InitialData initialData) {
        // With null initial data the loading flag is cleared, but the presenter hears nothing:
        // neither profile data nor link success.
        loading.setData(false);
        if (initialData != null) {
            presenter.profileDataReceived(initialData.getFirstName(), initialData.getLastName(), initialData.getAvatarUrl());
            presenter.linkCredentialsSuccessful(provider.getProvider());
        }
    }

    /**
     * Tracks a successful third-party account link made during signup.
     * @param provider name of the provider the user logged in with
     */
    private void trackLinking(String provider) {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("ThirdPartyAccountLinked")
                .addProperty("context", "signup")
                .addProperty("service_provider", provider).build());
    }

    private void initializeLinkRequestManager() {
        // Takes the sticky manager off the bus so the saved state is consumed once; its requests
        // are rebuilt so their callbacks reach this interactor.
        LinkRequestsManager restored = EventBus.getDefault().removeStickyEvent(LinkRequestsManager.class);
        linkRequestsManager = new LinkRequestsManager();
        if (restored != null) {
            for (Map.Entry<String, LinkAccountRequest> entry : restored.linkRequests.entrySet()) {
                // The cast holds because add is only ever given Request instances in this class.
                linkRequestsManager.add(entry.getKey(), new Request(entry.getKey(), ((Request) entry.getValue()).requestCredentials));
            }
        }
    }

    private class LinkRequestsManager {

        private final Map<String, LinkAccountRequest> linkRequests = new HashMap<>();

        public void add(String key, LinkAccountRequest request) {
            linkRequests.put(key, request);
        }

        public void remove(String key) {
            linkRequests.remove(key);
        }

        /**
         * Hands every stored request to the shared RequestQueue without removing it, since entries
         * leave the map only in the request callbacks. Returns false when nothing was stored, for
         * example when no provider was linked.
         */
        public boolean processLinkRequests() {
            Iterator<Map.Entry<String, LinkAccountRequest>> it = linkRequests.entrySet().iterator();

            while (it.hasNext()) {
                LinkAccountRequest request = it.next().getValue();
                queue.queue(request);
            }

            return linkRequests.size() > 0;
        }

        private boolean isFinished() {
            return linkRequests.size() <= 0;
        }

        private Set<String> getProviders() {
            return linkRequests.keySet();
        }
    }

    /**
     * A link request bound to this interactor; it keeps its provider name and credentials so it
     * can be rebuilt after state is restored.
     */
    private class Request extends LinkAccountRequest {

        private String requestProvider;
        private final Credentials requestCredentials;

        @Override
        public void onPreExecute() {
            loading.setData(true);
        }

        @Override
        public void onSuccess(LinkAccountResponse response) {
            super.onSuccess(response);
            // The provider removed here comes from the response, while onError uses the name given
            // at construction.
            String provider = response.getData().getProvider();
            linkRequestsManager.remove(provider);
            loading.setData(false);
            presenter.linkSuccessful(provider);
            trackLinking(provider);
            // isFinished is true once the map is empty, so finishLinkingRequests fires after the
            // last outstanding request succeeds or fails.
            if (linkRequestsManager.isFinished()) {
                presenter.finishLinkingRequests();
            }
        }

        @Override
        public void onError(String response) {
            loading.setData(false);
            linkRequestsManager.remove(requestProvider);
            presenter.linkFailedWithError(requestProvider, ErrorResponse.TYPE.UNKNOWN_ERROR, response);
            if (linkRequestsManager.isFinished()) {
                presenter.finishLinkingRequests();
            }
        }

        private Request(String provider, Credentials credentials) {
            super(provider, credentials, api, persistence);
            requestProvider = provider;
            requestCredentials = credentials;
        }
    }
}
