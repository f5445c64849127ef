/*
 * Binds and clears the logo and title views of a category row holder. The constructor looks both
 * up by id in the row view and fails if either is absent or of the wrong type. unbind nulls them
 * together with the stored target, so a second unbind throws IllegalStateException.
 */
package org.garrivel.android.tvlab.tv.guide.categories;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvCategoriesAdapter$CategoryViewHolder_ViewBinding implements Unbinder {
  private TvCategoriesAdapter.CategoryViewHolder target;

  public TvCategoriesAdapter$CategoryViewHolder_ViewBinding(
      TvCategoriesAdapter.CategoryViewHolder target, View source) {
    this.target = target;

    target.mLogoView = Utils.findRequiredViewAsType(source, R.id.tv_category_item_view_logo, "field 'mLogoView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_category_item_view_title, "field 'mTitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    TvCategoriesAdapter.CategoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogoView = null;
    target.mTitleView = null;
  }
}
