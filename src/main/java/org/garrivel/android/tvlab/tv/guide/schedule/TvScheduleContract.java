/*
 * Pairs the schedule screen's view and presenter interfaces in one holder class. The presenter
 * receives playback, context, channel and week-day events, and exposes the schedule, the selected
 * position and whether a live program is selected. The view is told to refresh, set its header
 * text and selection, and show or remove the no-data banner.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelSelectedEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.playback.TvProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDayActionEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaySelectedEvent;

public class TvScheduleContract {

    /**
     * setSelectPosition takes its optional smooth-scroll flag as varargs, like the adapter method
     * of the same name.
     */
    interface View extends MvpView<Presenter> {
        void onDataSetChanged();
        void setHeaderText(String text);
        void setSelectPosition(int position, boolean... withSmoothScroll);
        void showNoDataBanner();
        void removeNoDataBanner();
    }

    interface Presenter extends MvpPresenter {
        void onProgramPlaybackEvent(TvProgramPlaybackEvent event);
        void onUpdateContext(TvUpdateContextEvent event);
        void onChannelSelected(TvChannelSelectedEvent event);
        void onWeekDaySelected(TvWeekDaySelectedEvent event);
        void onWeekDayActionEvent(TvWeekDayActionEvent event);
        void updateToContext();
        TvGuideDaySchedule getSchedule();
        int getSelectPosition();
        boolean isLiveProgramSelected();
    }
}
