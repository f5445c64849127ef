/*
 * Callback the bottom sheet uses to ask for the help view.
 */
package org.garrivel.android.tvlab.tv.guide.playback.views;

public interface TvPlaybackBottomSheetListener {
    void openHelpView();
}
