/*
 * Single no-argument callback signalling that playback completed early.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnEarlyCompletionListener {
    void OnEarlyCompletion();
}
