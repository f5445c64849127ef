package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia 4.x's VideoControlsButtonListener. Asked before the default action of a
 * button: true means handled, false lets the controls go on with their default action.
 */
public interface VideoControlsButtonListener {
    boolean onPlayPauseClicked();

    boolean onPreviousClicked();

    boolean onNextClicked();

    boolean onRewindClicked();

    boolean onFastForwardClicked();
}
