package com.devbrackets.android.exomedia.core.listener;

/**
 * Stand-in for ExoMedia 4.x's CaptionListener: the app only names the type (its players ignore it).
 */
public interface CaptionListener {
}
