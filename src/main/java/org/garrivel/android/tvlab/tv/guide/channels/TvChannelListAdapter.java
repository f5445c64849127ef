/*
 * Feeds the presenter's channel list into a RecyclerView and drives a D-pad cursor over it. A
 * DpadCursorScroller, created when the adapter is attached, owns the selected position. Its
 * selection callbacks are delayed 500 ms through a Handler before a TvChannelSelectedEvent is
 * posted on the EventBus, while action keys and clicks on the selected row post a
 * TvChannelActionEvent at once. Hitting the top or bottom edge detaches the scroller and requests
 * the previous or next category. A one-minute RxJava interval, started by the constructor, set and
 * attach and stopped on detach, refreshes the program progress of visible rows.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.view.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.framework.view.DpadCursorScroller;
import org.garrivel.android.tvlab.tv.guide.PaneAnimationCourse;
import org.garrivel.android.tvlab.tv.guide.PaneTransitionState;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * This class bridges data from channel list presenter to RecyclerView used to display
 * it to the user.
 */
class TvChannelListAdapter
        extends RecyclerView.Adapter<TvChannelListAdapter.ChannelItemViewHolder>
        implements DpadCursorScroller.Listener {

    private static final String TAG = TvChannelListAdapter.class.getSimpleName();
    /**
     * Message code used both to queue and to cancel the pending selection notice.
     */
    private static final int MESSAGE_NOTIFY_ON_ITEM_SELECTED = 100;
    /**
     * A new selection within this delay replaces the pending notice, so fast scrolling posts only
     * the position where the cursor stops.
     */
    private static final long DELAY_ON_ITEM_SELECTED_MILLIS = 500; // in milliseconds
    private static final long TIMER_INTERVAL_MINUTES_LIVE_TIME_TASK = 1; // in minutes

    private final DelayedCancellableMessageHandler mHandler;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final TvChannelListContract.Presenter mPresenter;
    /**
     * Shared by every row holder; it must be set before the first holder is created, since the
     * holder constructor only attaches it when non-null.
     */
    private OnItemViewClickListener mOnItemViewClickListener;

    /**
     * Chooses the active or inactive cursor look in showCursor; it is a flag kept by this adapter,
     * not a query of the view's real focus.
     */
    private boolean mHasFocus = false;
    private RecyclerView mRecyclerView;
    private List<TvGuideChannel> mItems;
    private Subscription mLiveTimeIndicatorTaskSubscription;
    /**
     * Pane state applied to every row on bind; rows start at full size.
     */
    private PaneTransitionState mTransitionState = PaneTransitionState.FULL_SIZE;
    /**
     * Start position handed to the scroller on attach and on set; a requested -1 is turned into
     * the last item.
     */
    private int mInitialSelectPosition;
    private TvGuideContext mTvGuideContext;
    /**
     * Null until onAttachedToRecyclerView; getItemViewType, getSelectedPosition and the other
     * selection methods use it without a null check, so they need the adapter attached first.
     */
    private DpadCursorScroller mScroller;

    /**
     * Initialize adapter with items defined in the presenter.
     *
     * @param context Context for inflating the items.
     */
    public TvChannelListAdapter(Context context, TvChannelListContract.Presenter presenter, int initialSelectPosition, boolean hasFocus) {
        mContext = context;
        mPresenter = presenter;
        mItems = mPresenter.getChannelsList();
        // With 12 channels, -1 becomes 11; with an empty list it stays -1, and with a null list
        // the given value is kept unchanged.
        mInitialSelectPosition = initialSelectPosition == -1 && mItems != null ? mItems.size() - 1 : initialSelectPosition;
        mHasFocus = hasFocus;
        mTvGuideContext = App.getComponent().getTvGuideContext();
        mInflater = LayoutInflater.from(context);
        mOnItemViewClickListener = new OnItemViewClickListener();
        mHandler = new DelayedCancellableMessageHandler();
        // Starting before attach is harmless, because each tick returns early while mRecyclerView
        // is null.
        startLiveTimeIndicatorTask();
    }

    /**
     * Reloads the list from the presenter, moves the scroller to the new start position and
     * rebinds every row, then emits a fresh selection notice.
     */
    public void set(int initialSelectPosition, boolean hasFocus) {
        // Cancels a notice that was built from the old list, so it is not posted after the list
        // has been replaced.
        mHandler.removeMessages(MESSAGE_NOTIFY_ON_ITEM_SELECTED);
        mItems = mPresenter.getChannelsList();
        mInitialSelectPosition = initialSelectPosition == -1 && mItems != null ? mItems.size() - 1 : initialSelectPosition;
        mHasFocus = hasFocus;
        if (mScroller != null) {
            // Before attach there is no scroller; the new start position is then picked up by
            // onAttachedToRecyclerView instead.
            mScroller.attach(mInitialSelectPosition);
        }
        notifyDataSetChanged();
        if (mItems != null) {
            startLiveTimeIndicatorTask();
        } else {
            stopLiveTimeIndicatorTask();
        }
        // The cursor is restated and a selection notice is queued only for a non-empty list; the
        // notice still waits the usual delay.
        if (mScroller != null && mItems != null && mItems.size() > 0) {
            mScroller.restateCurrentPosition();
            notifyOnItemSelected(mScroller.getSelectedPosition());
        }
        Log.d(TAG, "set: CURSOR_TRACK");
    }

    /**
     * Called by view to inflate items for the RecyclerView.
     */
    @Override
    public ChannelItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent means the layout_* attributes on the layout's root are not
        // applied.
        View view = mInflater.inflate(R.layout.tv_channel_item, null);

        return new ChannelItemViewHolder(view);
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     */
    @Override
    public void onBindViewHolder(ChannelItemViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    /**
     * Returns the size of the dataset.
     *
     * @return Size of the dataset.
     */
    @Override
    public int getItemCount() {
        if (mItems == null) {
            return 0;
        }
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Adds 10 when the row is selected and 1 when it is favorited, giving 0, 1, 10 or 11, so
        // RecyclerView pools holders separately for each combination; for example, a selected
        // favorite is type 11.
        return (mScroller.getSelectedPosition() == position ? 10 : 0)
                + (mPresenter.isChannelFavorited(this, position) ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getId();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        mRecyclerView = recyclerView;
        // A new scroller is built on every attach, using the normal-extra item height converted to
        // pixels and this adapter as listener for selection and edge callbacks.
        mScroller = new DpadCursorScroller(
                TAG,
                mRecyclerView,
                mInitialSelectPosition,
                (int) recyclerView.getContext().getResources().
                        getDimension(R.dimen.height_list_item_normal_extra),
                this);
        // Focus is requested only when the adapter was created or set with hasFocus.
        if (mHasFocus) {
            mRecyclerView.requestFocus();
        }
        mScroller.selectPosition(mInitialSelectPosition);
        startLiveTimeIndicatorTask();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The progress refresh runs only while attached; attaching again restarts it.
        stopLiveTimeIndicatorTask();
    }

    /**
     * Rows are rebound for every state except COLLAPSED, so a collapse leaves the current rows as
     * they are until they are bound again.
     */
    public void setTransitionState(PaneTransitionState transitionState) {
        Log.d(TAG, "setTransitionState: " + transitionState.name());
        mTransitionState = transitionState;
        if (mTransitionState != PaneTransitionState.COLLAPSED) {
            notifyDataSetChanged();
            if (mScroller != null) {
                mScroller.restateCurrentPosition();
            }
        }
    }

    /**
     * Marks the list as focused and, for a non-empty list, restates the cursor so it is redrawn in
     * its active look; before attach only the flag changes.
     */
    public synchronized void onFocusReceived() {
        mHasFocus = true;
        Log.d(TAG, "onFocusReceived: CURSOR_TRACK");
        if (mRecyclerView != null) {
            mRecyclerView.requestFocus();
            if (mItems.size() > 0) {
                mScroller.restateCurrentPosition();
            }
        }
    }

    /**
     * Only the flag and the view focus change here; the cursor switches to its inactive look the
     * next time showCursor runs.
     */
    public synchronized void onFocusReleased() {
        mHasFocus = false;
        Log.d(TAG, "onFocusReleased: CURSOR_TRACK");
        if (mRecyclerView != null) {
            mRecyclerView.clearFocus();
        }
    }

    public int getSelectedPosition() {
        return mScroller.getSelectedPosition();
    }

    /**
     * Needs an attached scroller whose selected position lies inside the current list.
     */
    public long getSelectedChannelId() {
        return mItems.get(mScroller.getSelectedPosition()).getId();
    }

    public void updateSelection(Integer position) {
        mScroller.selectPosition(position);
    }

    /**
     * Any pending notice is cancelled before a new one is queued. A position at or past the end
     * posts nothing; with 5 items, position 5 returns here. The event object is built now from the
     * current list and only delivered after the delay.
     */
    private void notifyOnItemSelected(int selectedPosition) {
        mHandler.removeMessages(MESSAGE_NOTIFY_ON_ITEM_SELECTED);
        if (selectedPosition >= mItems.size()) {
            return;
        }
        Message message = mHandler.obtainMessage(
                MESSAGE_NOTIFY_ON_ITEM_SELECTED,
                new TvChannelSelectedEvent(mTvGuideContext,
                        mItems.get(selectedPosition),
                        selectedPosition,
                        mItems.size()));
        mHandler.sendMessageDelayed(message, DELAY_ON_ITEM_SELECTED_MILLIS);
    }

    /**
     * Posted at once, without the selection delay; building the event also records this channel as
     * the guide context's current channel.
     */
    private void notifyOnItemAction(int selectedPosition) {
        EventBus.getDefault().post(new TvChannelActionEvent(
                mTvGuideContext,
                mItems.get(selectedPosition),
                selectedPosition,
                mItems.size()));
    }

    /**
     * Rebinds the selected row, so its view type and row content are read again.
     */
    public void indicateSelectedChannelFavorite(boolean isChannelFavorite) {
        notifyItemChanged(mScroller.getSelectedPosition());
    }

    void handleDirectionDpadKey(int keyCode) {
        mScroller.handleDirectionDpadKey(keyCode);
    }

    public void handleActionDpadKey() {
        notifyOnItemAction(mScroller.getSelectedPosition());
    }

    @Override
    public void onItemSelected(int selectedPosition, int previousPosition) {
        notifyOnItemSelected(selectedPosition);
    }

    @Override
    public void onTopEdgeHit() {
        // No previous category is requested when the list is empty or when the selected channel's
        // number is 1.
        if (mItems.size() == 0 || mItems.get(getSelectedPosition()).getNumber() == 1) {
            return;
        }
        // The scroller is detached before the request is posted; set later reattaches it at a new
        // start position.
        mScroller.detach();
        EventBus.getDefault().post(new TvPreviousCategoryRequestedEvent());
    }

    @Override
    public void onBottomEdgeHit() {
        // No next category is requested when the list is empty or the presenter reports the last
        // category.
        if (mItems.size() == 0 || mPresenter.isLastCategory()) {
            return;
        }
        mScroller.detach();
        EventBus.getDefault().post(new TvNextCategoryRequestedEvent());
    }

    /**
     * Created with no looper argument, so messages run on the looper of the thread that
     * constructed the adapter. After posting the delayed selection event it also tells the
     * presenter that item visibility changed.
     */
    private class DelayedCancellableMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_NOTIFY_ON_ITEM_SELECTED) {
                TvChannelSelectedEvent event = (TvChannelSelectedEvent) msg.obj;
                EventBus.getDefault().post(event);
                mPresenter.onItemsVisibilityChanged();
            }
        }
    }

    /**
     * Holds TV channel view reference to bind to.
     */
    class ChannelItemViewHolder extends DpadCursorItemViewHolder
            implements TvChannelContract.View {

        @BindView(R.id.tv_channel_item_favorite_toggle)
        View mFavoriteToggleView;

        @BindView(R.id.tv_channel_item_audio_indicator)
        View mAudioIndicatorView;

        @BindView(R.id.tv_channel_item_logo)
        ImageView mChannelLogoView;

        @BindView(R.id.tv_channel_item_channel_number)
        TextView mChannelNumberView;

        @BindView(R.id.tv_channel_item_channel_title)
        TextView mChannelTitleView;

        @BindView(R.id.tv_channel_item_channel_cursor_inactive)
        View mInactiveCursorView;

        @BindView(R.id.tv_channel_item_channel_cursor_active)
        View mActiveCursorView;

        @BindView(R.id.tv_channel_item_program_item_description)
        TextView mProgramItemDescriptionView;

        @BindView(R.id.tv_channel_item_program_item_progress)
        ProgressBar mProgramItemProgressView;

        private final TvChannelContract.Presenter mPresenter;

        /**
         * Views are bound first, because the row presenter and the listeners below work with them.
         * The holder stores itself as the row's tag so the click listener can find it from the
         * clicked view.
         */
        public ChannelItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Each holder owns its own row presenter, created for this row view.
            mPresenter = new TvChannelPresenter(itemView.getContext(), this);

            itemView.setTag(this);
            if (mOnItemViewClickListener != null) {
                itemView.setOnClickListener(mOnItemViewClickListener);
                itemView.setOnLongClickListener(mOnItemViewClickListener);
            }
        }

        /**
         * The row presenter renders the channel, then the pane state sets title and description:
         * fully opaque at full size, half transparent when shrunk, removed from layout when
         * collapsed. Collapse does not reset alpha, so a later full-size or shrunk bind sets it
         * again.
         */
        public void bind(TvGuideChannel channel) {
            mPresenter.bind(channel);

            switch (mTransitionState) {
                case FULL_SIZE:
                    mChannelTitleView.setVisibility(View.VISIBLE);
                    mChannelTitleView.setAlpha(1f);

                    mProgramItemDescriptionView.setVisibility(View.VISIBLE);
                    mProgramItemDescriptionView.setAlpha(1f);
                    break;
                case SHRINKED:
                    mChannelTitleView.setVisibility(View.VISIBLE);
                    mChannelTitleView.setAlpha(.5f);

                    mProgramItemDescriptionView.setVisibility(View.VISIBLE);
                    mProgramItemDescriptionView.setAlpha(.5f);
                    break;
                case COLLAPSED:
                    mChannelTitleView.setVisibility(View.GONE);

                    mProgramItemDescriptionView.setVisibility(View.GONE);
                    break;
            }

            // The cursor is drawn only on the row whose adapter position equals the scroller's
            // selection; all other rows hide it.
            if (TvChannelListAdapter.this.getSelectedPosition() == getAdapterPosition()) {
                Log.d(TAG, "bind: CURSOR_TRACK show @"+getAdapterPosition()+"/"+(TvChannelListAdapter.this.mHasFocus ? "ACTIVE" : "inactive"));
                showCursor();
            } else {
                hideCursor();
                Log.d(TAG, "bind: CURSOR_TRACK hide @"+getAdapterPosition());
            }
        }

        @Override
        public void showCursor() {
            // The unused cursor style is made INVISIBLE so it keeps its space, whereas hideCursor
            // uses GONE for both.
            if (TvChannelListAdapter.this.mHasFocus) {
                mInactiveCursorView.setVisibility(View.INVISIBLE);
                mActiveCursorView.setVisibility(View.VISIBLE);
            } else {
                mInactiveCursorView.setVisibility(View.VISIBLE);
                mActiveCursorView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void hideCursor() {
            mInactiveCursorView.setVisibility(View.GONE);
            mActiveCursorView.setVisibility(View.GONE);
        }

        /**
         * Sets title and description alpha from the animation progress, inverted for GROW; for
         * example, progress 0.25 gives alpha 0.75 when growing and 0.25 otherwise.
         */
        public void applyAnimationTransition(PaneAnimationCourse animationCourse, float progress) {
            if (animationCourse == PaneAnimationCourse.GROW) {
                progress = 1f - progress;
            }
            mChannelTitleView.setAlpha(progress);
            mProgramItemDescriptionView.setAlpha(progress);
        }

        @Override
        public void showChannel(Uri logoUri,
                                String number,
                                String title,
                                String description,
                                int progressPercent) {
            // Glide loads the logo asynchronously, tied to the adapter's context.
            Glide.with(mContext).load(logoUri).into(mChannelLogoView);
            mChannelNumberView.setText(number);
            mChannelTitleView.setText(title);
            mProgramItemDescriptionView.setText(description);
            mProgramItemProgressView.setProgress(progressPercent);
        }

        /**
         * Touches only the progress bar; used by the periodic refresh task so a full rebind is not
         * needed.
         */
        public void updateTimeLineIndicator(int progressPercent) {
            mProgramItemProgressView.setProgress(progressPercent);
        }

        @Override
        public void indicateFavorite(boolean isFavorite) {
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not the mark
            // shows.
            mFavoriteToggleView.setVisibility(isFavorite ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void indicateMultipleAudioTracks(boolean hasAudioTracks) {
            mAudioIndicatorView.setVisibility(hasAudioTracks ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Progress, error and logout requests from the view contract have no effect on a row.
         */
        @Override
        public void showProgress() { }

        @Override
        public void showProgress(int resId) { }

        @Override
        public void dismissProgress() { }

        @Override
        public void showError(int stringResId, DialogInterface.OnClickListener... onClickListeners) { }

        @Override
        public void logout() { }
    }

    /**
     * {@link View.OnClickListener} and {@link View.OnLongClickListener} implementation.
     * A click selects the item or, if it is already selected, requests an action on it;
     * a long click toggles the channel favorite state.
     */
    class OnItemViewClickListener
            implements View.OnClickListener,
            View.OnLongClickListener {

        @Override
        public void onClick(View view) {
            // The holder comes from the tag set in its constructor.
            ChannelItemViewHolder holder = (ChannelItemViewHolder) view.getTag();
            int position = holder.getAdapterPosition();
            // A click on another row moves the selection; a click on the already selected row
            // posts an action for it.
            if (position != mScroller.getSelectedPosition()) {
                mScroller.selectPosition(position, true, false);
            } else {
                TvChannelListAdapter.this.notifyOnItemAction(position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            Log.d(TAG, "onLongClick: ");
            ChannelItemViewHolder holder = (ChannelItemViewHolder) view.getTag();
            int position = holder.getAdapterPosition();
            // Returning true consumes the long click, so no regular click follows it.
            mPresenter.toggleChannelFavorited(TvChannelListAdapter.this, position);
            // Item is not refreshed here when the current category is the favorites category
            if (mTvGuideContext.getCurrentCategory().getId() != TvGuide.FAVORITES_CATEGORY_ID) {
                TvChannelListAdapter.this.notifyItemChanged(position);
            }
            return true;
        }
    }

    /**
     * Stops any running task first, so at most one subscription is active. The interval's first
     * tick comes after one minute, it counts on a new thread, and it is observed on the main
     * thread because it touches views.
     */
    private void startLiveTimeIndicatorTask() {
        stopLiveTimeIndicatorTask();
        mLiveTimeIndicatorTaskSubscription = Observable
                .interval(TIMER_INTERVAL_MINUTES_LIVE_TIME_TASK, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    // Ticks arriving before the adapter is attached are skipped.
                    if (mRecyclerView == null) {
                        return;
                    }

                    final LinearLayoutManager layoutManager =
                            (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();
                    // NO_POSITION means no item is laid out, so there is nothing to refresh.
                    if (firstVisibleItemIndex == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition();
                    for (int index = firstVisibleItemIndex;
                         index <= lastVisibleItemIndex;
                         index++) {

                        // Positions that are not currently laid out give a null holder and are
                        // skipped.
                        ChannelItemViewHolder holder =
                                (ChannelItemViewHolder)
                                        mRecyclerView.findViewHolderForAdapterPosition(index);
                        if (holder != null) {
                            TvGuideChannel channel =
                                    mItems.get(holder.getAdapterPosition());
                            // Channels without a schedule show 0% progress.
                            int progressPercent = 0;
                            if (channel.hasSchedule()) {
                                progressPercent = channel
                                        .getCurrentProgram()
                                        .getTime()
                                        .getProgressPercent();
                            }
                            holder.updateTimeLineIndicator(progressPercent);
                            Log.d(TAG, "startLiveTimeIndicatorTask: " + holder.mChannelNumberView.getText() + " - " + progressPercent + "%");
                        }
                    }
                }, e -> {
                    // An error ends the interval; progress stops refreshing until the task is
                    // started again.
                    Log.e(TAG, "startListUpdateTimerTask: state save timer error: " + e);
                }, () -> {
                    Log.d(TAG, "startListUpdateTimerTask: state save timer completed");
                });
    }

    private void stopLiveTimeIndicatorTask() {
        if (mLiveTimeIndicatorTaskSubscription != null) {
            mLiveTimeIndicatorTaskSubscription.unsubscribe();
        }
    }
}
