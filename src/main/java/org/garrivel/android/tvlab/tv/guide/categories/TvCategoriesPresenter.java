/*
 * Builds the ordered category list and the matching icon list behind the categories adapter. The
 * constructor picks one of two setups: either it copies the source's own category list, or it
 * rebuilds the list from the source's order array. Both setups put the All and Favorites
 * categories first. Icons come from drawable resources whose names start with the icon prefix and
 * end in a numeric icon id, and the source's icon array maps those ids to category ids.
 */
package org.garrivel.android.tvlab.tv.guide.categories;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

public class TvCategoriesPresenter {
    public static final String CATEGORY_ICON_RESOURCE_NAME_PREFIX = "ic_tv_category_new";
    public static final String TAG = TvCategoriesPresenter.class.getSimpleName();
    private final TvGuideContext mTvContext;

    private final TvGuideDataContract mDS;
    private final Context mContext;
    /**
     * Filled only while the presenter is constructed, and keyed by category id.
     */
    private Map<Long, Drawable> mIconDrawableByCategoryId;
    private List<TvGuideCategory> mCategories;
    /**
     * Holds one drawable per category, in mCategories order, and skips categories that are null or
     * have no icon, so it can be shorter than mCategories.
     */
    private List<Drawable> mIconDrawables;

    public TvCategoriesPresenter(Context context) {
        mContext = context;
        mDS = App.getComponent().getTvGuideDataSource();
        mTvContext = App.getComponent().getTvGuideContext();

        if (mDS.isNaturalCategoriesOrder())
            initWithServerOrderAndRemoteRasterIcons();
        else
            initWithOrderMapAndIconDrawables();
    }

    /**
     * Uses the source's order as given, with the two fixed entries prepended.
     */
    private void initWithServerOrderAndRemoteRasterIcons() {
        // A copy: categories 0 and 1000 sit at positions 0 and 1 here, not in the source's list.
        mCategories = new ArrayList<>(mDS.getCategories());
        mCategories.add(0, mDS.getCategoryById(TvGuide.ALL_CATEGORY_ID));
        mCategories.add(1, mDS.getCategoryById(TvGuide.FAVORITES_CATEGORY_ID));

        initShuffleIconDrawables();
    }

    private void initWithOrderMapAndIconDrawables() {

        long[] categoriesOrder = mDS.getCategoriesOrder();
        int[] categoriesIcons = mDS.getCategoriesIcons();
        mCategories = new ArrayList<>(categoriesOrder.length);

        Map<Integer, Long> categoryIdByIcon = new HashMap<>(categoriesIcons.length);
        for (int i = 0; i < categoriesOrder.length; i++) {
            long categoryId = categoriesOrder[i];
            // Whatever getCategoryById returns is added as is; null entries are skipped only
            // later, when icons are collected.
            TvGuideCategory tvGuideCategory = mDS.getCategoryById(categoryId);
            mCategories.add(tvGuideCategory);
            // Index i of the order array pairs with index i of the icons array, and past the end
            // of the icons array the first icon is reused. With order {5,7,9} and icons {3,4}: 3
            // maps to 5, 4 maps to 7, then 3 maps to 9 and replaces 5.
            categoryIdByIcon.put((i < categoriesIcons.length) ? categoriesIcons[i] : categoriesIcons[0], categoryId);
        }
        // Inserted after the loop so that the two fixed categories land at positions 0 and 1,
        // ahead of the ordered ones.
        mCategories.add(0, mDS.getCategoryById(TvGuide.ALL_CATEGORY_ID));
        mCategories.add(1, mDS.getCategoryById(TvGuide.FAVORITES_CATEGORY_ID));

        mIconDrawableByCategoryId = new HashMap<>();
        // icon resources are named with the prefix followed by "_<iconId>"
        for (Field drawable : R.drawable.class.getFields()) {
            try {
                String name = drawable.getName();
                if (name.startsWith(CATEGORY_ICON_RESOURCE_NAME_PREFIX)) {
                    // Field.getInt(null) reads the static resource id, and the drawable is loaded
                    // before the name is parsed, so it is loaded even when parsing then fails.
                    Drawable iconDrawable = ContextCompat.getDrawable(mContext, drawable.getInt(null));
                    String iconIndex = name.substring(name.lastIndexOf('_') + 1);
                    // A name ending in "_12" yields 12; a suffix that is not a number throws
                    // NumberFormatException, which the catch logs before moving on to the next
                    // field.
                    Integer iconId = Integer.parseInt(iconIndex);
                    Long categoryIndex = categoryIdByIcon.get(iconId);
                    // Icon ids 0 and 1000 go straight to the All and Favorites categories, in
                    // addition to any mapping from the source's icon array.
                    if (iconId == 0L) {
                        mIconDrawableByCategoryId.put(TvGuide.ALL_CATEGORY_ID, iconDrawable);
                    } else if (iconId == 1000L) {
                        mIconDrawableByCategoryId.put(TvGuide.FAVORITES_CATEGORY_ID, iconDrawable);
                    }
                    if (categoryIndex != null) {
                        mIconDrawableByCategoryId.put(categoryIndex, iconDrawable);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "createAdapter: " + e.getMessage());
            }
        }

        mIconDrawables = new ArrayList<>();
        for (TvGuideCategory category : mCategories) {
            if (category == null) continue;
            Long categoryId = category.getId();
            Drawable iconDrawable = mIconDrawableByCategoryId.get(categoryId);
            if (iconDrawable != null)
                mIconDrawables.add(iconDrawable);
        }

    }

    /**
     * Runs the same resource scan as the order-map setup, but it cycles through the icon array
     * instead of falling back to its first entry, and it reads mCategories, so it must run after
     * that list is built.
     */
    private void initShuffleIconDrawables() {
        long[] categoriesOrder = mDS.getCategoriesOrder();
        int[] categoriesIcons = mDS.getCategoriesIcons();

        Map<Integer, Long> categoryIdByIcon = new HashMap<>(categoriesOrder.length);
        for (int i = 0; i < categoriesOrder.length; i++) {
            long categoryId = categoriesOrder[i];
            // The modulo wraps the index: with order {5,7,9} and icons {3,4}, i=2 uses icons[0]=3,
            // so 9 replaces 5 for icon 3.
            categoryIdByIcon.put(categoriesIcons[i % categoriesIcons.length], categoryId);
        }

        mIconDrawableByCategoryId = new HashMap<>();
        for (Field drawable : R.drawable.class.getFields()) {
            try {
                String name = drawable.getName();
                if (name.startsWith(CATEGORY_ICON_RESOURCE_NAME_PREFIX)) {
                    Drawable iconDrawable = ContextCompat.getDrawable(mContext, drawable.getInt(null));
                    String iconIndex = name.substring(name.lastIndexOf('_') + 1);
                    Integer iconId = Integer.parseInt(iconIndex);
                    Long categoryIndex = categoryIdByIcon.get(iconId);
                    if (iconId == 0L) {
                        mIconDrawableByCategoryId.put(TvGuide.ALL_CATEGORY_ID, iconDrawable);
                    } else if (iconId == 1000L) {
                        mIconDrawableByCategoryId.put(TvGuide.FAVORITES_CATEGORY_ID, iconDrawable);
                    }
                    if (categoryIndex != null) {
                        mIconDrawableByCategoryId.put(categoryIndex, iconDrawable);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "createAdapter: " + e.getMessage());
            }
        }

        mIconDrawables = new ArrayList<>();
        for (TvGuideCategory category : mCategories) {
            if (category == null) continue;
            Long categoryId = category.getId();
            Drawable iconDrawable = mIconDrawableByCategoryId.get(categoryId);
            if (iconDrawable != null)
                mIconDrawables.add(iconDrawable);
        }
    }

    /**
     * Each call builds a new adapter and obtains a new TypedArray of palette colours; both lists
     * passed in are this presenter's own instances.
     */
    public TvCategoriesAdapter createAdapter(boolean horizontal) {
        TvCategoriesAdapter adapter =
                new TvCategoriesAdapter(
                        mContext,
                        mCategories,
                        mContext.getResources().obtainTypedArray(R.array.category_palette_material_plain),
                        mIconDrawables,
                        horizontal);
        return adapter;
    }

}
