/*
 * Links VodInfoDialog's view fields to the views of its inflated layout by resource id, and clears
 * them again on unbind. The constructor assigns every field from the source view, and unbind nulls
 * them all, allowing one unbind per binding.
 */
package org.garrivel.android.tvlab.vod.browser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class VodInfoDialog_ViewBinding implements Unbinder {
  /**
   * Holds the dialog until unbind. A null value marks the bindings as cleared.
   */
  private VodInfoDialog target;

  public VodInfoDialog_ViewBinding(VodInfoDialog target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it to the field type. A missing or mistyped view
    // throws, with the quoted field name in the message.
    target.iconView = Utils.findRequiredViewAsType(source, R.id.vod_info_poster, "field 'iconView'", ImageView.class);
    target.countryTextView = Utils.findRequiredViewAsType(source, R.id.vod_info_country, "field 'countryTextView'", TextView.class);
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.vod_info_duration, "field 'durationTextView'", TextView.class);
    target.directorTextView = Utils.findRequiredViewAsType(source, R.id.vod_info_director, "field 'directorTextView'", TextView.class);
    target.actorsTextView = Utils.findRequiredViewAsType(source, R.id.vod_info_actors, "field 'actorsTextView'", TextView.class);
    target.yearTextView = Utils.findRequiredViewAsType(source, R.id.vod_info_year, "field 'yearTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.vod_info_description, "field 'descriptionTextView'", TextView.class);
    target.actionsMenuView = Utils.findRequiredViewAsType(source, R.id.vod_info_actions, "field 'actionsMenuView'", TextView.class);
    target.videoListView = Utils.findRequiredViewAsType(source, R.id.vod_info_video_list, "field 'videoListView'", RecyclerView.class);
    target.progressModalView = Utils.findRequiredViewAsType(source, R.id.vod_info_progress, "field 'progressModalView'", ProgressModalView.class);
  }

  @Override
  public void unbind() {
    VodInfoDialog target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the dialog from holding references to the views after unbind.
    target.iconView = null;
    target.countryTextView = null;
    target.durationTextView = null;
    target.directorTextView = null;
    target.actorsTextView = null;
    target.yearTextView = null;
    target.descriptionTextView = null;
    target.actionsMenuView = null;
    target.videoListView = null;
    target.progressModalView = null;
  }
}
