/*
 * Fills the row view fields of a channel item holder and clears them again. The constructor looks
 * up each resource id inside the inflated row and assigns the result to the matching holder field.
 * unbind nulls all of those fields and may succeed only once per binding.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvChannelListAdapter$ChannelItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were filled; unbind sets this to null, which marks the binding as cleared.
   */
  private TvChannelListAdapter.ChannelItemViewHolder target;

  public TvChannelListAdapter$ChannelItemViewHolder_ViewBinding(
      TvChannelListAdapter.ChannelItemViewHolder target, View source) {
    this.target = target;

    // findRequiredView throws when the id is not found under source, and the quoted field name is
    // used in that error message; the AsType variants also cast the found view to the given class.
    target.mFavoriteToggleView = Utils.findRequiredView(source, R.id.tv_channel_item_favorite_toggle, "field 'mFavoriteToggleView'");
    target.mAudioIndicatorView = Utils.findRequiredView(source, R.id.tv_channel_item_audio_indicator, "field 'mAudioIndicatorView'");
    target.mChannelLogoView = Utils.findRequiredViewAsType(source, R.id.tv_channel_item_logo, "field 'mChannelLogoView'", ImageView.class);
    target.mChannelNumberView = Utils.findRequiredViewAsType(source, R.id.tv_channel_item_channel_number, "field 'mChannelNumberView'", TextView.class);
    target.mChannelTitleView = Utils.findRequiredViewAsType(source, R.id.tv_channel_item_channel_title, "field 'mChannelTitleView'", TextView.class);
    target.mInactiveCursorView = Utils.findRequiredView(source, R.id.tv_channel_item_channel_cursor_inactive, "field 'mInactiveCursorView'");
    target.mActiveCursorView = Utils.findRequiredView(source, R.id.tv_channel_item_channel_cursor_active, "field 'mActiveCursorView'");
    target.mProgramItemDescriptionView = Utils.findRequiredViewAsType(source, R.id.tv_channel_item_program_item_description, "field 'mProgramItemDescriptionView'", TextView.class);
    target.mProgramItemProgressView = Utils.findRequiredViewAsType(source, R.id.tv_channel_item_program_item_progress, "field 'mProgramItemProgressView'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    TvChannelListAdapter.ChannelItemViewHolder target = this.target;
    // A second unbind fails here, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first means any later unbind call sees the cleared state even though
    // the field assignments below still run.
    this.target = null;

    target.mFavoriteToggleView = null;
    target.mAudioIndicatorView = null;
    target.mChannelLogoView = null;
    target.mChannelNumberView = null;
    target.mChannelTitleView = null;
    target.mInactiveCursorView = null;
    target.mActiveCursorView = null;
    target.mProgramItemDescriptionView = null;
    target.mProgramItemProgressView = null;
  }
}
