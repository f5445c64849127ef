/*
 * Single callback that receives a player state as a plain int code.
 */
package com.devbrackets.android.exomedia.core;

public interface PlayerStateListener {
    void onPlayerStateChanged(int playerState);
}
