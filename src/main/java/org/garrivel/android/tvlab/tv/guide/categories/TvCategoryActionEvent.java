/*
 * An event carrying a category id, title and colour; constructing one also records that category
 * as the current one in the shared TvGuideContext.
 */
package org.garrivel.android.tvlab.tv.guide.categories;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

public class TvCategoryActionEvent {
    long categoryId;
    int categoryColor;
    private final String categoryTitle;

    public TvCategoryActionEvent(TvGuideContext tvContext, long categoryId, String title, int color) {
        this.categoryId = categoryId;
        categoryTitle = title;
        categoryColor = color;
        // This is a side effect of construction: it replaces the context's current category and
        // passes null as the fourth argument.
        tvContext.setCurrentCategory(new TvGuideCategory(categoryId, title, color, null));
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getCategoryColor() {
        return categoryColor;
    }
}
