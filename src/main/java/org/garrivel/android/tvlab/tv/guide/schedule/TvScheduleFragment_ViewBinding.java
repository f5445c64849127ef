/*
 * Assigns the schedule fragment's annotated view fields from views found by id under a source
 * view, and clears them again. The constructor uses typed lookups for five fields and a plain View
 * lookup for the no-data banner. unbind nulls all six fields and drops the target.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class TvScheduleFragment_ViewBinding implements Unbinder {
  private TvScheduleFragment target;

  public TvScheduleFragment_ViewBinding(TvScheduleFragment target, View source) {
    this.target = target;

    // Each lookup is required: ButterKnife fails with a message naming the field when the id is
    // absent or the view has another type.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.fragment_tv_schedule_root, "field 'mRootView'", ViewGroup.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.fragment_tv_schedule_list, "field 'mListView'", RecyclerView.class);
    target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.fragment_tv_schedule_header, "field 'mHeaderView'", TextView.class);
    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.fragment_tv_schedule_progress, "field 'mProgressIndicator'", ProgressModalView.class);
    target.mAnimatedMessageOverlay = Utils.findRequiredViewAsType(source, R.id.fragment_tv_schedule_message_overlay, "field 'mAnimatedMessageOverlay'", TextView.class);
    target.mNoDataBanner = Utils.findRequiredView(source, R.id.fragment_tv_schedule_no_data_banner, "field 'mNoDataBanner'");
  }

  @Override
  public void unbind() {
    TvScheduleFragment target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mListView = null;
    target.mHeaderView = null;
    target.mProgressIndicator = null;
    target.mAnimatedMessageOverlay = null;
    target.mNoDataBanner = null;
  }
}
