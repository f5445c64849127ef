/*
 * Runs the guide screen's startup and turns user actions into updates of the shared TvGuideContext
 * and EventBus events. start ensures a session, either logging in with credentials stored in Hawk
 * or sending the view to logout. It then restores the context once per presenter, building a
 * default category, channel and date when restore fails, and may begin loading the full EPG in the
 * background. Channel, program and channel-number actions post TvProgramPlaybackEvent; the number
 * path also posts TvUpdateContextEvent once the schedule arrives. onStop saves the context and
 * cancels the EPG load.
 */
package org.garrivel.android.tvlab.tv.guide;

import android.content.Context;
import android.util.Log;

import com.orhanobut.hawk.Hawk;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appupgrade.AppUpgradeHelper;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.domain.model.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelActionEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.tv.guide.program.TvProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.schedule.TvRequestProgramPlaybackEvent;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

import rx.Subscription;

/**
 * Implementation of the "Guide Activity" presenter object (in terms of MVP pattern).
 */
class TvGuidePresenter implements TvGuideContract.Presenter {

    public static final String TAG = TvGuidePresenter.class.getSimpleName();

    /**
     * Cleared on the first initializeContext, so later start calls on this presenter skip restore
     * and EPG preload.
     */
    private boolean isFirstActivityStart = true;

    /**
     * Stores true value if full EPG update has failed recently.
     */
    private boolean isEpgPreloadFailed = false;

    private final TvGuideDataContract dataSource;
    private final TvGuideContext tvContext;
    private TvGuideContract.View view;
    private Context context;
    /**
     * Kept so onStop can cancel the background EPG load; it stays null when no preload was needed.
     */
    private Subscription mFullEpgReloadSubscription;

    public TvGuidePresenter(Context context, TvGuideContract.View view) {
        this.context = context;
        this.view = view;
        this.dataSource = App.getComponent().getTvGuideDataSource();
        this.tvContext = App.getComponent().getTvGuideContext();
    }

    @Override
    public void start() {
        if (dataSource.isSessionInitialized()) {
            // token is ready
            initializeContext();
        } else {
            // Both stored credentials must exist to log in; if either one is missing, or the login
            // fails, the view logs out.
            if (Hawk.get("login", null) != null && Hawk.get("password", null) != null) {
                view.showProgress(R.string.progress_logging_in);
                dataSource.login(Hawk.get("login", null), Hawk.get("password", null),
                        () -> {
                            view.dismissProgress();
                            // and then ...
                            initializeContext();
                        },
                        th -> view.logout()
                );
            } else {
                view.logout();
                return;
            }
        }
    }

    private void initializeContext() {
        if (!isFirstActivityStart) {
            Log.d(TAG, "initializeContext: RESTART");
            return;
        }

        isFirstActivityStart = false;
        Log.d(TAG, "initializeContext: FIRST start, restoring state ...");

        view.showProgress();
        // restore reports success or failure through the two callbacks; only the success path
        // posts TvUpdateContextEvent and checks for an app upgrade.
        tvContext.restore(
            () -> {
                // TV context was restored successfully
                view.dismissProgress();
                view.configure();
                EventBus.getDefault().post(new TvUpdateContextEvent());
                checkAppUpgrade();
            },
            () -> {
                // we could not restore TV context for some reason
                view.dismissProgress();
                long[] rootCategories = dataSource.getCategoriesOrder();
                // The default category is the first id of the stored order, or ALL_CATEGORY_ID
                // when the order is null or empty: order {7, 3} selects 7.
                Long categoryId = (rootCategories != null && rootCategories.length > 0) ? rootCategories[0] : TvGuide.ALL_CATEGORY_ID;
                TvGuideCategory tvGuideCategory = dataSource.getCategoryById(categoryId);

                // An unknown category id leaves no usable context, so the user is logged out.
                if (tvGuideCategory == null) {
                    view.logout();
                    return;
                }

                // save first category
                tvContext.setCurrentCategory(tvGuideCategory);

                // save first channel
                List<TvGuideChannel> tvChannels = dataSource.getCategoryChannels(tvGuideCategory.getId());
                // An empty category leaves the current channel unset; otherwise the first channel
                // is recorded at index 0 together with the category's channel count.
                if (tvChannels.size() > 0) {
                    TvGuideChannel tvGuideChannel = tvChannels.get(0);
                    tvContext.setCurrentChannel(tvGuideChannel, 0,
                            tvChannels.size());
                }

                // set system date
                tvContext.setBrowsingDate(LocalDate.now());

                // set total channels number
                tvContext.setTotalNumberOfChannels(dataSource.getCategoryChannels(TvGuide.ALL_CATEGORY_ID).size());

                // refresh menu panels
                view.configure();
            }
        );

        // Preload starts right after restore is requested, without waiting for its callbacks;
        // success posts TvUpdateContextEvent(true), while failure only sets isEpgPreloadFailed.
        if (dataSource.shouldPreloadFullEpg()) {
            // asynchronously load the full EPG
            mFullEpgReloadSubscription = dataSource.preloadFullEpg(
                    () -> {
                        isEpgPreloadFailed = false;
                        EventBus.getDefault().post(new TvUpdateContextEvent(true));
                    },
                    th -> {
                        isEpgPreloadFailed = true;
                    }
                );
        }
    }

    private void checkAppUpgrade() {
        if (!Utils.isTvDevice(context)) {
            return; // only available on TV devices
        }

        dataSource.getApplicationUpgradeInfo(
                response -> {
                    AppUpgradeHelper appUpgrader = new AppUpgradeHelper(context, response.getResponse(), view);
                    // The dialog opens only when the helper finds a newer version in the server
                    // response; a failed request is only logged.
                    if (appUpgrader.isNewerAppVersionAvailable()) {
                        appUpgrader.openConfirmationDialog();
                    }
                },
                th -> Log.e(TAG, "checkAppUpgrade: error getting upgrade info!", th));
    }

    /**
     * Tune in onto the channel currently selected in the TV context.
     */
    @Override
    public void onChannelAction(TvChannelActionEvent action) {
        // The event's fields are not read: playback uses the current program of the context's
        // current channel, forced to LIVE.
        TvGuideProgram program = tvContext.getCurrentChannel().getCurrentProgram();
        program.setDisposition(TvProgramDisposition.LIVE);
        EventBus.getDefault().post(new TvProgramPlaybackEvent(tvContext, program));
    }

    /**
     * Tune in onto the program currently selected in the TV context OR its live or catchup airing.
     */
    @Override
    public void onProgramAction(TvRequestProgramPlaybackEvent action) {
        final TvGuideProgram program = tvContext.getCurrentProgram();
        final boolean hasArchive = tvContext.getCurrentChannel().hasArchive();

        // The disposition is recomputed from archive availability before deciding. Without an
        // archive, only LIVE programs play. With an archive, FUTURE programs are ignored and
        // anything else plays as RECORD, so a past program on an archived channel is played from
        // the record.
        program.evaluateDisposition(hasArchive);

        if (!hasArchive) {
            // no archive, program is on, ready to watch
            if (program.getDisposition() == TvProgramDisposition.LIVE) {
                EventBus.getDefault().post(new TvProgramPlaybackEvent(tvContext, program));
            }
            return; // other programs are ignored when there is no archive
        } else if (program.getDisposition() == TvProgramDisposition.FUTURE) {
            return; // ignore future programs
        }

        // set RECORD mode
        program.setDisposition(TvProgramDisposition.RECORD);
        EventBus.getDefault().post(new TvProgramPlaybackEvent(tvContext, program));
    }

    @Override
    public void onChannelSelectedByNumber(String channelNumberString) {
        int channelNumber;
        int channelIndex;

        try {
            // Surrounding spaces are trimmed, so " 12 " selects 12, while an empty or non-numeric
            // string shows an error.
            channelNumber = Integer.parseInt(channelNumberString.trim());
        } catch (NumberFormatException e) {
            view.showError(R.string.error_message_select_channel_by_number);
            return;
        }

        TvGuideChannel tvGuideChannel = dataSource.getChannelByNumber(channelNumber);
        if (tvGuideChannel == null) {
            view.showError(R.string.error_message_channel_numer_not_found);
            return;
        }

        TvGuideCategory tvGuideCategory = dataSource.getCategoryById(tvGuideChannel.getCategoryId());
        List<TvGuideChannel> channelsInSelectedCategory =
                dataSource.getCategoryChannels(tvGuideChannel.getCategoryId());
        LocalDate now = LocalDate.now();

        // find channel index inside category
        if (tvGuideCategory.getId() != TvGuide.ALL_CATEGORY_ID) {
            channelIndex = 0; // fallback when the channel is not found in its category
            int i = 0;
            for (TvGuideChannel otherChannel : channelsInSelectedCategory) {
                if (tvGuideChannel.getId() == otherChannel.getId()) {
                    channelIndex = i;
                    break;
                }
                i++;
            }
        } else {
            channelIndex = channelNumber - 1;
        }

        // set TV context to match the channel
        tvContext.setCurrentCategory(tvGuideCategory);
        tvContext.setCurrentChannel(tvGuideChannel, channelIndex,
                channelsInSelectedCategory.size());
        // Until the schedule below arrives, the context holds no schedule and the channel's
        // current program with index -1 and count 0.
        tvContext.setCurrentSchedule(null);
        tvContext.setCurrentProgram(tvGuideChannel.getCurrentProgram(),
                -1,// no program selection
                0); // no programs
        tvContext.setBrowsingDate(now);

        // notify player to switch to the selected TV channel
        EventBus.getDefault().post(new TvProgramPlaybackEvent(tvContext, tvGuideChannel.getCurrentProgram()));

        // update the schedule and program info panes accordingly
        dataSource.getSchedule(
            tvGuideChannel.getId(),
            now,
            schedule -> {
                // An empty schedule falls back to the channel's own current program with index -1
                // and count 0; otherwise the schedule's current program and its position are used.
                TvGuideProgram currentProgram = schedule.isEmpty() ?
                        tvGuideChannel.getCurrentProgram() : schedule.getCurrentProgram();

                int currentProgramIndex = schedule.isEmpty() ? -1 :
                        schedule.getProgramPosition(currentProgram);
                int programsNumber = schedule.isEmpty() ? 0 : schedule.getItems().size();

                tvContext.setCurrentSchedule(schedule);
                tvContext.setCurrentProgram(currentProgram,
                        schedule.getProgramPosition(currentProgram),
                        programsNumber);
                EventBus.getDefault().post(new TvUpdateContextEvent(
                        tvContext, currentProgram, currentProgramIndex, programsNumber
                ));
            },
            th -> {
                // On failure, the context keeps the cleared schedule set above and only an error
                // is shown.
                view.showError(R.string.error_message_update_channel_change_related_data);
            }
        );
    }

    @Override
    public void saveContext() {
        // Same save as onStop, without cancelling the EPG load.
        tvContext.save();
    }

    @Override
    public void onStop() {
        // save TV context
        tvContext.save();

        // stop full EPG background loading
        if (mFullEpgReloadSubscription != null) {
            // Unsubscribing stops the background load, so its callbacks no longer update the
            // failure flag or post events.
            mFullEpgReloadSubscription.unsubscribe();
        }
    }

    @Override
    public RemoteControlFunction getRemoteControlFunction(int keyCode) {
        // Key codes are resolved through the remote control set of the current system settings.
        return dataSource.getSystemSettings().getRemoteControlSet().mapCodeToKey(keyCode);
    }
}
