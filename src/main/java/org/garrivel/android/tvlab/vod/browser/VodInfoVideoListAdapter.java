/*
 * Adapter for the episode list in the film info dialog, with a D-pad cursor managed by a
 * DpadCursorScroller created when the adapter is attached. The scroller owns the selected
 * position. Each row shows an active cursor when the adapter has focus and an inactive one when it
 * does not, and viewed titles get their own colour. Focus changes rebind every row. The dialog
 * forwards up/down keys through handleDirectionDpadKey, and row clicks go to the Listener.
 */
package org.garrivel.android.tvlab.vod.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodVideo;
import org.garrivel.android.tvlab.framework.view.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.framework.view.DpadCursorScroller;

public class VodInfoVideoListAdapter extends RecyclerView.Adapter<VodInfoVideoListAdapter.VideoItemViewHolder>
        implements DpadCursorScroller.Listener {
    public static final String TAG = VodInfoVideoListAdapter.class.getSimpleName();

    public interface Listener {
        void onItemClick(VodVideo video);
    }

    /**
     * The position the scroller selects when it is created on attach.
     */
    private final int mInitialSelectPosition;
    private final Listener mListener;
    private final List<VodVideo> mItems;
    private final LayoutInflater mInflater;
    private RecyclerView mRecyclerView;
    private DpadCursorScroller mScroller;
    /**
     * Whether the list holds D-pad focus; it chooses between the active and inactive cursor.
     */
    private boolean mHasFocus = false;

    public VodInfoVideoListAdapter(Context context, List<VodVideo> items, Listener listener,
                                   int initialSelectPosition, boolean hasFocus) {
        mItems = items;
        mListener = listener;
        mInitialSelectPosition = initialSelectPosition;
        mHasFocus = hasFocus;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public VideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoItemViewHolder(
                mInflater.inflate(R.layout.vod_info_video_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoItemViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    /**
     * Encodes selection, focus and viewed state. Unselected rows are 0, the selected row is 10
     * without focus or 20 with it, and 1 is added when viewed. For example, a focused, selected,
     * viewed row is 21. RecyclerView keeps holders of different types apart.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (mScroller.getSelectedPosition() == position) {
            type = mHasFocus ? 20 : 10;
        }
        type = type + (mItems.get(position).isViewed() ? 1 : 0);
        return type;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;

        // The scroller needs the RecyclerView, so it is built here. It gets the fixed row height
        // from the dimension resource and this adapter as its selection and edge listener.
        mScroller = new DpadCursorScroller(TAG, mRecyclerView, mInitialSelectPosition,
                (int) mRecyclerView.getContext().getResources().getDimension(R.dimen.vod_info_video_list_item_height),
                this);

        // Focus requested through onFocusReceived before attach is only recorded in the flag, and
        // it is applied here.
        if (mHasFocus) {
            mRecyclerView.requestFocus();
        }

        mScroller.selectPosition(mInitialSelectPosition, false, false);
    }

    /**
     * Requests focus and rebinds every row so the selected row switches to its active cursor.
     * Before attach, only the flag changes.
     */
    public synchronized void onFocusReceived() {
        mHasFocus = true;
        if (mRecyclerView != null) {
            mRecyclerView.requestFocus();
            notifyDataSetChanged();
        }
    }

    /**
     * Clears focus and rebinds the rows, so the selected row redraws its cursor as inactive.
     */
    public synchronized void onFocusReleased() {
        mHasFocus = false;
        if (mRecyclerView != null) {
            mRecyclerView.clearFocus();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the id of the video under the cursor, or null when that list entry is null.
     */
    public String getSelectedItemId() {
        Integer position = getSelectedPosition();
        if (position == null) {
            return null;
        }
        VodVideo video = mItems.get(position);
        return video != null ? video.getId() : null;

    }

    private int getSelectedPosition() {
        return mScroller.getSelectedPosition();
    }

    public void setSelectPosition(int position, boolean... skipCallback) {
        if (mScroller != null) {
            mScroller.selectPosition(position, skipCallback);
        }
    }

    /**
     * Moves the cursor only when the position differs from the current selection, and only once
     * the scroller exists.
     */
    public void updateSelectPosition(Integer adapterPosition) {
        if (mScroller != null && adapterPosition.intValue() != mScroller.getSelectedPosition()) {
            mScroller.selectPosition(adapterPosition, false);
        }
    }

    @Override
    public void onItemSelected(int adapterPosition, int reason) {
        notifyOnItemSelected(adapterPosition);
    }

    private void notifyOnItemSelected(int adapterPosition) {
    }

    private void notifyOnItemAction() {
    }

    @Override
    public void onTopEdgeHit() {
        // Do nothing
    }

    @Override
    public void onBottomEdgeHit() {
        // Do nothing
    }

    /**
     * One episode row, showing the title and the cursor state for its position.
     */
    public class VideoItemViewHolder extends DpadCursorItemViewHolder implements View.OnClickListener {

        @BindView(R.id.vod_info_video_list_item_title)
        TextView mTitleView;

        @BindView(R.id.vod_info_video_list_item_inactive)
        View mInactiveCursorView;

        @BindView(R.id.vod_info_video_list_item_active)
        View mActiveCursorView;

        public VideoItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The click reads the video from the view tag set in bind, so no position lookup is
            // needed.
            view.setOnClickListener(this::onClick);
        }

        public void bind(VodVideo vodVideo) {
            mTitleView.setText(vodVideo.getTitle());

            itemView.setTag(vodVideo);
            // Only the row at the scroller's selected position shows a cursor. The others hide
            // both cursor views.
            if (getSelectedPosition() == getAdapterPosition()) {
                showCursor();
            } else {
                hideCursor();
            }
            mTitleView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    vodVideo.isViewed() ?
                            R.color.vod_video_list_text_color_viewed : R.color.vod_video_list_text_color_normal));
        }

        @Override
        public void showCursor() {
            // The cursor views are switched with INVISIBLE rather than GONE, so the row keeps its
            // layout when the cursor changes.
            if (mHasFocus) {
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

        @Override
        public void onClick(View view) {
            mListener.onItemClick((VodVideo) view.getTag());
        }
    }

    /**
     * Called by the dialog on ACTION_DOWN of up/down while the list has focus. The scroller moves
     * the selection.
     */
    public void handleDirectionDpadKey(int keyCode) {
        mScroller.handleDirectionDpadKey(keyCode);
    }

}
