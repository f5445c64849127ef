package org.garrivel.android.tvlab.framework.anim;

import android.animation.Animator;

/**
 * Animator listener with empty callbacks, so that users override only those they need.
 */
public abstract class AnimatorListenerWrapper implements Animator.AnimatorListener {

    /**
     * All four callbacks do nothing. The class is abstract although no method is, so a subclass
     * may override any subset.
     */
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
