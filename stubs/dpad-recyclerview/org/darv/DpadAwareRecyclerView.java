package org.darv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for DpadAwareRecyclerView (not served): a RecyclerView whose selected row can be set.
 */
public class DpadAwareRecyclerView extends RecyclerView {
    public DpadAwareRecyclerView(Context context) {
        super(context);
    }

    public DpadAwareRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DpadAwareRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Scrolls the row at this adapter position into view and gives it the focus once laid out. */
    public void setSelection(int position) {
        scrollToPosition(position);
        post(() -> {
            ViewHolder holder = findViewHolderForAdapterPosition(position);
            if (holder != null) holder.itemView.requestFocus();
        });
    }
}
