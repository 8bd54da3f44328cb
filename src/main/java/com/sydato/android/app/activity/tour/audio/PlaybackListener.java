/*
 * Single callback carrying each new playback state.
 */
package com.sydato.android.app.activity.tour.audio;

/**
 * Told of the audio player service's playback state (a PlaybackStateCompat.STATE_* value).
 */
public interface PlaybackListener {
    void onPlaybackStatusChanged(int state);
}
