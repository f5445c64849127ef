package org.garrivel.android.tvlab.framework.video.legacy;

/**
 * A simple state enum to indicate the state of the Android
 * {@link android.media.MediaPlayer MediaPlayer} API
 */
public enum LegacyPlayerState {
    /**
     * Initial is the state when the MediaPlayer object is just initialized.
     */
    INITIAL,
    /**
     * Idle is the state the MediaPlayer object is in after {@link android.media.MediaPlayer MediaPlayer::reset()} is called
     */
    IDLE,
    /**
     * The player enters the initialized state after calling {@link android.media.MediaPlayer MediaPlayer::setDataSource()}
     */
    INITIALIZED,
    /**
     * The player enters the preparing state when {@link android.media.MediaPlayer MediaPlayer::prepareAsync()} is called
     */
    PREPARING,
    /**
     * The player enters the prepared state after the media player onPrepared() event was called
     */
    PREPARED,
    /**
     * The player enters the started state after the MediaPlayer start() method call
     */
    STARTED,
    /**
     * The playback is paused (but not stopped)
     */
    PAUSED,
    /**
     * The playback is stopped after calling, stop() method
     */
    STOPPED,
    /**
     * The playback has completed and was not set to loop
     */
    PLAYBACK_COMPLETE,
    /**
     * The player is now in an error state
     */
    ERROR,
    /**
     * The player has been released and can no longer have any state transitions unless set to a video again
     */
    END
}
