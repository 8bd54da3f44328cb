/*
 * Contract each sign-in provider entry meets: the text and icon for its row, the name sent to the
 * server, and a sign-in call whose result arrives through a listener.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.sydato.android.controller.ProviderListener;

/**
 * A sign-in provider (Facebook, Google, Twitter, LinkedIn) as shown in a provider list.
 */
public interface Provider {

    String getTitle();

    /** Provider name as sent to the server, e.g. "twitter". */
    String getProvider();

    int getButtonId();

    void setIcon(ImageView imageView);

    String getDescriptionString(Context context);

    /** Asks the user to sign in; the outcome goes to the listener. */
    void getCredentials(ProviderListener listener);
}
