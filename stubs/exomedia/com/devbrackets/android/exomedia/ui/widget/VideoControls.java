package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.R;
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;

import java.util.Locale;

/**
 * Stand-in for ExoMedia 4.x's VideoControls: inflates getLayoutResource() into itself, finds its
 * views by the library's ids (each may be missing), and asks the button and seek listeners before
 * running the default action of internalListener. It hides itself 3 s after show() if the video
 * is playing then.
 */
public abstract class VideoControls extends FrameLayout {
    /**
     * This stub waits 3 s before hiding the controls. ExoMedia's VideoControls uses a default hide
     * delay of 2 s.
     */
    private static final long HIDE_DELAY_MILLIS = 3000;

    protected VideoView videoView;
    protected VideoControlsSeekListener seekListener;
    protected VideoControlsButtonListener buttonsListener;
    protected InternalListener internalListener;

    protected TextView titleTextView;
    protected TextView descriptionTextView;
    protected TextView currentTimeTextView;
    protected TextView endTimeTextView;
    protected View playPauseButton;
    protected View previousButton;
    protected View nextButton;
    protected View rewindButton;
    protected View fastForwardButton;

    private final Runnable hideTask = () -> {
        if (videoView != null && videoView.isPlaying()) hide();
    };

    public VideoControls(Context context) {
        super(context);
        setup(context);
    }

    public VideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public VideoControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public VideoControls(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    protected abstract int getLayoutResource();

    protected void setup(Context context) {
        View.inflate(context, getLayoutResource(), this);
        retrieveViews();
        registerForInput();
        internalListener = new InternalListener();
    }

    protected void retrieveViews() {
        titleTextView = findViewById(R.id.exomedia_controls_title);
        descriptionTextView = findViewById(R.id.exomedia_controls_sub_title);
        currentTimeTextView = findViewById(R.id.exomedia_controls_current_time);
        endTimeTextView = findViewById(R.id.exomedia_controls_end_time);
        playPauseButton = findViewById(R.id.exomedia_controls_play_pause_btn);
        previousButton = findViewById(R.id.exomedia_controls_previous_btn);
        nextButton = findViewById(R.id.exomedia_controls_next_btn);
        rewindButton = findViewById(R.id.exomedia_controls_rewind_btn);
        fastForwardButton = findViewById(R.id.exomedia_controls_fast_forward_btn);
    }

    protected void registerForInput() {
        onClick(playPauseButton, this::onPlayPauseClick);
        onClick(previousButton, this::onPreviousClick);
        onClick(nextButton, this::onNextClick);
        onClick(rewindButton, this::onRewindClick);
        onClick(fastForwardButton, this::onFastForwardClick);
    }

    private static void onClick(View button, Runnable action) {
        if (button != null) button.setOnClickListener(v -> action.run());
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public void setSeekListener(VideoControlsSeekListener listener) {
        seekListener = listener;
    }

    public void setButtonListener(VideoControlsButtonListener listener) {
        buttonsListener = listener;
    }

    public void setTitle(CharSequence title) {
        if (titleTextView != null) titleTextView.setText(title);
    }

    public void setDescription(CharSequence description) {
        if (descriptionTextView != null) descriptionTextView.setText(description);
    }

    public void setPreviousButtonEnabled(boolean enabled) {
        setEnabled(previousButton, enabled);
    }

    public void setPreviousButtonRemoved(boolean removed) {
        setRemoved(previousButton, removed);
    }

    public void setNextButtonEnabled(boolean enabled) {
        setEnabled(nextButton, enabled);
    }

    public void setNextButtonRemoved(boolean removed) {
        setRemoved(nextButton, removed);
    }

    public void setRewindButtonEnabled(boolean enabled) {
        setEnabled(rewindButton, enabled);
    }

    public void setRewindButtonRemoved(boolean removed) {
        setRemoved(rewindButton, removed);
    }

    public void setFastForwardButtonEnabled(boolean enabled) {
        setEnabled(fastForwardButton, enabled);
    }

    public void setFastForwardButtonRemoved(boolean removed) {
        setRemoved(fastForwardButton, removed);
    }

    private static void setEnabled(View button, boolean enabled) {
        if (button != null) button.setEnabled(enabled);
    }

    private static void setRemoved(View button, boolean removed) {
        if (button != null) button.setVisibility(removed ? GONE : VISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(hideTask);
        postDelayed(hideTask, HIDE_DELAY_MILLIS);
    }

    public void hide() {
        removeCallbacks(hideTask);
        // This stub hides the controls at once by setting them GONE. ExoMedia's controls fade out
        // with an animation instead.
        setVisibility(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /** The one path that shows the playback progress. */
    public void updateProgress(long position, long duration, int bufferPercent) {
        // This stub ignores bufferPercent and only sets the two time texts. ExoMedia's mobile and
        // leanback controls also move a seek bar, with the buffered part shown as its secondary
        // progress.
        if (currentTimeTextView != null) currentTimeTextView.setText(formatTime(position));
        if (endTimeTextView != null) endTimeTextView.setText(formatTime(duration));
    }

    private static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The step of the default rewind and fast forward. */
    protected long getFastForwardRewindAmount() {
        return 10_000;
    }

    protected void onPlayPauseClick() {
        if (buttonsListener == null || !buttonsListener.onPlayPauseClicked()) internalListener.onPlayPauseClicked();
    }

    protected void onPreviousClick() {
        if (buttonsListener == null || !buttonsListener.onPreviousClicked()) internalListener.onPreviousClicked();
    }

    protected void onNextClick() {
        if (buttonsListener == null || !buttonsListener.onNextClicked()) internalListener.onNextClicked();
    }

    protected void onRewindClick() {
        if (buttonsListener == null || !buttonsListener.onRewindClicked()) internalListener.onRewindClicked();
    }

    protected void onFastForwardClick() {
        if (buttonsListener == null || !buttonsListener.onFastForwardClicked()) internalListener.onFastForwardClicked();
    }

    /** A seek the user asked for: the seek listener first, then internalListener.onSeekEnded. */
    void seek(long timeMillis) {
        if (seekListener == null || !seekListener.onSeekEnded(timeMillis)) internalListener.onSeekEnded(timeMillis);
    }

    /** The default actions, run when the listeners leave them. */
    public class InternalListener implements VideoControlsButtonListener {
        @Override
        public boolean onPlayPauseClicked() {
            if (videoView == null) return false;
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
            return true;
        }

        @Override
        public boolean onPreviousClicked() {
            return false;
        }

        @Override
        public boolean onNextClicked() {
            return false;
        }

        @Override
        public boolean onRewindClicked() {
            return seekBy(-getFastForwardRewindAmount());
        }

        @Override
        public boolean onFastForwardClicked() {
            return seekBy(getFastForwardRewindAmount());
        }

        public boolean onSeekEnded(long seekTime) {
            if (videoView == null) return false;
            videoView.seekTo(seekTime);
            return true;
        }

        private boolean seekBy(long deltaMillis) {
            if (videoView == null) return false;
            seek(videoView.getCurrentPosition() + deltaMillis);
            return true;
        }
    }
}
