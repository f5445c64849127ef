package com.devbrackets.android.exomedia.core.video.scale;

/**
 * Stand-in for ExoMedia 4.x's ScaleType: only the value the app uses.
 */
public enum ScaleType {
    NONE
}
