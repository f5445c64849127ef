/*
 * Contract for sliding guide panes: animation start by PaneAnimationCourse, progress as a ratio
 * and animation end, focus gain and loss, key press and long-press handlers with boolean results,
 * and a context refresh.
 */
package org.garrivel.android.tvlab.tv.guide;

import android.view.KeyEvent;

/**
 * Interface representing common operations for sliding pane Views.
 */
public interface TvGuideSliderPane {
    void onAnimationStart(PaneAnimationCourse animationCourse);
    void onAnimationUpdate(float animationRatio);
    void onAnimationEnd();
    void onFocusReceived();
    void onFocusReleased();
    boolean handleKeyLongPress(int keyCode, KeyEvent event);
    boolean handleKeyPress(int keyCode, KeyEvent event);
    void updateContext();
}
