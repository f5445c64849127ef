package org.garrivel.android.tvlab.framework.fragment;

import androidx.fragment.app.Fragment;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;

/**
 * Fragment of an MVP pane: subclasses create their presenter in onCreateView, and it is started
 * each time the fragment starts.
 */
public abstract class MvpFragment<P extends MvpPresenter> extends Fragment {

    protected P mPresenter;

    @Override
    public void onStart() {
        super.onStart();
        // Skipped if onCreateView did not create a presenter. It runs on every start, not only the
        // first.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }
}
