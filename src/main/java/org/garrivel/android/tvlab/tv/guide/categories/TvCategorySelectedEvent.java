/*
 * Works like the action event but also carries a channel position; creating one sets the current
 * category in the shared TvGuideContext.
 */
package org.garrivel.android.tvlab.tv.guide.categories;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

public class TvCategorySelectedEvent {
  long categoryId;
  int categoryColor;
  private final String categoryTitle;
  /**
   * Passed through unchanged from the constructor and returned by getSelectChannelPosition, with
   * no range check.
   */
  int selectChannelPosition;

  public TvCategorySelectedEvent(TvGuideContext tvContext, long categoryId, String title, int color, int selectChannelPosition) {
    this.categoryId = categoryId;
    categoryTitle = title;
    categoryColor = color;
    this.selectChannelPosition = selectChannelPosition;
    tvContext.setCurrentCategory(new TvGuideCategory(categoryId, title, color, null));
  }

  public long getCategoryId() {
    return categoryId;
  }

  public int getCategoryColor() {
    return categoryColor;
  }

  public int getSelectChannelPosition() { return selectChannelPosition;  }
}
