package org.garrivel.android.tvlab.tv.guide.playback;

import android.view.KeyEvent;

import com.devbrackets.android.exomedia.ui.widget.VideoControls;

import java.util.List;

import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.domain.model.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;

/**
 * Contract between the playback fragment view and its presenter.
 */
public interface TvPlaybackContract {
    /**
     * Lifecycle, focus, navigation, menu and remote key callbacks driven by the view.
     */
    interface Presenter extends MvpPresenter {
        /**
         * Perform actions when fragment's view is in focus.
         */
        void onFocusReceived();

        /**
         * Perform action when fragment's view loses focus.
         */
        void onFocusReleased();


        /**
         * Perform action when playback view is requested.
         * @see TvPlaybackContract.Presenter#onActivation(int)
         */
        void onPlaybackRequested();

        /**
         * Prepare playback view after requested actions are done.
         */
        void onActivation(int stage);

        /**
         * Pause playback.
         */
        void onPause();

        /**
         * Resume playback.
         */
        void onResume();

        /**
         * Stop media playback.
         */
        void onStop();

        /**
         * Destroy Presenter and other related objects.
         */
        void onDestroy();


        /**
         * Perform action on scheduled playback update request, if necessary.
         */
        void onPlaybackUpdate();


        /**
         * Perform action on context menu item click.
         * @param section an existing section id
         * @param index an index of the menu item
         */
        void onContextMenuItemClicked(int section, int index);

        /**
         * Handle "return back" provided by user interaction.
         */
        void onReturnBack();

        /**
         * Next channel or previous channel.
         */
        void onChannelForward();
        /**
         * Reverse of onChannelForward, moving to the previous channel.
         */
        void onChannelBackward();

        /**
         * Process channel password provided by a user.
         * @param passwordString password from user
         */
        void onChannelPasswordProvided(String passwordString);

        /**
         * A generic action request.
         */
        public void onAction();


        /**
         * Play the next playback item in the ordered channel list.
         * @param direction -1/+1
         */
        void playNextProgramByDirection(int direction, boolean... natural);

        /**
         * Switch from LIVE TV to VOD.
         */
        void switchToVod();

        /**
         * Open context menu for selecting audio/subtitles tracks.
         */
        boolean openTrackSelectMenu();

        /**
         * Try next aspect ratio.
         */
        void tryNextAspectRatio();

        /**
         * Returns true when the key was consumed, so the caller stops further handling.
         */
        public boolean handleVideoControllerEvent(int keyCode, KeyEvent event);

        /**
         * Maps a key code to a remote control function.
         */
        public RemoteControlFunction getRemoteControlFunction(int keyCode);
    }

    /**
     * UI operations the presenter calls on the playback screen.
     */
    interface View extends MvpView<Presenter> {
        public void requestBackground();
        /**
         * Creates AR helper to support AR by a Presenter class.
         * @param initialWidth initial width of the screen
         * @param initialHeight initial height of the screen
         */
        public VideoAspectRatioHelper createAspectRatioHelper(int initialWidth, int initialHeight);

        /**
         * Add a set of controls to the screen.
         */
        void addVideoControls(VideoControls controls);

        /**
         * Remove a set of controls from the screen.
         */
        void removeVideoControls(VideoControls controls);

        /**
         * Shows animated messages on screen top.
         */
        void showAnimatedToast(int animResId);
        /**
         * @param message message to display
         * @param msTimeToLive TTL in milliseconds
         */
        void showAnimatedToast(String message, long msTimeToLive, boolean keepPreviousId);
        /**
         * Hides the toast shown by showAnimatedToast.
         */
        void hideAnimatedToast();

        /**
         * Shows transient message.
         * @param data message to display
         * @param msTimeToLive TTL in milliseconds
         */
        void showTransitMessageToast(String data, long msTimeToLive);


        /**
         * Show/hide the bottom sheet.
         */
        void showBottomSheet(boolean enabled);

        /**
         * Refreshes the bottom sheet content without changing whether it is shown.
         */
        void updateBottomSheet();


        /**
         * Show menu for direct access to different functions.
         * @param sections list of menu sections
         */
        void showPopupMenu(List<PopupMenuSection> sections);

        /**
         * Help overlays differ between live and archive playback.
         */
        void showLivePlayerHelpOverlay();
        void showArchivePlayerHelpOverlay();

        /**
         * The answer arrives through Presenter.onChannelPasswordProvided.
         */
        void askProtectedChannelPassword();


        /**
         * Returns true when the aspect ratio was applied.
         */
        public boolean setAspectRatio(boolean newRatio);
        public boolean setAspectRatio(AspectRatio aspectRatio, boolean isImplicitLock);
    }
}
