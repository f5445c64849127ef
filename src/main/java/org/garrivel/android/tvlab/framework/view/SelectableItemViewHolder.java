/*
 * Base holder for rows highlighted by RecyclerActiveSelectionCursor, which calls setSelected on
 * bound holders whenever the selection moves.
 */
package org.garrivel.android.tvlab.framework.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SelectableItemViewHolder extends RecyclerView.ViewHolder {

    public SelectableItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void animateSelected();
    public abstract void setSelected(boolean selected);
    public abstract boolean isSelected();
}
