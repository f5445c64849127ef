/*
 * View contract a presenter calls to show or dismiss progress, report errors and log out.
 */
package org.garrivel.android.tvlab.framework.mvp;

import android.content.DialogInterface;

public interface MvpView<T extends MvpPresenter> {

    void showProgress(int messageId);

    void showProgress();

    void dismissProgress();

    void showError(int messageId, DialogInterface.OnClickListener... listener);

    void logout();
}
