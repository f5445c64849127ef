package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia 4.x's OnVideoSizeChangedListener. Called when the size of the video changes.
 */
public interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
}
