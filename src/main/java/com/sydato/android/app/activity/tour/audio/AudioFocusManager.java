/*
 * Claims and releases long-lived audio focus on the music stream through the system AudioManager,
 * using the one listener given at construction, and reports each result as a boolean.
 */
package com.sydato.android.app.activity.tour.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager {

    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    public AudioFocusManager(final Context ctx, final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        this.audioFocusChangeListener = audioFocusChangeListener;
    }

    /**
     * True only when the system answers AUDIOFOCUS_REQUEST_GRANTED, so any other answer reads as
     * false.
     */
    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(audioFocusChangeListener);
    }

}
