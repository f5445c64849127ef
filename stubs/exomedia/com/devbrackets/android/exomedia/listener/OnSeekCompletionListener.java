package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia 4.x's OnSeekCompletionListener. Called when a seek has completed.
 */
public interface OnSeekCompletionListener {
    void onSeekComplete();
}
