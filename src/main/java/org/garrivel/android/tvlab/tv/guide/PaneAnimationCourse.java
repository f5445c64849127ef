package org.garrivel.android.tvlab.tv.guide;

/**
 * Course of a pane animation.
 */
public enum PaneAnimationCourse {
    /**
     * Direction of a pane's size change during one animation; NONE means the pane keeps its size.
     */
    APPEAR, GROW, SHRINK, DISAPPEAR, NONE
}
