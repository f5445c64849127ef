/*
 * Shows the guide categories as a vertical list with one D-pad cursor, and turns selection changes
 * and actions into EventBus events. Maps from category id are built once in the constructor,
 * skipping null entries. The selection lives in a DpadCursorScroller that is created only when the
 * adapter is attached to a RecyclerView, so methods reading mScroller need that attach first. The
 * starting row comes from the current category in TvGuideContext, which is reset to the first
 * category when it is missing. Each posted event carries a palette colour chosen by row position.
 */
package org.garrivel.android.tvlab.tv.guide.categories;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.view.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.framework.view.DpadCursorScroller;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.greenrobot.eventbus.EventBus;

public class TvCategoriesAdapter
        extends RecyclerView.Adapter<TvCategoriesAdapter.CategoryViewHolder>
        implements DpadCursorScroller.Listener {

    private static final String TAG = TvCategoriesAdapter.class.getSimpleName();

    private final List<TvGuideCategory> mItems;
    private final List<Drawable> mIcons;
    /**
     * Colours picked by row position modulo the palette length, used for row backgrounds and
     * posted events.
     */
    private final TypedArray mColorPalette;

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final TvGuideContext mTvGuideContext;

    private RecyclerView mRecyclerView;
    private DpadCursorScroller mScroller;

    private Map<Long, TvGuideCategory> mItemsById;
    /**
     * Category id to list index, read by getInitialSelection and updateSelection. If two
     * categories share an id, the later index wins because put overwrites.
     */
    private Map<Long, Integer> mPositionById;

    /**
     * Remembered so onAttachedToRecyclerView can request focus when focus arrived before the list
     * existed.
     */
    private boolean mHasFocus = false;


    public TvCategoriesAdapter(Context context,
            List<TvGuideCategory> items,
            TypedArray colorPalette,
            List<Drawable> icons,
            boolean hasFocus) {
        super();

        this.mContext = context;
        this.mItems = items;
        this.mColorPalette = colorPalette;
        this.mIcons = icons;

        mTvGuideContext = App.getComponent().getTvGuideContext();
        mInflater = LayoutInflater.from(context);

        // For quick access
        mItemsById = new HashMap<>(items.size());
        mPositionById = new HashMap<>(items.size());
        TvGuideCategory category;
        // Null categories get no map entries, so their ids cannot be looked up.
        for (int i = 0, size = items.size(); i < size; i++) {
            category = items.get(i);
            if (category != null) {
                mItemsById.put(category.getId(), category);
                mPositionById.put(category.getId(), i);
            }
        }

        // At this point mRecyclerView is still null, so this only sets mHasFocus. Focus is
        // requested later on attach.
        if (hasFocus) {
            onFocusReceived();
        }
    }

    /**
     * Get the position of the current category kept in {@link TvGuideContext}.
     */
    public int getInitialSelection() {

        TvGuideCategory currentCategory = mTvGuideContext.getCurrentCategory();
        // Boxed so that a missing map entry shows up as null below instead of failing on unboxing.
        Integer position = 0;

        if (currentCategory == null) {
            Crashlytics.log(Log.DEBUG, TAG, "getInitialSelection: No current category, items "
                    + (mItems != null ? "has size " + mItems.size() : "is NULL"));
            // Here the context gets the first category while the returned position stays 0, which
            // keeps both on the same row.
            if (mItems != null && mItems.size() > 0) {
                TvGuideCategory firstCategory = mItems.get(0);
                mTvGuideContext.setCurrentCategory(firstCategory);
            }
        } else {
            Crashlytics.log(Log.DEBUG, TAG, "getInitialSelection: categoryId: "
                    + currentCategory.getId()
                    + ", map of position by ID "
                    + (mPositionById != null ? "has " + mPositionById.size() + " items" : "is NULL")
            );
            // An empty map skips the lookup, which leaves position at 0 and leaves the context's
            // category unchanged.
            if (mPositionById.size() > 0) {
                position = mPositionById.get(currentCategory.getId());
            }
            // Example: the current id is not in the map, so get returns null; the context is reset
            // to the first category and row 0 is returned.
            if (position == null) {
                Crashlytics.log(Log.DEBUG, TAG, "getInitialSelection: Current category isn't found in the list! "
                        + "Replacing with the first.");
                if (mItems != null && mItems.size() > 0) {
                    TvGuideCategory firstCategory = mItems.get(0);
                    mTvGuideContext.setCurrentCategory(firstCategory);
                }
                position = 0;
            }
        }

        return position;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        CategoryViewHolder holder;
        View view;

        view = mInflater.inflate(R.layout.tv_category_item, null);
        holder = new CategoryViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int position) {
        categoryViewHolder.bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Gives type 1 for the selected row and 0 for the others, so a rebind after the selection
        // moves gives the old and new selected rows holders of different types. This reads
        // mScroller, which exists only after attach.
        return mScroller.getSelectedPosition() == position ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;

        // Runs before the scroller exists and may reset the context's current category as a side
        // effect.
        int initialSelection = getInitialSelection();

        // The dimension in pixels is truncated to an int and given to the scroller as the row
        // height.
        float heightListItem = recyclerView.getContext().getResources().getDimension(R.dimen.height_list_item_normal);
        mScroller = new DpadCursorScroller(TAG, mRecyclerView, initialSelection, (int) heightListItem, this);

        if (mHasFocus) {
            mRecyclerView.requestFocus();
        }

        // Give the scroller the restored position
        if (mItems.size() > 0) {
            // Skipped for an empty list, where no row can be selected.
            mScroller.selectPosition(initialSelection);
        }
    }

    public void selectPreviousCategory() {
        int position = mScroller.getSelectedPosition();

        // At row 0 nothing moves and nothing is posted. Otherwise the event carries direction -1.
        if (position > 0) {
            position -= 1;
            mScroller.selectPosition(position, false, false);
            notifyOnItemSelected(position, -1);
        }
    }

    public void selectNextCategory() {
        int position = mScroller.getSelectedPosition();

        // Example: at row 9 of 10 the test 9 < 9 fails, so the last row stays selected and nothing
        // is posted.
        if (position < (mItems.size() - 1)) {
            position += 1;
            mScroller.selectPosition(position, false, false);
            notifyOnItemSelected(position, 0);
        }
    }

    /**
     * Takes the focus and restates the cursor at the current position. May be called before the
     * adapter is attached to a list.
     */
    synchronized public void onFocusReceived() {
        mHasFocus = true;

        Log.d(TAG, "onFocusReceived: CURSOR_TRACK");
        // Before attach there is no list or scroller, so only the flag is kept.
        if (mRecyclerView != null) {
            mRecyclerView.requestFocus();

            // Restating the cursor needs at least one row.
            if (mItems.size() > 0) {
                mScroller.restateCurrentPosition();
            }
        }
    }

    /**
     * Releases the focus of the list.
     */
    synchronized public void onFocusReleased() {
        mHasFocus = false;

        mHasFocus = false;
        Log.d(TAG, "onFocusReleased: CURSOR_TRACK");

        if (mRecyclerView != null) {
            mRecyclerView.clearFocus();
        }
    }

    public int getSelectedPosition() {
        return mScroller.getSelectedPosition();
    }

    public void stepTitlesAppear(float progress) {
        // Only rows currently laid out as children are touched. Each holder is found through the
        // view tag set in its constructor. Example: progress 0.25 gives title alpha 0.25.
        int count = mRecyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = mRecyclerView.getChildAt(i);
            final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) child.getTag();
            categoryViewHolder.setTitleAlpha(progress);
        }
        // A full rebind follows each step.
        notifyDataSetChanged();
    }

    public void stepTitlesDisappear(float progress) {
        // Mirrors stepTitlesAppear: progress 0.25 gives title alpha 0.75, fading titles out as the
        // animation runs.
        int count = mRecyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = mRecyclerView.getChildAt(i);
            final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) child.getTag();
            categoryViewHolder.setTitleAlpha(1 - progress);
        }
        notifyDataSetChanged();
    }

    /**
     * direction is -1 from selectPreviousCategory and 0 from every other caller.
     */
    private void notifyOnItemSelected(int position, int direction) {
        // A null item posts nothing, as in notifyOnItemAction below.
        TvGuideCategory item = mItems.get(position);
        if (item == null) return;
        EventBus.getDefault().post(
                new TvCategorySelectedEvent(
                        mTvGuideContext,
                        item.getId(),
                        item.getTitle(),
                        getPaletteColorAt(position),
                        direction
                )
        );
    }

    private void notifyOnItemAction(int position) {
        // A position at or past the end is treated like a null item, so nothing is posted.
        TvGuideCategory item = position < mItems.size() ? mItems.get(position) : null;
        if (item == null) return;
        EventBus.getDefault().post(
                new TvCategoryActionEvent(
                        mTvGuideContext,
                        item.getId(),
                        item.getTitle(),
                        getPaletteColorAt(position)
                )
        );
    }

    /**
     * Moves the selection to the current category of {@link TvGuideContext}.
     */
    public void updateSelection() {

        TvGuideCategory currentCategory = mTvGuideContext.getCurrentCategory();
        // The selection follows the context's current category through mPositionById.
        mScroller.selectPosition(mPositionById.get(currentCategory.getId()), false, false);
    }

    public void handleDirectionDpadKey(int direction) {
        mScroller.handleDirectionDpadKey(direction);
    }

    public void handleActionDpadKey() {
        notifyOnItemAction(mScroller.getSelectedPosition());
    }

    /**
     * Retrieves the color from the palette.
     *
     * @param position is the position of the item for which the color is being retrieved.
     * @return color for the given position, or Blue if not found.
     */
    private int getPaletteColorAt(int position) {
        // Example: with 5 palette entries, row 7 uses index 2. The palette needs at least one
        // entry, since modulo by zero throws ArithmeticException. An undefined entry falls back to
        // blue.
        int index = position % mColorPalette.length();
        return mColorPalette.getColor(index, Color.BLUE);
    }

    @Override
    public void onItemSelected(int position, int previousPosition) {
        // The previous position from the scroller is dropped and the direction always posted as 0.
        notifyOnItemSelected(position, 0);
    }

    /**
     * The selected state is the flat palette colour. Every other state shows that colour under a
     * reversed black gradient.
     */
    private StateListDrawable makeCategorySelector(int normalColor) {
        Drawable[] layers = new Drawable[2];
        layers[0] = new ColorDrawable(normalColor);
        layers[1] = ContextCompat.getDrawable(mContext, R.drawable.background_black_gradient_reverse);

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(normalColor));
        // The empty state set matches every state, and a StateListDrawable uses the first match.
        // It must therefore be added after the selected state, or the selected colour would never
        // show.
        stateListDrawable.addState(new int[]{}, layerDrawable);

        return stateListDrawable;
    }

    /**
     * Edge hits reported by the scroller are ignored here.
     */
    @Override
    public void onTopEdgeHit() {

    }

    @Override
    public void onBottomEdgeHit() {

    }

    class CategoryViewHolder extends DpadCursorItemViewHolder {

        @BindView(R.id.tv_category_item_view_logo)
        ImageView mLogoView;

        @BindView(R.id.tv_category_item_view_title)
        TextView mTitleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // The tag lets the click listener and the title fades get the holder back from its row
            // view.
            itemView.setTag(this);
            itemView.setOnClickListener(mOnItemViewClickListener);
        }

        public void bind(int position) {
            // Past the end of the list or for a null category, the recycled row keeps whatever it
            // showed before.
            if (position > mItems.size() - 1) {
                return;
            }
            TvGuideCategory category = mItems.get(position);
            if (category == null) return;
            if (mIcons != null) {
                // With the BusinessRule flag on, icons cycle by position; for example, 3 icons put
                // icon 1 on row 4. With it off, every row gets icon 0. Glide loads the category
                // logo only when no icon list was given and the category has a logo URI.
                mLogoView.setImageDrawable(mIcons.get(BusinessRule.CATEGORY_ICONS_RANDOM.yes()
                                                      ? position % mIcons.size()
                                                      : 0));
            } else if (category.getLogoUri() != null) {
                Glide
                // Load the image
                .with(mContext)
                        .load(category.getLogoUri())
                        .into(mLogoView);
            }
            mTitleView.setText(category.getTitle());

            // Select the section background color
            itemView.setBackground(makeCategorySelector(getPaletteColorAt(position)));
            // Special highlighting for the  selected item is rendered within the item view.
            if (getSelectedPosition() == getAdapterPosition()) {
                showCursor();
            } else {
                hideCursor();
            }
        }

        @Override
        public void showCursor() {
            // The selected state switches the background to the flat colour from
            // makeCategorySelector. The logo is enlarged by 1.2 and the title grows from 18 to 20
            // sp.
            itemView.setSelected(true);
            mLogoView.setScaleX(1.2f);
            mLogoView.setScaleY(1.2f);
            mTitleView.setTextSize(20);
            mTitleView.setTextColor(Color.WHITE);
        }

        @Override
        public void hideCursor() {
            // Also resets the logo's horizontal translation, which showCursor leaves unchanged.
            itemView.setSelected(false);
            mLogoView.setScaleX(1.0f);
            mLogoView.setScaleY(1.0f);
            mLogoView.setTranslationX(0.f);
            mTitleView.setTextSize(18);
            mTitleView.setTextColor(Color.WHITE);
        }

        public void setTitleAlpha(float alpha) {
            mTitleView.setAlpha(alpha);
        }
    }

    // Click Listener for the List Items
    class OnItemViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = ((CategoryViewHolder) v.getTag()).getAdapterPosition();

            // The first click on another row moves the cursor there. A click on the row already
            // selected posts its action instead.
            if (position != mScroller.getSelectedPosition()) {
                mScroller.selectPosition(position, true, false);
            } else {
                // A click on the selected item triggers its action
                notifyOnItemAction(position);
            }
        }
    }

    /**
     * One listener is shared by every row. It is set by the field initializer, before any holder
     * can be created.
     */
    OnItemViewClickListener mOnItemViewClickListener = new OnItemViewClickListener();
}
