/*
 * A custom FrameLayout that drives a shared AudioPlayerService through play/pause, forward and
 * rewind buttons and a progress bar. The URI, metadata and tracker event can be set before the
 * service exists: they are kept in fields and pushed to the service when setAudioService supplies
 * it, which also registers this view's completion, error, focus, seek and playback callbacks.
 * Those callbacks, together with the host activity's resume and pause, start and stop a Handler
 * loop that moves the bar every 15 ms while audio plays. When the activity is finishing, playback
 * is stopped from either onDestroy or onDetachedFromWindow. Outside edit mode the context must be
 * an ObservableActivity.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.tour.audio.AudioFocusable;
import com.sydato.android.app.activity.tour.audio.AudioPlayerService;
import com.sydato.android.app.activity.tour.audio.PlaybackListener;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.util.DrawableUtil;

public class TourAudioPlayerView extends FrameLayout {
    private final ObservableActivity activity;
    /**
     * Amount handed to the service's seekForward and seekBackward on each tap of the forward or
     * rewind button.
     */
    private final int SEEK_TIME = 15000;

    private final long PROGRESS_UPDATE_RATE = 15;  // ms
    /**
     * Color resource id, not a resolved color, passed to DrawableUtil.tint; setIconTintColor
     * replaces it and re-tints all three icons.
     */
    private int tintColor = R.color.app_bgd_icon_primary;
    private Uri audioUri;
    private MediaMetadataCompat mediaMetadata;
    private TrackerEvent trackerEvent;
    private AudioPlayerService audioPlayerService;
    private ImageView playIcon;
    private ImageView rewindIcon;
    private View playToggleButton;
    private ImageView forwardIcon;
    private View forwardButton;
    private View rewindButton;
    /**
     * Only created outside edit mode; new Handler() binds to the looper of the thread running the
     * constructor.
     */
    private Handler progressHandler;
    private ProgressBar progressBar;

    public TourAudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            activity = null;
        } else {
            // The cast throws ClassCastException when the view is inflated under any context that
            // is not an ObservableActivity.
            activity = (ObservableActivity) context;
            // activityObserver is already set here: instance field initializers run before the
            // constructor body, whatever their textual position.
            activity.activityObservable.register(activityObserver);
            progressHandler = new Handler();
        }
    }

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public void onResume() {
            // Moves the bar to the current position before polling starts, so a paused track still
            // shows where it stopped; startUpdatingProgress only polls while playing.
            setCurrentProgress();
            startUpdatingProgress();
            super.onResume();
        }

        @Override
        public void onPause() {
            stopUpdatingProgress();
            super.onStop();
        }

        @Override
        public void onDestroy() {
            // Playback is only stopped when the activity is really finishing, so a destroy that is
            // not finishing leaves the service playing.
            if (activity.isFinishing()) {
                cleanup();
            }
            super.onDestroy();
        }
    };

    private OnClickListener playToggleClickListenr = new OnClickListener() {
        @Override
        public void onClick(View v) {
            play();
        }
    };

    private OnClickListener forwardClickListenr = new OnClickListener() {
        @Override
        public void onClick(View v) {
            audioPlayerService.seekForward(SEEK_TIME);
        }
    };

    private OnClickListener rewindClickListenr = new OnClickListener() {
        @Override
        public void onClick(View v) {
            audioPlayerService.seekBackward(SEEK_TIME);
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Shows the play icon, ends polling, fills the bar to the duration, then stops the
            // service through cleanup.
            togglePlayIcon(false);
            stopUpdatingProgress();
            progressBar.setProgress(audioPlayerService.getDuration());
            cleanup();
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            togglePlayIcon(false);
            // Returning true reports the error as handled under the MediaPlayer.OnErrorListener
            // contract; the only visible effect here is the play icon.
            return true;
        }
    };

    private AudioFocusable audioFocusableListener = new AudioFocusable() {
        @Override
        public void onGainedAudioFocus() {
            // Regaining focus only syncs the icon with the real state; polling restarts elsewhere,
            // such as through playback status changes.
            togglePlayIcon(audioPlayerService.isPlaying());
        }

        @Override
        public void onLostAudioFocus() {
            stopUpdatingProgress();
            togglePlayIcon(false);
        }
    };

    /**
     * Refreshes the progress bar once after a seek while playback is paused.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (!audioPlayerService.isPlaying()) {
                post(updateProgress);
            }
        }
    };

    private PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onPlaybackStatusChanged(int state) {
            // A stopped or empty state resets the bar to 0 with the play icon; any other state
            // syncs the icon and snaps the bar to the current position.
            if (state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_NONE) {
                stopUpdatingProgress();
                progressBar.setProgress(0);
                togglePlayIcon(false);
            } else {
                togglePlayIcon(audioPlayerService.isPlaying());
                setCurrentProgress();
            }
        }
    };

    /**
     * The URI is stored even without a service so that setAudioService can apply it later; a null
     * URI disables the controls.
     */
    public void setAudioUri(Uri audioUri) {
        this.audioUri = audioUri;
        if (audioPlayerService != null) {
            audioPlayerService.setMedia(this.audioUri);
        }
        // Touches the buttons found in onFinishInflate, so this setter needs inflation to have
        // completed.
        setMediaControlsEnabled(isAudioAvailable());
    }

    public void play() {
        // Does nothing until both a service and a URI are present, which the disabled buttons also
        // reflect.
        if (audioPlayerService != null && isAudioAvailable()) {
            audioPlayerService.playToggle();
            // Runs after the toggle so the icon and polling follow the state the toggle produced.
            updateProgressView();
        }
    }

    public void setAudioMetadata(MediaMetadataCompat mediaMetadata) {
        this.mediaMetadata = mediaMetadata;
        if (audioPlayerService != null) {
            audioPlayerService.setMediaMetaData(this.mediaMetadata);
        }
    }


    public void setTrackerEvent(TrackerEvent trackerEvent) {
        this.trackerEvent = trackerEvent;
        if (audioPlayerService != null) {
            audioPlayerService.setTrackerEvent(this.trackerEvent);
        }

    }

    /**
     * Pushes every cached value and listener to the service, so the other setters may be called
     * before or after this one. When the service is already playing, the progress display resumes
     * at once.
     */
    public void setAudioService(AudioPlayerService audioService) {
        this.audioPlayerService = audioService;
        if (audioPlayerService != null) {
            // Tapping the service's content intent opens TourNavigationActivity.
            audioPlayerService.setContentIntent(new Intent(getContext(), TourNavigationActivity.class));
            audioPlayerService.setOnCompletionListener(completionListener);
            audioPlayerService.setOnErrorListener(errorListener);
            audioPlayerService.setAudioFocusListener(audioFocusableListener);
            audioPlayerService.setOnSeekCompleteListener(seekCompleteListener);
            audioPlayerService.setPlaybackListener(playbackListener);
            audioPlayerService.setMedia(audioUri);
            audioPlayerService.setMediaMetaData(mediaMetadata);
            audioPlayerService.setTrackerEvent(trackerEvent);
            if (audioPlayerService.isPlaying()) {
                updateProgressView();
            }
        }
    }

    /**
     * A voice-call stream also routes the activity's volume keys to that stream and calls play(),
     * which toggles playback; any other value falls back to STREAM_MUSIC without touching
     * playback.
     */
    public void setStreamType(int type) {
        if (audioPlayerService != null) {

            if (type == AudioManager.STREAM_VOICE_CALL) {
                audioPlayerService.setStreamType(AudioManager.STREAM_VOICE_CALL);
                activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                play();
            } else {
                audioPlayerService.setStreamType(AudioManager.STREAM_MUSIC);
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        }
    }

    /**
     * Stops polling first, then the service; also called from completion and finishing-activity
     * paths.
     */
    public void cleanup() {
        stopUpdatingProgress();
        if (audioPlayerService != null) {
            audioPlayerService.stop();
        }
    }

    public void setIconTintColor(int color) {
        this.tintColor = color;
        setThemeForIcons(playIcon, R.drawable.ic_play_triangle);
        setThemeForIcons(forwardIcon, R.drawable.ic_fast_forward);
        setThemeForIcons(rewindIcon, R.drawable.ic_rewind);
    }

    public boolean isAudioAvailable() {
        return audioUri != null;
    }

    public boolean isWiredHeadsetOn() {
        // check if headphones are connected
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Asks the system AudioManager directly each time; nothing is cached.
        return am.isWiredHeadsetOn();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        playIcon = ((ImageView) findViewById(R.id.playIcon));
        playToggleButton = findViewById(R.id.play);
        playToggleButton.setOnClickListener(playToggleClickListenr);
        setThemeForIcons(playIcon, R.drawable.ic_play_triangle);

        forwardButton = findViewById(R.id.forward);
        forwardButton.setOnClickListener(forwardClickListenr);
        forwardIcon = ((ImageView) findViewById(R.id.forwardIcon));
        setThemeForIcons(forwardIcon, R.drawable.ic_fast_forward);

        rewindButton = findViewById(R.id.rewind);
        rewindButton.setOnClickListener(rewindClickListenr);
        rewindIcon = ((ImageView) findViewById(R.id.rewindIcon));
        setThemeForIcons(rewindIcon, R.drawable.ic_rewind);

        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        // Alpha 85 of 255 draws the bar's progress drawable at about one third opacity.
        progressBar.getProgressDrawable().setAlpha(85);

        // Controls start disabled unless a URI was set before inflation finished.
        setMediaControlsEnabled(audioUri != null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here keeps the activity's observable from holding this view after it
        // leaves the window.
        activity.activityObservable.unregister(activityObserver);
        // Mirrors onDestroy so that a finishing activity stops playback even if the view is
        // detached first.
        if (activity.isFinishing()) {
            cleanup();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Shows the pause icon while playing and the play triangle otherwise, in the current tint.
     */
    private void togglePlayIcon(boolean playing) {
        setThemeForIcons(playIcon, playing ? R.drawable.ic_pause : R.drawable.ic_play_triangle);
    }

    private void updateProgressView() {
        togglePlayIcon(audioPlayerService.isPlaying());
        if (audioPlayerService.isPlaying()) {
            int mediaDuration = audioPlayerService.getDuration();
            // After completion the bar sits exactly at the duration; for example with duration
            // 60000 and progress 60000 it is reset to 0 before polling restarts.
            if(progressBar.getProgress() == mediaDuration) {
                //Progress is at the end, start it again from 0.
                progressBar.setProgress(0);
            }

            // Setting max to the duration keeps bar values in the same units as
            // getCurrentPosition.
            progressBar.setMax(mediaDuration);
            startUpdatingProgress();
        } else {
            stopUpdatingProgress();
        }
    }

    private void setCurrentProgress() {
        if(audioPlayerService == null) {
            return;
        }

        // A negative duration leaves the bar unchanged.
        if(audioPlayerService.getDuration() >= 0) {
            progressBar.setProgress(audioPlayerService.getCurrentPosition());
        }
    }

    private void startUpdatingProgress() {
        if (audioPlayerService != null && audioPlayerService.isPlaying()) {
            // Clears pending runs first so that only one polling loop is queued on
            // progressHandler.
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler.post(updateProgress);
        }
    }

    private void stopUpdatingProgress() {
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each tick copies the service position into the bar and queues itself again 15 ms later while
     * the position does not exceed the duration. With duration 60000, a position of 59990 or 60000
     * queues another tick, and 60001 ends the loop.
     */
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            final int duration = audioPlayerService.getDuration();
            final int currentDuration = audioPlayerService.getCurrentPosition();

            progressBar.setProgress(currentDuration);

            //Stop Updating when the track finishes playing.
            if (currentDuration <= duration) {
                progressHandler.postDelayed(this, PROGRESS_UPDATE_RATE);
            }
        }
    };

    private void setMediaControlsEnabled(boolean enable) {
        // Disabled controls are drawn at half alpha and ignore taps.
        playToggleButton.setAlpha(enable ? 1f : 0.5f);
        playToggleButton.setEnabled(enable);
        rewindButton.setAlpha(enable ? 1f : 0.5f);
        rewindButton.setEnabled(enable);
        forwardButton.setAlpha(enable ? 1f : 0.5f);
        forwardButton.setEnabled(enable);
    }


    private void setThemeForIcons(ImageView view, int resourceId) {
        // Builds a fresh tinted drawable on each call using the current tintColor.
        Drawable ic = DrawableUtil.tint(getContext(), resourceId, tintColor);
        view.setImageDrawable(ic);
    }
}
