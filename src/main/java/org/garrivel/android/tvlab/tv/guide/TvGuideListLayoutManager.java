/*
 * Vertical list layout for guide panes that keeps D-pad focus inside the list. At the first or
 * last item, a move past the edge returns the focused view itself. When the default search finds
 * nothing in a direction, the neighbouring item is laid out, attached and scrolled to. Both hooks
 * read the adapter position from a ViewHolder stored as the focused view's tag.
 */
package org.garrivel.android.tvlab.tv.guide;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TvGuideListLayoutManager extends LinearLayoutManager {

    private static final String TAG = TvGuideListLayoutManager.class.getSimpleName();

    private final int itemRootViewId;

    public TvGuideListLayoutManager(Context context, int rootViewId) {
        super(context);
        this.itemRootViewId = rootViewId;
        setItemPrefetchEnabled(true);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        // Views not tagged with their ViewHolder cannot give a position, so they get the default
        // focus search.
        if (!(focused.getTag() instanceof RecyclerView.ViewHolder)) {
            return super.onInterceptFocusSearch(focused, direction);
        }
        int position = ((RecyclerView.ViewHolder) focused.getTag()).getAdapterPosition();
        int count = getItemCount();

        switch (direction) {
            case View.FOCUS_DOWN:
            case View.FOCUS_FORWARD:
                // With 5 items, a down press while focus is on position 4 returns the same view,
                // so focus stays on the last row instead of leaving the list.
                if (position == count - 1) {
                    // stick focus to the bottom item
                    Log.d(TAG, "onInterceptFocusSearch: stick focus to the bottom.");
                    return focused;
                }
                break;
            case View.FOCUS_BACKWARD:
            case View.FOCUS_UP:
                if (position == 0) {
                    // stick focus to the top item
                    Log.d(TAG, "onInterceptFocusSearch: stick focus to the TOP.");
                    return focused;
                }
                break;
            default:
                // Left and right moves are never intercepted here.
                return super.onInterceptFocusSearch(focused, direction);
        }

        return super.onInterceptFocusSearch(focused, direction);
    }

    @Override
    public View onFocusSearchFailed (View focused, int focusDirection, RecyclerView.Recycler recycler,
                                     RecyclerView.State state) {
        Log.d(TAG, "onFocusSearchFailed: ");
        // Untagged views get the default failed-search handling.
        if (!(focused.getTag() instanceof RecyclerView.ViewHolder)) {
            return super.onFocusSearchFailed(focused, focusDirection, recycler, state);
        }
        int position = ((RecyclerView.ViewHolder) focused.getTag()).getAdapterPosition();

        switch (focusDirection) {
            case View.FOCUS_DOWN:
            case View.FOCUS_FORWARD:
                // put new item
                View nextItem = recycler.getViewForPosition(position + 1);
                addView(nextItem);
                Log.d(TAG, "onFocusSearchFailed: added new NEXT item.");
                scrollToPosition(position + 1);
                return nextItem;
            case View.FOCUS_BACKWARD:
            case View.FOCUS_UP:
                // put new item
                int newIndex = position - 1;
                View newItem = recycler.getViewForPosition(newIndex);
                addView(newItem);
                Log.d(TAG, "onFocusSearchFailed: added new PREV item.");
                scrollToPosition(newIndex);
                return newItem;
            default:
                return super.onFocusSearchFailed(focused, focusDirection, recycler, state);
        }

    }
}
