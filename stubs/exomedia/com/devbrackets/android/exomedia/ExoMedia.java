package com.devbrackets.android.exomedia;

/**
 * Stand-in for ExoMedia 4.x's ExoMedia: only the renderer types the app uses.
 */
public final class ExoMedia {
    private ExoMedia() {
    }

    public enum RendererType {
        AUDIO, VIDEO
    }
}
