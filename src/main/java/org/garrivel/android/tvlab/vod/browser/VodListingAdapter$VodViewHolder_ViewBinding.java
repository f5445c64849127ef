/*
 * Binds the card, icon and title views of a listing item into a view holder's fields when
 * constructed, and sets those fields back to null on unbind.
 */
package org.garrivel.android.tvlab.vod.browser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class VodListingAdapter$VodViewHolder_ViewBinding implements Unbinder {
  private VodListingAdapter.VodViewHolder target;

  public VodListingAdapter$VodViewHolder_ViewBinding(VodListingAdapter.VodViewHolder target,
      View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.vod_list_item_card, "field 'rootView'");
    target.iconView = Utils.findRequiredViewAsType(source, R.id.vod_list_item_icon, "field 'iconView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.vod_list_item_title, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    VodListingAdapter.VodViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws, so each binding may be unbound
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before the fields are nulled is what makes a repeat call fail at the
    // check above.
    this.target = null;

    target.rootView = null;
    target.iconView = null;
    target.titleView = null;
  }
}
