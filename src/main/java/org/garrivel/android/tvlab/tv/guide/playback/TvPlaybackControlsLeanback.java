package org.garrivel.android.tvlab.tv.guide.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.devbrackets.android.exomedia.ui.widget.VideoControlsLeanback;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.exomedia.VideoControlsExtension;
import org.garrivel.android.tvlab.app.exomedia.VideoSeekHandler;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;

/**
 * Leanback controls that can pass seeks to an external handler instead of seeking inside the
 * current stream.
 */
public class TvPlaybackControlsLeanback extends VideoControlsLeanback
        implements VideoControlsExtension {
    public static final String TAG = TvPlaybackControlsLeanback.class.getSimpleName();

    private boolean isSeekable = true;
    private VideoSeekHandler externalSeekHandler;

    public TvPlaybackControlsLeanback(Context context) {
        super(context);
    }

    public TvPlaybackControlsLeanback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvPlaybackControlsLeanback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TvPlaybackControlsLeanback(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setSeekWithRestartHandler(VideoSeekHandler videoSeekHandler) {
        // After a handler is set, performSeek never uses the base seek again.
        isSeekable = false;
        externalSeekHandler = videoSeekHandler;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.playback_controls_leanback;
    }

    @Override
    protected void retrieveViews() {
        super.retrieveViews();

        // Update size and text size to match design template
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tv_player_control_progress_bar));
        // Height is set in pixels from 12 dp so the bar keeps its size at every screen density.
        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        layoutParams.height = Utils.convertDpToPixel(getContext(),12);
        progressBar.setLayoutParams(layoutParams);

        currentTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        endTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
    }

    // Overriding base class so as to implement required seek behavior.
    @Override
    protected void performSeek(long timeMillis) {
        if (isSeekable) {
            super.performSeek(timeMillis);
            return;
        }

        // Without a handler or a video view, the seek is dropped.
        if (externalSeekHandler == null || videoView == null) {
            return;
        }

        if (seekListener != null) {
            boolean handled = seekListener.onSeekEnded(timeMillis);
            // A listener that handles the seek stops both the offset update and the external seek.
            if (handled) return;
        }

        if (!(videoView instanceof VideoViewExtended)) return;

        // Pause extended video view and update controls
        if (videoView.isPlaying()) {
            videoView.pause();
            show();
        }
        // BEWARE: need to calculate FIXED offset here.
        VideoViewExtended extendedVideoView = (VideoViewExtended)videoView;
        // The offset is set so the shown position equals the seek target: with position 50000 and
        // offset 20000, a seek to 100000 makes the offset 70000.
        extendedVideoView.setPositionOffset(timeMillis - (extendedVideoView.getCurrentPosition() - extendedVideoView.getPositionOffset()));
        Log.d(TAG, "performSeek: current position became "+ extendedVideoView.getCurrentPosition());

        // Perform seek may result in change of player (plugin) used for playback, therefore it should
        // be performed as last action here.
        externalSeekHandler.performSeek(timeMillis);
    }

    @Override
    protected void registerForInput() {
        // The base listener is replaced right after base registration; the custom key handling
        // comes first and the base gets the keys it leaves.
        super.registerForInput();
        remoteKeyListener = new CustomRemoteKeyListener();
        setOnKeyListener(remoteKeyListener);
    }

    CustomRemoteKeyListener remoteKeyListener;

    /**
     * A key listener that extends the base RemoteKeyListener with the custom key handling below.
     */
    protected class CustomRemoteKeyListener extends RemoteKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Handle custom TvPlayer controls commands; the base listener gets the other keys.
            if (handleKeyEvent(keyCode, event)) {
                return true;
            }
            return super.onKey(v, keyCode, event);
        }
    }

    /**
     * Handle key event.
     * Left/right arrow keys rewind / fast forward, Enter and media play/pause keys
     * toggle playback on key release.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                onFastForwardClick();
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                onRewindClick();
                return true;


            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                // Acts on key release only, while down events are still consumed, so one press
                // toggles once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onPlayPauseClick();
                }
                return true;
        }
        return false;
    }

    public long getFastForwardRewindAmount() {
        // Fast forward and rewind step is 10 seconds.
        return 10*1000;
    }
}
