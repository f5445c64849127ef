/*
 * Extends the mobile video controls with a restart-style seek. After setSeekWithRestartHandler,
 * the end of a user seek goes through an internal interceptor to performSeek, which pauses the
 * extended video view, shifts its position offset and passes the target time to an external seek
 * handler. Once either setter runs, the base class's seekListener field holds the interceptor,
 * which forwards seek-start events to the listener given to setSeekListener. Until
 * setSeekWithRestartHandler is called, onSeekEnded returns false.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsMobile;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.exomedia.VideoControlsExtension;
import org.garrivel.android.tvlab.app.exomedia.VideoSeekHandler;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;

public class TvPlaybackControlsMobile extends VideoControlsMobile implements VideoControlsExtension {
    public static final String TAG = TvPlaybackControlsMobile.class.getSimpleName();


    private VideoSeekHandler externalSeekHandler;
    // Seek listener set by the user; the base class gets seekInterceptor instead,
    // which forwards seek start events to this listener.
    private VideoControlsSeekListener userSeekListener;
    private boolean isSeekable = true;
    private VideoControlsSeekInterceptor seekInterceptor = new VideoControlsSeekInterceptor();

    @Nullable
    public ImageButton findGestureHelpButton() {
        // Returns null if the inflated layout has no view with this id.
        return findViewById(R.id.playback_controls_mobile_help_button);
    }


    private class VideoControlsSeekInterceptor implements VideoControlsSeekListener {
        @Override
        public boolean onSeekStarted() {
            boolean value = false;
            if (userSeekListener != null) {
                value = userSeekListener.onSeekStarted();
            }
            return value;
        }

        @Override
        public boolean onSeekEnded(long seekTime) {
            // Returns false while seeking is normal, so this listener does not claim the end of
            // the seek.
            if (!isSeekable) {
                return performSeek(seekTime);
            }
            return false;
        }
    }

    public TvPlaybackControlsMobile(Context context) {
        super(context);
    }

    public TvPlaybackControlsMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvPlaybackControlsMobile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TvPlaybackControlsMobile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setSeekWithRestartHandler(VideoSeekHandler videoSeekHandler) {
        isSeekable = false;
        externalSeekHandler = videoSeekHandler;
        // Because the interceptor is installed here, a user listener set earlier still gets
        // seek-start events through it.
        seekListener = seekInterceptor;
    }

    @Override
    public void setSeekListener(@Nullable VideoControlsSeekListener listener) {
        this.userSeekListener = listener;
        // The base field gets the interceptor rather than the user listener, so ends of
        // restart-style seeks still reach performSeek.
        seekListener = seekInterceptor;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.playback_controls_mobile;
    }

    /**
     * Returns true when the seek is consumed, either because the user listener handled its end or
     * because the offset was set and the external handler was called. It returns false with no
     * handler, no video view, or a view that is not a VideoViewExtended.
     */
    protected boolean performSeek(long timeMillis) {
        if (externalSeekHandler == null || videoView == null) {
            return false;
        }

        if (userSeekListener != null) {
            boolean handled = userSeekListener.onSeekEnded(timeMillis);
            if (handled) return true;
        }

        if (!(videoView instanceof VideoViewExtended)) return false;

        // Pause extended video view and update controls
        if (videoView.isPlaying()) {
            videoView.pause();
            show();
        }
        // BEWARE: need to calculate FIXED offset here.
        VideoViewExtended extendedVideoView = (VideoViewExtended)videoView;
        // The new offset is the target minus the position with the old offset removed: position
        // 50,000 and old offset 20,000 with target 90,000 give 90,000 - 30,000 = 60,000.
        extendedVideoView.setPositionOffset(timeMillis - (extendedVideoView.getCurrentPosition() - extendedVideoView.getPositionOffset()));
        Log.d(TAG, "performSeek: current position became "+ extendedVideoView.getCurrentPosition());

        // Perform seek may result in change of player (plugin) used for playback, therefore it should
        // be performed as last action here.
        externalSeekHandler.performSeek(timeMillis);
        return true;
    }

}
