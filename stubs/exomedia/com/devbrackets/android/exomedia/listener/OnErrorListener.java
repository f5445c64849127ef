package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia 4.x's OnErrorListener. Called when playback fails; e may be null.
 */
public interface OnErrorListener {
    boolean onError(Exception e);
}
