package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia 4.x's OnPreparedListener. Called when the media is ready to play.
 */
public interface OnPreparedListener {
    void onPrepared();
}
