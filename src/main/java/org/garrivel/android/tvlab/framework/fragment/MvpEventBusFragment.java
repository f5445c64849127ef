/*
 * Registers with the default EventBus before super.onStart, and so before the presenter starts,
 * and unregisters before the fragment stops.
 */
package org.garrivel.android.tvlab.framework.fragment;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.greenrobot.eventbus.EventBus;

/**
 * MVP fragment that receives EventBus events while it is started.
 */
public abstract class MvpEventBusFragment<P extends MvpPresenter> extends MvpFragment<P> {

    @Override
    public void onStart() {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
