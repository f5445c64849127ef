/*
 * Binds the fragment's six view fields to views found by id in a given root, and clears them again
 * on unbind. The constructor fails when any of these views is missing or of the wrong type, and
 * the error names the field. unbind may run only once per binding, because it nulls its own target
 * and throws on a second call.
 */
package org.garrivel.android.tvlab.vod.exoplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class ExoVodPlaybackFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  private ExoVodPlaybackFragment target;

  public ExoVodPlaybackFragment_ViewBinding(ExoVodPlaybackFragment target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.vod_playback_video_view, "field 'mVideoView'", VideoViewExtended.class);
    target.mHintTextView = Utils.findRequiredViewAsType(source, R.id.vod_playback_video_hint, "field 'mHintTextView'", TextView.class);
    target.mPlaybackControllerAnchor = Utils.findRequiredViewAsType(source, R.id.vod_playback_controller, "field 'mPlaybackControllerAnchor'", ViewGroup.class);
    target.mPopupMenuAnchor = Utils.findRequiredView(source, R.id.vod_playback_popup_menu_anchor, "field 'mPopupMenuAnchor'");
    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.vod_playback_progress_indicator, "field 'mProgressIndicator'", ProgressModalView.class);
    target.mHelpOverlay = Utils.findRequiredView(source, R.id.vod_playback_help_overlay, "field 'mHelpOverlay'");
  }

  @Override
  public void unbind() {
    ExoVodPlaybackFragment target = this.target;
    // Nulling the field right after this check marks the binding cleared, so any later unbind
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound field is reset to null so the fragment keeps no view references after unbind.
    target.mVideoView = null;
    target.mHintTextView = null;
    target.mPlaybackControllerAnchor = null;
    target.mPopupMenuAnchor = null;
    target.mProgressIndicator = null;
    target.mHelpOverlay = null;
  }
}
