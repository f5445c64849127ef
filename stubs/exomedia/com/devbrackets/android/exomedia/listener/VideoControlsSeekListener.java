package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia 4.x's VideoControlsSeekListener. Asked before the controls seek: true
 * means handled, and the controls then skip their own seek.
 */
public interface VideoControlsSeekListener {
    boolean onSeekStarted();

    boolean onSeekEnded(long seekTime);
}
