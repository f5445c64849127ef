/*
 * Binds seven view fields of an AppMenuActivity to views looked up by id under a source view, and
 * sets them back to null on unbind. Each lookup goes through Utils.findRequiredViewAsType. That
 * call throws if the id is absent or the view has another type, so binding succeeds only when the
 * layout has all seven views. An instance can be unbound only once.
 */
package org.garrivel.android.tvlab.appmenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class AppMenuActivity_ViewBinding implements Unbinder {
  private AppMenuActivity target;

  public AppMenuActivity_ViewBinding(AppMenuActivity target) {
    // The window's decor view is the search root, so the activity's content view must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public AppMenuActivity_ViewBinding(AppMenuActivity target, View source) {
    this.target = target;

    // The quoted string names the field in the error raised on a failed lookup. The root view must
    // be an AppMenuNavigationOverlay, not just any layout.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.app_menu_activity_root, "field 'mRootView'", AppMenuNavigationOverlay.class);
    target.mAppMenuScrollView = Utils.findRequiredViewAsType(source, R.id.settings_activity_menu, "field 'mAppMenuScrollView'", ScrollView.class);
    target.mGuideTvItemView = Utils.findRequiredViewAsType(source, R.id.app_menu_guide_tv, "field 'mGuideTvItemView'", AppMenuItemView.class);
    target.mGuideVodItemView = Utils.findRequiredViewAsType(source, R.id.app_menu_guide_vod, "field 'mGuideVodItemView'", AppMenuItemView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.app_menu_activity_list, "field 'mListView'", ViewGroup.class);
    target.mFragmentDock = Utils.findRequiredViewAsType(source, R.id.main_menu_activity_fragment_container, "field 'mFragmentDock'", FrameLayout.class);
    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.main_menu_activity_progress, "field 'mProgressIndicator'", ProgressModalView.class);
  }

  @Override
  public void unbind() {
    AppMenuActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference before clearing the activity's fields.
    this.target = null;

    target.mRootView = null;
    target.mAppMenuScrollView = null;
    target.mGuideTvItemView = null;
    target.mGuideVodItemView = null;
    target.mListView = null;
    target.mFragmentDock = null;
    target.mProgressIndicator = null;
  }
}
