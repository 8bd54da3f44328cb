/*
 * Callback pair a profile header uses to report which of its two images was tapped.
 */
package com.sydato.android.controller;

/**
 * Taps on the avatar or the cover image of a profile.
 */
public interface ProfileImagesListener {
    void onAvatarClicked();

    void onCoverClicked();
}
