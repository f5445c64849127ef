/*
 * Callback interface that receives a target playback position when a seek is requested.
 */
package org.garrivel.android.tvlab.app.exomedia;

public interface VideoSeekHandler {
    void performSeek(long newPosition);
}
