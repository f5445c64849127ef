/*
 * Runs program searches over a fourteen-day window ending on Sunday of the current week. Each
 * search shows progress, then sends the results to the view. It searches either by a pattern the
 * user typed on the current channel, or by the current program as example. Each result list is
 * kept so that a tapped position can be resolved. A chosen program sets the shared guide context's
 * date and schedule. The schedule is taken from the loaded one, then from a synchronous lookup,
 * and only then fetched asynchronously. EventBus events then tell the guide to update and start
 * playback before the view is dismissed.
 */
package org.garrivel.android.tvlab.tv.guide.search;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.schedule.TvRequestProgramPlaybackEvent;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TvProgramSearchPresenter extends MvpBasePresenter<TvProgramSearchContract.View>
        implements TvProgramSearchContract.Presenter{
    /**
     * Formats the shown range as day, month and two-digit year, six digits each, for example
     * "ddMMyy - ddMMyy".
     */
    private static final DateTimeFormatter DATE_PARAM_FORMAT = DateTimeFormat.forPattern("ddMMyy");

    private final TvGuideDataContract mDS;
    /**
     * Shared guide state: current channel, program, schedule and browsing date. Search reads it
     * and sendResult writes it.
     */
    private final TvGuideContext mTvContext;
    /**
     * Consumed by the first start(), so a later start keeps the user's input and results.
     */
    private boolean mRunInitialSearchByExample;

    /**
     * The list from the latest successful search; sendResult indexes into it.
     */
    private List<TvGuideProgram> mLastResults;

    public TvProgramSearchPresenter(Context context, TvProgramSearchContract.View view, boolean runInitialSearchByExample) {
        super(context, view);
        mRunInitialSearchByExample = runInitialSearchByExample;
        // The data source and guide context come from the app component, not from the caller.
        mDS = App.getComponent().getTvGuideDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
    }

    // Lifecycle //

    @Override
    public void start() {
        // The flag is cleared before searching, so a later start does nothing.
        if (mRunInitialSearchByExample) {
            mRunInitialSearchByExample = false;
            searchByCurrentProgramExample();
        }
    }

    // Lifecycle end //

    // ViewMVP callbacks //

    @Override
    public void searchByCurrentProgramExample() {
        TvGuideProgram currentProgram = mTvContext.getCurrentProgram();
        // withDayOfWeek(SUNDAY) moves forward to Sunday when today is mid-week; on a Wednesday the
        // window ends four days ahead.
        LocalDate lastDay = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY); // Sunday of the current week
        // Going back 13 days from Sunday gives Monday of the previous week, so the window is 14
        // days inclusive.
        LocalDate firstDay = lastDay.minusDays(13);         // Get last two weeks
        // The input is filled with the pattern the data source derives from the program, so the
        // user sees and can edit what was searched.
        mView.setSearchInputContent(mDS.getSearchPatternByExample(currentProgram));
        mView.showSearchDateRange(firstDay.toString(DATE_PARAM_FORMAT) + " - " + lastDay.toString(DATE_PARAM_FORMAT));

        mView.showProgress(R.string.message_progress_search);
        mDS.searchProgramsByExample(currentProgram,
                firstDay,
                lastDay,
                result -> {
                    mView.dismissProgress();
                    mLastResults = result;
                    mView.showSearchResults(result);
                },
                error -> mView.showError(R.string.error_search_program_by_example_string));
    }

    @Override
    public void searchByPattern(String pattern) {
        // The length check trims first: "abcd " trims to 4 characters and is refused, while
        // "abcde" passes.
        if (TextUtils.isEmpty(pattern) || pattern.trim().length() < 5) {
            mView.showError(R.string.error_message_search_pattern_too_short);
            return;
        }

        LocalDate lastDay = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY); // Sunday of the current week
        LocalDate firstDay = lastDay.minusDays(13);         // Get last two weeks

        mView.showProgress(R.string.message_progress_search);
        // A pattern search is limited to the current channel's id.
        mDS.searchProgramsByPattern(mTvContext.getCurrentChannel().getId(),
                pattern,
                firstDay,
                lastDay,
                result -> {
                    mView.dismissProgress();
                    mLastResults = result;
                    mView.showSearchResults(result);
                },
                error -> mView.showError(R.string.error_search_program_by_example_string)
        );
    }

    @Override
    public boolean isArchiveAvailable() {
        // Read from the current channel each time, so it reflects a channel change since the
        // search.
        return mTvContext.getCurrentChannel().hasArchive();
    }

    @Override
    public void sendResult(int resultIndex) {
        // Out-of-range or early taps are ignored rather than throwing.
        if (mLastResults == null || resultIndex < 0 || resultIndex >= mLastResults.size()) {
            return;
        }

        TvGuideProgram resultProgram = mLastResults.get(resultIndex);
        // Set new date.
        LocalDate newDate = new LocalDate(resultProgram.getTime().getStartUnixTimeMillis());
        mTvContext.setBrowsingDate(newDate);
        TvGuideChannel currentChannel = mTvContext.getCurrentChannel();
        TvGuideDaySchedule currentSchedule = mTvContext.getCurrentSchedule();

        // Reuses the loaded schedule only when it is for the current channel and the result falls
        // on its day.
        if (currentSchedule != null
                && currentSchedule.getChannelId().equals(currentChannel.getId())
                && newDate.equals(currentSchedule.getDate())) {
            // ... same date. Simply set new current program and publish
            setResultContext(currentSchedule, resultProgram);
            mView.dismiss();
            return;
        }

        // TODO: Check/implement the RecyclerView as search results, opening itself on the playing channel ??
        TvGuideDaySchedule daySchedule = mDS.getSchedule(currentChannel.getId(), newDate);
        if (daySchedule != null) {
            setResultContext(daySchedule, resultProgram);
            mView.dismiss();
            return;
        }

        // Get new schedule and set current program
        mView.showProgress();
        mDS.getSchedule(currentChannel.getId(),
                        newDate,
                        result -> {
                            mView.dismissProgress();
                            // The fetched schedule is stored and an update event posted here.
                            // setResultContext then stores it again and posts update and playback
                            // events.
                            mTvContext.setCurrentSchedule(result);
                            EventBus.getDefault().post(new TvUpdateContextEvent(mTvContext,
                                    resultProgram,
                                    result.getProgramPosition(resultProgram),
                                    result.getItems().size()));
                            setResultContext(result, resultProgram);
                            mView.dismiss();
                            // TODO: [!] Send the result both to the guide and to sentry
                        },
                        error -> {
                            mView.dismissProgress();
                            // On failure the dialog stays open with an error, and the browsing
                            // date set above remains.
                            mView.showError(R.string.error_getting_today_program);
                        }
        );
    }

    // ViewMVP callbacks end //


    private void setResultContext(TvGuideDaySchedule schedule, TvGuideProgram resultProgram) {
        // Order matters: the context is updated before the events, so subscribers reading it see
        // the new schedule and date. Both events carry the program's position in the schedule and
        // the item count.
        mTvContext.setCurrentSchedule(schedule);
        mTvContext.setBrowsingDate(schedule.getDate());
        EventBus.getDefault().post(new TvUpdateContextEvent(mTvContext,
                resultProgram,
                schedule.getProgramPosition(resultProgram),
                schedule.getItems().size()));
        EventBus.getDefault().post(new TvRequestProgramPlaybackEvent(mTvContext,
                resultProgram,
                schedule.getProgramPosition(resultProgram),
                schedule.getItems().size()));
    }
}
