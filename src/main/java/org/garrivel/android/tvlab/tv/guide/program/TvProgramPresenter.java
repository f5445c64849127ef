/*
 * Loads and formats the program shown in the details pane. The current channel comes from the
 * shared guide context. start fetches that channel's current program, synchronously from the data
 * source first and, when that yields nothing, through a callback while progress shows. A selected
 * program or a context update replaces the shown program, its disposition is evaluated against the
 * channel's archive flag, and updateProgramView pushes the title, times, progress and the browsing
 * date's week-day position to the view. Day navigation maps a week day to its position in the
 * context's range and moves the list selection.
 */
package org.garrivel.android.tvlab.tv.guide.program;

import android.content.Context;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramTimeInterval;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

/**
 * MVP, логическое звено
 *
 */
class TvProgramPresenter extends MvpBasePresenter<TvProgramContract.View> implements TvProgramContract.Presenter {
    private final TvGuideDataContract mDS;
    private final TvGuideContext mTvContext;
    /**
     * Program currently shown; while it is null, updateProgramView shows the no-data banner.
     */
    private TvGuideProgram mProgram;
    private TvGuideChannel mChannel;

    public TvProgramPresenter(Context context, TvProgramContract.View view) {
        super(context, view);
        mDS  = App.getComponent().getTvGuideDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
        // The channel is read again in start and onProgramSelected, so those calls see the
        // context's latest channel.
        mChannel = mTvContext.getCurrentChannel();
    }

    @Override
    public void start() {
        mChannel = mTvContext.getCurrentChannel();
        fetchProgram();
    }

    @Override
    public void onProgramSelected(TvGuideProgram program) {
        mChannel = mTvContext.getCurrentChannel();
        mProgram = program;
        // Needs a non-null program and a current channel in the context; unlike setAndShowProgram,
        // there is no null check here.
        mProgram.evaluateDisposition(mChannel.hasArchive());
        updateProgramView();
    }

    @Override
    public void onProgramPlaybackRequested() {
        // The event constructor stores mProgram in the guide context as the playback program
        // before the post.
        EventBus.getDefault().post(new TvProgramPlaybackEvent(mTvContext, mProgram));
    }

    private void fetchProgram() {
        // Without a channel nothing is fetched and the view is left as it is.
        if (mChannel == null) return;
        // The synchronous lookup is tried first; only a null result leads to the progress
        // indicator and the callback lookup, whose error path only dismisses progress.
        if (setAndShowProgram(mDS.getCurrentProgram(mChannel.getId()))) {
            return;
        }
        mView.showProgress();
        mDS.getCurrentProgram(mChannel.getId(), result -> setAndShowProgram(result),
                e -> mView.dismissProgress());
    }

    private boolean setAndShowProgram(TvGuideProgram program) {
        // Progress is dismissed first, so an empty result also clears it. Returns true only when
        // both program and channel are present; otherwise the previously shown program stays.
        mView.dismissProgress();
        if (program != null && mChannel != null) {
            mProgram = program;
            mProgram.evaluateDisposition(mChannel.hasArchive());
            updateProgramView();
            return true;
        }
        return false;
    }
    private void updateProgramView() {
        mView.dismissProgress();
        // A missing program, or one whose time and title are flagged as incorrect, shows the
        // banner instead of details.
        if (mProgram == null || mProgram.isTimeAndTitleAreIncorrect()) {
            mView.showNoDataBanner();
            return;
        }
        mView.removeNoDataBanner();

       TvProgramTimeInterval time = mProgram.getTime();
       // Phone layouts use compact text: begin reads "start - end" and end reads "weekday
       // monthday". Otherwise begin is the start time alone and end reads "endTime, weekday
       // monthday".
       final boolean compactMode = mContext.getResources().getBoolean(R.bool.isPhoneDevice);
       // When the program has no title, the title shown is the channel title plus ". " plus the
       // air-broadcast string.
       mView.showProgramDisposition(mProgram.getDisposition())
                .showTitle(mProgram.isTitleAvailable() ? mProgram.getTitle() : mTvContext.getCurrentChannel().getTitle() + ". "  + mContext.getString(R.string.air_broadcast))
                .showDescription(mProgram.getDescription())
                .showBegin(compactMode ? time.getStartTimeString() + " - " + time.getEndTimeString() : time.getStartTimeString())
                .showEnd(compactMode ? String.format("%s %s", time.getWeekDayAtEndString(), time.getMonthDayAtEndString())
                        : String.format("%s, %s %s", time.getEndTimeString(), time.getWeekDayAtEndString(), time.getMonthDayAtEndString()))
                .showTimeLine(mProgram.getCompletionPercent());
        // Highlights the browsing date's row; when the range gives no position, the selection is
        // left untouched.
        Integer position = getWeekDayPosition(mTvContext.getBrowsingDate());
        if (position != null) {
            mView.updateWeekDaySelectPosition(position);
        }
    }

    @Override
    public List<TvGuideWeekDay> getWeekDays() {
        return mTvContext.getWeekDayRange().getWeekDays();
    }

    @Override
    public int getWeekDaySelectPosition() {
        LocalDate date = mTvContext.getBrowsingDate();
        // No browsing date, or a date with no position in the range, falls back to row 0.
        if (date == null) return 0;
        Integer position = mTvContext.getWeekDayRange().getWeekDayPosition(date);
        return position != null ? position : 0;
    }

    @Override
    public void onPreviousDayRequested(TvGuideWeekDay weekDay) {
        Integer position = getWeekDayPosition(weekDay);
        if (position != null) {
            mView.setWeekDaySelectPosition(position);
        }
    }

    @Override
    public void onNextDayRequested(TvGuideWeekDay weekDay) {
        Integer position = getWeekDayPosition(weekDay);
        if (position != null) {
            mView.setWeekDaySelectPosition(position);
        }
    }

    @Override
    public void onUpdateContext(TvUpdateContextEvent event) {
        // Ignores the event and re-reads the context's current program; a null program keeps what
        // is already shown.
        setAndShowProgram(mTvContext.getCurrentProgram());
    }

    private Integer getWeekDayPosition(TvGuideWeekDay weekDay) {
        return getWeekDayPosition(weekDay.getDate());
    }

    private Integer getWeekDayPosition(LocalDate date) {
        return mTvContext.getWeekDayRange().getWeekDayPosition(date);
    }
}
