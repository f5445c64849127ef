/*
 * Adapts the leanback playback controls for D-pad use: a key listener sends left and right to
 * rewind and fast forward, and center or enter to play/pause. Repeated seek presses are merged
 * into one pending target held in seekSequenceCursor. Each press moves that target by a fixed step
 * and schedules a single delayed message, dropping any earlier one, so the handler only seeks
 * after half a second without a new press, then clears the target. While a target is pending,
 * progress updates show it instead of the player's position. The class also swaps in its own
 * layout, a thicker progress bar and larger time text.
 */
package org.garrivel.android.tvlab.vod.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsLeanback;

import java.lang.ref.WeakReference;

import org.garrivel.android.tvlab.R;

public class ExoVodVideoControlsLeanback extends VideoControlsLeanback {

    private static final String TAG = ExoVodVideoControlsLeanback.class.getSimpleName();

    /**
     * Step for each rewind or fast forward press, in milliseconds; 10000 moves the seek target by
     * ten seconds per press.
     */
    private long mFastForwardRewindAmountMillis = 10000L;

    CustomRemoteKeyListener remoteKeyListener;

    MessageHandler mMessageHandler;

    // Target position of the pending rewind / fast forward sequence, null when no seek is pending
    private Long seekSequenceCursor;

    public ExoVodVideoControlsLeanback(Context context) {
        super(context);
    }

    public ExoVodVideoControlsLeanback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoVodVideoControlsLeanback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExoVodVideoControlsLeanback(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setup(Context context) {
        super.setup(context);

        // Replaces the parent's internal listener so seek clicks go through the merging logic
        // below; the handler is bound to the looper of the thread running setup, and seeks need it
        // to exist first.
        this.internalListener = new ControlsInternalListener();
        mMessageHandler = new MessageHandler(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.playback_controls_leanback;
    }

    @Override
    protected void retrieveViews() {
        super.retrieveViews();

        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tv_player_control_progress_bar));
        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        layoutParams.height = convertDpToPx(12);
        progressBar.setLayoutParams(layoutParams);

        currentTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        endTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
    }

    private int convertDpToPx(int dp) {
        // Scales by the physical horizontal dpi over the 160 dpi baseline rather than by the
        // density bucket; at an xdpi of 320, 12 dp becomes 24 px.
        float px = dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    @Override
    protected void registerForInput() {
        super.registerForInput();

        /*
         * Overriding the remote key listener set in the parent to intercept
         * D-pad left / right (rewind / fast forward) and center / enter
         * (play / pause) key interactions.
         */
        remoteKeyListener = new CustomRemoteKeyListener();
        // Set after the parent's registration so this listener replaces the one the parent
        // installed.
        setOnKeyListener(remoteKeyListener);
    }

    /**
     * Returns true for the four handled keys on both down and up, so neither event reaches the
     * parent listener; any other key returns false.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left/right seek on key down, so one press seeks once and each auto-repeat once
                // more; the up is still consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    onRewindClick();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    onFastForwardClick();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Toggling on key up only means holding the key does not toggle again with each
                // auto-repeated down.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onPlayPauseClick();
                }

                return true;

            default:
                return false;
        }
    }

    @Override
    public void updateProgress(long position, long duration, int bufferPercent) {
        // While a sequence is pending, the bar and time show the target rather than the real
        // position, which has not moved yet.
        super.updateProgress(seekSequenceCursor != null ? seekSequenceCursor : position, duration, bufferPercent);

        if (seekSequenceCursor != null) {
            Crashlytics.log(Log.DEBUG, TAG, "updateProgress: SEEK_TRACK SEQUENCE " + seekSequenceCursor);
        }
    }

    /**
     * After this, the next press starts a new sequence from the player's current position.
     */
    private void closeSeekSequence() {
        seekSequenceCursor = null;
        Crashlytics.log(Log.DEBUG, TAG, "closeSeekSequence: SEEK_TRACK ");
    }

    protected class ControlsInternalListener extends InternalListener {

        @Override
        public boolean onFastForwardClicked() {
            if (videoView == null) {
                return false;
            }
            Crashlytics.log(Log.DEBUG, TAG, "onFastForwardClicked: SEEK_TRACK");
            // The first press starts from the real position and later ones build on the target: at
            // 30000 ms, three quick presses give 40000, 50000 and 60000, and one seek to 60000.
            if (seekSequenceCursor == null) {
                seekSequenceCursor = videoView.getCurrentPosition() + mFastForwardRewindAmountMillis;
            } else {
                seekSequenceCursor += mFastForwardRewindAmountMillis;
            }
            startSeekTo(seekSequenceCursor);
            return true;
        }

        @Override
        public boolean onRewindClicked() {
            if (videoView == null) {
                return false;
            }
            Crashlytics.log(Log.DEBUG, TAG, "onRewindClicked: SEEK_TRACK");
            if (seekSequenceCursor == null) {
                // Same merging as fast forward, stepping backward; the target is not bounded below
                // here.
                seekSequenceCursor = videoView.getCurrentPosition() - mFastForwardRewindAmountMillis;
            } else {
                seekSequenceCursor -= mFastForwardRewindAmountMillis;
            }
            startSeekTo(seekSequenceCursor);
            return true;
        }

        // Schedules the seek after a short delay so that repeated clicks are merged into one seek
        private void startSeekTo(long newPosition) {
            Crashlytics.log(Log.DEBUG, TAG, "startSeekTo: SEEK_TRACK newPosition (in): " + newPosition + " (progress max = " + progressBar.getMax() + ")");
            // Only the scheduled value is capped at the bar's maximum; seekSequenceCursor itself
            // is left unchanged.
            if (newPosition > progressBar.getMax()) {
                newPosition = progressBar.getMax();
            }
            Crashlytics.log(Log.DEBUG, TAG, "startSeekTo: SEEK_TRACK newPosition (out): " + newPosition);
            // Removing the queued message first keeps at most one seek scheduled, so it fires 500
            // ms after the last press.
            mMessageHandler.removeMessages(MessageHandler.MESSAGE_FORWARD_REWIND);
            Message message = mMessageHandler.obtainMessage(MessageHandler.MESSAGE_FORWARD_REWIND, new MessageForwardRewind(newPosition));
            mMessageHandler.sendMessageDelayed(message, MessageForwardRewind.DELAY_MILLIS);
        }
    }

    protected class CustomRemoteKeyListener extends RemoteKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Our handling runs first; only the keys it declines reach the parent listener.
            if (handleKeyEvent(keyCode, event)) {
                return true;
            }

            return super.onKey(v, keyCode, event);
        }
    }

    private static class MessageHandler extends Handler {
        private static final int MESSAGE_FORWARD_REWIND = 1001;

        /**
         * The weak reference lets the controls be collected while a delayed message is still
         * queued; the message is then ignored.
         */
        private WeakReference<ExoVodVideoControlsLeanback> controls;

        public MessageHandler(ExoVodVideoControlsLeanback controls) {
            this.controls = new WeakReference<>(controls);
        }

        @Override
        public void handleMessage(Message message) {
            if(message.what == MESSAGE_FORWARD_REWIND) {
                long newPosition = ((MessageForwardRewind) message.obj).getTargetPositionMillis();
                ExoVodVideoControlsLeanback controls = this.controls.get();
                if(controls != null) {
                    // The seek is issued before the cursor is cleared, so progress keeps showing
                    // the target until this point.
                    controls.performSeek(newPosition);
                    controls.closeSeekSequence();
                }
            }
        }
    }

    private class MessageForwardRewind {

        /**
         * Quiet period in milliseconds that must pass after the last press before the merged seek
         * runs.
         */
        public static final long DELAY_MILLIS = 500;

        final long targetPositionMillis;

        public MessageForwardRewind(long targetPositionMillis) {
            this.targetPositionMillis = targetPositionMillis;
        }

        public long getTargetPositionMillis() {
            return targetPositionMillis;
        }
    }

}
