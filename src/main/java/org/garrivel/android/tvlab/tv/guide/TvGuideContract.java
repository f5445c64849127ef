/*
 * Pairs the guide screen's view, which can configure its panes and log out, with a presenter. The
 * presenter turns channel, program and number-entry actions into work, maps remote key codes to
 * functions, and saves the TV context.
 */
package org.garrivel.android.tvlab.tv.guide;

import org.garrivel.android.tvlab.domain.model.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelActionEvent;
import org.garrivel.android.tvlab.tv.guide.schedule.TvRequestProgramPlaybackEvent;

/**
 * Interface representing instances of MVP View and Presenter classes.
 */
public interface TvGuideContract {
    interface View extends MvpView<TvGuideContract.Presenter> {
        void configure();
        @Override
        void logout();
    }

    interface Presenter extends MvpPresenter {
        void onChannelAction(TvChannelActionEvent action);
        void onProgramAction(TvRequestProgramPlaybackEvent action);
        void onChannelSelectedByNumber(String channelNumber);
        /**
         * Translates a raw key code into the function configured for the remote.
         */
        RemoteControlFunction getRemoteControlFunction(int keyCode);
        void saveContext();
        void onStop();
    }
}
