/*
 * Base holder for list rows whose cursor highlight DpadCursorScroller switches on and off through
 * showCursor and hideCursor.
 */
package org.garrivel.android.tvlab.framework.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DpadCursorItemViewHolder extends RecyclerView.ViewHolder {
    public DpadCursorItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void showCursor();
    public abstract void hideCursor();
}
