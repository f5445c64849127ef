/*
 * Connects TvPlaybackFragment's bound view fields to views in an inflated layout, and later clears
 * them. The constructor looks up each id in source, casting where the field type needs it. Every
 * lookup is required, so a missing view or a wrong type throws and names the field. unbind nulls
 * every field and may run only once.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class TvPlaybackFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, and null afterwards marks the bindings as cleared.
   */
  private TvPlaybackFragment target;

  public TvPlaybackFragment_ViewBinding(TvPlaybackFragment target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.tv_playback_exomedia_video_view, "field 'mVideoView'", VideoViewExtended.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.tv_playback_video_message_overlay, "field 'mMessageView'", TextView.class);
    target.mTransitMessageView = Utils.findRequiredViewAsType(source, R.id.tv_playback_video_transit_message_overlay, "field 'mTransitMessageView'", TextView.class);
    target.mPlaybackControllerAnchor = Utils.findRequiredViewAsType(source, R.id.tv_playback_controller, "field 'mPlaybackControllerAnchor'", ViewGroup.class);
    target.mBottomSheet = Utils.findRequiredViewAsType(source, R.id.tv_playback_bottom_sheet, "field 'mBottomSheet'", ViewGroup.class);
    // Fields declared as plain View use findRequiredView, which needs no cast.
    target.mPopupMenuAnchor = Utils.findRequiredView(source, R.id.tv_playback_popup_menu_anchor, "field 'mPopupMenuAnchor'");
    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.tv_playback_progress_indicator, "field 'mProgressIndicator'", ProgressModalView.class);
    target.mLivePlayerHelpOverlay = Utils.findRequiredView(source, R.id.tv_live_playback_help_overlay, "field 'mLivePlayerHelpOverlay'");
    target.mArchivePlayerHelpOverlay = Utils.findRequiredView(source, R.id.tv_archive_playback_help_overlay, "field 'mArchivePlayerHelpOverlay'");
  }

  @Override
  public void unbind() {
    TvPlaybackFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views of a discarded layout.
    target.mVideoView = null;
    target.mMessageView = null;
    target.mTransitMessageView = null;
    target.mPlaybackControllerAnchor = null;
    target.mBottomSheet = null;
    target.mPopupMenuAnchor = null;
    target.mProgressIndicator = null;
    target.mLivePlayerHelpOverlay = null;
    target.mArchivePlayerHelpOverlay = null;
  }
}
