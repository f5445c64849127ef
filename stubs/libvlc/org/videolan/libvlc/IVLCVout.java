package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * Stand-in for LibVLC's IVLCVout: the video output a MediaPlayer draws on.
 */
public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    void setWindowSize(int width, int height);

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }
}
