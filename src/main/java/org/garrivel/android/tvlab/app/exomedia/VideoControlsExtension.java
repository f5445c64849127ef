package org.garrivel.android.tvlab.app.exomedia;

/**
 * Extension for a video controls view that supports seeking with restart.
 */
public interface VideoControlsExtension {
    /**
     * The handler is called when the user seeks and playback must restart at the new position.
     */
    void setSeekWithRestartHandler(VideoSeekHandler handler);
}
