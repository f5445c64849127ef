/*
 * Wires the four views of a week-day item into a view holder's fields, looking each one up by id
 * in the item view. unbind() clears those fields and drops the holder. A second call throws,
 * because the stored target is already null.
 */
package org.garrivel.android.tvlab.tv.guide.weekdays;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvWeekDaysAdapter$TvWeekDayViewHolder_ViewBinding implements Unbinder {
  private TvWeekDaysAdapter.TvWeekDayViewHolder target;

  @UiThread
  public TvWeekDaysAdapter$TvWeekDayViewHolder_ViewBinding(TvWeekDaysAdapter.TvWeekDayViewHolder target,
      View source) {
    this.target = target;

    // Butter Knife's required lookups throw if the id is missing or the view has the wrong type,
    // so a layout without these views fails here, at bind time.
    target.mMonthDayView = Utils.findRequiredViewAsType(source, R.id.tv_week_day_month_day, "field 'mMonthDayView'", TextView.class);
    target.mWeekDayView = Utils.findRequiredViewAsType(source, R.id.tv_week_day_week_day, "field 'mWeekDayView'", TextView.class);
    target.mInactiveCursorView = Utils.findRequiredView(source, R.id.tv_week_day_cursor_inactive, "field 'mInactiveCursorView'");
    target.mActiveCursorView = Utils.findRequiredView(source, R.id.tv_week_day_cursor_active, "field 'mActiveCursorView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TvWeekDaysAdapter.TvWeekDayViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMonthDayView = null;
    target.mWeekDayView = null;
    target.mInactiveCursorView = null;
    target.mActiveCursorView = null;
  }
}
