/*
 * Implements the bottom sheet view over an existing layout: it binds the child views, fills in
 * channel number, name, logo and program title, and shows the sheet briefly before hiding it
 * again. A CountDownTimer field drives the auto-hide, and each new show() or hide() cancels it.
 * Help-button clicks go to the listener set by the presenter.
 */
package org.garrivel.android.tvlab.tv.guide.playback.views;

import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;

public class TvPlaybackBottomSheetHolder extends MvpBaseView implements TvPlaybackBottomSheetContract.View {
    /**
     * How long show() keeps the sheet visible: 2000 ms in total, ticking every 1000 ms.
     */
    private final static long TIME_CHANNEL_STATUS_DISPLAY_MILLIS = 2000;

    private final ViewGroup mRootView;
    @BindView(R.id.tv_playback_channel_number) TextView mChannelNumberView;
    @BindView(R.id.tv_playback_channel_name) TextView mChannelTitleView;
    @BindView(R.id.tv_playback_channel_image) ImageView mChannelLogoView;
    @BindView(R.id.tv_playback_time) TextClock mPlaybackTimeView;
    @BindView(R.id.tv_playback_program_title) TextView mProgramTitleView;
    @BindView(R.id.tv_playback_help_button) View mGestureHelpButton;

    private TvPlaybackBottomSheetListener mListener;
    private CountDownTimer mShowTimer;

    public TvPlaybackBottomSheetHolder(ViewGroup rootView) {
        super(rootView.getContext());

        mRootView = rootView;
        ButterKnife.bind(this, mRootView);
        // On TV devices the help button is removed from layout, so the help path is only reachable
        // on other devices.
        if(Utils.isTvDevice(rootView.getContext())) {
            mGestureHelpButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.tv_playback_help_button)
    void onHelpButtonClick() {
        // Clicks that arrive before setListener is called are ignored.
        if (null != mListener) {
            mListener.openHelpView();
        }
    }

    @Override
    public void setListener(TvPlaybackBottomSheetListener listener) {
        mListener = listener;
    }

    @Override
    public void showChannel(String channelNumber, String channelName, Uri logoUri) {
        mChannelNumberView.setText(channelNumber);
        mChannelTitleView.setText(channelName);
        // Glide loads the logo asynchronously; a new load into the same view replaces any pending
        // one.
        Glide.with(mChannelLogoView.getContext()).load(logoUri).into(mChannelLogoView);
    }

    @Override
    public void showProgram(String programName) {
        mProgramTitleView.setText(programName);
    }

    @Override
    public void show() {
        // Cancelling the previous timer stops its onFinish from hiding the sheet early, so each
        // call restarts the full 2000 ms.
        if (null != mShowTimer) mShowTimer.cancel();
        mShowTimer = new CountDownTimer(TIME_CHANNEL_STATUS_DISPLAY_MILLIS, 1000) {
            public void onTick(long millisUntilFinished) {
                // Visibility is set on each tick, the first of which runs as the timer starts.
                mRootView.setVisibility(View.VISIBLE);
            }

            public void onFinish() {
                mRootView.setVisibility(View.GONE);
            }
        }.start();
    }

    @Override
    public void hide() {
        // Cancelling first keeps a running timer from making the sheet visible again on its next
        // tick.
        if (null != mShowTimer) mShowTimer.cancel();
        mRootView.setVisibility(View.GONE);
    }
}
