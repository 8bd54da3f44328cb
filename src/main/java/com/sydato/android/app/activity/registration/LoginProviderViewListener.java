/*
 * Single callback through which a provider button reports which provider was chosen.
 */
package com.sydato.android.app.activity.registration;

import com.sydato.android.ui.view.Provider;

/**
 * Told when a sign-in provider's button is tapped.
 */
public interface LoginProviderViewListener {
    void onClick(Provider provider);
}
