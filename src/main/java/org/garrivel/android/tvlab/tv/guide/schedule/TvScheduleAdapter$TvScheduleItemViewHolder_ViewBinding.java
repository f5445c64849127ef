/*
 * Binds the schedule row's views onto a view holder's fields at construction and clears them again
 * on unbind, following the Butter Knife Unbinder contract. The binding keeps a reference to the
 * holder until unbind, which can run only once.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvScheduleAdapter$TvScheduleItemViewHolder_ViewBinding implements Unbinder {
  private TvScheduleAdapter.TvScheduleItemViewHolder target;

  public TvScheduleAdapter$TvScheduleItemViewHolder_ViewBinding(
      TvScheduleAdapter.TvScheduleItemViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the row layout or the view is not of
    // the given class; the quoted field name is used in that error.
    target.mTimeAndTitleView = Utils.findRequiredViewAsType(source, R.id.tv_schedule_list_item_time_and_title, "field 'mTimeAndTitleView'", TextView.class);
    target.mStatusRecordView = Utils.findRequiredViewAsType(source, R.id.tv_schedule_list_item_status_record, "field 'mStatusRecordView'", ImageView.class);
    target.mStatusLiveView = Utils.findRequiredViewAsType(source, R.id.tv_schedule_list_item_status_live, "field 'mStatusLiveView'", ImageView.class);
    target.mInactiveCursorView = Utils.findRequiredView(source, R.id.tv_schedule_list_item_cursor_inactive, "field 'mInactiveCursorView'");
    target.mActiveCursorView = Utils.findRequiredView(source, R.id.tv_schedule_list_item_cursor_active, "field 'mActiveCursorView'");
  }

  @Override
  public void unbind() {
    TvScheduleAdapter.TvScheduleItemViewHolder target = this.target;
    // A second unbind throws here, because the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTimeAndTitleView = null;
    target.mStatusRecordView = null;
    target.mStatusLiveView = null;
    target.mInactiveCursorView = null;
    target.mActiveCursorView = null;
  }
}
