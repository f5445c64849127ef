package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.devbrackets.android.exomedia.R;

/**
 * Stand-in for ExoMedia 4.x's VideoControlsLeanback: controls for a remote. The layout must hold
 * the progress bar and both time texts. Rewind and fast forward seek through performSeek.
 */
public abstract class VideoControlsLeanback extends VideoControls {
    protected ProgressBar progressBar;

    public VideoControlsLeanback(Context context) {
        super(context);
    }

    public VideoControlsLeanback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoControlsLeanback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoControlsLeanback(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void retrieveViews() {
        super.retrieveViews();
        progressBar = findViewById(R.id.exomedia_controls_video_progress);
    }

    @Override
    protected void registerForInput() {
        super.registerForInput();
        setOnKeyListener(new RemoteKeyListener());
    }

    @Override
    public void updateProgress(long position, long duration, int bufferPercent) {
        super.updateProgress(position, duration, bufferPercent);
        progressBar.setMax((int) duration);
        progressBar.setProgress((int) position);
        progressBar.setSecondaryProgress((int) (duration * bufferPercent / 100));
    }

    @Override
    void seek(long timeMillis) {
        performSeek(timeMillis);
    }

    /** Asks the seek listener, then seeks through internalListener unless it handled the seek. */
    protected void performSeek(long timeMillis) {
        super.seek(timeMillis);
    }

    /**
     * Takes the keys the controls act on (left, right, centre, enter, play/pause) and leaves the
     * action to subclasses, which replace this listener.
     */
    public class RemoteKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Consumes these keys and does nothing with them, unlike ExoMedia's listener,
                    // which acts on them.
                    return true;
                default:
                    return false;
            }
        }
    }
}
