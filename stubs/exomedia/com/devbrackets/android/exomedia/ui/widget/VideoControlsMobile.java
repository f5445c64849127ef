/*
 * Dragging the seek bar sets userSeeking, so updateProgress leaves the bar alone until release,
 * and then seek gets the bar's progress, which is in milliseconds because updateProgress sets the
 * bar's max to the duration.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.devbrackets.android.exomedia.R;

/**
 * Stand-in for ExoMedia 4.x's VideoControlsMobile: touch controls with a seek bar. Releasing the
 * bar asks the seek listener, then seeks through internalListener unless it handled the seek.
 */
public abstract class VideoControlsMobile extends VideoControls {
    protected SeekBar seekBar;
    private boolean userSeeking;

    public VideoControlsMobile(Context context) {
        super(context);
    }

    public VideoControlsMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoControlsMobile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoControlsMobile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void retrieveViews() {
        super.retrieveViews();
        seekBar = findViewById(R.id.exomedia_controls_video_seek);
    }

    @Override
    protected void registerForInput() {
        super.registerForInput();
        if (seekBar == null) return;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                userSeeking = true;
                if (seekListener != null) seekListener.onSeekStarted();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                userSeeking = false;
                seek(bar.getProgress());
            }
        });
    }

    @Override
    public void updateProgress(long position, long duration, int bufferPercent) {
        super.updateProgress(position, duration, bufferPercent);
        if (seekBar == null || userSeeking) return;
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) position);
        seekBar.setSecondaryProgress((int) (duration * bufferPercent / 100));
    }
}
