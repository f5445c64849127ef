/*
 * Keeps the channel list in step with the shared TvGuideContext and data source, and refreshes
 * channels' current programs as they end. scheduleChannelProgramsUpdate finds the earliest program
 * end among the visible channels and posts a delayed run message. The handler then asks the data
 * source to update all channels, reloads today's schedule for the current channel, posts a
 * TvUpdateContextEvent and tells the view to redraw. mLastChannelsUpdateEvent is the state shared
 * across these steps: while its request is SENT, scheduling keeps deferring itself. onStop drops
 * any pending messages. Category and favorites changes reach the view as onDataSetChanged calls
 * with a valid selection.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.categories.TvCategorySelectedEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

public class TvChannelListPresenter implements TvChannelListContract.Presenter {

    public static final String TAG = TvChannelListPresenter.class.getSimpleName();

    private final TvChannelListContract.View mView;
    private final TvGuideDataContract mDS;
    private final TvGuideContext mTvContext;

    private final Handler mMessageHandler;

    /**
     * The category whose channels are listed. It can lag behind the context's current category
     * until onUpdateContextEvent syncs the two.
     */
    private long mCategoryId;
    /**
     * Comes from the latest category event, or from the first palette entry at construction.
     */
    private int mCategoryColor = 0;

    /**
     * Compared with the context's current category to detect the favorites list, where toggling a
     * favorite removes the channel from the list itself.
     */
    private static final long CATEGORY_ID_FAVORITES = 1000L;

    private static final long MILLIS_IN_MINUTE = 60000L;

    /**
     * Subtracted from the computed delay so the run fires just before the earliest program end. A
     * program ending in 90,000 ms gets a run in 89,500 ms.
     */
    private static final long DELAY_NEXT_PROGRAM_UPDATE_ANTICIPATION_MILLIS = 500L;
    private static final long DELAY_CHANNELS_UPDATE_CHECK_IF_LAYOUT_READY_MILLIS = 500L;
    private static final long DELAY_CHANNELS_UPDATE_CHECK_IF_REST_RESPONSE_READY_MILLIS = 1000L;
    /**
     * Multiplied by MILLIS_IN_MINUTE to get a polling interval of 300,000 ms. It is used when no
     * visible channel has a program end time, and after a failed update.
     */
    private static final long DELAY_CHANNELS_UPDATE_CHECK_IF_AVAILABLE_MINUTES = 5L;

    /**
     * Placeholder with state WAIT and no channel, so the first scheduling call is not blocked and
     * sameChannel never matches it.
     */
    private ChannelsUpdateEvent mLastChannelsUpdateEvent = new ChannelsUpdateEvent(-1, -1, null);

    private static final int MESSAGE_RUN_CHANNEL_PROGRAMS_UPDATE = 100;
    private static final int MESSAGE_SCHEDULE_CHANNEL_PROGRAMS_UPDATE = 101;


    /**
     * Created with the no-argument Handler constructor, so its messages are handled on the looper
     * of the thread that builds the presenter.
     */
    private class ChannelListMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_RUN_CHANNEL_PROGRAMS_UPDATE:
                    // Set before the request goes out, so scheduling calls made meanwhile recheck
                    // every second instead of posting a second run.
                    mLastChannelsUpdateEvent.state = ChannelUpdateState.SENT;
                    mDS.updateAllChannels(
                            () -> {

                                // After the channels update, today's schedule for the current
                                // channel is reloaded. Its result is published as a
                                // TvUpdateContextEvent, which the fragment turns into
                                // onUpdateContextEvent(false).
                                final LocalDate today = LocalDate.now();
                                mDS.getSchedule(mTvContext.getCurrentChannel().getId(), today,
                                        schedule -> {
                                            TvGuideProgram currentProgram = schedule.getCurrentProgram();

                                            mTvContext.setCurrentSchedule(schedule);
                                            mTvContext.setCurrentProgram(
                                                    currentProgram,
                                                    schedule.getProgramPosition(currentProgram).intValue(),
                                                    schedule.getItems().size());

                                            mTvContext.setBrowsingDate(today);

                                            EventBus.getDefault().post(new TvUpdateContextEvent());
                                        }, (e) -> { Log.e(TAG, "updateContext: "); });

                                // Marked COMPLETED as soon as getSchedule returns, without waiting
                                // for its callback, and the list is then redrawn at the context's
                                // channel position.
                                mLastChannelsUpdateEvent.state = ChannelUpdateState.COMPLETED;

                                mView.onDataSetChanged(mTvContext.getCurrentChannelPosition());
                            },
                            (ex) -> {
                                Log.w(TAG, "CurrentProgramsUpdateTask: ", ex);
                                mLastChannelsUpdateEvent.state = ChannelUpdateState.COMPLETED;
                                // On failure the next update is scheduled again after the polling
                                // delay, so refreshing neither stops nor repeats the request at once.
                                mMessageHandler.sendEmptyMessageDelayed(
                                        MESSAGE_SCHEDULE_CHANNEL_PROGRAMS_UPDATE,
                                        MILLIS_IN_MINUTE * DELAY_CHANNELS_UPDATE_CHECK_IF_AVAILABLE_MINUTES);
                            });

                    break;

                case MESSAGE_SCHEDULE_CHANNEL_PROGRAMS_UPDATE:
                    scheduleChannelProgramsUpdate();
                    break;
            }
        }
    }

    public TvChannelListPresenter(Context context, TvChannelListContract.View view) {
        mView = view;
        mDS = App.getComponent().getTvGuideDataSource();
        mTvContext = App.getComponent().getTvGuideContext();
        mMessageHandler = new ChannelListMessageHandler();

        // Without a current category in the context, the category id starts at 0.
        mCategoryId = (mTvContext.getCurrentCategory() != null)
                ?   mTvContext.getCurrentCategory().getId()
                :   0;

        // Uses the first color of the palette array, falling back to gray if it has none.
        mCategoryColor = context.getResources()
                .obtainTypedArray(R.array.category_palette_material_spread)
                .getColor(0, Color.GRAY);

    }

    @Override
    public void start() {
        List<TvGuideCategory> list = mDS.getCategories();
        // The list is filled only once categories are loaded and a current channel position is
        // known. Otherwise the view stays without an adapter.
        if ( list != null && list.size() > 0 && mTvContext.getCurrentChannelPosition() != null) {
            mView.onDataSetChanged(mTvContext.getCurrentChannelPosition());
        }
    }

    @Override
    public void onStop() {
        // Both message kinds are removed, so neither a scheduled check nor a pending run fires
        // after stop. A request already SENT still completes through its callbacks.
        mMessageHandler.removeMessages(MESSAGE_SCHEDULE_CHANNEL_PROGRAMS_UPDATE);
        mMessageHandler.removeMessages(MESSAGE_RUN_CHANNEL_PROGRAMS_UPDATE);
    }

    @Override
    public void onItemsVisibilityChanged() {
        scheduleChannelProgramsUpdate();
    }

    /**
     * Perform further TvGuide context (current date) update check
     * @return {@code true} if the browsing date is outdated and a schedule update was requested
     */
    private boolean updateContext() {
        final LocalDate today = LocalDate.now();
        // Once the day changes, for example just after midnight, the browsing date no longer
        // equals today and the current channel's schedule is reloaded for the new date.
        if ( ! mTvContext.getBrowsingDate().equals(today)) {

            mDS.getSchedule(mTvContext.getCurrentChannel().getId(), today,
                    schedule -> {
                        TvGuideProgram currentProgram = schedule.getCurrentProgram();

                        mTvContext.setCurrentSchedule(schedule);
                        mTvContext.setCurrentProgram(
                                currentProgram,
                                schedule.getProgramPosition(currentProgram).intValue(),
                                schedule.getItems().size()
                        );

                        mTvContext.setBrowsingDate(today);
                        EventBus.getDefault().post(new TvUpdateContextEvent());
                    },
                    (e) -> { Log.e(TAG, "updateContext: "); }
            );

            // Returns true as soon as the request is made, before the schedule arrives.
            return true;
        }

        return false;
    }

    @Override
    public void update() {
        // Rebuilds the list only when the date changed, but always reschedules the program
        // refresh.
        if (updateContext()) {
            mView.onDataSetChanged(mTvContext.getCurrentChannelPosition());
        }

        scheduleChannelProgramsUpdate();
    }

    @Override
    public List<TvGuideChannel> getChannelsList() {
        return (mDS != null) ? mDS.getCategoryChannels(mCategoryId) : null;
    }

    @Override
    public TvGuideCategory getChannelsCategory() {
        return mDS.getCategoryById(mCategoryId);
    }

    @Override
    public int getCategoryColor() {
        return mCategoryColor;
    }

    @Override
    public void onCategorySelected(TvCategorySelectedEvent event) {
        mCategoryId = event.getCategoryId();
        mCategoryColor = event.getCategoryColor();

        mView.onDataSetChanged(event.getSelectChannelPosition());
    }

    @Override
    public boolean isChannelFavorited(TvChannelListAdapter adapter, int position) {
        // retrieve channel id
        long channelId = adapter.getItemId(position);
        // Negative ids are treated as no channel and never count as favorites.
        return channelId >= 0 && mDS.isFavoriteChannel(channelId);
    }

    @Override
    public void toggleChannelFavorited(TvChannelListAdapter adapter) {
        long channelId = adapter.getSelectedChannelId();
        if ( channelId >= 0 ) {
            boolean isFavorite = mDS.toggleFavoriteChannel(channelId);

            // In other categories the row only changes its indicator. In favorites the toggled
            // channel leaves the list, so it is rebuilt.
            if (mTvContext.getCurrentCategory().getId() != CATEGORY_ID_FAVORITES) {
                adapter.indicateSelectedChannelFavorite(isFavorite);
            } else {
                int position;

                // last item removed
                if (( position = mTvContext.getCurrentChannelPosition() )
                                >= mTvContext.getCurrentCategoryTotal() - 1) {

                    // The total still counts the removed channel. With 5 favorites and the last
                    // one (position 4) removed, the selection moves to 3; with a single favorite
                    // it falls back to 0. Any other position is kept, and the next channel slides
                    // into it.
                    position = mTvContext.getCurrentCategoryTotal() > 1
                            ?   mTvContext.getCurrentCategoryTotal() - 2
                            :   0;
                }

                mView.onDataSetChanged(position);
            }
        }
    }

    @Override
    public void toggleChannelFavorited(TvChannelListAdapter adapter, int position) {
        // retrieve channel id
        long channelId = adapter.getItemId(position);
        // The returned state is not used here. Outside favorites, nothing else is refreshed by
        // this call.
        mDS.toggleFavoriteChannel(channelId);

        if (mTvContext.getCurrentCategory().getId() == CATEGORY_ID_FAVORITES) {
            int selectPosition;

            // last item removed
            if ( position >= mTvContext.getCurrentCategoryTotal() - 1) {
                // Same clamping as the selected-channel variant: total 3 with position 2 gives 1.
                selectPosition = mTvContext.getCurrentCategoryTotal() > 1
                            ?   mTvContext.getCurrentCategoryTotal() - 2
                            :   0;

            } else {
                selectPosition = position;
            }

            mView.onDataSetChanged(selectPosition);
        }
    }


    @Override
    public void onUpdateContextEvent(boolean forceFullUpdate) {
        // check for category update

        long currentCategoryId = mTvContext.getCurrentCategory().getId();
        int position = mTvContext.getCurrentChannelPosition();
        // A category change or a forced update rebuilds the list. Otherwise only the selection
        // moves to the context's channel position.
        if (mCategoryId != currentCategoryId || forceFullUpdate ) {
            mCategoryId = mTvContext.getCurrentCategory().getId();

            mView.onDataSetChanged(position);
        } else {
            mView.updateSelectPosition(position);
        }
    }

    @Override
    public boolean isLastCategory() {
        long[] order = mDS.getCategoriesOrder();
        // True when the listed category is the last entry of the data source's category order.
        return mCategoryId == order[order.length - 1];
    }

    private void scheduleChannelProgramsUpdate() {
        // While a request is outstanding, this check reruns every second until the request is
        // marked COMPLETED.
        if (mLastChannelsUpdateEvent.state == ChannelUpdateState.SENT) {
            Log.d(TAG, "scheduleChannelProgramsUpdate: WAIT server response");
            mMessageHandler.sendEmptyMessageDelayed(
                    MESSAGE_SCHEDULE_CHANNEL_PROGRAMS_UPDATE,
                    DELAY_CHANNELS_UPDATE_CHECK_IF_REST_RESPONSE_READY_MILLIS
            );
            return; // Wait for server response
        }

        int firstVisiblePosition = mView.getFirstVisibleItemIndex();
        // Before the list is laid out there are no visible positions, so the check is retried
        // every 500 ms.
        if (firstVisiblePosition == RecyclerView.NO_POSITION) {
            Log.d(TAG, "scheduleChannelProgramsUpdate: WAIT layout");
            mMessageHandler.sendEmptyMessageDelayed(
                    MESSAGE_SCHEDULE_CHANNEL_PROGRAMS_UPDATE,
                    DELAY_CHANNELS_UPDATE_CHECK_IF_LAYOUT_READY_MILLIS
            );
            return; // Wait for layout initialization
        }

        int lastVisiblePosition = mView.getLastVisibleItemIndex();

        // Visible adapter positions are used directly as indexes into this list.
        List<TvGuideChannel> categoryChannels = mDS.getCategoryChannels(mCategoryId);

        Long updateDelay = null;
        TvGuideChannel channelToUpdateWhenDelayExceeded = null;

        long actualTime = System.currentTimeMillis();

        // Keeps the smallest time left among visible channels with a known end. Ends at +120,000
        // and +45,000 ms give 45,000 ms and the second channel. An already ended program gives a
        // negative delay, which wins and is clamped to 0 later.
        for ( int i = firstVisiblePosition; i <= lastVisiblePosition; i++ ) {

            TvGuideChannel channel = categoryChannels.get(i);
            if (!channel.hasSchedule()) continue;

            TvGuideProgram currentProgram = channel.getCurrentProgram();
            if (currentProgram == null) continue;

            long endTime = currentProgram.getTime().getEndUnixTimeMillis();
            // An end time of 0 is treated as unknown and skipped.
            if (endTime == 0) continue;

            long delay = endTime - actualTime;

            if ( updateDelay == null ||  updateDelay >  delay) {
                updateDelay = delay;
                channelToUpdateWhenDelayExceeded = categoryChannels.get(i);
            }

        }

        Log.d(TAG, "scheduleChannelProgramsUpdate: updateDelay (1) = " + (updateDelay != null ? updateDelay : "null"));

        // A run is already pending. With no timed channel it is replaced by a polling check in 5
        // minutes. If it already targets the same channel it is kept. Otherwise it is dropped and
        // a new run is posted below.
        if (mMessageHandler.hasMessages(MESSAGE_RUN_CHANNEL_PROGRAMS_UPDATE)) {

            if (channelToUpdateWhenDelayExceeded == null) {
                // Do polling
                mMessageHandler.removeMessages(MESSAGE_RUN_CHANNEL_PROGRAMS_UPDATE);
                Log.d(TAG, "scheduleChannelProgramsUpdate: POLL");

                mMessageHandler.sendEmptyMessageDelayed(
                        MESSAGE_SCHEDULE_CHANNEL_PROGRAMS_UPDATE,
                        MILLIS_IN_MINUTE * DELAY_CHANNELS_UPDATE_CHECK_IF_AVAILABLE_MINUTES
                );

                return;
            }
            
            if (mLastChannelsUpdateEvent.sameChannel(channelToUpdateWhenDelayExceeded)) {
                Log.d(TAG, "scheduleChannelProgramsUpdate: ALREADY requested, skipping");
                return;
            }

            mMessageHandler.removeMessages(MESSAGE_RUN_CHANNEL_PROGRAMS_UPDATE);
            Log.d(TAG, "scheduleChannelProgramsUpdate: DISMISSED not actual");
        }

        // No visible channel has a known end, so the run polls instead: 300,000 − 500 gives a
        // delay of 299,500 ms.
        if (updateDelay == null) {
            updateDelay = MILLIS_IN_MINUTE * DELAY_CHANNELS_UPDATE_CHECK_IF_AVAILABLE_MINUTES;
            Log.d(TAG, "scheduleChannelProgramsUpdate: POLL server");
        }

        updateDelay = updateDelay - DELAY_NEXT_PROGRAM_UPDATE_ANTICIPATION_MILLIS;
        // Clamped so an already passed end time runs at once instead of passing a negative delay.
        updateDelay = updateDelay < 0 ? 0 : updateDelay;

        Log.d(TAG, "scheduleChannelProgramsUpdate: updateDelay (2) = " + (updateDelay != null ? updateDelay : "null"));

        // Replaces the tracked event with a fresh one in state WAIT. It is also attached as the
        // message object, but the handler works on this field.
        mLastChannelsUpdateEvent = new ChannelsUpdateEvent(
                actualTime, updateDelay, channelToUpdateWhenDelayExceeded
        );

        Message message = mMessageHandler.obtainMessage(
                MESSAGE_RUN_CHANNEL_PROGRAMS_UPDATE, mLastChannelsUpdateEvent);

        mMessageHandler.sendMessageDelayed(message, updateDelay);

        Log.d(TAG, "scheduleChannelProgramsUpdate: 1st channel to update is \""
                        + ( channelToUpdateWhenDelayExceeded != null
                                ? channelToUpdateWhenDelayExceeded.getTitle() : "UNKNOWN" )
                        + " with delay " + updateDelay);
    }

    /**
     * WAIT means a run is scheduled, SENT means the update request is out, and COMPLETED means its
     * callback has finished.
     */
    private enum ChannelUpdateState {
        WAIT,
        SENT,
        COMPLETED
    }

    /**
     * Records the last scheduled run: when it was computed, its delay, the channel whose program
     * end it targets, and its progress.
     */
    private class ChannelsUpdateEvent {

        final long checkPointMillis;
        final long updateDelayMillis;
        final TvGuideChannel subjectChannel;
        ChannelUpdateState state;

        public ChannelsUpdateEvent(long checkPointMillis, long updateDelayMillis, TvGuideChannel subjectChannel) {
            this.checkPointMillis = checkPointMillis;
            this.updateDelayMillis = updateDelayMillis;
            this.subjectChannel = subjectChannel;

            this.state = ChannelUpdateState.WAIT;
        }

        public boolean sameChannel(TvGuideChannel channel) {
            // False if either side is null, so a polling run never counts as a duplicate of a
            // channel-targeted one.
            return subjectChannel != null && channel != null && subjectChannel.getId() == channel.getId();
        }
    }
}
