/*
 * Runs the video player screen. It inflates the layout, binds its views, and builds a playback
 * presenter and a bottom-sheet presenter, which both reach the screen through one inner
 * MvpPlayerView. The host passes hardware keys in through handleKeyEvent and handleKeyLongPress.
 * These ignore input until onFocusReceived has granted focus, then turn keys into presenter
 * commands. The host activity must implement Listener, which is asked to bring playback forward on
 * a program playback event and to send it back when the presenter requests it. Event-bus updates
 * and lifecycle callbacks are forwarded to the presenter.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import org.garrivel.android.tvlab.data.source.TvDataUpdateEvent;
import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.domain.model.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.anim.AnimatorListenerWrapper;
import org.garrivel.android.tvlab.framework.fragment.MvpEventBusFragment;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.playback.views.TvPlaybackBottomSheetContract;
import org.garrivel.android.tvlab.tv.guide.playback.views.TvPlaybackBottomSheetHolder;
import org.garrivel.android.tvlab.tv.guide.playback.views.TvPlaybackBottomSheetPresenter;
import org.garrivel.android.tvlab.tv.guide.program.TvProgramPlaybackEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TvPlaybackFragment extends MvpEventBusFragment<TvPlaybackContract.Presenter> {

    public static final String TAG = TvPlaybackFragment.class.getSimpleName();

    /**
     * A single instance is the view for both presenters. It is recreated on every onCreateView.
     */
    private MvpPlayerView mMvpPlayerView;

    @BindView(R.id.tv_playback_exomedia_video_view)
    VideoViewExtended mVideoView;

    @BindView(R.id.tv_playback_video_message_overlay)
    TextView mMessageView;

    @BindView(R.id.tv_playback_video_transit_message_overlay)
    TextView mTransitMessageView;

    @BindView(R.id.tv_playback_controller)
    ViewGroup mPlaybackControllerAnchor;

    @BindView(R.id.tv_playback_bottom_sheet)
    ViewGroup mBottomSheet;

    @BindView(R.id.tv_playback_popup_menu_anchor)
    View mPopupMenuAnchor;

    @BindView(R.id.tv_playback_progress_indicator)
    ProgressModalView mProgressIndicator;

    @BindView(R.id.tv_live_playback_help_overlay)
    View mLivePlayerHelpOverlay;

    @BindView(R.id.tv_archive_playback_help_overlay)
    View mArchivePlayerHelpOverlay;

    /**
     * Set by createAspectRatioHelper and replaced on each call. While it is null, both
     * setAspectRatio overloads do nothing and return false.
     */
    private VideoAspectRatioHelper mAspectRatioHelper;
    /**
     * The transit-message fade that is running or was last started. It is kept so a newer message
     * can cancel it.
     */
    private Animator mTransitMessageAnimator;
    private Listener mListener;
    private TvPlaybackBottomSheetContract.Presenter mBottomSheetPresenter;
    /**
     * Can become true before the view exists, in which case onCreateView replays the focus. While
     * it is false, both key handlers return false.
     */
    private boolean mHasFocus = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_playback_fragment, container, false);
        // Must run before the presenters are built, because they receive mVideoView and views such
        // as mBottomSheet.
        ButterKnife.bind(this, view);

        mMvpPlayerView = new MvpPlayerView();
        mPresenter = new TvPlaybackPresenter(getContext(), mMvpPlayerView, mVideoView);
        mBottomSheetPresenter = new TvPlaybackBottomSheetPresenter(getContext(),
                new TvPlaybackBottomSheetHolder(mBottomSheet), mMvpPlayerView);
        mVideoView.setKeepScreenOn(true);

        // If onFocusReceived ran before the view was created, mVideoView was still null and only
        // the flag was stored. This applies that pending focus to the new view and presenter.
        if(mHasFocus) {
            mVideoView.requestFocus();
            mPresenter.onFocusReceived();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Listener. Attaching to any other context throws
        // IllegalStateException.
        if(context instanceof Listener) {
            mListener = (Listener) context;
        } else {
            throw new IllegalStateException(TAG + ": listener not implemented!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the playback event handler and requestBackground skip host calls once
        // detached.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        mPresenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    /**
     * Notifies player fragment that it has focus and can react to remote control inputs, etc.
     */
    public void onFocusReceived() {
        Log.d(TAG, "onFocusReceived: PAUSE_TRACK");
        mHasFocus = true;
        // Before onCreateView, mVideoView is null, so only the flag changes here and onCreateView
        // finishes the work.
        if(mVideoView != null) {
            mVideoView.requestFocus();
            mPresenter.onFocusReceived();
        }
    }

    /**
     * Notifies player fragment that it has lost focus and no longer reacts to remote control inputs.
     */
    public void onFocusReleased() {
        Log.d(TAG, "onFocusReleased: PAUSE_TRACK");
        mHasFocus = false;
        // Before onCreateView only the flag is cleared. A later onCreateView then skips the focus
        // replay.
        if(mVideoView != null) {
            mVideoView.clearFocus();
            mPresenter.onFocusReleased();
        }
    }

    /**
     * Handles hardware controller events by translating them into player commands.
     * @return true if event was handled here, false otherwise
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {

        // An unfocused player reports the key as unhandled, so the host can route it elsewhere.
        if(!mHasFocus) {
            return false;
        }

        // On TV devices the presenter's video controller gets the first chance at the key. On
        // other devices this step is skipped.
        if(Utils.isTvDevice(getContext()) && mPresenter.handleVideoControllerEvent(keyCode, event)) {
            return true;
        }

        switch (keyCode) {

            // Left and right reach onActivation on both key-down and key-up, unlike the keys in
            // the nested switch below.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mPresenter.onActivation(keyCode);
                return true;

            // Volume keys are returned unhandled so the system can change the volume.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return false;

            default:
                // Key press is consumed, commands run on key release
                if(event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                switch(keyCode) {

                    // On non-TV devices BACK goes to the presenter. On TV devices finishAffinity
                    // closes this activity and the activities below it with the same affinity.
                    case KeyEvent.KEYCODE_BACK:
                        if (!Utils.isTvDevice(getContext())) {
                            mPresenter.onReturnBack();
                        } else {
                            getActivity().finishAffinity();
                        }
                        return true;

                    case KeyEvent.KEYCODE_0:
                        mPresenter.tryNextAspectRatio();
                        return true;

                    // DPAD_CENTER always calls onReturnBack, whatever the device type.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        mPresenter.onReturnBack();
                        return true;

                    case KeyEvent.KEYCODE_L:
                    case KeyEvent.KEYCODE_F7:
                        mPresenter.openTrackSelectMenu();
                        return true;

                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        mPresenter.onAction();
                        return true;

                    // Up, PAGE_DOWN and CHANNEL_DOWN all call onChannelForward, while the opposite
                    // keys below call onChannelBackward.
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_PAGE_DOWN:
                    case KeyEvent.KEYCODE_CHANNEL_DOWN:
                        mPresenter.onChannelForward();
                        return true;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_PAGE_UP:
                    case KeyEvent.KEYCODE_CHANNEL_UP:
                        mPresenter.onChannelBackward();
                        return true;

                    // Any other released key falls back to the user-configurable remote-control
                    // mapping.
                    default:
                        return handleExtraRemoteControlKey(keyCode);
                }
        }

    }

    /**
     * Asks the presenter which function the key is mapped to. A null result means the key is
     * unmapped and is reported unhandled.
     */
    private boolean handleExtraRemoteControlKey(int keyCode) {
        RemoteControlFunction function = mPresenter.getRemoteControlFunction(keyCode);
        if(function == null) {
            return false;
        }

        // These three functions run the same commands as the fixed keys above. Any other function
        // value is left unhandled.
        switch(function) {
            case TRACK_SELECT:
                mPresenter.openTrackSelectMenu();
                return true;
            case VOD_MODE:
                mPresenter.switchToVod();
                return true;
            case ASPECT_RATIO:
                mPresenter.tryNextAspectRatio();
                return true;
            default:
                return false;
        }
    }

    /**
     * Handles hardware controller event by translating it into player command.
     * @return true if event was handled here, false otherwise
     */
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {

        if(!mHasFocus) {
            return false;
        }

        // The switch has only a default branch, so a long press on any key tries to open the track
        // menu. The key counts as consumed only when openTrackSelectMenu returns true.
        switch (keyCode) {
            default:
                if(mPresenter.openTrackSelectMenu()) {
                    return true;
                }
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvProgramPlaybackEvent playbackEvent){
        // Acts only while attached to a host. The presenter is told first, then the host is asked
        // to bring playback to the foreground.
        if(mListener != null) {
            mPresenter.onPlaybackRequested();
            mListener.onPlaybackRequestsForeground();
        }
    }

    /**
     * Context updates and data updates both end in onPlaybackUpdate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvUpdateContextEvent updateContextEvent){
        mPresenter.onPlaybackUpdate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvDataUpdateEvent tvDataUpdateEvent){
        mPresenter.onPlaybackUpdate();
    }

    /**
     * The view side shared by both presenters. Its callbacks work on the fragment's bound views
     * and fields, so they assume onCreateView has run.
     */
    private class MvpPlayerView extends MvpBaseView implements TvPlaybackContract.View {

        public MvpPlayerView() {
            // Takes the fragment's context at construction, which happens in onCreateView after
            // onAttach.
            super(TvPlaybackFragment.this.getContext());
        }

        @Override
        public void requestBackground() {
            // Focus is released first so key events stop being handled, then the host is told.
            // Nothing happens while detached.
            if(mListener != null) {
                TvPlaybackFragment.this.onFocusReleased();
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
        public void askProtectedChannelPassword() {
            LayoutInflater inflater = LayoutInflater.from(TvPlaybackFragment.this.getActivity());
            // Inflated without a parent because the dialog becomes its container.
            final View v = inflater.inflate(R.layout.tv_playback_dialog_password, null);
            final EditText passwordInput = v.findViewById(R.id.password_input);

            AlertDialog.Builder dialog = new AlertDialog.Builder(TvPlaybackFragment.this.getActivity());
            dialog.setView(v)
                    .setTitle(R.string.main_screen_dialog_protected_description)
                    .setPositiveButton(R.string.dialog_button_ok, (okDialog, which) -> {
                                // The OK button submits the text even when it is empty. The Enter
                                // path below requires a non-empty value.
                                okDialog.dismiss();
                                mPresenter.onChannelPasswordProvided(passwordInput.getText().toString());
                            }
                    )
                    .setNegativeButton(R.string.dialog_button_cancel, (cancelDialog, which) -> cancelDialog.dismiss())
                    .setOnKeyListener((keyDialog, keyCode, event) -> {
                        // ENTER or DPAD_CENTER with non-empty input submits on key-up only.
                        // Key-down is still consumed, so the dialog's default key handling never
                        // sees it. Any other key returns false and keeps default handling.
                        if((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                                && !TextUtils.isEmpty(passwordInput.getText().toString())) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                keyDialog.dismiss();
                                mPresenter.onChannelPasswordProvided(passwordInput.getText().toString());
                            }
                            return true;
                        }
                        return false;
                    });

            AlertDialog alertDialog = dialog.create();
            // Keeps the soft keyboard hidden when the dialog opens.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            alertDialog.show();
        }

        @Override
        public VideoAspectRatioHelper createAspectRatioHelper(int streamWidth, int streamHeight) {

            // A new helper is sized to the display in pixels (for example 1920x1080) and given the
            // stream's own size. It replaces any earlier helper.
            DisplayMetrics defaultDisplay = TvPlaybackFragment.this.getResources().getDisplayMetrics();
            mAspectRatioHelper = new VideoAspectRatioHelper(defaultDisplay.widthPixels, defaultDisplay.heightPixels);

            mAspectRatioHelper.setStreamWidth(streamWidth);
            mAspectRatioHelper.setStreamHeight(streamHeight);

            return mAspectRatioHelper;
        }

        @Override
        public boolean setAspectRatio(boolean showHint) {

            if(mAspectRatioHelper == null) {
                return false;
            }

            // Reapplies the helper's current ratio, for example after the helper was recreated for
            // a new stream.
            return setAspectRatio(mAspectRatioHelper.getAspectRatio(), showHint);
        }

        @Override
        public boolean setAspectRatio(AspectRatio aspectRatio, boolean showHint) {
            if(mAspectRatioHelper == null) {
                return false;
            }

            // The helper derives the target width and height from the display, stream and ratio.
            // Those become the video view's layout params, followed by invalidate.
            mAspectRatioHelper.setAspectRatio(aspectRatio);
            ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
            layoutParams.height = mAspectRatioHelper.getVideoHeight();
            layoutParams.width = mAspectRatioHelper.getVideoWidth();
            mVideoView.setLayoutParams(layoutParams);
            mVideoView.invalidate();

            if(showHint) {
                showAspectRatioHint();
            }
            Log.d(TAG, "Video view size set to + \"" + aspectRatio.name() + "\"  HxW: "
                    + mAspectRatioHelper.getVideoHeight() + "x" + mAspectRatioHelper.getVideoWidth());
            return true;
        }

        private void showAspectRatioHint() {
            String aspectRatioText = getAspectRatioText(mAspectRatioHelper.getAspectRatio());
            showAnimatedToast(aspectRatioText);
        }

        private String getAspectRatioText(AspectRatio aspectRatio) {
            // Returns an empty string when the fragment is not added, since resolving a string
            // resource needs an attached fragment.
            return TvPlaybackFragment.this.isAdded()
                    ? TvPlaybackFragment.this.getString(aspectRatio.getTitleResourceId()) : "";
        }

        @Override
        public void showBottomSheet(boolean show) {
            // Visibility and contents of the bottom sheet are handled by its own presenter.
            mBottomSheetPresenter.show(show);
        }

        @Override
        public void updateBottomSheet() {
            mBottomSheetPresenter.update();
        }

        @Override
        public ProgressModalView getProgressModal() {
            return mProgressIndicator;
        }

        @Override
        public void showLivePlayerHelpOverlay() {
            showPlayerHelpOverlay(mLivePlayerHelpOverlay);
        }

        @Override
        public void showArchivePlayerHelpOverlay() {
            showPlayerHelpOverlay(mArchivePlayerHelpOverlay);
        }

        @Override
        public void showPopupMenu(List<PopupMenuSection> sections) {
            // The themed context makes the popup take the TvSchedulePopupMenuStyle look.
            ContextThemeWrapper context = new ContextThemeWrapper(TvPlaybackFragment.this.getContext(),
                    R.style.TvSchedulePopupMenuStyle);
            PopupMenu popup = new PopupMenu(context, mPopupMenuAnchor, Gravity.CENTER);
            popup.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
            Menu menu = popup.getMenu();

            // Only the first section is shown
            PopupMenuSection section = sections.get(0);

            List<String> itemTitles = section.getItemTitles();
            int count = itemTitles.size();
            for (int i = 0; i < count; i++) {
                // Each item gets the section id as its group, and its index as both item id and
                // order. The click listener sends these two values back to the presenter.
                menu.add(section.getSectionId(), i, i, itemTitles.get(i));
                menu.getItem(i).setCheckable(true);
            }
            Integer selectIndex = section.getSelectIndex();
            // The selected item is checked only when the index is non-null and below the item
            // count. For example, index 3 with three items is ignored.
            if(selectIndex != null && selectIndex < itemTitles.size()) {
                menu.getItem(section.getSelectIndex()).setChecked(true);
            }

            popup.setOnMenuItemClickListener(item -> {
                mPresenter.onContextMenuItemClicked(item.getGroupId(), item.getItemId());
                return true;
            });
            popup.show();
        }

        private void showPlayerHelpOverlay(View overlay) {
            overlay.setVisibility(View.VISIBLE);
            // Fades the overlay from fully opaque to transparent over 9000 ms, and the end
            // listener then sets it to GONE.
            ValueAnimator alphaAnim = ObjectAnimator.ofFloat(overlay, "alpha", 1, 0);
            alphaAnim.setDuration(9000);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(alphaAnim);
            animatorSet.start();
            animatorSet.addListener(new AnimatorListenerWrapper() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    overlay.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public TextView getAnimatedMessageView() {
            return mMessageView;
        }

        @Override
        public void showTransitMessageToast(String message, long duration) {
            // A fade still running for an earlier message ends now, so it cannot hide this one.
            if (mTransitMessageAnimator != null) mTransitMessageAnimator.cancel();
            // Visibility is set after the cancel. Cancelling fires the earlier set's end listener,
            // which hides the view, so the reverse order would leave this message hidden.
            mTransitMessageView.setVisibility(View.VISIBLE);
            mTransitMessageView.setText(message);

            // The duration comes from the caller in milliseconds. Alpha restarts at 1, so an
            // earlier fade's partial alpha does not carry over.
            final ValueAnimator alphaAnim = ObjectAnimator.ofFloat(mTransitMessageView, "alpha", 1, 0);
            alphaAnim.setDuration(duration);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(alphaAnim);
            animatorSet.start();
            // Stored so the next call can cancel this set before it starts its own.
            mTransitMessageAnimator = animatorSet;
            animatorSet.addListener(new AnimatorListenerWrapper() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    mTransitMessageView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void showError(int messageId, DialogInterface.OnClickListener... listeners) {
            // Errors are shown only while the fragment is added. Otherwise the call is dropped.
            if(TvPlaybackFragment.this.isAdded()) {
                super.showError(messageId, listeners);
            }
        }
    }

    /**
     * Must be implemented by the host activity. Foreground is requested when a program playback
     * event arrives, and background when the presenter calls requestBackground.
     */
    public interface Listener {
        void onPlaybackRequestsForeground();
        void onPlaybackRequestsBackground();
    }

}
