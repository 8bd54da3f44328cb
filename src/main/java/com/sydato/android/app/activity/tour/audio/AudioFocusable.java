/*
 * Pair of callbacks for the two changes of audio focus.
 */
package com.sydato.android.app.activity.tour.audio;

/**
 * Told when the audio player service gains or loses audio focus.
 */
public interface AudioFocusable {
    void onGainedAudioFocus();

    void onLostAudioFocus();
}
