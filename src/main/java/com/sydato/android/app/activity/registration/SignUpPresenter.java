/*
 * Connects SignUpView to a CredentialsInteractor. View actions start a credential submission or a
 * provider login. The interactor reports back through the CredentialsPresenter methods, and the
 * presenter then updates the loading overlay, shows an error toast, hands over to the create-user
 * step, or records login analytics. For a new user it posts the user data as a sticky EventBus
 * event and then a NeedCreateUserEvent, which SignUpContainerView uses to switch pages.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.controller.abtesting.ABTestUtil;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class SignUpPresenter implements CredentialsPresenter {

    private SignUpView view;
    private CredentialsInteractor interactor;
    /**
     * Set only by needCreateUser and never cleared, so once set it suppresses login tracking for
     * the rest of this presenter's life.
     */
    private boolean needCreateUser = false;

    public SignUpPresenter(SignUpView view) {
        this.view = view;
        this.interactor = new CredentialsInteractor(view.getContext(), this);
    }

    public void onSelectSignUp(Provider provider, String email, String password) {
        interactor.submitCredentials(provider, email, password);
    }

    public void onSelectProvider(Provider provider) {
        interactor.requestProviderCredentials(provider);

        // For Facebook the loading overlay is hidden when the flow starts and shown again by
        // credentialsReceived when the credentials come back.
        if ("facebook".equals(provider.getProvider())) {
            view.updateLoading(false);
        }
    }

    public void onSelectLinkText() {
        // Opens the login screen, then closes this one with a cancelled result.
        LoginActivity.start(view.getContext());
        view.closeView(Activity.RESULT_CANCELED);
    }

    /**
     * Observer registration on the interactor is undone by onViewDestroy.
     */
    public void onViewLoad() {
        this.interactor.registerObservers();
    }

    public void onViewDestroy() {
        this.interactor.unregisterObservers();
    }

    @Override
    public void updateData(Boolean show) {
        view.updateLoading(show);
    }

    @Override
    public void credentialsAuthenticationFailed(ErrorResponse.TYPE failureType, String errorMessage) {
        // NETWORK_ERROR shows the check-connection message. Any other type, or a null type, shows
        // the unknown-error message.
        if (failureType != null) {
            if (failureType == ErrorResponse.TYPE.NETWORK_ERROR) {
                ToastUtil.showToastCenter(view.getContext(), R.string.ERROR_CHECK_CONNECTION);
            } else {
                ToastUtil.showToastCenter(view.getContext(), R.string.UNKNOWN_ERROR);
            }
        } else {
            ToastUtil.showToastCenter(view.getContext(), R.string.UNKNOWN_ERROR);
        }
    }

    @Override
    public void credentialsFormatFailed(int errorType) {

        // 100: malformed email, 200: malformed password
        if (errorType == CredentialsInteractor.FORMAT_ERROR_TYPE_EMAIL) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.BAD_EMAIL_FORMAT), Toast.LENGTH_SHORT).show();
        } else if (errorType == CredentialsInteractor.FORMAT_ERROR_TYPE_PASSWORD) {
            // Error codes other than the email and password constants show no toast.
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.INVALID_PASSWORD), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void needCreateUser(CreateUserData user) {
        needCreateUser = true;
        // The sticky user data is posted before the event, so it is already stored when the pager
        // reacts with next(). A container attached later can still find it through getStickyEvent.
        EventBus.getDefault().postSticky(user);
        EventBus.getDefault().post(new NeedCreateUserEvent());
    }

    @Override
    public void credentialsSuccessful() {
        // No login event is tracked when the flow ended in the create-user step.
        if (!needCreateUser) {
            trackUserLogin();
        }
    }

    @Override
    public void credentialsReceived(String provider) {
        if ("facebook".equals(provider)) {
            view.updateLoading(true);
        }
    }

    /**
     * Dequeues the pending "GuideUserSignup" event, which consumes it even when no provider is
     * selected, and turns it into a "GuideUserLogin" event with the provider name and the copied
     * context. For example, context "onboarding" also adds experiment "onboarding_experiment_2"
     * and the experience read from the saved variation.
     */
    private void trackUserLogin() {
        TrackerEvent loginEvent = AnalyticsTrackerUtil.dequeueTrackingEvent("GuideUserSignup");
        Provider selectedProvider = interactor.getCurrentProvider();

        if (loginEvent != null && selectedProvider != null) {
            String from = loginEvent.getProperty("context");
            TrackerEventBuilder builder = new TrackerEventBuilder()
                    .setEvent("GuideUserLogin")
                    .addProperty("service_provider", selectedProvider.getProvider())
                    .addProperty("context", from);

            if ("onboarding".equals(from)) {
                String experience = ABTestUtil.getExperienceFromSavedVariation("ExperienceChosen", "OnboardingWithExplore");

                builder.addProperty("experiment", "onboarding_experiment_2")
                        .addProperty("experience", experience);
            }
            AnalyticsTrackerUtil.trackEvent(builder.build());
        }
    }
}
