package com.devbrackets.android.exomedia.core;

import android.os.Handler;
import android.os.Looper;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;

/**
 * Stand-in for ExoMedia 4.x's ListenerMux: a player (VideoViewApi) reports its events here, and
 * the mux hands them to the listeners set on it, on the main thread (at once when already there).
 * The first argument of the player-side calls is the reporting player; callers pass null.
 */
public class ListenerMux {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnSeekCompletionListener seekCompletionListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private int bufferPercent;

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        seekCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    /** The last percent given to onBufferingUpdate. */
    public int getBufferPercent() {
        return bufferPercent;
    }

    public void onPrepared(Object player) {
        runOnMain(() -> {
            if (preparedListener != null) preparedListener.onPrepared();
        });
    }

    public void onCompletion(Object player) {
        runOnMain(() -> {
            if (completionListener != null) completionListener.onCompletion();
        });
    }

    public void onError(Object player, Exception e) {
        runOnMain(() -> {
            if (errorListener != null) errorListener.onError(e);
        });
    }

    public void onSeekComplete() {
        runOnMain(() -> {
            if (seekCompletionListener != null) seekCompletionListener.onSeekComplete();
        });
    }

    public void onBufferingUpdate(int percent) {
        // This stub only stores the percent, and nothing is notified of it. ExoMedia's mux also
        // hands it to an OnBufferUpdateListener, and this stub has no setter for one.
        bufferPercent = percent;
    }

    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        runOnMain(() -> {
            if (videoSizeChangedListener != null) videoSizeChangedListener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        });
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
