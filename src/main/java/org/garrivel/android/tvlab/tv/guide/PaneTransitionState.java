package org.garrivel.android.tvlab.tv.guide;

/**
 * Enumeration of panes possible states: shrinked, collapsed, etc.
 */
public enum PaneTransitionState {
    /**
     * Size states a guide pane can rest in between animations.
     */
    FULL_SIZE, SHRINKED, COLLAPSED
}
