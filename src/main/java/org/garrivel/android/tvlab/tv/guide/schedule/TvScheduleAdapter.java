package org.garrivel.android.tvlab.tv.guide.schedule;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.view.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.framework.view.DpadCursorScroller;
import org.garrivel.android.tvlab.tv.guide.PaneAnimationCourse;
import org.garrivel.android.tvlab.tv.guide.PaneTransitionState;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelActionEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaySelectedEvent;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

/**
 * Schedule list for one channel and day. Selection lives in the DpadCursorScroller, and selection
 * changes are published as events on the default EventBus.
 */
class TvScheduleAdapter extends RecyclerView.Adapter<TvScheduleAdapter.TvScheduleItemViewHolder>
        implements DpadCursorScroller.Listener {

    private static final String TAG = TvScheduleAdapter.class.getSimpleName();

    private final Listener mListener;
    private final LayoutInflater mInflater;
    private final TvGuideContext mTvContext;
    private List<TvGuideProgram> mItems;
    private RecyclerView mRecyclerView;
    private DpadCursorScroller mScroller;

    private boolean mIsTvDevice = true;
    private int mInitialSelectPosition = 0;
    private boolean mHasFocus = false;

    private PaneTransitionState mTransitionState = PaneTransitionState.FULL_SIZE;
    private PaneAnimationCourse mAnimationCourse = PaneAnimationCourse.NONE;

    private OnItemViewClickListener mOnItemViewClickListener = new OnItemViewClickListener();
    private boolean mChannelHasArchive;

    /**
     * Constructor for the TvScheduleAdapter
     *
     * @param context               The context (mostly we need a view inflater from inside)
     * @param items                 List of items containing schedules for a current selected Tv channel
     * @param initialSelectPosition Current or initially selected item position within the list of programs for a channel
     * @param hasFocus              Indicates if current pane has focus
     * @param listener              Back reference to the listener that will react on the list item events
     */
    public TvScheduleAdapter(Context context, List<TvGuideProgram> items, int initialSelectPosition, boolean hasFocus, Listener listener) {
        mItems = items;
        mInitialSelectPosition = initialSelectPosition;
        mHasFocus = hasFocus;
        mListener = listener;

        mIsTvDevice = Utils.isTvDevice(context);
        mTvContext = App.getComponent().getTvGuideContext();

        // Archive availability is cached per channel, so set() must refresh it when the channel
        // changes.
        mChannelHasArchive = mTvContext.getCurrentChannel().hasArchive();

        mInflater = LayoutInflater.from(context);
        Log.d(TAG, "TvScheduleAdapter: CURSOR_TRACK constructed");
    }

    /**
     * Instruct the listView adapter to bind itself to the new set of data
     * representing schedule to be displayed by a current selected Tv channel
     */
    public void set(List<TvGuideProgram> items, int initialSelectPosition, boolean hasFocus) {
        mItems = items;
        mInitialSelectPosition = initialSelectPosition;
        mHasFocus = hasFocus;

        mChannelHasArchive = mTvContext.getCurrentChannel().hasArchive();

        // Views are rebound before the scroller reattaches, so the cursor is placed on up-to-date
        // rows.
        notifyDataSetChanged();
        if (mScroller != null) {
            mScroller.attach(mInitialSelectPosition);
            if (mItems.size() > 0) {
                // For today the initial position, presumably the live program, is centred. For
                // other days the scroller's own selection is kept and re-announced so the context
                // follows it.
                if (mTvContext.getBrowsingDate().equals(LocalDate.now())) {
                    Log.d(TAG, "set: select position to center " + mInitialSelectPosition);
                    //just update the position
                    mScroller.selectPosition(mInitialSelectPosition, true, true);
                } else {
                    int selectPosition = mScroller.getSelectedPosition();
                    Log.d(TAG, "set: restate current position " + selectPosition);
                    //restore the position
                    mScroller.restateCurrentPosition();
                    notifyOnItemSelected(selectPosition);
                }
            }
        }
    }

    /**
     * Returns new ViewHolder
     */
    @Override
    public TvScheduleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params from the item root are not applied against
        // the list.
        final View view = mInflater.inflate(R.layout.tv_schedule_list_item, null);
        return new TvScheduleItemViewHolder(view);
    }

    /**
     * Binds item data
     *
     * @param holder   The view holder for the item to be bound
     * @param position Item position within the list of active items
     */
    @Override
    public void onBindViewHolder(TvScheduleItemViewHolder holder, int position) {
        TvGuideProgram item = mItems.get(position);
        holder.bind(item);
    }

    /**
     * Returns a view type id combining the selection state (hundreds),
     * the focus state on TV devices (tens) and the program disposition (units).
     */
    @Override
    public int getItemViewType(int position) {
        TvGuideProgram item = mItems.get(position);
        // Disposition is evaluated here because the view type depends on it, and getItemViewType
        // runs before the bind.
        item.evaluateDisposition(mChannelHasArchive);

        // Needs the scroller, so this must not be called before onAttachedToRecyclerView.
        int selectPosition = mScroller.getSelectedPosition();
        // Example: selected live item with the pane focused on a TV device gives 100 + 2 + 10 =
        // 112. Every distinct state gets its own view type, so holders are not reused across
        // states.
        int viewType = (selectPosition == position ? 1 : 0) * 100;
        viewType += (item.getDisposition() == TvProgramDisposition.LIVE)
                ? 2
                : (item.getDisposition() == TvProgramDisposition.RECORD && mChannelHasArchive)
                ? 1
                : 0;
        viewType += mIsTvDevice ? (mHasFocus ? 1 : 0) * 10 : 0;
        return viewType;
    }

    /**
     * @return Current items of TvScheduleAdapter
     */
    @Override
    public int getItemCount() {
        return mItems == null
                ? 0
                : mItems.size();
    }

    /**
     * @return Unique identifier of an item in a given position
     */
    @Override
    public long getItemId(int position) {
        // Assumes getId() never returns null, since unboxing a null id would throw.
        return mItems.get(position).getId();
    }

    /**
     * Called by the RecyclerView when it starts observing this adapter.
     * Creates the cursor scroller and selects the initial position.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;

        // The scroller is created only here, so methods that use mScroller without a null check
        // need the adapter attached first.
        mScroller = new DpadCursorScroller(
                TAG,
                mRecyclerView,
                mInitialSelectPosition,
                (int) mRecyclerView.getContext().getResources().getDimension(R.dimen.height_list_item_small),
                this);

        // Focus is requested before selecting, so the cursor is drawn in its active form.
        if (mHasFocus) mRecyclerView.requestFocus();
        mScroller.selectPosition(mInitialSelectPosition, true, true);
    }

    public void setTransitionState(PaneTransitionState state) {
        Log.d(TAG, "setTransitionState: " + mTransitionState.name());
        mTransitionState = state;
        // Collapsed panes skip the refresh, and so does an empty list.
        if (mTransitionState != PaneTransitionState.COLLAPSED && mItems.size() > 0) {
            notifyDataSetChanged();
            if (mScroller != null) {
                if (mItems.size() > 0) {
                    if (mTvContext.getBrowsingDate().equals(LocalDate.now())) {
                        Log.d(TAG, "set: select position to center " + mInitialSelectPosition);
                        //just update the position
                        mScroller.selectPosition(mInitialSelectPosition, true, true);
                    } else {
                        int selectPosition = mScroller.getSelectedPosition();
                        Log.d(TAG, "set: restate current position " + selectPosition);
                        //restore the position
                        if (selectPosition >= 0) {
                            mScroller.restateCurrentPosition();
                            notifyOnItemSelected(selectPosition);
                        }
                    }
                }
            }
        }
    }

    public void setAnimationCourse(PaneAnimationCourse course) {
        mAnimationCourse = course;
    }


    /**
     * On a focus change the cursor is redrawn so it switches between the active and inactive look.
     */
    public synchronized void onFocusReceived() {
        mHasFocus = true;
        if (mRecyclerView != null) {
            mRecyclerView.requestFocus();
            if (mItems.size() > 0) {
                mScroller.updateCursor();
            }
        }
    }

    public synchronized void onFocusReleased() {
        mHasFocus = false;
        if (mRecyclerView != null) {
            mRecyclerView.clearFocus();
        }
    }

    private int getSelectedPosition() {
        return mScroller.getSelectedPosition();
    }

    public View getCursorAnchorView() {
        TvScheduleItemViewHolder viewHolder
                = (TvScheduleItemViewHolder) mRecyclerView
                .findViewHolderForLayoutPosition(mScroller.getSelectedPosition());
        // Throws when the selected row has no laid-out holder, for example when it is scrolled off
        // screen.
        return viewHolder.itemView;
    }

    /**
     * The event constructor writes the selection into the context before the event is posted.
     */
    private void notifyOnItemSelected(int position) {
        TvProgramSelectedEvent event = new TvProgramSelectedEvent(
                mTvContext,
                mItems.get(position),
                position,
                mItems.size());
        EventBus.getDefault().post(event);
    }

    private void notifyOnItemAction(int position) {
        TvRequestProgramPlaybackEvent event = new TvRequestProgramPlaybackEvent(
                mTvContext,
                mItems.get(position),
                position,
                mItems.size());
        EventBus.getDefault().post(event);

    }

    // Public interfaces to modify adapter selection state

    public void setSelectPosition(int position, boolean... withSmoothScroll) {
        if (mScroller != null) {
            mScroller.selectPosition(position, withSmoothScroll);
        }
    }

    public void startArchiveProgramPlayback() {
        int position = mScroller.getSelectedPosition();
        TvRequestProgramPlaybackEvent event = new TvRequestProgramPlaybackEvent(
                mTvContext,
                mItems.get(position),
                position,
                mItems.size());
        EventBus.getDefault().post(event);
    }

    public void startLiveProgramPlayback() {
        EventBus.getDefault().post(new TvChannelActionEvent(mTvContext));
    }

    // Public interface to listen to DPAD key events
    public void handleDirectionDpadKey(int keyCode) {
        mScroller.handleDirectionDpadKey(keyCode);
    }

    public void handleActionDpadKey() {
        if (mItems.size() > 0) notifyOnItemAction(mScroller.getSelectedPosition());
    }

    /**
     * TVSchedule item view holder
     */
    protected class TvScheduleItemViewHolder extends DpadCursorItemViewHolder {

        @BindView(R.id.tv_schedule_list_item_time_and_title)
        TextView mTimeAndTitleView;
        @BindView(R.id.tv_schedule_list_item_status_record)
        ImageView mStatusRecordView;
        @BindView(R.id.tv_schedule_list_item_status_live)
        ImageView mStatusLiveView;
        @BindView(R.id.tv_schedule_list_item_cursor_inactive)
        View mInactiveCursorView;
        @BindView(R.id.tv_schedule_list_item_cursor_active)
        View mActiveCursorView;

        public TvScheduleItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setTag(this);
            itemView.setOnClickListener(mOnItemViewClickListener);
            itemView.setOnLongClickListener(mOnItemViewClickListener);
        }

        /**
         * Method is called to associate view holder with an adapter item
         */
        public void bind(TvGuideProgram item) {

            // set a bold format to time span
            String timeSpan = item.getTime().getShortTimeString();
            String title = item.getTitle();

            SpannableString span = new SpannableString(timeSpan + "  " + title);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, timeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTimeAndTitleView.setText(span);

            // configure status view
            switch (item.getDisposition(mChannelHasArchive)) {
                case LIVE:
                    mStatusLiveView.setVisibility(View.VISIBLE);
                    mStatusRecordView.setVisibility(View.GONE);
                    break;
                case RECORD:
                    mStatusRecordView.setVisibility(View.VISIBLE);
                    mStatusLiveView.setVisibility(View.GONE);
                    break;
                default:
                    mStatusRecordView.setVisibility(View.GONE);
                    mStatusLiveView.setVisibility(View.GONE);
            }

            // update the state accordingly to the item position
            if (getSelectedPosition() == getAdapterPosition()) {
                showCursor();
            } else {
                hideCursor();
            }
        }

        /**
         * Shows the active or inactive cursor depending on whether the pane has focus
         */
        @Override
        public void showCursor() {
            if (mHasFocus) {
                // Visibility is written only when it differs, which avoids needless view
                // invalidation during scrolling.
                if (mInactiveCursorView.getVisibility() != View.INVISIBLE
                        || mActiveCursorView.getVisibility() != View.VISIBLE) {
                    mInactiveCursorView.setVisibility(View.INVISIBLE);
                    mActiveCursorView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mInactiveCursorView.getVisibility() != View.VISIBLE
                        || mActiveCursorView.getVisibility() != View.INVISIBLE) {
                    mInactiveCursorView.setVisibility(View.VISIBLE);
                    mActiveCursorView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void hideCursor() {
            if (mInactiveCursorView.getVisibility() != View.INVISIBLE
                    || mActiveCursorView.getVisibility() != View.INVISIBLE) {
                mInactiveCursorView.setVisibility(View.INVISIBLE);
                mActiveCursorView.setVisibility(View.INVISIBLE);
            }
        }

        /*
         * Hook for view animation transitions, currently does nothing
         * */
        public void applyAnimationTransition(PaneAnimationCourse course, float percentAlpha) {
        }
    }

    /**
     * Class implements item views' click listener
     */
    class OnItemViewClickListener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick: ");
            TvScheduleItemViewHolder viewHolder = (TvScheduleItemViewHolder) view.getTag();
            int position = viewHolder.getAdapterPosition();

            // Click on a non-selected item selects it, click on the selected one requests playback
            if (position != mScroller.getSelectedPosition()) {
                mScroller.selectPosition(position, true, false);
            } else {
                notifyOnItemAction(position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Long clicks are ignored while the pane is animating.
            if (mAnimationCourse != PaneAnimationCourse.NONE) {
                return false;
            }

            // Long click performed on the item
            Log.d(TAG, "onLongClick: animation course " + mAnimationCourse.name());
            TvScheduleItemViewHolder viewHolder = (TvScheduleItemViewHolder) view.getTag();
            int position = viewHolder.getAdapterPosition();

            mScroller.selectPosition(position, true, false);
            return mListener.onItemLongClick(position);
        }
    }

    /**
     * Listener for item long clicks
     */
    public interface Listener {
        boolean onItemLongClick(int position);
    }

    // Methods that will be called from inside DpadCursorScroller

    @Override
    public void onItemSelected(int position, int previousPosition) {
        notifyOnItemSelected(position);
    }

    /**
     * Paging to the previous day is allowed only inside the context's week-day range, so at the
     * first day the cursor just stops.
     */
    @Override
    public void onTopEdgeHit() {
        // Change browsing date to previous week day
        LocalDate date = mTvContext.getBrowsingDate().minusDays(1);
        if (!mTvContext.getWeekDayRange().contains(date)) return;
        // The scroller is detached before the day change. The week-day list follows the request, the
        // day selection loads the new schedule, and set() reattaches the scroller.
        mScroller.detach();
        TvPreviousDayRequestedEvent event = new TvPreviousDayRequestedEvent(
                mTvContext,
                new TvGuideWeekDay(date));
        EventBus.getDefault().post(event);
        EventBus.getDefault().post(new TvWeekDaySelectedEvent(mTvContext, event.getWeekDay()));
    }

    @Override
    public void onBottomEdgeHit() {
        // Change browsing date to next week day
        LocalDate date = mTvContext.getBrowsingDate().plusDays(1);
        // Paging to the next day is allowed only inside the week-day range, so at the last day
        // nothing happens.
        if (!mTvContext.getWeekDayRange().contains(date)) return;
        mScroller.detach();
        TvNextDayRequestedEvent event = new TvNextDayRequestedEvent(
                mTvContext,
                new TvGuideWeekDay(date));
        EventBus.getDefault().post(event);
        EventBus.getDefault().post(new TvWeekDaySelectedEvent(mTvContext, event.getWeekDay()));
    }
}
