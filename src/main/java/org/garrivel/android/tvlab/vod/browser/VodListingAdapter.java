package org.garrivel.android.tvlab.vod.browser;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodRow;
import org.garrivel.android.tvlab.framework.Utils;

/**
 * Adapter for a recycler view that displays VOD listing items in a grid.
 * In the grid, one entry is highlighted (selected). The position of the selected item is recorded
 * and updated accordingly on DPAD navigation.
 */
class VodListingAdapter extends RecyclerView.Adapter<VodListingAdapter.VodViewHolder> implements VodContract.ListingView {

    /**
     * Grid widths: the adapter and the presenter each pick one from R.bool.isPhoneDevice, so edge
     * tests and the page-shift arithmetic agree only while both read the same flag.
     */
    public static final int GRID_COLUMNS_TV = 5;
    public static final int GRID_COLUMNS_PHONE = 4;
    private static final String TAG = VodListingAdapter.class.getSimpleName();
    private final LayoutInflater mInflater;
    private final ItemKeyInterceptor mItemKeyInterceptor;
    private List<VodRow> mItems;
    private VodContract.Presenter mPresenter;
    private Integer mSelectPosition;
    private VodViewHolder mSelectItemViewHolder;
    private boolean mHasFocus = false;
    private OnItemViewClickListener mOnItemViewClickListener = new OnItemViewClickListener();

    private RecyclerView mRecyclerView;

    public VodListingAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mItemKeyInterceptor = new ItemKeyInterceptor();

        // Picked once at construction; a later configuration change does not alter the column
        // count of this adapter.
        boolean isPhone = context.getResources().getBoolean(R.bool.isPhoneDevice);
        mNumGridColumns = isPhone ? GRID_COLUMNS_PHONE : GRID_COLUMNS_TV;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;

        // Rationale for adding a scroll listener for non-TV devices:
        // TV device has a hardware remote control device. Moving a selection box at the edge of
        // a TV screen triggers a next page load automatically. In case of non-TV device, we
        // must be notified of such a situation, so the scroll listener reports reaching the
        // top or the bottom of the list.
        if (!Utils.isTvDevice(mRecyclerView.getContext())) {
            mRecyclerView.addOnScrollListener(new OnScrollListener());
        }
    }

    @Override
    public void setPresenter(VodContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showListingWindow(List<VodRow> listing, Integer selectedRow) {
        // The list is kept by reference; the presenter later grows the same list with addAll, so
        // the adapter sees those rows once notified.
        mItems = listing;
        mSelectPosition = selectedRow;
        // A held holder may be bound to another row after the data change, so it is cleared here
        // and looked up again by position on demand.
        if (mSelectItemViewHolder != null) {
            mSelectItemViewHolder.renderSelected(false);
            mSelectItemViewHolder = null;
        }
        notifyDataSetChanged();
        // Unboxes mSelectPosition, so a null selectedRow throws here; position 0 needs no scroll
        // because the list starts there.
        if (mSelectPosition > 0) {
            mRecyclerView.scrollToPosition(mSelectPosition);
        }
    }

    @NonNull
    @Override
    public VodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.vod_list_item, parent, false);
        return new VodViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VodViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public int getNumGridColumns() {
        return mNumGridColumns;
    }

    private final int mNumGridColumns;

    /**
     * Inform the listing adapter that the listing can now receive user's key events again.
     */
    public void onFocusReceived() {
        mHasFocus = true;
        mRecyclerView.setFocusable(true);
        mRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // First focus with no prior selection starts at item 0.
        if (mSelectPosition == null) {
            mSelectPosition = 0;
            mSelectItemViewHolder = null;
        }
        if (mSelectItemViewHolder == null) {
            // Returns null when the row at that position is not laid out yet; the selection then
            // shows only after the data refresh below rebinds it.
            mSelectItemViewHolder = (VodViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mSelectPosition);
        }

        if (mSelectItemViewHolder != null) {
            mSelectItemViewHolder.itemView.requestFocus();
            mSelectItemViewHolder.renderSelected(true);
            // report the selected position to the presenter
            mPresenter.onListingItemSelected(mSelectPosition);
        }
        // Rebinds every visible item so bind() renders the selection now that mHasFocus is true.
        notifyDataSetChanged();
    }

    /**
     * Inform the listing adapter that the listing has lost its focus and shall not process key
     * events. The selected item is rendered as not selected.
     */
    public void onFocusReleased() {
        mHasFocus = false;
        mRecyclerView.setFocusable(false);
        // Blocking descendants keeps child items from taking focus while the directory or filter
        // has it.
        mRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (mSelectItemViewHolder != null) {
            mSelectItemViewHolder.itemView.clearFocus();
            mSelectItemViewHolder.renderSelected(false);
        }
    }

    /**
     * Returns false for a move that stays inside the grid so normal focus search moves the item
     * focus; only a move off an edge goes to the presenter. Example with 5 columns: position 9 is
     * the last column, so RIGHT from 9 reaches the presenter, while RIGHT from 8 does not.
     */
    public boolean handleDirectionKey(int keyCode) {
        if (mSelectPosition == null) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mSelectPosition % mNumGridColumns < mNumGridColumns - 1) {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mSelectPosition % mNumGridColumns > 0) {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Moving DOWN leaves the grid only when no item exists one row below: 22 items,
                // position 18 plus 5 is 23, not below 22, so it is an edge.
                if (mSelectPosition + mNumGridColumns < mItems.size()) {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Positions 0 to columns-1 form the top row; UP from them is an edge.
                if (mSelectPosition > mNumGridColumns - 1) {
                    return false;
                }
                break;
        }
        return mPresenter.onListingEdgeHit(keyCode);
    }

    /**
     * Move the selection box to the selected item.
     *
     * @param selectedPosition position of the selected item.
     * @return true if the selection has moved.
     */
    private boolean moveSelection(VodViewHolder viewHolder, int selectedPosition) {
        boolean result = false;
        // Compares int with Integer; with a null mSelectPosition this unboxing throws before the
        // null branch below is reached.
        if (selectedPosition >= 0 && selectedPosition != mSelectPosition) {
            if (mSelectPosition == null) {
                mSelectPosition = 0;
                mSelectItemViewHolder = null;
            }

            Log.d(TAG, "onKeyUp: move selection from " + mSelectPosition + " to " + selectedPosition);

            if (mSelectItemViewHolder == null) {
                mSelectItemViewHolder = (VodViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mSelectPosition);
            }
            // Position 0 always goes through notifyItemChanged rather than a direct repaint.
            if (mSelectItemViewHolder != null && mSelectPosition != 0) {
                // remove selection of the current item
                mSelectItemViewHolder.renderSelected(false);
            } else {
                // the holder of the previously selected item is not available: request the item
                // to be rebound so that it is rendered as not selected
                notifyItemChanged(mSelectPosition);
            }

            // mark the new item as selected
            viewHolder.renderSelected(true);

            // The holder passed in becomes the cached selected holder; it stays valid only until
            // the next data change clears it.
            mSelectPosition = selectedPosition;
            mSelectItemViewHolder = viewHolder;
            result = true;
        }
        return result;
    }

    private class ItemKeyInterceptor implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Without focus the key is ignored and passed on.
            if (!mHasFocus) {
                return false;
            }

            // The tag is set to the holder in the VodViewHolder constructor.
            VodViewHolder viewHolder = (VodViewHolder) v.getTag();
            // May be NO_POSITION (-1) during layout changes; moveSelection and the ENTER path
            // ignore it.
            int selectedPosition = viewHolder.getAdapterPosition();
            Log.d(TAG, "onKey: " + keyCode + " @" + selectedPosition);

            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // moving selection box immediately for plain key down event prevents the box
                    // to jump
                    moveSelection(viewHolder, selectedPosition);
                    break;
                case KeyEvent.ACTION_UP:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            Log.d(TAG, "onKeyUp: " + keyCode + " @" + selectedPosition + " ACTION");
                            if (selectedPosition != RecyclerView.NO_POSITION) {
                                mPresenter.onListingItemAction(mItems.get(selectedPosition));
                            }
                            break;
                        default:
                            if (moveSelection(viewHolder, selectedPosition)) {
                                mPresenter.onListingItemSelected(selectedPosition);
                            }
                    }
                    break;
            }
            // Always false so the framework still performs its own focus movement and click
            // dispatch.
            return false;
        }
    }

    class OnItemViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            VodViewHolder viewHolder = (VodViewHolder) v.getTag();
            int selectedPosition = viewHolder.getAdapterPosition();
            // A tap acts on any item; a confirm key on the selected item clicks it too, but
            // ItemKeyInterceptor has already acted on that key.
            if (selectedPosition != RecyclerView.NO_POSITION
                    && (selectedPosition != mSelectPosition || v.isInTouchMode())) {
                // select the target item immediately for UI responsiveness
                viewHolder.renderSelected(true);
                notifyItemChanged(mSelectPosition);
                mSelectPosition = selectedPosition;
                mSelectItemViewHolder = viewHolder;
                // report the selected position to the presenter
                mPresenter.onListingItemSelected(selectedPosition);
                // start media detail display action
                mPresenter.onListingItemAction(mItems.get(selectedPosition));
            }
        }
    }

    class VodViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.vod_list_item_card)
        View rootView;
        @BindView(R.id.vod_list_item_icon)
        ImageView iconView;
        @BindView(R.id.vod_list_item_title)
        TextView titleView;

        public VodViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setTag(this);
            itemView.setOnKeyListener(mItemKeyInterceptor);
            itemView.setOnClickListener(mOnItemViewClickListener);
        }

        public void bind(int position) {
            VodRow item = mItems.get(position);
            Glide.with(itemView.getContext())
                    .load(item.getPoster())
                    .into(iconView);
            titleView.setText(item.getName());
            // An item is drawn selected only while the listing has focus and it is the recorded
            // position.
            renderSelected(mHasFocus && position == mSelectPosition);
        }

        public void renderSelected(boolean isSelected) {
            // the selected item is marked by an explicit background color (without selector)
            rootView.setBackgroundColor(ContextCompat
                            .getColor(itemView.getContext(),
                                    isSelected ? R.color.background_selection : R.color.default_control_background)
            );
            // Selecting also pulls focus to the item, so the key listener receives further keys
            // there.
            if (isSelected && !itemView.hasFocus()) {
                itemView.requestFocus();
            }
        }
    }

    private class OnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Casts without a check: this works only with a GridLayoutManager on the list. The top
            // test is made first, so a list fully visible on screen reports only UP.
            if (((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                mPresenter.onListingEdgeHit(KeyEvent.KEYCODE_DPAD_UP);
            } else if (((GridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == getItemCount() - 1) {
                mPresenter.onListingEdgeHit(KeyEvent.KEYCODE_DPAD_DOWN);
            }
        }
    }
}
