package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia 4.x's OnCompletionListener. Called when the media has played to its end.
 */
public interface OnCompletionListener {
    void onCompletion();
}
