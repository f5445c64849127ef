package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ExoMedia 4.x's VideoView: the base of the app's video view. It links the controls
 * and, while they are set, refreshes their progress every 500 ms during playback. Playback itself
 * is the subclass's.
 */
public abstract class VideoView extends FrameLayout {
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    protected VideoControls videoControls;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (videoControls == null) return;
            if (isPlaying()) updateControlsProgress();
            postDelayed(this, PROGRESS_INTERVAL_MILLIS);
        }
    };

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract boolean isPlaying();

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(long milliSeconds);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferPercentage();

    /**
     * Links the controls to this view (null unlinks the current ones). The controls stay where
     * they are in the view tree.
     */
    public void setControls(VideoControls controls) {
        if (videoControls != null && videoControls != controls) videoControls.setVideoView(null);
        videoControls = controls;
        removeCallbacks(progressTick);
        if (controls != null) {
            controls.setVideoView(this);
            post(progressTick);
        }
    }

    /** Shows the controls, if any, with the current progress. */
    public void showControls() {
        if (videoControls == null) return;
        videoControls.show();
        updateControlsProgress();
    }

    private void updateControlsProgress() {
        videoControls.updateProgress(getCurrentPosition(), getDuration(), getBufferPercentage());
    }
}
