package com.devbrackets.android.exomedia.core.exoplayer;

/**
 * Stand-in for ExoMedia 4.x's WindowInfo: the app only names the type (its players return null).
 */
public class WindowInfo {
}
