/*
 * Pairs the view and presenter interfaces of the program details pane. The presenter receives
 * selection, playback, day-navigation and context-update calls, and it drives the view through the
 * view's show and week-day position methods.
 */
package org.garrivel.android.tvlab.tv.guide.program;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;

/**
 * MVP, контракт
 */
public interface TvProgramContract {
    interface View extends MvpView<Presenter> {
        boolean isVisible();

        /**
         * The show methods return the view itself, so the presenter can chain several updates in
         * one expression.
         */
        View showProgramDisposition(TvProgramDisposition disposition);

        View showTitle(String title);

        View showDescription(String description);

        View showBegin(String text);

        View showEnd(String text);

        View showTimeLine(int percent);

        void setWeekDaySelectPosition(int position);

        void updateWeekDaySelectPosition(Integer position);

        void showNoDataBanner();

        void removeNoDataBanner();
    }

    interface Presenter extends MvpPresenter {
        void onProgramSelected(TvGuideProgram program);

        void onProgramPlaybackRequested();

        List<TvGuideWeekDay> getWeekDays();

        /**
         * Index into the list returned by getWeekDays; the fragment hands it to the week-day
         * adapter as the initial selection.
         */
        int getWeekDaySelectPosition();

        void onPreviousDayRequested(TvGuideWeekDay day);

        void onNextDayRequested(TvGuideWeekDay day);

        void onUpdateContext(TvUpdateContextEvent event);
    }
}
