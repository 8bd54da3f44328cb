/*
 * Plays a single audio URI through a MediaPlayer inside an Android service that clients reach
 * in-process through LocalBinder. Start intents and media buttons go through a MediaSession whose
 * callback calls playToggle, pause, the seek methods and stop. Each state published by
 * updatePlaybackState returns through the session's controller callback, which refreshes the
 * notification and informs the PlaybackListener. Audio focus changes and the becoming-noisy
 * broadcast pause or stop playback. Play and pause segments are timed and reported to TourMetrics.
 * setMedia must be called before a player is built, and stop releases the player and session and
 * stops the service.
 */
package com.sydato.android.app.activity.tour.audio;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.SparseArray;

import com.sydato.android.app.activity.tour.TourMetrics;
import com.sydato.android.controller.analytics.TrackerEvent;

import java.io.IOException;

/**
 * The service registers itself as both the focus listener given to AudioFocusManager and the error
 * listener of every player it builds.
 */
public class AudioPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnErrorListener {

    /**
     * handleIntent compares these case-insensitively; PLAY and PLAY_PAUSE both reach onPlay, which
     * toggles.
     */
    public static final String ACTION_PLAY = "com.sydato.android.action.PLAY";
    public static final String ACTION_PAUSE = "com.sydato.android.action.PAUSE";
    public static final String ACTION_STOP = "com.sydato.android.action.STOP";
    public static final String ACTION_FAST_FORWARD = "com.sydato.android.action.FAST_FORWARD";
    public static final String ACTION_REWIND = "com.sydato.android.action.REWIND";
    public static final String ACTION_PLAY_PAUSE = "com.sydato.android.action.Play_PAUSE";

    /**
     * Route codes stored in currentPlaybackMethod and turned into labels by PLAYBACK_METHOD_MAP
     * for metrics.
     */
    public static final int PLAYBACK_SPEAKER    = 0;
    public static final int PLAYBACK_EARPIECE   = 1;
    public static final int PLAYBACK_HEADPHONES = 2;

    /**
     * Request code of the PendingIntent built in initializeMediaSession.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Fifteen seconds in milliseconds, the step used by the session's fast-forward and rewind.
     */
    private static final int SEEK_TIME = 15 * 1000;

    /**
     * Double-brace initializer: an anonymous SparseArray subclass filled once, mapping route codes
     * to the labels passed to TourMetrics.
     */
    private static final SparseArray<String> PLAYBACK_METHOD_MAP = new SparseArray<String>() {{
        put(PLAYBACK_EARPIECE, "receiver");
        put(PLAYBACK_SPEAKER, "speaker");
        put(PLAYBACK_HEADPHONES, "headphones");
    }};

    /**
     * Returned from onBind so that bound clients can call the public methods directly.
     */
    private final IBinder binder = new LocalBinder();
    private EarpieceSpeakerState earpieceSpeakerState;
    private AudioFocusManager audioFocusManager;
    private AudioManager audioManager;
    private AudioFocusable audioFocusableListener;
    /**
     * External listeners; completion and error events pass through the service's own handlers
     * first.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private HeadsetReceiver headsetReceiver;
    private AudioPlayerNotificationManager audioNotificationManger;

    private MediaPlayer mediaPlayer;
    /**
     * Read only when a player is built, so changing it does not affect a player that already
     * exists.
     */
    private Uri mediaUri;
    private Handler handler;
    /**
     * Set by requestAudioFocus and onAudioFocusChange; playToggle builds a missing player only
     * while this is true.
     */
    private boolean audioFocusGranted = false;

    /**
     * Three states: -1 before any pause since the last STOPPED publish, 0 after a pause, 1 after
     * playback restarts from a pause. Example: play keeps -1, pause sets 0, play sets 1, so the
     * next report has resumed true.
     */
    private int didResume = -1;
    /**
     * Decides how createMediaPlayer builds the player; STREAM_VOICE_CALL takes the earpiece path.
     */
    private int currentStreamType = AudioManager.STREAM_MUSIC;
    /**
     * Refreshed only when playback starts, so each report uses the route that was active at the
     * last start.
     */
    private int currentPlaybackMethod = PLAYBACK_SPEAKER;

    private MediaSessionCompat mediaSession;
    private MediaControllerCompat mediaController;
    /**
     * Receives every state that updatePlaybackState publishes on the session. It redraws the
     * notification and passes the raw state int to the playback listener.
     */
    private MediaControllerCompat.Callback mediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            audioNotificationManger.showNotification(isPlaying());
            if (playbackListener != null) {
                playbackListener.onPlaybackStatusChanged(state.getState());
            }
            super.onPlaybackStateChanged(state);
        }
    };

    /**
     * Target of the transport controls used by handleIntent and by media buttons.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            // This toggles, so a play request that arrives during playback pauses it.
            playToggle();
        }

        @Override
        public void onPause() {
            super.onPause();
            pause();
            // pause() has already reported a played segment through updatePlaybackState; this adds
            // the separate pause event.
            trackAudioPaused();
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
            seekForward(SEEK_TIME);
        }

        @Override
        public void onRewind() {
            super.onRewind();
            seekBackward(SEEK_TIME);
        }

        @Override
        public void onStop() {
            super.onStop();
            // stop() releases the session, so later intents need onStartCommand to build a new
            // one.
            stop();
        }
    };

    private PlaybackListener playbackListener;
    private TourMetrics tourMetrics;
    private long playbackStartTimestamp;
    private TrackerEvent trackerEvent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Only helpers are created here; the player and session are built lazily in onStartCommand
        // or playToggle.
        audioFocusManager = new AudioFocusManager(this, this);
        audioNotificationManger = new AudioPlayerNotificationManager(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        earpieceSpeakerState = new EarpieceSpeakerState(audioManager);
        tourMetrics = new TourMetrics();
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Runs once every client has unbound, so unbinding also stops playback and the service.
        stop();
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command; a failed repeat registration throws
        // IllegalArgumentException, which is caught.
        registerHeadsetReceiver();
        // The session must exist before handleIntent, which dereferences mediaController.
        if(mediaPlayer == null) initializePlayer();
        if(mediaSession == null) initializeMediaSession();
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only stores the URI; it takes effect the next time initializePlayer runs.
     */
    public void setMedia(Uri uri){
        mediaUri = uri;
    }

    public void setMediaMetaData(MediaMetadataCompat mediaMetaData) {
        audioNotificationManger.setMediaMetadata(mediaMetaData);
    }

    public void setTrackerEvent(TrackerEvent event) {
        trackerEvent = event;
    }

    public void setContentIntent(Intent intent) { audioNotificationManger.setContentIntent(intent); }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener){
        errorListener = listener;
    }

    public void setAudioFocusListener(AudioFocusable listener){
        audioFocusableListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    /**
     * Rebuilds the player for a new stream type and keeps the position. Example: while playing at
     * 42000 ms on STREAM_MUSIC, a switch to STREAM_VOICE_CALL pauses, reads 42000, releases the
     * old player, builds a prepared voice-call player and seeks it to 42000. The new player is
     * left paused. The same value does nothing.
     */
    public void setStreamType(int streamType){
        boolean streamTypeIsDifferent = (streamType != currentStreamType);

        // Assigned before the rebuild so createMediaPlayer sees the new type.
        currentStreamType = streamType;
        if(streamTypeIsDifferent) {
            boolean playerWasActive =  isPlaying();

            if(playerWasActive) {
                if (currentPlaybackMethod == PLAYBACK_EARPIECE) {
                    // Only the earpiece route reports a pause event here.
                    trackAudioPaused();
                }
                pause();
            }
            // Read before release, because afterwards the null player would report 0.
            int currentPosition = getCurrentPosition();
            // The old player is released here and replaced by a new one built for the new stream
            // type.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // With no URI set, the player stays null and the seek below does nothing.
            initializePlayer();
            seekToPosition(currentPosition);
        }
    }

    /**
     * Positions outside 0..duration are ignored rather than clamped; with no player nothing
     * happens.
     */
    private void seekToPosition(int position) {
        if(mediaPlayer != null) {
            if(position >=0 && position <= getDuration()) {
                mediaPlayer.seekTo(position);
            }
        }
    }

    public int getDuration(){
        // -1 signals that no player exists.
        return mediaPlayer != null ? mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        // 0 with no player, which isPlayCompletely counts as complete.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0 ;
    }

    /**
     * Clamps at the end of the track. Example: at 170000 of 180000 ms, +15000 gives 185000, so it
     * seeks to 180000. An IllegalStateException from a player in the wrong state is ignored.
     */
    public void seekForward( int forwardTime){
        if(mediaPlayer != null){
            int currentPosition = mediaPlayer.getCurrentPosition();
            int newPosition = currentPosition + forwardTime;
            try {
                if(newPosition <= mediaPlayer.getDuration()){
                    mediaPlayer.seekTo(newPosition);
                }else{
                    mediaPlayer.seekTo(mediaPlayer.getDuration());
                }
            } catch (IllegalStateException ignore) {}

        }

    }

    /**
     * Clamps at the start. Example: 9000 - 15000 = -6000, so it seeks to 0.
     */
    public void seekBackward(int backwardTime){
        if (mediaPlayer != null) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            try {
                int newPosition = currentPosition - backwardTime;
                if(newPosition >= 0){
                    mediaPlayer.seekTo(newPosition);
                }else{
                    mediaPlayer.seekTo(0);
                }
            } catch (IllegalStateException ignore) {}

        }
    }

    public boolean isPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void playToggle() {
        // Focus is requested on every toggle, whether this call ends up pausing or starting.
        requestAudioFocus();
        if(audioFocusGranted && mediaPlayer == null ) {
            initializePlayer();
            // The notification is shown before start() runs, so it first draws the not-playing
            // state.
            startAudioService();
        }
        if(mediaSession == null) initializeMediaSession();

        try {
            // Pausing here reports a pause event directly; starting does not report until
            // updatePlaybackState sees STATE_PLAYING.
            if(mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                trackAudioPaused();
            }else if(mediaPlayer != null){
                mediaPlayer.start();
            }
            // With a session but no player this publishes STATE_STOPPED.
            updatePlaybackState();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Does nothing unless the player is playing; callers report the pause event themselves when
     * they need it.
     */
    public void pause(){
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            try {
                mediaPlayer.pause();
                updatePlaybackState();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }

        }
    }

    public void stop(){
        // The listener is told directly because stop never publishes through the session, so the
        // controller callback does not fire.
        if(playbackListener != null) {
            playbackListener.onPlaybackStatusChanged(PlaybackStateCompat.STATE_STOPPED);
        }

        // Clears pending fadeOut steps, which would otherwise act on the player after it has been
        // released.
        handler.removeCallbacksAndMessages(null);

        // Computed before release; once the player is null the position reads 0 and this would
        // always be true.
        final boolean completed = isPlayCompletely();
        trackAudioPlayed(completed);

        unregisterHeadsetReceiver();

        if(mediaPlayer != null){
            try {
                mediaPlayer.stop();
            }catch (IllegalStateException ex){
                ex.printStackTrace();
            }

            // Release runs even when stop() threw.
            mediaPlayer.release();
        }

        abandonAudioFocus();
        // Nulling lets playToggle and onStartCommand build a fresh player later.
        mediaPlayer = null;

        if(mediaController != null){
            try {
                // Unregistering a callback that is not registered throws IllegalArgumentException,
                // which is ignored.
                mediaController.unregisterCallback(mediaControllerCallback);
            }catch (IllegalArgumentException ignore){}
        }
        mediaController = null;

        if(mediaSession != null ){
            mediaSession.release();
        }

        mediaSession = null;

        audioNotificationManger.dismissNotification();
        // Ends the started service once everything is released.
        stopSelf();
    }

    /**
     * Tears everything down before the client's error listener runs. Returning true marks the
     * error as handled, so the player does not go on to call its completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Stop audio Player and Service.
        audioFocusGranted = false;
        stop();
        if(errorListener != null) errorListener.onError(mp, what, extra);
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // Gaining focus only sets the flag and informs the listener; playback is not restarted
        // here.
        if(focusChange == AudioManager.AUDIOFOCUS_GAIN){
            // Resume playback
            audioFocusGranted = true;
            if(audioFocusableListener != null) audioFocusableListener.onGainedAudioFocus();

        }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS){
            // Stop playback
            if(audioFocusableListener != null) audioFocusableListener.onLostAudioFocus();
            audioFocusGranted = false;
            // A permanent loss stops playback and the whole service.
            stop();

        }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK){
            // pause playback
            if(audioFocusableListener != null) audioFocusableListener.onLostAudioFocus();
            audioFocusGranted = false;
            // The can-duck case pauses like the other transient losses instead of lowering the
            // volume.
            pause();
        }

    }

    /**
     * Every 100 ms the player volume drops linearly from the music stream's volume fraction.
     * Example: duration 1000 and device volume 0.6 give 0.54 after 900 ms remain, then 0.48, down
     * to 0 at the tenth step. The callback then runs, and all handler work is cleared.
     */
    public void fadeOut(final int duration, final AudioFadeCallback callback) {
        final float deviceVolume = getDeviceVolume();
        handler.postDelayed(new Runnable() {

            // Remaining milliseconds, held as a float so the division keeps its fraction.
            private float time = duration;
            private float volume = 0.0f;

            @Override
            public void run() {
                time -= 100;
                volume = deviceVolume * time / duration;
                mediaPlayer.setVolume(volume, volume);

                if (time > 0) {
                    handler.postDelayed(this, 100);
                } else {
                    if (callback != null) callback.onFadeFinished();
                    handler.removeCallbacksAndMessages(null);
                }

            }
        }, 100);
    }

    /**
     * Called once, when the fade reaches its last step.
     */
    public interface AudioFadeCallback {
        void onFadeFinished();
    }

    private void initializePlayer(){
        // With no URI set, mediaPlayer is left unchanged and nothing is built.
        if(mediaUri != null) {
            mediaPlayer = createMediaPlayer();
            if (mediaPlayer != null) {
                // The internal listener reports the play before forwarding to completionListener.
                mediaPlayer.setOnCompletionListener(internalCompletionListener);
                mediaPlayer.setOnErrorListener(this);
                // The seek listener is attached only if one was set before this player was built.
                if (seekCompleteListener != null) {
                    mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                }
                // Voice-call playback also resets the call stream volume to half its maximum.
                if (currentStreamType == AudioManager.STREAM_VOICE_CALL) {
                    setPlaybackEarpieceInitialVolume();
                }
            }
        }
    }

    private MediaPlayer createMediaPlayer() {
        MediaPlayer mediaPlayer = null;
        // Built by hand so the stream type can be set before prepare(), which MediaPlayer.create
        // cannot do.
        if(currentStreamType == AudioManager.STREAM_VOICE_CALL) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(this, mediaUri);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.prepare();
            } catch (IOException ignore) {
                ignore.printStackTrace();
            }

        }else{
            //Speaker/Headphone or no connection
            mediaPlayer = MediaPlayer.create(this, mediaUri);
        }
        return mediaPlayer;
    }

    private void setPlaybackEarpieceInitialVolume() {
        int currentMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // Integer division, so a maximum of 5 gives 2; flag 0 shows no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentMaxVolume / 2, 0);
    }

    private void handleIntent(Intent intent){
        // Start commands with no intent or no action only perform the setup done in
        // onStartCommand.
        if(intent == null || intent.getAction() == null) return;

        String action = intent.getAction();

        // Routing through the transport controls makes intents behave exactly like media-button
        // presses.
        if(action.equalsIgnoreCase(ACTION_PLAY) || action.equalsIgnoreCase(ACTION_PLAY_PAUSE)){
            mediaController.getTransportControls().play();
        }else if(action.equalsIgnoreCase(ACTION_PAUSE)){
            mediaController.getTransportControls().pause();
        }else if(action.equalsIgnoreCase(ACTION_FAST_FORWARD)){
            mediaController.getTransportControls().fastForward();
        }else if(action.equalsIgnoreCase(ACTION_REWIND)){
            mediaController.getTransportControls().rewind();
        }else if(action.equalsIgnoreCase(ACTION_STOP)){
            mediaController.getTransportControls().stop();
        }

    }

    private void requestAudioFocus(){
        // Stores whether AudioFocusManager granted focus.
        audioFocusGranted = audioFocusManager.requestFocus();
    }

    private void abandonAudioFocus(){
        audioFocusManager.abandonFocus();
    }

    private void registerHeadsetReceiver(){
        // The receiver is created once and reused for each registration.
        if(headsetReceiver == null) headsetReceiver = new HeadsetReceiver();
        // Becoming-noisy is broadcast when audio is about to switch to the loudspeaker; the
        // receiver responds by pausing.
        IntentFilter headsetIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        try {
            registerReceiver(headsetReceiver, headsetIntentFilter);
        }catch (IllegalArgumentException ex){
            // Do nothing. Receiver is already registered.
        }
    }

    private void unregisterHeadsetReceiver(){
        try {
            // An unregistered receiver throws IllegalArgumentException, which is caught.
            if(headsetReceiver != null) unregisterReceiver(headsetReceiver);
        }catch (IllegalArgumentException ex){
            // Do nothing. Receiver is already unregisered.
        }
    }

    private void startAudioService(){
        audioNotificationManger.showNotification(isPlaying());
        Intent i = new Intent(this, AudioPlayerService.class);
        // Also puts the service into the started state, which stop() ends with stopSelf.
        startService(i);
    }

    private void initializeMediaSession(){
        Intent mediaIntent = new Intent(getApplicationContext(), AudioPlayerService.class);
        // The media-button PendingIntent for the session, built with the request code above.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE, mediaIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        ComponentName receiverName = new ComponentName(getPackageName(), AudioPlayerService.class.getName());
        mediaSession = new MediaSessionCompat(this, getClass().getName(), receiverName, pendingIntent);
        // These flags make the session accept media buttons and transport controls, which
        // mediaSessionCallback handles.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setActive(true);
        mediaController = mediaSession.getController();
        // The service listens to its own session so that every published state reaches the
        // notification and the listener.
        mediaController.registerCallback(mediaControllerCallback);
        // The notification manager gets the token so its notification can be tied to this session.
        audioNotificationManger.setMediaSessionToken(mediaSession.getSessionToken());
    }

    /**
     * Publishes the current state with all six actions enabled and updates segment tracking. With
     * no session nothing is published; with a session but no player STATE_STOPPED is published
     * with position -1 and didResume is reset.
     */
    private void updatePlaybackState(){
        int playbackState;
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(
                PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_STOP |
                PlaybackStateCompat.ACTION_FAST_FORWARD |
                PlaybackStateCompat.ACTION_REWIND
        );

        if (mediaSession != null && mediaPlayer != null) {
            playbackState = mediaPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING
                    : PlaybackStateCompat.STATE_PAUSED;

            if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                // Example: -1 stays -1 on the first play, while 0 (after a pause) becomes 1.
                didResume = didResume < 0 ? didResume : 1;
                // Marks the start of the segment timed by getPlaybackDuration.
                playbackStartTimestamp = System.currentTimeMillis();
                setCurrentPlaybackMethod();
                // Each start queues a played event for the current tracker event.
                tourMetrics.enqueueAudioPlayed(trackerEvent);
            } else if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
                // A pause reports the segment that just ended as not completed.
                trackAudioPlayed(false);
                didResume = 0;
            }

            stateBuilder.setState(playbackState, mediaPlayer.getCurrentPosition(), 1.0f);
            mediaSession.setPlaybackState(stateBuilder.build());
        } else if (mediaSession != null) {
            didResume = -1;
            stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, -1, 1.0f);
            mediaSession.setPlaybackState(stateBuilder.build());
        }

    }

    /**
     * Reports the play as completed before forwarding to the client's listener.
     */
    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            trackAudioPlayed(true);
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };


    /**
     * True at position 0 or at a positive duration. Example: with a duration of 180000 ms, 180000
     * gives true and 90000 gives false. With no player the position is 0, so the result is true.
     */
    private boolean isPlayCompletely() {
        final int playbackPosition = getCurrentPosition();
        final int totalDuration = getDuration();
        return 0 == playbackPosition || (totalDuration > 0 && playbackPosition == totalDuration);
    }

    /**
     * Gives bound clients in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder{
        public AudioPlayerService getService(){
            return AudioPlayerService.this;
        }
    }

    /**
     * Reports the route label, the elapsed segment time and whether the segment followed a pause.
     */
    private void trackAudioPlayed(boolean completed) {
        final String playbackString = PLAYBACK_METHOD_MAP.get(currentPlaybackMethod);
        final long durationPlayed = getPlaybackDuration();
        final boolean resumed = didResume > 0;
        tourMetrics.trackAudioPlayed(playbackString, completed, resumed, durationPlayed);
    }

    private void trackAudioPaused() {
        final String playbackString = PLAYBACK_METHOD_MAP.get(currentPlaybackMethod);
        final long durationPlayed = getPlaybackDuration();
        tourMetrics.trackAudioPaused(trackerEvent, playbackString, durationPlayed);
    }

    /**
     * Milliseconds since the last time updatePlaybackState saw STATE_PLAYING.
     */
    private long getPlaybackDuration() {
        return System.currentTimeMillis() - playbackStartTimestamp;
    }

    /**
     * Priority is earpiece, then wired headset, then speaker. The speakerphone branch gives the
     * same result as the default.
     */
    private int getAudioPlaybackMethod() {
        int steamType = PLAYBACK_SPEAKER;

        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (earpieceSpeakerState.usingEarpieceSpeaker()) {
            steamType = PLAYBACK_EARPIECE;
        } else if (audioManager.isWiredHeadsetOn()) {
            steamType = PLAYBACK_HEADPHONES;
        } else if (audioManager.isSpeakerphoneOn()) {
            steamType = PLAYBACK_SPEAKER;
        }

        return steamType;
    }

    private void setCurrentPlaybackMethod() {
        // Only updated while playing, so the route stays as it was at the last start.
        if(isPlaying()) {
            currentPlaybackMethod = getAudioPlaybackMethod();
        }
    }

    private float getDeviceVolume() {
        // device volume in a range of 0.0 to 1.0
        final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: volume 9 of a maximum of 15 gives 0.6.
        return ((float) volume) / max;
    }


    /**
     * An inner class so that it can read the service's currentStreamType.
     */
    private class EarpieceSpeakerState {

        private AudioManager audioManager;

        public EarpieceSpeakerState(AudioManager audioManager) {
            this.audioManager = audioManager;
        }

        public boolean usingEarpieceSpeaker() {
            return routingToEarpiece();
        }

        // speaker: Android default where audio is output using the defualt Android speaker
        // earpiece: audio is output out of the earpiece speaker on the phone during a call
        private boolean routingToEarpiece() {
            // Earpiece means the voice-call stream with no speakerphone, Bluetooth SCO, Bluetooth
            // A2DP or wired headset active.
            final boolean inCall = AudioManager.STREAM_VOICE_CALL == currentStreamType;
            return inCall
                    && !audioManager.isSpeakerphoneOn()
                    && !audioManager.isBluetoothScoOn()
                    && !audioManager.isBluetoothA2dpOn()
                    && !audioManager.isWiredHeadsetOn();
        }
    }

    /**
     * Registered in registerHeadsetReceiver and removed in stop().
     */
    public class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses only; no pause event is reported from here.
            if(intent != null && AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())){
                pause();
            }
        }
    }

}
