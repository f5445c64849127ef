/*
 * Moves the selection of a D-pad-aware list by one row per up or down key, and holds back moves
 * that arrive while the list is still scrolling. A scroll listener added in the constructor
 * records the scroll state. Moves made while the list is not idle add up in
 * mPostponedPositionIncrement and are applied as one jump once it goes idle. A target above the
 * first row or past the last calls onTopHit or onBottomHit instead of selecting. After detach all
 * moves are ignored until attach restarts from a given row with nothing pending.
 */
package org.garrivel.android.tvlab.tv.guide;

import android.util.Log;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.darv.DpadAwareRecyclerView;

public class TvPaneScroller {

    public static final String TAG = TvPaneScroller.class.getSimpleName();

    public interface Listener {

        void onTopHit();

        void onBottomHit();
    }

    private final DpadAwareRecyclerView mRecyclerView;
    /**
     * Read once in the constructor, so the bottom bound uses the adapter set on the list at that
     * time.
     */
    private RecyclerView.Adapter mAdapter;

    private int mCurrentPosition = 0;
    private int mPostponedPositionIncrement = 0;
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;

    private final Listener mListener;

    private boolean mIsAttached = true;


    public TvPaneScroller(DpadAwareRecyclerView recyclerView, int initialPosition, Listener listener) {

        mRecyclerView = recyclerView;
        mCurrentPosition = initialPosition;
        mListener = listener;

        mRecyclerView.addOnScrollListener(new OnScrollListener());
        mAdapter = mRecyclerView.getAdapter();

    }

    public void attach(int currentPosition) {
        mIsAttached = true;
        mCurrentPosition = currentPosition;
        mPostponedPositionIncrement = 0;
    }

    public void detach() {
        mIsAttached = false;
    }

    public void handleDirectionDpadKey(int keyCode) {

        // Any key other than DPAD_UP moves down.
        int increment = keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
        incrementPositionBy(increment);

    }

    private void incrementPositionBy(Integer increment) {

        if (!mIsAttached) return;

        if (mScrollState != RecyclerView.SCROLL_STATE_IDLE) {
            // Still scrolling: postpone the move until the list settles
            mPostponedPositionIncrement += increment.intValue();
        } else {
            // Example: at row 5, a pending sum of 3 passed in as increment gives target 8. With 8
            // items that calls onBottomHit, the row stays 5 and the pending moves are dropped.
            int targetPosition = mCurrentPosition + mPostponedPositionIncrement + increment.intValue();
            if (targetPosition < 0) {
                if (mListener != null) mListener.onTopHit();
            } else if (targetPosition >= mAdapter.getItemCount()) {
                if (mListener != null) mListener.onBottomHit();
            } else {
                mRecyclerView.setSelection(targetPosition);
                mCurrentPosition = targetPosition;

                Log.d(TAG, "incrementPositionBy: " + increment + ", target position: " + targetPosition);
            }
        }
    }

    private class OnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Stored first, so the call below sees IDLE and applies the moves instead of
            // postponing them again.
            mScrollState = newState;

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:

                    // Apply the moves collected while scrolling
                    if (mPostponedPositionIncrement != 0) {
                        int postponedIncrement = mPostponedPositionIncrement;
                        // Cleared before the call, because the call adds
                        // mPostponedPositionIncrement into the target and would otherwise count
                        // the sum twice.
                        mPostponedPositionIncrement = 0;
                        incrementPositionBy(postponedIncrement);
                    }

                    return;
            }
        }
    }

}
