/*
 * Defines the playback bottom sheet's two sides: the view shows, hides and fills channel and
 * program text, and the presenter decides what to show.
 */
package org.garrivel.android.tvlab.tv.guide.playback.views;

import android.net.Uri;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;

public class TvPlaybackBottomSheetContract {

    public interface View extends MvpView<Presenter> {
        void show();
        void hide();
        void setListener(TvPlaybackBottomSheetListener listener);
        void showChannel(String channelNumber, String channelName, Uri logoUri);
        void showProgram(String programName);
    }

    public interface Presenter extends MvpPresenter {
        /**
         * False hides the sheet; true refreshes its content and shows it.
         */
        void show(boolean showPlaybackOverlay);
        void update();
    }
}
