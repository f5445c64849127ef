/*
 * A RecyclerView adapter for the guide's week-day strip, with a DpadCursorScroller that tracks
 * which day is selected. Selection comes from dpad keys, taps or the set/update methods, and the
 * scroller reports it back through onItemSelected. The adapter then posts a TvWeekDaySelectedEvent
 * on the default EventBus, but only when the date differs from the context's browsing date. A tap
 * on the item that is already selected posts a TvWeekDayActionEvent instead. Focus state and
 * device type decide whether the selected item shows the active or the inactive cursor.
 */
package org.garrivel.android.tvlab.tv.guide.weekdays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.greenrobot.eventbus.EventBus;

public class TvWeekDaysAdapter extends RecyclerView.Adapter<TvWeekDaysAdapter.TvWeekDayViewHolder>
        implements DpadCursorScroller.Listener {

    private static final String TAG = TvWeekDaysAdapter.class.getSimpleName();

    private List<TvGuideWeekDay> mItems;

    private DpadCursorScroller mScroller;
    /**
     * The position the scroller starts on. It is only read in onAttachedToRecyclerView, so
     * changing it later has no effect.
     */
    private int mInitialSelectPosition = 0;

    private final LayoutInflater mInflater;

    /**
     * On a device that is not a TV, the selected item always shows the active cursor, whatever the
     * focus state.
     */
    private final boolean mIsTvDevice;

    private RecyclerView mRecyclerView;

    private PaneTransitionState mTransitionState;

    /**
     * Tells if the list has dpad focus. On TV devices an unfocused list
     * shows its cursor as inactive.
     */
    private boolean mHasFocus = false;

    private final TvGuideContext mTvGuideContext;

    public TvWeekDaysAdapter(Context context, List<TvGuideWeekDay> items, int initialSelectPosition, boolean hasFocus) {
        mItems = items;
        mInitialSelectPosition = initialSelectPosition;
        mHasFocus = hasFocus;

        mTvGuideContext = App.getComponent().getTvGuideContext();
        mInflater = LayoutInflater.from(context);
        mIsTvDevice = Utils.isTvDevice(context);
    }

    @NonNull
    @Override
    public TvWeekDayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tv_week_day_item, null);
        return new TvWeekDayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TvWeekDayViewHolder holder, int position) {
        TvGuideWeekDay item = mItems.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for unselected items. For the selected item it returns 2 when the active
        // cursor shows and 1 when the inactive one does. onCreateViewHolder inflates the same
        // layout for every type.
        int viewType = 0; // Default viewType

        // If item is selected position
        // NOTE: on TV devices an unfocused list shows an inactive cursor
        if (mScroller.getSelectedPosition() == position) {
            viewType = mHasFocus || !mIsTvDevice ? 2 : 1;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        mRecyclerView = recyclerView;
        // The scroller exists only after attach, and its step is one weekday card height.
        // setSelectPosition and updateSelectPosition do nothing until then.
        mScroller = new DpadCursorScroller(TAG, mRecyclerView, mInitialSelectPosition,
                (int)mRecyclerView.getContext().getResources().getDimension(R.dimen.height_tv_weekday_card),
                this);

        if (mHasFocus) {
            mRecyclerView.requestFocus();
        }
        // Once this adapter is registered as the scroller's listener, this first selection can
        // come back through onItemSelected.
        mScroller.selectPosition(mInitialSelectPosition, false, false);
    }

    public void setTransitionState(PaneTransitionState state) {
        mTransitionState = state;
    }

    public synchronized void onFocusReceived() {
        mHasFocus = true;
        if (mRecyclerView != null) {
            mRecyclerView.requestFocus();
            // Rebinding every item redraws the selected cursor as active now that mHasFocus is
            // true.
            notifyDataSetChanged();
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

    /**
     * The flags go to the scroller unchanged.
     */
    public void setSelectPosition(int position, boolean... args) {
        if (mScroller != null) {
            mScroller.selectPosition(position, args);
        }
    }

    /**
     * The Integer is unboxed when compared, so it must not be null. If it already matches the
     * selection, nothing is called.
     */
    public void updateSelectPosition(Integer position) {
        if (mScroller != null) {
            if ((position != mScroller.getSelectedPosition())) {
                mScroller.selectPosition(position, false);
            }
        }
    }

    private void notifyOnItemSelected(int position) {
        TvGuideWeekDay weekDay = mItems.get(position);

        // Avoid propagating new selected date to influence panels if we are already on it
        if (!mTvGuideContext.getBrowsingDate().equals(weekDay.getDate())) {
            // The event's constructor updates the browsing date, so selecting the same day again
            // posts nothing.
            EventBus.getDefault().post(new TvWeekDaySelectedEvent(mTvGuideContext, weekDay));
        }
    }

    private void notifyOnItemAction() {
        // Uses the scroller's current selection, the item that was just tapped while already
        // selected.
        TvGuideWeekDay weekDay = mItems.get(mScroller.getSelectedPosition());
        EventBus.getDefault().post(new TvWeekDayActionEvent(mTvGuideContext, weekDay));
    }

    @Override
    public void onItemSelected(int position, int previousPosition) {
        notifyOnItemSelected(position);
    }

    public void handleDirectionDpadKey(int keyCode) {
        mScroller.handleDirectionDpadKey(keyCode);
    }

    @Override
    public void onBottomEdgeHit() {
    }

    @Override
    public void onTopEdgeHit() {
    }

    class OnItemViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int pos = ((TvWeekDayViewHolder) view.getTag()).getAdapterPosition();
            // The first tap on a day selects it. A second tap on the same day posts the action
            // event.
            if (pos != mScroller.getSelectedPosition()) {
                mScroller.selectPosition(pos, true, false);
            } else {
                notifyOnItemAction();
            }
        }
    }

    /**
     * One listener is shared by every holder. It finds the tapped holder through the view tag.
     */
    private OnItemViewClickListener mOnItemViewClickListener = new OnItemViewClickListener();

    public class TvWeekDayViewHolder extends DpadCursorItemViewHolder {

        @BindView(R.id.tv_week_day_month_day)
        TextView mMonthDayView;

        @BindView(R.id.tv_week_day_week_day)
        TextView mWeekDayView;

        @BindView(R.id.tv_week_day_cursor_inactive)
        View mInactiveCursorView;

        @BindView(R.id.tv_week_day_cursor_active)
        View mActiveCursorView;

        public TvWeekDayViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Use the viewholder to get to adapterPosition from OnItemViewClickListener
            itemView.setTag(this);
            itemView.setOnClickListener(mOnItemViewClickListener);
        }

        public void bind(TvGuideWeekDay item) {
            mMonthDayView.setText(item.getMonthDayString());
            mWeekDayView.setText(item.getWeekDayString());

            // Whether a cursor shows is decided from the scroller's selection at bind time, so a
            // change of selection only appears after the item is redrawn.
            if (getSelectedPosition() == getAdapterPosition()) {
                showCursor();
            } else {
                hideCursor();
            }
        }

        @Override
        public void showCursor() {
            // Active cursor: the list is focused, or the device is not a TV. Otherwise the
            // inactive cursor shows.
            if (mHasFocus || !mIsTvDevice) {
                mInactiveCursorView.setVisibility(View.INVISIBLE);
                mActiveCursorView.setVisibility(View.VISIBLE);
            } else {
                mInactiveCursorView.setVisibility(View.VISIBLE);
                mActiveCursorView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void hideCursor() {
            mInactiveCursorView.setVisibility(View.INVISIBLE);
            mActiveCursorView.setVisibility(View.INVISIBLE);
        }

        public void applyAnimationTransition(PaneAnimationCourse course, float slideOffset) {
        }
    }
}
