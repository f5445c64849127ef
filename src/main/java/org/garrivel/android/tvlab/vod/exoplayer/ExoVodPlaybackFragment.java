/*
 * Hosts the video-on-demand player screen as a fragment that owns the views and hands all
 * decisions to a presenter it builds in onCreateView. Lifecycle callbacks come from the framework,
 * while focus changes, playback requests and remote-control keys arrive through public methods and
 * are passed on to the presenter. The presenter answers through the inner MvpPlayerView, which
 * changes the bound views, resizes the video for aspect ratios, and shows menus and dialogs. The
 * host context must implement Listener, and focus set by the host gates all key handling.
 */
package org.garrivel.android.tvlab.vod.exoplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.devbrackets.android.exomedia.ui.widget.VideoControls;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodRow;
import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.domain.model.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.anim.AnimatorListenerWrapper;
import org.garrivel.android.tvlab.framework.fragment.MvpFragment;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class ExoVodPlaybackFragment extends MvpFragment<ExoVodPlaybackContract.Presenter> {

    public static final String TAG = ExoVodPlaybackFragment.class.getSimpleName();

    /**
     * Callback the host context must implement; onAttach throws for any context that does not.
     */
    public interface Listener {
        void onPlaybackRequestsBackground();
    }

    private Listener mListener;
    private MvpPlayerView mMvpPlayerView;
    /**
     * Created by createAspectRatioHelper once the stream size is known; until then both
     * setAspectRatio methods return false and change nothing.
     */
    private VideoAspectRatioHelper mAspectRatioHelper;

    @BindView(R.id.vod_playback_video_view) VideoViewExtended mVideoView;
    @BindView(R.id.vod_playback_video_hint) TextView mHintTextView;
    @BindView(R.id.vod_playback_controller) ViewGroup mPlaybackControllerAnchor;
    @BindView(R.id.vod_playback_popup_menu_anchor) View mPopupMenuAnchor;
    @BindView(R.id.vod_playback_progress_indicator) ProgressModalView mProgressIndicator;
    @BindView(R.id.vod_playback_help_overlay) View mHelpOverlay;

    /**
     * Set only by onFocusReceived and onFocusReleased; while false, both key handlers return false
     * at once so the activity can route keys elsewhere.
     */
    private boolean mHasFocus = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vod_exo_playback_fragment, container, false);
        ButterKnife.bind(this, root);

        // The presenter is created here, after binding, because it is handed the bound video view;
        // the other methods that use mPresenter rely on this having run.
        mMvpPlayerView = new MvpPlayerView();
        mPresenter = new ExoVodPlaybackPresenter(getContext(), mMvpPlayerView, mVideoView);
        // Keeps the display awake while the video view is on screen.
        mVideoView.setKeepScreenOn(true);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here reports a host without Listener when the fragment attaches, rather than
        // when playback later asks for background.
        if(context instanceof Listener) {
            mListener = (Listener) context;
        } else {
            throw new IllegalStateException(TAG + ": listener not implemented!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that requestBackground does nothing after detach instead of calling the
        // departed host.
        mListener = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        mPresenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onStop();
    }

    public void onFocusReceived() {
        mHasFocus = true;
        // The view is made focusable before requestFocus, since requestFocus gives no focus to a
        // view that cannot take it.
        mVideoView.setFocusable(true);
        mVideoView.requestFocus();
        mPresenter.onFocusReceived();
    }

    public void onFocusReleased() {
        mHasFocus = false;
        mVideoView.clearFocus();
        mPresenter.onFocusReleased();
    }

    public boolean hasFocus() {
        return mHasFocus;
    }

    public void onPlaybackRequested(VodRow vodProgram, String... videoIds) {
        mPresenter.onPlaybackRequested(vodProgram, videoIds);
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    /**
     * Returns true when the key is consumed. The presenter's controller sees every event first.
     * Left and right then go to onActivation on both the down and the up event of one press, and
     * volume keys fall through to the system. Every other down event is swallowed and its action
     * runs on key up.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {

        // earliest exit which works for both activity and logic
        if(!mHasFocus) return false;

        if(mPresenter.handleVideoControllerEvent(keyCode, keyEvent)) {
            return true;
        }

        switch (keyCode) {
            // controller activation
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mPresenter.onActivation(keyCode);
                return true;

            // volume is left to the system
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return false;
        }

        // all other keys are handled on release only
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }

        switch (keyCode) {
            // back
            case KeyEvent.KEYCODE_BACK:
                if(keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // Android TV
                    if(Utils.isTvDevice(getContext())) {
                        mPresenter.onReturnBack();
                    }
                    // phone, tablet, other
                    else {
                        getActivity().finishAffinity();
                    }
                }
                return true;

            // aspect ratio change
            case KeyEvent.KEYCODE_0:
                mPresenter.tryNextAspectRatio();
                return true;

            // centre OK pressed
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // The centre button calls onReturnBack, the same call back makes on a TV device,
                // but with no device check.
                mPresenter.onReturnBack();
                return true;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if(keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    mPresenter.onAction();
                }
                return true;

            default:
                // Any other key is looked up as a remote control function assigned by the
                // presenter.
                return handleExtraRemoteControlKey(keyCode);
        }
    }

    /**
     * Maps a key through the presenter; a null or unlisted function returns false, so the key up
     * goes on to the activity.
     */
    private boolean handleExtraRemoteControlKey(int keyCode) {

        RemoteControlFunction function =
                mPresenter.getRemoteControlFunction(keyCode);

        if (function == null) {
            return false;
        }

        switch (function) {
            case ASPECT_RATIO:
                mPresenter.tryNextAspectRatio();
                return true;

            case TRACK_SELECT:
                mPresenter.openTrackSelectMenu();
                return true;

            case TV_MODE:
                mPresenter.switchToTv();
                return true;

            default:
                return false;
        }
    }

    /**
     * A long press only ever tries to open the track menu; the result is whether it opened, and
     * keyCode and keyEvent are not read.
     */
    public boolean handleKeyLongPress(int keyCode, KeyEvent keyEvent) {

        if(!mHasFocus) return false;

        if(mPresenter.openTrackSelectMenu()) return true;
        return false;
    }

    /**
     * The presenter's view side; as an inner class it reaches the fragment's bound views, listener
     * and aspect helper directly.
     */
    private class MvpPlayerView extends MvpBaseView implements ExoVodPlaybackContract.View {

        MvpPlayerView() {
            super(ExoVodPlaybackFragment.this.getContext());
        }

        @Override
        public void requestBackground() {
            // mListener is null after onDetach, and the request is then dropped.
            if(mListener!=null) {
                mListener.onPlaybackRequestsBackground();
            }
        }

        @Override
        public void removeVideoControls(VideoControls videoControls) {
            mPlaybackControllerAnchor.removeView(videoControls);
        }

        @Override
        public void addVideoControls(VideoControls videoControls) {
            mPlaybackControllerAnchor.addView(videoControls);
        }


        @Override
        public VideoAspectRatioHelper createAspectRatioHelper(int streamWidth, int streamHeight) {

            // The full display size in pixels, not the video view's current size, is given to the
            // helper along with the stream size.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Each call replaces the earlier helper and whatever aspect ratio it held.
            mAspectRatioHelper = new VideoAspectRatioHelper(displayMetrics.widthPixels,
                    displayMetrics.heightPixels);
            mAspectRatioHelper.setStreamWidth(streamWidth);
            mAspectRatioHelper.setStreamHeight(streamHeight);

            return mAspectRatioHelper;
        }

        @Override
        public boolean setAspectRatio(boolean showHint) {
            if(mAspectRatioHelper == null) return false;
            // Reapplies the helper's current ratio through the two-argument overload.
            return setAspectRatio(mAspectRatioHelper.getAspectRatio(), showHint);
        }

        @Override
        public boolean setAspectRatio(AspectRatio aspectRatio, boolean showHint) {
            if(mAspectRatioHelper == null) return false;

            // The helper is given the ratio first so the height and width read next belong to that
            // ratio.
            mAspectRatioHelper.setAspectRatio(aspectRatio);
            ViewGroup.LayoutParams videoParams = mVideoView.getLayoutParams();
            videoParams.height = mAspectRatioHelper.getVideoHeight();
            videoParams.width = mAspectRatioHelper.getVideoWidth();
            // Setting the layout params again, rather than only changing the object, makes the
            // view lay out with the new size.
            mVideoView.setLayoutParams(videoParams);
            mVideoView.invalidate();

            if(showHint)
                showAspectRatioHint();

            Log.d(ExoVodPlaybackFragment.TAG, "Video view size set to + \"" + aspectRatio.name() + "\"  HxW: " +
                    mAspectRatioHelper.getVideoHeight() + "x" +
                    mAspectRatioHelper.getVideoWidth());
            return true;
        }

        private void showAspectRatioHint() {
            String currentAspect = getAspectRatioText(mAspectRatioHelper.getAspectRatio());
            showAnimatedToast(currentAspect);
        }

        private String getAspectRatioText(AspectRatio aspectRatio) {
            // getString needs the fragment to be attached; when it is not, the hint text is empty.
            return isAdded() ? getString(aspectRatio.getTitleResourceId()) : "";
        }

        @Override
        public ProgressModalView getProgressModal() {
            return mProgressIndicator;
        }

        @Override
        public TextView getAnimatedMessageView() {
            return mHintTextView;
        }

        @Override
        public void showPlayerHelpOverlay() {
            mHelpOverlay.setVisibility(View.VISIBLE);
            ValueAnimator fadeAnim = ObjectAnimator.ofFloat(mHelpOverlay, "alpha", 1f, 0f);
            // The overlay appears fully opaque and fades to transparent over nine seconds.
            fadeAnim.setDuration(9000);

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(fadeAnim);
            animatorSet.start();
            // Adding the listener just after start still catches the end, since the nine-second
            // fade cannot finish within the same call; the overlay is then set to GONE so it stops
            // taking layout space.
            animatorSet.addListener(new AnimatorListenerWrapper() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mHelpOverlay.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void showTracksSelectionMenu(List<String> formattedTracks, int firstOnIndex) {

            ContextThemeWrapper themeWrapper =
                    new ContextThemeWrapper(ExoVodPlaybackFragment.this.getContext(), R.style.TvSchedulePopupMenuStyle);
            // The theme wrapper applies the popup style, and the menu is anchored to a dedicated
            // view and centred on it.
            PopupMenu popupMenu = new PopupMenu(themeWrapper, mPopupMenuAnchor, Gravity.CENTER);
            popupMenu.setGravity(Gravity.CENTER);
            Menu menu = popupMenu.getMenu();
            // Menu item ids equal list indexes, so the presenter receives the title's position on
            // click.
            for (int i = 0; i < formattedTracks.size(); i++) {
                menu.add(Menu.NONE, i, Menu.NONE, formattedTracks.get(i));
                menu.getItem(i).setCheckable(true);
            }
            // Only an index below the list size is checked, so with 3 titles an index of 3 or more
            // leaves every item unchecked.
            if (firstOnIndex < formattedTracks.size()) {
                menu.getItem(firstOnIndex).setChecked(true);
            }

            popupMenu.setOnMenuItemClickListener(item -> {
                // The item id is the list index, so picking the second title sends 1.
                mPresenter.onTrackSelectMenuItemClicked(item.getItemId());
                return true;
            });

            popupMenu.show();
        }

        @Override
        public void askProtectedChannelPassword() {

            View dialogLayout = LayoutInflater.from(getActivity())
                    .inflate(R.layout.tv_playback_dialog_password, null);

            final EditText passwordInput =
                    dialogLayout.findViewById(R.id.password_input);

            // The positive button and the OK or Enter key both send the entered code to the
            // presenter and close the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialogLayout)
                    .setTitle(R.string.main_screen_dialog_protected_description_vod)
                    .setPositiveButton(R.string.dialog_button_ok, (d, w) -> {
                        d.dismiss();
                        mPresenter.onParentCodeProvided(passwordInput.getText().toString());
                    })
                    .setNegativeButton(R.string.dialog_button_cancel, (d, w) -> {
                        d.dismiss();
                    })
                    .setOnKeyListener((d, k, e) -> {
                        switch (k) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                // Empty input leaves the key unhandled so the dialog acts as
                                // usual; otherwise both down and up are consumed and the code is
                                // sent once, on key up.
                                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                                    return false;
                                } else {
                                    if (e.getAction() == KeyEvent.ACTION_UP) {
                                        d.dismiss();
                                        mPresenter.onParentCodeProvided(passwordInput.getText().toString());
                                    }
                                    return true;
                                }

                            default:
                                return false;
                        }
                    });

            final AlertDialog dialog = builder.create();
            // Keeps the soft keyboard hidden when the dialog opens.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.show();
        }
    }
}
