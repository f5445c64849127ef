/*
 * Loads and selects the day schedule for the guide's current channel and browsing date, and drives
 * the schedule view. The state lives in the shared TvGuideContext from the app component, not in
 * the presenter. fetchSchedule reuses the context's schedule when it belongs to the same channel
 * and no other day is forced; otherwise it tries the data source's local copy, and failing that it
 * shows progress and requests the schedule asynchronously. The chosen program is announced with a
 * TvProgramSelectedEvent on EventBus. The view then gets the banner state, the header and a data
 * set change, and optionally a playback request follows.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelSelectedEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.playback.TvProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDayActionEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaySelectedEvent;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TvSchedulePresenter implements TvScheduleContract.Presenter {

    /**
     * Shared guide state that holds the current channel, program, schedule and browsing date; the
     * other guide panes use the same object.
     */
    private final TvGuideContext mTvContext;
    private final TvScheduleContract.View mView;
    private final TvGuideDataContract mDS;

    private static final DateTimeFormatter DATE_HEADER_FORMAT = DateTimeFormat.forPattern("dd/MM");

    /* ---------------------------------------------------------------------------------------------
     * Lifecycle:
     * -----------------------------------------------------------------------------------------*/

    public TvSchedulePresenter(TvScheduleContract.View view) {
        mView = view;

        // Both collaborators come from the application component rather than through the
        // constructor.
        mDS = App.getComponent().getTvGuideDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
    }

    @Override
    public void start() {
        // Initial data fetch:
        fetchSchedule(false, false);
    }


    /* ---------------------------------------------------------------------------------------------
     * Data updating:
     * -----------------------------------------------------------------------------------------*/

    @Override
    public TvGuideDaySchedule getSchedule() {
        // Can be null before the first fetch; updateToContext checks for that.
        return mTvContext.getCurrentSchedule();
    }

    @Override
    public void onChannelSelected(TvChannelSelectedEvent event) {
        // A channel change does not force another day, so a context schedule that already belongs
        // to the new channel is reused.
        fetchSchedule(false, false);
    }

    @Override
    public void onProgramPlaybackEvent(TvProgramPlaybackEvent event) {
        int selectListPosition = event.getSelectListPosition();
        // A negative position means the event carries no list selection, so nothing is changed.
        if (selectListPosition >= 0) {
            mView.setSelectPosition(selectListPosition, true, false);
        }
    }

    @Override
    public void onUpdateContext(TvUpdateContextEvent event) {
        updateToContext();
    }

    @Override
    public void updateToContext() {
        // The header is refreshed before the emptiness check, so it stays current under the
        // no-data banner.
        mView.setHeaderText(getHeaderText(new TvGuideWeekDay(mTvContext.getBrowsingDate())));
        // With no schedule or an empty one, only the banner is shown and the adapter keeps its
        // previous items.
        if (mTvContext.getCurrentSchedule() == null || mTvContext.getCurrentSchedule().isEmpty()) {
            mView.showNoDataBanner();
            return;
        }
        mView.removeNoDataBanner();
        mView.onDataSetChanged();
    }


    @Override
    public boolean isLiveProgramSelected() {
        // The disposition is evaluated first, so isLiveStreaming reflects the channel's archive
        // flag; both the current program and the channel must be non-null.
        mTvContext.getCurrentProgram().evaluateDisposition(
                mTvContext.getCurrentChannel().hasArchive());
        return mTvContext.getCurrentProgram().isLiveStreaming();
    }

    @Override
    public int getSelectPosition() {
        Integer currentProgramPosition = mTvContext.getCurrentProgramPosition();
        // With no stored position, the first item, 0, is selected.
        return currentProgramPosition != null ? currentProgramPosition : 0;
    }

    /* ---------------------------------------------------------------------------------------------
     * Week day navigation events:
     * -----------------------------------------------------------------------------------------*/

    @Override
    public void onWeekDaySelected(TvWeekDaySelectedEvent event) {
        fetchSchedule(true, false);
    }

    @Override
    public void onWeekDayActionEvent(TvWeekDayActionEvent event) {
        // Like a week-day selection, but the flow ends with a playback request.
        fetchSchedule(true, true);
    }


    /* ---------------------------------------------------------------------------------------------
     * Data fetching:
     * -----------------------------------------------------------------------------------------*/

    private void fetchSchedule(boolean forceAnotherDay, boolean playbackRequest) {
        final TvGuideChannel currentChannel = mTvContext.getCurrentChannel();
        // Without a channel nothing is fetched and only the error is shown.
        if (currentChannel == null) {
            mView.showError(R.string.error_getting_today_program);
            return;
        }
        // A missing browsing date means today.
        final LocalDate browsingDate =
                mTvContext.getBrowsingDate() != null ? mTvContext.getBrowsingDate() : LocalDate.now();
        // The header names the day and channel at once, so it stays true over the no-data banner.
        mView.setHeaderText(getHeaderText(new TvGuideWeekDay(browsingDate)));
        // A channel without a schedule gets an empty placeholder for today, and its current
        // program is posted with position -1 and item count 0.
        if (!currentChannel.hasSchedule()) {
            mView.showNoDataBanner();
            mTvContext.setCurrentSchedule(new TvGuideDaySchedule(currentChannel.getId(), LocalDate.now(), null));
            EventBus.getDefault().post(new TvProgramSelectedEvent(mTvContext,
                        currentChannel.getCurrentProgram(), -1, 0));
            return;
        }

        final TvGuideDaySchedule currentSchedule = mTvContext.getCurrentSchedule();

        // Browsing yesterday makes notCurrentDay true. backwardWeekDayUnwind is true when the
        // browsing date is earlier than the loaded schedule's date, for example 11th against a
        // schedule for the 12th, and then the last program is selected.
        final boolean notCurrentDay = !browsingDate.equals(LocalDate.now());
        final boolean backwardWeekDayUnwind =
                currentSchedule != null && browsingDate.isBefore(currentSchedule.getDate());

        // Reuse path: same channel and no forced day. forceAnotherDay is false here, so the
        // current program is kept if it belongs to this channel.
        if (currentSchedule != null && currentSchedule.getChannelId().equals(currentChannel.getId()) && (!forceAnotherDay)) {
            selectCurrentDayProgram(currentSchedule, forceAnotherDay);
            if (!currentSchedule.isEmpty()) {
                mView.removeNoDataBanner();
                finalizeWeekDaySelection(browsingDate, playbackRequest);
            } else {
                mView.showNoDataBanner();
            }
            return;
        }

        // Try the locally available schedule first:
        TvGuideDaySchedule localCache = mDS.getSchedule(currentChannel.getId(), browsingDate);
        if (localCache != null) {
            mTvContext.setCurrentSchedule(localCache);
            // For another day the first or last program is selected; for today the current program
            // is kept or replaced by the schedule's current one.
            if (notCurrentDay) {
                selectAnotherDayProgram(localCache, backwardWeekDayUnwind);
            } else {
                selectCurrentDayProgram(localCache, forceAnotherDay);
            }
            if (!localCache.isEmpty()) {
                mView.removeNoDataBanner();
                finalizeWeekDaySelection(browsingDate, playbackRequest);
            } else {
                mView.showNoDataBanner();
            }
            return;
        }

        // Need to fetch data from the remote source:
        mView.showProgress();
        // The flags and date the callbacks use are computed before the request. Each callback
        // dismisses progress before doing anything else.
        mDS.getSchedule(
            currentChannel.getId(),
            mTvContext.getBrowsingDate(),
            schedule -> {
                mView.dismissProgress();
                mTvContext.setCurrentSchedule(schedule);
                if (notCurrentDay) {
                    selectAnotherDayProgram(schedule, backwardWeekDayUnwind);
                } else {
                    selectCurrentDayProgram(schedule, forceAnotherDay);
                }
                if (!schedule.isEmpty()) {
                    mView.removeNoDataBanner();
                    finalizeWeekDaySelection(browsingDate, playbackRequest);
                } else {
                    mView.showNoDataBanner();
                }
            },
            error -> {
                // On failure the context's previous schedule is left in place.
                mView.dismissProgress();
                mView.showError(R.string.error_getting_today_program);
            }
        );
    }

    private void finalizeWeekDaySelection(LocalDate browsingDate, boolean playbackRequest) {
        // The header is rewritten with the final browsing date before the view reloads its list.
        mView.setHeaderText(getHeaderText(new TvGuideWeekDay(browsingDate)));
        mView.onDataSetChanged();

        // As the last action on this flow - request playback launch:
        if (playbackRequest) {
            EventBus.getDefault().post(new TvRequestProgramPlaybackEvent(mTvContext));
        }
    }

    /**
     * User has moved to any other day, except 'today'.
     */
    private void selectAnotherDayProgram(TvGuideDaySchedule schedule, boolean backwardWeekDayUnwind) {
        List<TvGuideProgram> programs = schedule.getItems();
        // With no items, no selection event is posted.
        if (programs == null || programs.size() == 0) {
            return;
        }
        TvGuideProgram selectProgram =
                backwardWeekDayUnwind ? schedule.getLastProgramItem() : schedule.getFirstProgramItem();
        // The position matches the chosen program: with 20 items the last one is index 19.
        Integer programPos = backwardWeekDayUnwind ? schedule.getItems().size()-1 : 0;

        EventBus.getDefault().post(new TvProgramSelectedEvent(
                mTvContext,
                selectProgram,
                programPos,
                programs.size()
        ));
    }

    /**
     * User stays in 'today' day as channel changed:
     */
    private void selectCurrentDayProgram(TvGuideDaySchedule schedule, boolean forceNow) {
        // Program:
        TvGuideProgram program = mTvContext.getCurrentProgram();
        // && binds tighter than ||: a new program is chosen when there is none, when its non-null
        // channel id differs from the schedule's, or when forced. A program with a null channel id
        // is kept.
        if (program == null || program.getChannelId() != null && !program.getChannelId().equals(schedule.getChannelId()) || forceNow) {
            program = schedule.getCurrentProgram();
            if (program == null) {
                // When the schedule reports no current program, its last program is used.
                program = schedule.getLastProgram();
            }
            if (program == null) {
                // nothing selected... no data perhaps
                return;
            }
        } else {
            // Program remains the same - nothing to do here:
            return;
        }

        // The program's position in this schedule is posted together with the item count.
        Integer programPosition = schedule.getProgramPosition(program);

        EventBus.getDefault().post(new TvProgramSelectedEvent(
                mTvContext,
                program,
                programPosition,
                schedule.getItems().size()
        ));
    }

    private String getHeaderText(TvGuideWeekDay weekDay) {
        TvGuideChannel currentChannel = mTvContext.getCurrentChannel();
        // The result has the form month-day string, two spaces, week-day string, a line break and
        // then the channel title; a current channel is required.
        return weekDay.getMonthDayString() + "  " + weekDay.getWeekDayString() + "\n" + currentChannel.getTitle();
    }

}
