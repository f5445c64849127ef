/*
 * Base presenter that keeps the context and the view it drives, both fixed at construction, for
 * subclasses to use.
 */
package org.garrivel.android.tvlab.framework.mvp;

import android.content.Context;

public class MvpBasePresenter<T extends MvpView> implements MvpPresenter {

    protected final Context mContext;
    protected final T mView;

    public MvpBasePresenter(Context context, T view) {
        mContext = context;
        mView = view;
    }

    protected T getView() {
        return mView;
    }

    /**
     * Does nothing here, so a subclass needing no startup work may leave it alone.
     */
    @Override
    public void start() {
    }

}
