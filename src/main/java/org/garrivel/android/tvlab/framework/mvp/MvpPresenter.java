/*
 * Presenter contract with one start() call to begin its work.
 */
package org.garrivel.android.tvlab.framework.mvp;

public interface MvpPresenter {

    void start();
}
