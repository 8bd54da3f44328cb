/*
 * Signs the user in with a Google account already on the device and returns an OAuth access token.
 * getCredentials stores the listener and opens the system account picker; the host must forward
 * its onActivityResult here, which turns the chosen account name into a getAuthToken request.
 * tokenCallback then maps the outcome to a token, an error type or a cancel, and finish() delivers
 * it once. Whether the picker was started from the fragment or the activity decides whose
 * onActivityResult gets the result.
 */
package com.sydato.android.controller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.Provider;

import java.io.IOException;

/**
 * Google sign-in with a Google account on the device: the user picks the account, then the
 * account manager is asked for an OAuth token for it, which goes to the server.
 */
public class GoogleNativeProvider implements Provider {

    /**
     * Public so hosts can recognise the picker's result; it must not clash with the host's other
     * request codes.
     */
    public static final int REQUEST_CODE_PICK_ACCOUNT = 9001;
    private static final String ACCOUNT_TYPE = "com.google";
    /**
     * The oauth2: prefix asks the account manager for an OAuth 2 token covering these scopes.
     */
    private static final String SCOPE = "oauth2:profile email";

    private final Activity activity;
    private final Fragment fragment;
    private ProviderListener listener;

    public GoogleNativeProvider(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public GoogleNativeProvider(Fragment fragment) {
        // With a fragment, the activity is looked up only when needed, since the fragment may not
        // be attached yet.
        this.activity = null;
        this.fragment = fragment;
    }

    @Override
    public String getTitle() {
        return "Google";
    }

    @Override
    public String getProvider() {
        return "google";
    }

    @Override
    public int getButtonId() {
        return R.id.googleButton;
    }

    @Override
    public void setIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_card_go);
    }

    @Override
    public String getDescriptionString(Context context) {
        return context.getString(R.string.ALREADY_GOOGLE);
    }

    @Override
    public void getCredentials(ProviderListener listener) {
        this.listener = listener;
        // Only Google accounts are listed; with alwaysPromptForAccount false, a single account may
        // be returned without the picker showing.
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] {ACCOUNT_TYPE},
                false, null, null, null, null);
        // The result comes back through onActivityResult of whoever started the picker.
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the host; a null listener means no request is waiting or
        // it was already answered.
        if (requestCode != REQUEST_CODE_PICK_ACCOUNT || listener == null) return;

        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        // Backing out of the picker, or a result without an account name, is reported as a cancel.
        if (resultCode != Activity.RESULT_OK || name == null) {
            finish(null, null, false);
            return;
        }

        Activity host = getActivity();
        Account account = new Account(name, ACCOUNT_TYPE);
        // Passing the activity lets the account manager show its own consent screen when needed;
        // tokenCallback runs later with the outcome.
        AccountManager.get(host).getAuthToken(account, SCOPE, null, host, tokenCallback, null);
    }

    private Activity getActivity() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    private final AccountManagerCallback<Bundle> tokenCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                if (token == null) {
                    // A result that carries no token is treated as not authorised.
                    finish(null, ErrorResponse.TYPE.NOT_AUTHORIZED, true);
                } else {
                    finish(token, null, false);
                }
            } catch (OperationCanceledException e) {
                // A declined or cancelled token request is reported as a cancel, not an error.
                finish(null, null, false);
            } catch (IOException e) {
                finish(null, ErrorResponse.TYPE.NETWORK_ERROR, true);
            } catch (Exception e) {
                // Any other failure, such as an authenticator error, becomes an unknown error.
                finish(null, ErrorResponse.TYPE.UNKNOWN_ERROR, true);
            }
        }
    };

    /** Reports a token, an error or (neither) a cancel, once per request. */
    private void finish(String token, ErrorResponse.TYPE errorType, boolean error) {
        ProviderListener current = listener;
        listener = null;
        if (current == null) return;

        if (token != null) {
            current.onCredentialsReceived(this, new AccessTokenCredentials(token));
        } else if (error) {
            current.onError(errorType, null);
        } else {
            current.onCancelled();
        }
    }
}
