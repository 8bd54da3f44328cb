/*
 * Signs the user in with Facebook and hands the listener an access token credential.
 * getCredentials stores the listener, then either delivers an already-open active session at once
 * or asks the SDK to open one, with this object as the status callback. Both the UiLifecycleHelper
 * and the open call report state changes to call(), which turns them into exactly one of
 * onCredentialsReceived, onError or onCancelled. Every answering path clears listener before
 * calling it, so later callbacks for the same request are ignored.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.sydato.android.R;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.Provider;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook sign-in through the Facebook SDK session. The host forwards its lifecycle to
 * getUiLifecycleHelper(); the opened session's access token goes to the server.
 */
public class FacebookProvider implements Provider, Session.StatusCallback {

    /**
     * Read permissions asked for only when a session has to be opened; an already open session is
     * delivered without checking them.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "email");

    private final Activity activity;
    private final Fragment fragment;
    private final UiLifecycleHelper uiLifecycleHelper;
    /**
     * Set per request and cleared on its first answer; null means no request is waiting.
     */
    private ProviderListener listener;

    public FacebookProvider(Activity activity) {
        this.activity = activity;
        this.fragment = null;
        this.uiLifecycleHelper = new UiLifecycleHelper(activity, this);
    }

    public FacebookProvider(Fragment fragment) {
        // Taken from the fragment here, so the fragment must already be attached to its activity
        // when this provider is built.
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.uiLifecycleHelper = new UiLifecycleHelper(activity, this);
    }

    public UiLifecycleHelper getUiLifecycleHelper() {
        return uiLifecycleHelper;
    }

    @Override
    public String getTitle() {
        return "Facebook";
    }

    @Override
    public String getProvider() {
        return "facebook";
    }

    @Override
    public int getButtonId() {
        return R.id.facebookButton;
    }

    @Override
    public void setIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_card_fb);
    }

    @Override
    public String getDescriptionString(Context context) {
        return context.getString(R.string.ALREADY_FACEBOOK);
    }

    @Override
    public void getCredentials(ProviderListener listener) {
        this.listener = listener;

        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            deliver(session);
            return;
        }

        try {
            // With a fragment, the fragment overload is used so the SDK's login screen is started
            // from that fragment.
            if (fragment != null) {
                Session.openActiveSession(activity, fragment, true, PERMISSIONS, this);
            } else {
                Session.openActiveSession(activity, true, PERMISSIONS, this);
            }
        } catch (RuntimeException e) {
            // The SDK refuses to start without an application id set up for this app.
            finishWithError(e.getMessage());
        }
    }

    /** Called by the SDK for every state change of the session, through both registrations. */
    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // No request waiting, for example after an answer was already given or for helper
        // callbacks outside a sign-in.
        if (listener == null) return;

        // Opened states are checked first, so an open session wins even if an exception comes with
        // it.
        if (state.isOpened()) {
            deliver(session);
        } else if (exception instanceof FacebookOperationCanceledException) {
            ProviderListener current = listener;
            listener = null;
            current.onCancelled();
        } else if (exception != null) {
            finishWithError(exception.getMessage());
        } else if (state.isClosed()) {
            // A close without an exception is reported as a cancel; states that are neither open
            // nor closed leave the listener waiting.
            ProviderListener current = listener;
            listener = null;
            current.onCancelled();
        }
    }

    private void deliver(Session session) {
        // One answer per request: the helper and the open call both report the same session.
        ProviderListener current = listener;
        listener = null;
        if (current != null) {
            current.onCredentialsReceived(this, new AccessTokenCredentials(session.getAccessToken()));
        }
    }

    private void finishWithError(String message) {
        ProviderListener current = listener;
        listener = null;
        if (current != null) {
            current.onError(ErrorResponse.TYPE.UNKNOWN_ERROR, message);
        }
    }
}
