/*
 * Keeps one highlighted row in a RecyclerView and registers itself as both the list's key listener
 * and its scroll listener. A D-pad up or down key-down moves the highlight one row and scrolls to
 * it. Key-up reports the reached position as selected, and DPAD_CENTER key-up reports an action on
 * it. Stepping past either end asks the listener for the previous or next section instead of
 * moving. While the list is scrolling a move updates the highlight at once but defers the scroll
 * until idle; holders are cast to SelectableItemViewHolder, so the adapter must create only those.
 */
package org.garrivel.android.tvlab.framework.view;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerActiveSelectionCursor extends RecyclerView.OnScrollListener implements View.OnKeyListener {
    private static final String TAG = RecyclerActiveSelectionCursor.class.getSimpleName();

    public interface Listener {
        void notifyOnItemSelected(int position);
        void notifyOnItemAction(int position);
        void onPreviousSectionRequested();
        void onNextSectionRequested();
    }

    private boolean mIsEnabled = true;
    private RecyclerView mRecyclerView;
    private final Listener mListener;
    private int mSelectPosition = 0;
    /**
     * Target whose scroll was deferred; a later move during the same scroll overwrites it, so only
     * the last one is kept.
     */
    private Integer mPostponedTargetPosition;
    private int mScrollingState = RecyclerView.SCROLL_STATE_IDLE;
    private boolean mSmoothScrolling = true;
    private boolean mCenterSelectItem = false;

    /**
     * The initial selection runs inside the constructor, before setSmoothScrolling can be called,
     * so it always uses a smooth scroll.
     */
    public RecyclerActiveSelectionCursor(RecyclerView view, int initialPosition, Listener listener) {
        mRecyclerView = view;
        mListener = listener;
        mRecyclerView.setOnKeyListener(this);
        mRecyclerView.addOnScrollListener(this);

        setInitialSelection(initialPosition);
    }

    public RecyclerActiveSelectionCursor setSmoothScrolling(boolean enabled) {
        mSmoothScrolling = enabled;
        return this;
    }

    public RecyclerActiveSelectionCursor setCenterSelectItem(boolean enabled) {
        mCenterSelectItem = enabled;
        return this;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent ev) {
        Log.d(TAG, "onKey: " + keyCode);
        boolean handled = false;
        int increment;

        int action = ev.getAction();

        // DPAD_CENTER acts only on key-up; its key-down is returned unhandled.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (action == KeyEvent.ACTION_UP) {
                mListener.notifyOnItemAction(mSelectPosition);
                return true;
            }
            return false;
        } else if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            // Keys other than up, down and center are left to the default handling.
            return false;
        } else {
            // An arrow's key-up does not move the highlight; it reports the position reached by
            // the preceding key-down events, including repeats.
            if (action == KeyEvent.ACTION_UP) {
                mListener.notifyOnItemSelected(mSelectPosition);
                return true;
            }
            increment = keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;

            int pos = mSelectPosition + increment;
            // A step past either end leaves the selection in place and asks for the neighbouring
            // section.
            if (pos < 0) {
                // scroll to previous day
                Log.d(TAG, "onKey: GO PREV day");
                mListener.onPreviousSectionRequested();
                return true;
            } else if (pos > mRecyclerView.getAdapter().getItemCount() - 1) {
                // scroll to next day
                Log.d(TAG, "onKey: GO NEXT day");
                mListener.onNextSectionRequested();
                return true;
            }

            moveSelectionToPosition(pos);
            handled = true;
        }

        return handled;
    }

    /**
     * A bound holder is marked selected directly; otherwise the adapter is asked to rebind the row
     * before it is scrolled to.
     */
    private boolean setInitialSelection(int newPosition) {
        mSelectPosition = newPosition;
        SelectableItemViewHolder viewHolder = (SelectableItemViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mSelectPosition);
        if (viewHolder != null) {
            viewHolder.setSelected(true);
        } else {
            mRecyclerView.getAdapter().notifyItemChanged(mSelectPosition);
        }

        if (mSmoothScrolling) {
            mRecyclerView.smoothScrollToPosition(mSelectPosition);
        } else {
            mRecyclerView.scrollToPosition(mSelectPosition);
        }

        return true;
    }

    /**
     * The highlight switches before the scroll check, so the move shows even when the scroll must
     * wait. It returns false when the scroll is deferred. onScrollStateChanged later calls it
     * again with the same target, and prevPosition then equals the target, so the row is
     * deselected and reselected before the scroll.
     */
    private boolean moveSelectionToPosition(int newPosition) {
        int prevPosition = mSelectPosition;
        mSelectPosition = newPosition;

        SelectableItemViewHolder prevPositionViewHolder = (SelectableItemViewHolder) mRecyclerView.findViewHolderForAdapterPosition(prevPosition);
        if (prevPositionViewHolder != null) {
            prevPositionViewHolder.setSelected(false);
        }

        SelectableItemViewHolder currPositionViewHolder = (SelectableItemViewHolder) mRecyclerView.findViewHolderForAdapterPosition(newPosition);
        if (currPositionViewHolder != null) {
            currPositionViewHolder.setSelected(true);
        }

        if (mScrollingState != RecyclerView.SCROLL_STATE_IDLE) {
            mPostponedTargetPosition = newPosition;
            return false;
        } else {
            mPostponedTargetPosition = null;
        }

        if (mSmoothScrolling) {
            mRecyclerView.smoothScrollToPosition(newPosition);
        } else {
            mRecyclerView.scrollToPosition(newPosition);
        }

        // An unbound holder is rebound through notifyItemChanged, so it draws its new state.
        if (prevPositionViewHolder == null) {
            mRecyclerView.getAdapter().notifyItemChanged(prevPosition);
        }

        if (currPositionViewHolder == null) {
            mRecyclerView.getAdapter().notifyItemChanged(mSelectPosition);
        }

        return true;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        mScrollingState = newState;

        // The deferred move is replayed once, when the state returns to idle.
        if (mScrollingState == RecyclerView.SCROLL_STATE_IDLE && mPostponedTargetPosition != null) {
            moveSelectionToPosition(mPostponedTargetPosition);
            mPostponedTargetPosition = null;
        }
    }

    public void requestFocus() {
        mRecyclerView.requestFocus();
    }

    public void clearFocus() {
        mRecyclerView.clearFocus();
    }

    public int getSelectPosition() { return mSelectPosition; }
}
