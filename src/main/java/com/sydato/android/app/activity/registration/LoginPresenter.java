/*
 * Drives the login screen. It owns a CredentialsInteractor and turns its callbacks into toasts,
 * loading updates and screen changes on the LoginView. Success tracks the login and closes the
 * view with RESULT_OK; moving on to sign-up, or finishing a password reset, closes it with
 * RESULT_CANCELED. onViewLoad and onViewDestroy must bracket the view's life so the interactor's
 * observers are added and removed.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.ResetPasswordActivity;
import com.sydato.android.controller.abtesting.ABTestUtil;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ToastUtil;

public class LoginPresenter implements CredentialsPresenter {

    private LoginView view;
    private CredentialsInteractor interactor;
    /**
     * Request code used when starting the password reset screen; handleResult only reacts to
     * results carrying it.
     */
    private static final int REQUEST_CODE = 20;

    public LoginPresenter(LoginView view) {
        this.view = view;
        this.interactor = new CredentialsInteractor(view.getContext(), this);
    }

    @Override
    public void credentialsAuthenticationFailed(ErrorResponse.TYPE errorType, String errorString) {
        // Only NETWORK_ERROR gets the connection message; a null type and every other type show
        // the generic error.
        if (errorType != null) {
            if (errorType == ErrorResponse.TYPE.NETWORK_ERROR) {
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
        // Codes other than the two interactor constants show nothing.
        if (errorType == CredentialsInteractor.FORMAT_ERROR_TYPE_EMAIL) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.BAD_EMAIL_FORMAT), Toast.LENGTH_SHORT).show();
        } else if (errorType == CredentialsInteractor.FORMAT_ERROR_TYPE_PASSWORD) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.INVALID_PASSWORD), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void needCreateUser(CreateUserData data) {
        Provider provider = data.getProvider();
        // Only Facebook logins continue on to account creation
        if (provider != null && ("facebook".equals(provider.getProvider()))) {
            SignUpActivity.start(view.getContext(), data);
            view.closeView(Activity.RESULT_CANCELED);
        } else {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.ACCOUNT_DOES_NOT_EXIST), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void credentialsSuccessful() {
        trackUserLogin();
        view.closeView(Activity.RESULT_OK);
    }

    @Override
    public void credentialsReceived(String provider) {
        // Only Facebook turns the spinner on here, after the provider has returned its
        // credentials.
        if ("facebook".equals(provider)) {
            view.updateLoading(true);
        }
    }

    @Override
    public void updateData(Boolean data) {
        // data is the interactor's loading flag, passed through unchanged.
        view.updateLoading(data);
    }

    public void onSelectForgotPassword(String email) {
        ResetPasswordActivity.startForResult((Activity) view.getContext(), email, REQUEST_CODE);
    }

    public void onSelectSignIn(Provider provider, String email, String password) {
        this.interactor.submitCredentials(provider, email, password);
    }

    public void onSelectProvider(Provider provider) {
        this.interactor.requestProviderCredentials(provider);

        // For Facebook, the loading indicator is switched off right after credentials are
        // requested, and credentialsReceived turns it back on when they arrive.
        if ("facebook".equals(provider.getProvider())) {
            view.updateLoading(false);
        }
    }

    public void onSelectLinkText() {
        SignUpActivity.start(view.getContext());
        view.closeView(Activity.RESULT_CANCELED);
    }

    public void onViewLoad() {
        this.interactor.registerObservers();
    }

    public void onViewDestroy() {
        this.interactor.unregisterObservers();
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        // A result with this code and RESULT_OK closes the login screen with RESULT_CANCELED; any
        // other combination is ignored.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            view.closeView(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Tracks a successful login together with the provider that was used.
     */
    private void trackUserLogin() {
        // Tracks only when dequeueTrackingEvent returns an event and the interactor has a current
        // provider. The provider name is added, and events from the onboarding context also get
        // the experiment name and the experience read from the saved variation.
        TrackerEvent trackerEvent = AnalyticsTrackerUtil.dequeueTrackingEvent("GuideUserLogin");
        Provider provider = interactor.getCurrentProvider();
        if (trackerEvent != null && provider != null) {
            trackerEvent = trackerEvent.addProperty("service_provider", provider.getProvider());
            String context = trackerEvent.getProperty("context");
            if ("onboarding".equals(context)) {
                final String experience = ABTestUtil.getExperienceFromSavedVariation(
                        "ExperienceChosen", "OnboardingWithExplore");
                trackerEvent.addProperty("experiment",
                        "onboarding_experiment_2").addProperty("experience",
                        experience);
            }
            AnalyticsTrackerUtil.trackEvent(trackerEvent);
        }
    }
}
