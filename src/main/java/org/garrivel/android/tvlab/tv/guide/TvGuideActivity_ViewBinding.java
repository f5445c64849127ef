/*
 * Looks up six views of the guide layout by id, stores them in TvGuideActivity fields, and clears
 * them again on unbind. The single-argument constructor searches from the activity window's decor
 * view, so the content view must already be set; unbind may be called only once.
 */
package org.garrivel.android.tvlab.tv.guide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvGuideActivity_ViewBinding implements Unbinder {
  private TvGuideActivity target;

  public TvGuideActivity_ViewBinding(TvGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TvGuideActivity_ViewBinding(TvGuideActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field when the id is absent or
    // the view has another type.
    target.mGuideRootView = Utils.findRequiredViewAsType(source, R.id.tv_guide_activity_view,
        "field 'mGuideRootView'", TvGuideNavigatorOverlay.class);
    target.mCategoriesDock = Utils.findRequiredViewAsType(source, R.id.tv_categories_dock,
        "field 'mCategoriesDock'", ViewGroup.class);
    target.mChannelsDock = Utils.findRequiredViewAsType(source, R.id.tv_channels_dock,
        "field 'mChannelsDock'", ViewGroup.class);
    target.mScheduleDock = Utils.findRequiredViewAsType(source, R.id.tv_schedule_dock,
        "field 'mScheduleDock'", ViewGroup.class);
    target.mProgramDock = Utils.findRequiredViewAsType(source, R.id.tv_program_dock,
        "field 'mProgramDock'", ViewGroup.class);
    target.mAnimatedInput = Utils.findRequiredViewAsType(source, R.id.tv_channel_selection_input,
        "field 'mAnimatedInput'", TextView.class);
  }

  @Override
  public void unbind() {
    TvGuideActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGuideRootView = null;
    target.mCategoriesDock = null;
    target.mChannelsDock = null;
    target.mScheduleDock = null;
    target.mProgramDock = null;
    target.mAnimatedInput = null;
  }
}
