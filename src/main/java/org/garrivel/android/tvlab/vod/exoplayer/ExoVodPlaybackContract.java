/*
 * Declares the two sides of the video-on-demand playback screen. The View is driven by the
 * presenter to show controls, overlays, toasts, menus, a password prompt and aspect ratio changes.
 * The Presenter receives lifecycle events, focus changes, key events and user choices from the
 * view. For keys, the view can ask the presenter to map a key code to a remote control function
 * before it decides what to do.
 */
package org.garrivel.android.tvlab.vod.exoplayer;

import android.view.KeyEvent;

import com.devbrackets.android.exomedia.ui.widget.VideoControls;

import java.util.List;

import org.garrivel.android.tvlab.data.source.remote.model.vod.VodRow;
import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.domain.model.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;

public interface ExoVodPlaybackContract {

    interface View extends MvpView<Presenter> {
        void requestBackground();
        void addVideoControls(VideoControls videoControls);
        void removeVideoControls(VideoControls videoControls);
        void showPlayerHelpOverlay();
        /**
         * firstOnIndex names the entry shown as checked; the index the user then picks comes back
         * through onTrackSelectMenuItemClicked.
         */
        void showTracksSelectionMenu(List<String> formattedTracks, int firstOnIndex);
        void askProtectedChannelPassword();
        void showAnimatedToast(int messageResId);
        void showAnimatedToast(String message, long duration, boolean transition);
        void hideAnimatedToast();

        VideoAspectRatioHelper createAspectRatioHelper(int streamWidth, int streamHeight);
        boolean setAspectRatio(boolean showAnimationHint);
        boolean setAspectRatio(AspectRatio aspectRatio, boolean showAnimationHint);

    }

    interface Presenter extends MvpPresenter {
        void onResume();
        void onPause();
        void onStop();
        void onReturnBack();
        /**
         * videoIds is varargs, so a caller may pass none, one or several ids for the chosen
         * program.
         */
        void onPlaybackRequested(VodRow vodProgram, String... videoIds);

        void onFocusReceived();
        void onFocusReleased();
        boolean handleVideoControllerEvent(int keyCode, KeyEvent event);
        void tryNextAspectRatio();
        void switchToTv();

        /**
         * The fragment treats a null result as a key with no assigned function.
         */
        RemoteControlFunction getRemoteControlFunction(int keyCode);
        void onActivation(int keyCode);
        void onAction();

        void onParentCodeProvided(String parentCode);

        /**
         * The result tells whether a menu was opened; the fragment uses it to decide whether a
         * long press was consumed.
         */
        boolean openTrackSelectMenu();
        void onTrackSelectMenuItemClicked(int itemId);
    }
}
