/*
 * Fills the four view fields of an AppMenuItemView from a source view by id and clears them on
 * unbind. The cursor is looked up without a type check because its field is a plain View. Any
 * missing id throws during binding, and a second unbind throws as well.
 */
package org.garrivel.android.tvlab.appmenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class AppMenuItemView_ViewBinding implements Unbinder {
  private AppMenuItemView target;

  public AppMenuItemView_ViewBinding(AppMenuItemView target) {
    // The item view is its own search root, since its layout is inflated into itself.
    this(target, target);
  }

  public AppMenuItemView_ViewBinding(AppMenuItemView target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.app_menu_item_view_root, "field 'mRootView'", ViewGroup.class);
    target.mLogoView = Utils.findRequiredViewAsType(source, R.id.app_menu_item_view_logo, "field 'mLogoView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.app_menu_item_view_title, "field 'mTitleView'", TextView.class);
    target.mSelectionCursorView = Utils.findRequiredView(source, R.id.list_selection_cursor, "field 'mSelectionCursorView'");
  }

  @Override
  public void unbind() {
    AppMenuItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mLogoView = null;
    target.mTitleView = null;
    target.mSelectionCursorView = null;
  }
}
