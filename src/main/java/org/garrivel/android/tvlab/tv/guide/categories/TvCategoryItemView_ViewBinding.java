/*
 * Binds the four child views of a TvCategoryItemView to its fields and clears them again on
 * unbind, following ButterKnife's Unbinder contract.
 */
package org.garrivel.android.tvlab.tv.guide.categories;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvCategoryItemView_ViewBinding implements Unbinder {
  private TvCategoryItemView target;

  public TvCategoryItemView_ViewBinding(TvCategoryItemView target) {
    // With one argument, the view itself is the source in which the ids are looked up.
    this(target, target);
  }

  public TvCategoryItemView_ViewBinding(TvCategoryItemView target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or, for a typed lookup, if the view has another type;
    // the gradient needs only a plain View.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.tv_category_item_view_root, "field 'mRootView'", ViewGroup.class);
    target.mLogoView = Utils.findRequiredViewAsType(source, R.id.tv_category_item_view_logo, "field 'mLogoView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_category_item_view_title, "field 'mTitleView'", TextView.class);
    target.mGradientBackground = Utils.findRequiredView(source, R.id.tv_category_item_gradient_background, "field 'mGradientBackground'");
  }

  @Override
  public void unbind() {
    TvCategoryItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mLogoView = null;
    target.mTitleView = null;
    target.mGradientBackground = null;
  }
}
