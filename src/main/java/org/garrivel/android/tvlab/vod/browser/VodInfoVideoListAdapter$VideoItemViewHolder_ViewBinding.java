/*
 * Links the episode row holder's title view and its two cursor views to the row layout by id.
 * unbind nulls them, and a second unbind throws.
 */
package org.garrivel.android.tvlab.vod.browser;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class VodInfoVideoListAdapter$VideoItemViewHolder_ViewBinding implements Unbinder {
  private VodInfoVideoListAdapter.VideoItemViewHolder target;

  public VodInfoVideoListAdapter$VideoItemViewHolder_ViewBinding(
      VodInfoVideoListAdapter.VideoItemViewHolder target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.vod_info_video_list_item_title, "field 'mTitleView'", TextView.class);
    // The cursor views are looked up as plain View, since the holder only toggles their
    // visibility.
    target.mInactiveCursorView = Utils.findRequiredView(source, R.id.vod_info_video_list_item_inactive, "field 'mInactiveCursorView'");
    target.mActiveCursorView = Utils.findRequiredView(source, R.id.vod_info_video_list_item_active, "field 'mActiveCursorView'");
  }

  @Override
  public void unbind() {
    VodInfoVideoListAdapter.VideoItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mInactiveCursorView = null;
    target.mActiveCursorView = null;
  }
}
