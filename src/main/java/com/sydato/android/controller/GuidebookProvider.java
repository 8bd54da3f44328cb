/*
 * Describes the email sign-in option in the provider list: its title, server name, button, icon
 * and description.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.ui.view.Provider;

/**
 * The app's own email-and-password account. Its credentials come from the sign-in form, not from
 * an outside service.
 */
public class GuidebookProvider implements Provider {

    @Override
    public String getTitle() {
        return "Email";
    }

    @Override
    public String getProvider() {
        return "guidebook";
    }

    @Override
    public int getButtonId() {
        // Uses the form's generic action button instead of a button of its own, unlike the other
        // providers.
        return R.id.providerAction;
    }

    @Override
    public void setIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_stat_gb);
    }

    @Override
    public String getDescriptionString(Context context) {
        return context.getString(R.string.SIGN_IN);
    }

    /**
     * There is nothing to ask for: the email and password are typed into the form and submitted
     * with it, so a request here ends without credentials.
     */
    @Override
    public void getCredentials(ProviderListener listener) {
        // Answers at once, before getCredentials returns, unlike providers that wait for another
        // screen.
        listener.onCancelled();
    }
}
