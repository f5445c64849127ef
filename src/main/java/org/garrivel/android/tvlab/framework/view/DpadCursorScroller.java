/*
 * Moves a one-row cursor up and down a vertical RecyclerView in response to D-pad keys or direct
 * position requests, keeps the row in view, and reports selection and edge hits to a Listener.
 * incrementPositionBy is the single path for every move. While the list is scrolling it only
 * accumulates the step in mPendingPositionIncrement, and the inner scroll listener replays the
 * total once scrolling goes idle. The cursor is drawn by casting bound holders to
 * DpadCursorItemViewHolder, so every holder in the list must extend it. On TV devices an idle
 * scroll re-checks that the cursor row is fully visible; on other devices it reports reaching the
 * top or bottom.
 */
package org.garrivel.android.tvlab.framework.view;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.garrivel.android.tvlab.framework.Utils;

public class DpadCursorScroller {
    public static final String TAG = DpadCursorScroller.class.getSimpleName();

    private final String mOwnerTag;
    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final Listener mListener;

    /**
     * Read once at construction, so the adapter must be set before this object is built; its item
     * count bounds every move.
     */
    private RecyclerView.Adapter mAdapter;
    private int mCurrentPosition;
    /**
     * Fixed row height in pixels, used to convert row counts into scroll distances.
     */
    private Integer mItemHeightPx;
    /**
     * Together with the attempt count below, this remembers the position last passed to
     * adjustCursorVisibility so repeated adjustments of one row can be capped.
     */
    private int mLastAdjustedPosition = RecyclerView.NO_POSITION;
    private int mPositionAdjustmentAttemptCount = 0;
    /**
     * Sum of steps received while the list was scrolling, applied in one move when scrolling
     * stops.
     */
    private int mPendingPositionIncrement = 0;
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * While false every move request is dropped; attach and detach toggle it.
     */
    private boolean mIsAttached = true;
    private boolean mIsTvDevice;

    public interface Listener {
        void onItemSelected(int newPosition, int prevPosition);
        void onTopEdgeHit();
        void onBottomEdgeHit();
    }

    /**
     * Registers the scroll listener and casts the layout manager to LinearLayoutManager, so the
     * list must already have a layout manager of that kind.
     */
    public DpadCursorScroller(String ownerTag, RecyclerView recyclerView, int initialPosition, int itemHeightPx, Listener listener) {
        mOwnerTag = ownerTag;
        mRecyclerView = recyclerView;
        mCurrentPosition = initialPosition;
        mItemHeightPx = itemHeightPx;
        mListener = listener;

        mRecyclerView.addOnScrollListener(new OnScrollListener());
        mAdapter = mRecyclerView.getAdapter();
        mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        mIsTvDevice = Utils.isTvDevice(mRecyclerView.getContext());
    }

    /**
     * Re-enables moves and sets the position without scrolling or redrawing, discarding any steps
     * queued before.
     */
    public void attach(int newPosition) {
        mIsAttached = true;
        mCurrentPosition = newPosition;
        mPendingPositionIncrement = 0;
    }

    public void detach() {
        mIsAttached = false;
    }

    /**
     * Any key code other than DPAD_UP counts as a step down, so callers should pass only up or
     * down keys.
     */
    public void handleDirectionDpadKey(int keyCode) {
        int positionIncrement = keyCode ==KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
        incrementPositionBy(positionIncrement);
    }

    public int getSelectedPosition() {
        return mCurrentPosition;
    }

    /**
     * The optional flags are read by index: params[0] decides whether onItemSelected fires (true
     * when no flags are given) and params[1] whether the target row is centred. The target adds
     * queued steps to the current position and value, so a replay with value 0 applies just the
     * queued steps.
     */
    private void incrementPositionBy(Integer value, boolean... params) {
        if (!mIsAttached) return;

        if (mScrollState != RecyclerView.SCROLL_STATE_IDLE) {
            // put on hold: scrolling still in progress
            mPendingPositionIncrement += value;
            return;
        }

        int newPosition = mCurrentPosition + mPendingPositionIncrement + value;
        // An out-of-range target leaves the cursor where it is and only reports the edge to the
        // listener.
        if (newPosition < 0) {
            if (mListener != null) mListener.onTopEdgeHit();
            return;
        }
        if (newPosition >= mAdapter.getItemCount()) {
            if (mListener != null) mListener.onBottomEdgeHit();
            return;
        }

        boolean centerSelection = params.length > 1 && params[1];
        if (!centerSelection) {
            managedScrollToPosition(newPosition);
        }
        else {
            // scroll back by half the number of visible items, less one, so that the
            // target item ends up near the middle of the view
            int targetPosition = newPosition - (mRecyclerView.getHeight() / mItemHeightPx / 2 - 1);
            // Example: a 1080 px list with 120 px rows gives 1080 / 120 / 2 - 1 = 3 with integer
            // division, so selecting 10 scrolls to 7; near the top the result is clamped to 0.
            if (targetPosition < 0) targetPosition = 0;
            managedScrollToPosition(targetPosition);
            Log.d(TAG, mOwnerTag + "#incrementPositionBy: center " + newPosition + " by positioning to " + targetPosition);
        }

        // This fires before mCurrentPosition is updated, so the listener receives both the new and
        // the old position.
        boolean pushSelectEvent = params.length == 0 || params[0];
        if (pushSelectEvent) {
            mListener.onItemSelected(newPosition, mCurrentPosition);
        }
        // The old row's cursor is hidden only when the position really changes, so reselecting the
        // same row keeps its cursor shown.
        if (mCurrentPosition != newPosition) {
            updateCursorAtPosition(mCurrentPosition, false);
        }
        int prevPosition = mCurrentPosition;
        mCurrentPosition = newPosition;
        updateCursorAtPosition(mCurrentPosition, true);
        Log.d(TAG, mOwnerTag + "#incrementPositionBy: CURSOR_TRACK: move from " + prevPosition + " to " + newPosition);
    }

    private void managedScrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    /**
     * Rows above the first visible one are jumped to, rows before the last visible one need
     * nothing, and the last or later rows are revealed by smoothly scrolling their overflow. Each
     * repeated call for the same position bumps a counter; once it passes 3 the memo resets and
     * the call returns without scrolling. This bounds the loop in which each adjustment scroll
     * ends idle and calls this again.
     */
    private void adjustCursorVisibility(int position) {
        if (mLastAdjustedPosition == position) {
            if (mPositionAdjustmentAttemptCount++ > 3) {
                mLastAdjustedPosition = RecyclerView.NO_POSITION;
                mPositionAdjustmentAttemptCount = 0;
                Log.d(TAG, "adjustCursorVisibility: giving up retries");
                return;
            }
            Log.d(TAG, "adjustCursorVisibility: retrying ...");
        }
        mLastAdjustedPosition = position;

        if (position < mLayoutManager.findFirstVisibleItemPosition()) {
            managedScrollToPosition(position);
            return;
        }

        int last = mLayoutManager.findLastVisibleItemPosition();
        if (position < last) {
            Log.d(TAG, mOwnerTag + "#adjustCursorVisibility: " + position + " is fully visible");
            return;
        }

        View lastItemView = null;
        if (mRecyclerView.findViewHolderForAdapterPosition(last) != null) {
            lastItemView = mRecyclerView.findViewHolderForAdapterPosition(last).itemView;

            int offset;
            // The cursor row is the last visible one, so scroll by how far its bottom sticks out
            // past the list's bottom edge.
            if (last == position) {
                offset = lastItemView.getBottom() - mRecyclerView.getHeight();
                mRecyclerView.smoothScrollBy(0, lastItemView.getBottom() - mRecyclerView.getHeight());
                Log.d(TAG, mOwnerTag + "#adjustCursorVisibility: adjustment offset " + offset);
            }
            else {
                offset = lastItemView.getBottom() - mRecyclerView.getHeight();
                // The cursor row lies below the last visible one, so add one row height per extra
                // row; e.g. last 8, position 10, 120 px rows and a 40 px overflow scroll by 40 + 2
                // * 120 = 280 px.
                int itemsOffset = (position - last) * mItemHeightPx;
                mRecyclerView.smoothScrollBy(0, offset + itemsOffset);
                Log.d(TAG, mOwnerTag + "#adjustCursorVisibility: offset " + (offset + itemsOffset));
            }
        }
        else
        {
            // case: last visible item view not available
            managedScrollToPosition(position);
            Log.d(TAG, mOwnerTag + "#adjustCursorVisibility: " + position + " (2)");
        }
    }

    /**
     * Clearing queued steps first makes the increment exactly position - mCurrentPosition, with
     * the same flags and edge checks as a D-pad step.
     */
    public void selectPosition(int position, boolean... params) {
        mPendingPositionIncrement = 0;
        incrementPositionBy(position - mCurrentPosition, params);
    }

    /**
     * Redraws the cursor on the current row and scrolls it fully into view; the scroll listener
     * calls this after each idle scroll on TV devices.
     */
    public void restateCurrentPosition() {
        updateCursorAtPosition(mCurrentPosition, true);
        Log.d(TAG, mOwnerTag + "#restateCurrentPosition: ");
        adjustCursorVisibility(mCurrentPosition);
    }

    public void updateCursor() {
        updateCursorAtPosition(mCurrentPosition, true);
    }

    /**
     * Rows without a laid-out holder give null and are skipped; bound holders must be
     * DpadCursorItemViewHolder or the cast fails.
     */
    private void updateCursorAtPosition(int position, boolean focused) {
        DpadCursorItemViewHolder viewHolder = (DpadCursorItemViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            if (focused) {
                viewHolder.showCursor();
            } else {
                viewHolder.hideCursor();
            }
        }
    }

    /**
     * Records the scroll state that incrementPositionBy checks and runs the follow-up work when
     * scrolling stops.
     */
    private class OnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            mScrollState = newState;

            // A frozen layout is handled like an ongoing scroll, so nothing is replayed and only
            // the cursor is redrawn.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !mRecyclerView.isLayoutFrozen()) {
                if (mPendingPositionIncrement != 0) {
                    // mScrollState is already idle here, so this call applies the queued steps
                    // instead of queuing them again; the queue is cleared afterwards because
                    // incrementPositionBy does not clear it.
                    incrementPositionBy(0);
                    mPendingPositionIncrement = 0;
                    return;
                }

                if (mIsTvDevice) restateCurrentPosition();

                // On non-TV devices edges come from the completely visible rows: row 0 fully shown
                // reports the top, otherwise the last adapter row fully shown reports the bottom.
                if (!mIsTvDevice) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int itemPos = lm.findFirstCompletelyVisibleItemPosition();
                    if (itemPos == 0) {
                        mListener.onTopEdgeHit();
                    } else {
                        int lastItemPos = lm.findLastCompletelyVisibleItemPosition();
                        if (lastItemPos == mAdapter.getItemCount() - 1) {
                            mListener.onBottomEdgeHit();
                        }
                    }
                }
            } else {
                // On every non-idle state change the cursor is redrawn on whichever holder is now
                // bound to the current row.
                updateCursor();
            }
        }
    }
}
