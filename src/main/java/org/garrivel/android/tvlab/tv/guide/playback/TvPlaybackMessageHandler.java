/*
 * Schedules delayed playback actions as Android messages on this handler and, when each one fires,
 * calls the matching Listener method. The actions are a delayed fetch start, a seek after restart,
 * a restart on preparation timeout, a restart or URL refetch after errors, and a live restart
 * after channel switches. Each setter keys its message by the ordinal of a PlaybackMessage value
 * and clears pending messages first, so at most one of each kind is queued through these setters.
 * handleMessage maps msg.what back through findByOrdinal and casts msg.obj to the payload class
 * its setter attached. Two counters cap error retries across calls and stay set until reset(),
 * onRefetch() or a give-up branch clears them.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.garrivel.android.tvlab.app.BusinessRule;

public class TvPlaybackMessageHandler extends Handler {
    public final static String TAG = TvPlaybackMessageHandler.class.getSimpleName();

    /**
     * Held weakly so queued messages don't keep the listener alive; once it is collected,
     * handleMessage drops every message.
     */
    private WeakReference<Listener> mListener;

    /**
     * Restart-on-error attempts made so far; setRestartVideoOnError does not reset it, so repeated
     * errors share one budget of MAX_ATTEMPTS.
     */
    private int mRestartAttemptCount = 0;
    /**
     * Refetch attempts made so far; only reset() and the give-up branch clear it, onRefetch()
     * leaves it as is.
     */
    private int mUrlRefetchAttemptCount = 0;

    public TvPlaybackMessageHandler(Listener listener) {
        mListener =  new WeakReference<>(listener);
    }

    public interface Listener {
        void seekToTimeOnRestart(long targetPositionMillis);
        void restartOnVideoPreparationTimeout(Uri streamUri);
        void restartVideoOnError(Uri streamUri);
        void refetchVideoUrlOnError();
        void restartLiveAfterChannelSwitch();
        void stopErrorRecoveryAttempts();
        void delayFetchAndPlaybackStart();
    }

    /**
     * Removes only what codes 0 to 5, the enum ordinals; messages posted with any other what value
     * stay queued.
     */
    public void removeAllMessages() {
        for (PlaybackMessage message : PlaybackMessage.values()) {
            removeMessages(message.ordinal());
        }
    }

    public void reset() {
        removeAllMessages();
        mRestartAttemptCount = 0;
        mUrlRefetchAttemptCount = 0;
    }

    /**
     * Clears the preparation-timeout and error-restart messages and the restart counter, giving a
     * freshly fetched URL a full restart budget; the refetch counter and the other pending kinds
     * are kept.
     */
    public void onRefetch() {
        removeMessages(PlaybackMessage.RESTART_ON_VIDEO_PREPARATION_TIMEOUT.ordinal());
        mRestartAttemptCount = 0;
        removeMessages(PlaybackMessage.RESTART_VIDEO_ON_ERROR.ordinal());
    }

    public void setDelayFetchAndPlaybackStart() {
        Log.d(TAG, "setDelayFetchAndPlaybackStart: ");
        int messageKey = PlaybackMessage.DELAY_FETCH_AND_PLAYBACK_START.ordinal();
        // Replacing a pending start restarts the 1000 ms delay, so repeated calls within a second
        // keep pushing the start back.
        removeMessages(messageKey);
        sendMessageDelayed(
                obtainMessage(messageKey,
                        new MessageDelayFetchAndPlaybackStart()),
                        MessageDelayFetchAndPlaybackStart.DELAY_MILLIS
        );
    }

    public void setSeekTimeOnRestart(long targetPositionMillis) {
        int messageKey = PlaybackMessage.SEEK_TIME_ON_RESTART.ordinal();
        removeMessages(messageKey);
        sendMessageDelayed(
                obtainMessage(messageKey,
                        new MessageSeekTimeOnRestart(targetPositionMillis)),
                        MessageSeekTimeOnRestart.DELAY_MILLIS
        );
    }

    /**
     * True while a seek posted by setSeekTimeOnRestart has neither fired nor been removed.
     */
    public boolean hasRestartToSeekTask() {
        return hasMessages(PlaybackMessage.SEEK_TIME_ON_RESTART.ordinal());
    }

    public void setRestartOnVideoPreparationTimeout(Uri streamUri) {
        Log.d(TAG, "setRestartOnVideoPreparationTimeout: ");
        int messageKey = PlaybackMessage.RESTART_ON_VIDEO_PREPARATION_TIMEOUT.ordinal();
        // Each call re-arms the 3000 ms timeout; if it fires before being removed, the listener
        // restarts with the given URI.
        removeMessages(messageKey);
        sendMessageDelayed(
                obtainMessage(messageKey,
                        new MessageVideoPreparationTimeout(streamUri)),
                        MessageVideoPreparationTimeout.TIMEOUT_MILLIS
        );
    }

    public void setRestartVideoOnError(Uri streamUri) {
        Log.d(TAG, "setRestartVideoOnError: ");
        // Clearing every kind, including a pending refetch or seek, leaves this restart as the
        // only queued action; the attempt counter is kept, so the fourth such message fired
        // without a reset ends in stopErrorRecoveryAttempts.
        removeAllMessages();
        sendMessageDelayed(
                obtainMessage(PlaybackMessage.RESTART_VIDEO_ON_ERROR.ordinal(),
                        new MessageRestartVideoOnError(streamUri)),
                        MessageRestartVideoOnError.DELAY_MILLIS
        );
    }

    public void setRefetchVideoUrlOnError() {
        Log.d(TAG, "setRefetchVideoUrlOnError: ");
        // Also cancels a pending restart-on-error, so whichever error setter was called last
        // decides which recovery runs.
        removeAllMessages();
        sendMessageDelayed(
                obtainMessage(PlaybackMessage.REFETCH_VIDEO_URL_ON_ERROR.ordinal(),
                        new MessageRefetchVideoUrlOnError()),
                        MessageRefetchVideoUrlOnError.DELAY_MILLIS
        );
    }

    public long setRestartLiveAfterChannelSwitch(long lastSwitchTimeMillis) {
        Log.d(TAG, "setRestartLiveAfterChannelSwitch: ");
        // With the rule off nothing is scheduled or removed and 0 is returned.
        if (BusinessRule.AD_HOC_RESTART_PLAYER_ON_CHANNEL_SWITCH.no())
            return 0;

        int messageKey = PlaybackMessage.RESTART_LIVE_AFTER_CHANNEL_SWITCH.ordinal();
        // The pending restart is removed before the time check, so a quick follow-up switch
        // cancels it.
        removeMessages(messageKey);
        long currentTimeMillis = System.currentTimeMillis();
        // Example: last switch at 10,000 and now 16,000 gives 6,000, above 5,000, so the restart
        // runs 1000 ms later; now at 14,000 gives 4,000 and nothing is sent. A
        // lastSwitchTimeMillis of 0 never schedules.
        if(
            (lastSwitchTimeMillis > 0)
            && ((currentTimeMillis - lastSwitchTimeMillis) > MessageRestartLiveAfterChannelSwitch.TIME_CRITERIA_MILLIS)
        ) {
            sendMessageDelayed(
                obtainMessage(
                    messageKey,
                    new MessageRestartLiveAfterChannelSwitch() ),
                    MessageRestartLiveAfterChannelSwitch.DELAY_RESTART_MILLIS
                );
        }
        // The returned time is what the next call compares against as lastSwitchTimeMillis.
        return currentTimeMillis;
    }

    @Override
    public void handleMessage(Message msg){
        Listener listener = mListener.get();
        if (listener == null) {
            return;
        }
        // A what code outside 0 to 5 maps to null and the message is ignored.
        PlaybackMessage message = PlaybackMessage.findByOrdinal(msg.what);
        if (message == null) {
            return;
        }
        switch(message) {
            case DELAY_FETCH_AND_PLAYBACK_START:
                listener.delayFetchAndPlaybackStart();
                break;
            case SEEK_TIME_ON_RESTART:
                // msg.obj must be the payload attached by the matching setter; any other type
                // throws ClassCastException here.
                MessageSeekTimeOnRestart seekTime = (MessageSeekTimeOnRestart) msg.obj;
                listener.seekToTimeOnRestart(seekTime.mTargetTimeMillis);
                break;
            case RESTART_ON_VIDEO_PREPARATION_TIMEOUT:
                Log.d(TAG, "handleMessage: PREPARATION timeout recovery ENTRY");
                MessageVideoPreparationTimeout preparationTimeout = (MessageVideoPreparationTimeout) msg.obj;
                listener.restartOnVideoPreparationTimeout(preparationTimeout.mVideoStreamUri);
                break;
            case RESTART_VIDEO_ON_ERROR:
                Log.d(TAG, "handleMessage: VIDEO ERROR recovery ENTRY " + (mRestartAttemptCount + 1));
                MessageRestartVideoOnError restartMessage = (MessageRestartVideoOnError)msg.obj;
                // With MAX_ATTEMPTS 3, counts 0, 1 and 2 each restart and increment; the fourth
                // fired message sees 3, resets to 0 and stops recovery.
                if (mRestartAttemptCount < MessageRestartVideoOnError.MAX_ATTEMPTS) {
                    Log.d(TAG, "handleMessage: VIDEO ERROR recovery attempt " + (mRestartAttemptCount + 1));
                    ++mRestartAttemptCount;
                    listener.restartVideoOnError(restartMessage.mVideoStreamUri);
                } else {
                    Log.d(TAG, "handleMessage: VIDEO ERROR - giving up attempts to recover");
                    mRestartAttemptCount = 0;
                    listener.stopErrorRecoveryAttempts();
                }
                break;
            case REFETCH_VIDEO_URL_ON_ERROR:
                // Same budget scheme as the restart branch, counted separately.
                if (mUrlRefetchAttemptCount < MessageRefetchVideoUrlOnError.MAX_ATTEMPTS) {
                    Log.d(TAG, "handleMessage: VIDEO 403/404 ERROR recovery attempt " + (mUrlRefetchAttemptCount + 1));
                    ++mUrlRefetchAttemptCount;
                    listener.refetchVideoUrlOnError();
                } else {
                    Log.d(TAG, "handleMessage: VIDEO ERROR - giving up attempts to recover");
                    mUrlRefetchAttemptCount = 0;
                    listener.stopErrorRecoveryAttempts();
                }
                break;
            case RESTART_LIVE_AFTER_CHANNEL_SWITCH:
                Log.d(TAG, "handleMessage: RESTART after channel switch.");
                listener.restartLiveAfterChannelSwitch();
                break;
        }
    }

    /**
     * Each constant's ordinal is its Message.what code, so reordering constants changes the codes
     * the setters and handleMessage use.
     */
    public enum PlaybackMessage {
        DELAY_FETCH_AND_PLAYBACK_START,
        SEEK_TIME_ON_RESTART,
        RESTART_ON_VIDEO_PREPARATION_TIMEOUT,
        RESTART_VIDEO_ON_ERROR,
        REFETCH_VIDEO_URL_ON_ERROR,
        RESTART_LIVE_AFTER_CHANNEL_SWITCH;

        /**
         * Returns null for out-of-range codes instead of letting the array index throw.
         */
        public static PlaybackMessage findByOrdinal(int ordinal) {
            if (ordinal >= 0 && ordinal < PlaybackMessage.values().length) {
                return PlaybackMessage.values()[ordinal];
            }
            return null;
        }
    }

    private class MessageDelayFetchAndPlaybackStart {
        static final long DELAY_MILLIS = 1000L;
    }

    private class MessageSeekTimeOnRestart {
        static final long DELAY_MILLIS = 2000L;
        private final long mTargetTimeMillis;

        MessageSeekTimeOnRestart(long targetTimeMillis) { mTargetTimeMillis = targetTimeMillis; }
    }

    private class MessageVideoPreparationTimeout {
        /**
         * The stream must finish preparing within 3000 ms of the last
         * setRestartOnVideoPreparationTimeout call.
         */
        static final long TIMEOUT_MILLIS = 3000L;
        private final Uri mVideoStreamUri;

        MessageVideoPreparationTimeout(Uri streamUri) { mVideoStreamUri = streamUri; }
    }

    private class MessageRestartVideoOnError {
        /**
         * Restarts allowed before handleMessage gives up; each is posted 5000 ms after its error.
         */
        static final int MAX_ATTEMPTS = 3;
        static final long DELAY_MILLIS = 5000L;
        private final Uri mVideoStreamUri;

        MessageRestartVideoOnError(Uri streamUri) { mVideoStreamUri = streamUri; }
    }

    private class MessageRefetchVideoUrlOnError {
        /**
         * Refetches allowed before giving up, counted apart from restarts.
         */
        static final int MAX_ATTEMPTS = 3;
        static final long DELAY_MILLIS = 5000L;
    }

    private class MessageRestartLiveAfterChannelSwitch {
        // minimal time since the previous switch before a restart is scheduled
        static final long TIME_CRITERIA_MILLIS = 5000L;
        static final long DELAY_RESTART_MILLIS = 1000L;
    }
}
