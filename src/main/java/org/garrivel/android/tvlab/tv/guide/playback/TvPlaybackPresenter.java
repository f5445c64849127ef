package org.garrivel.android.tvlab.tv.guide.playback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.crashlytics.android.Crashlytics;
import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.exomedia.VideoControlsExtension;
import org.garrivel.android.tvlab.app.exomedia.VideoSeekHandler;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.domain.model.RemoteControlFunction;
import org.garrivel.android.tvlab.domain.model.StreamBitrate;
import org.garrivel.android.tvlab.domain.model.StreamBitrateSet;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.utils.AudioUtils;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvPlaybackHistory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.vod.browser.VodActivity;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Registered in initVideoView as the video view's prepared, seek completion, completion, error and
 * size change listener, as the seek listener of the controls in initPlayerControls, and as the
 * listener of its own message handler, so all these event paths share the fields below.
 */
public class TvPlaybackPresenter extends MvpBasePresenter<TvPlaybackContract.View>
        implements TvPlaybackContract.Presenter,
        TvPlaybackMessageHandler.Listener,
        OnPreparedListener,
        OnErrorListener,
        OnCompletionListener,
        VideoControlsSeekListener,
        OnSeekCompletionListener,
        VideoSeekHandler,
        OnVideoSizeChangedListener {

    private static final String URI_TEST_VIDEO = "http://commondatastorage.googleapis.com/android-tv/Sample%20videos/Zeitgeist/Zeitgeist%202010_%20Year%20in%20Review.mp4";
    private static final boolean USE_TEST_VIDEO = false;
    public static final String TAG = TvPlaybackPresenter.class.getSimpleName();
    /**
     * Section ids used both when openTrackSelectMenu builds the popup sections and when
     * onContextMenuItemClicked dispatches a click back to the right action.
     */
    public static final int CONTEXT_MENU_SECTION_ID_BITRATE = 101;
    public static final int CONTEXT_MENU_SECTION_ID_LANGUAGE = 102;

    /**
     * Used by playNextProgramByDirection on a natural switch: the next program starts 30 s in, and
     * the negative value for the previous program is turned by getInitialSeekPosition into an
     * offset from the end; for a 3,600,000 ms program that gives 3,570,000 ms.
     */
    private static final long NEXT_PROGRAM_START_SEEK_POSITION_MILLIS = 30_000L;
    private static final long PREVIOUS_PROGRAM_START_SEEK_POSITION_MILLIS = -30 * 1000L;
    /**
     * checkBufferingTimeout restarts the stream when the buffer percentage has not changed for
     * longer than this many milliseconds while playing.
     */
    private static final long TIMEOUT_MILLIS_BUFFERING = 5_000L;
    /**
     * Period of the timer that watches for the position passing the program duration.
     */
    private static final long TASK_PLAYBACK_COMPLETION_POLLING_INTERVAL_SECONDS = 1L;
    /**
     * Period of the timer that stores the current position in the context.
     */
    private static final long TASK_SAVE_SEEK_POSITION_INTERVAL_SECONDS = 10L;
    /**
     * Margin in milliseconds handed to isLiveRecordSeekForwardOverrun when fast forwarding on a TV
     * device.
     */
    private static final long INTERVAL_LIVE_RECORD_COMPLETE_MILLIS = 1_000L;
    /**
     * Shared preference key per channel; for channel id 42 the key becomes
     * "CHANNEL_ASPECT_RATIO:42".
     */
    private static final String PREFERENCE_KEY_CHANNEL_ASPECT_RATIO = "CHANNEL_ASPECT_RATIO:%s";

    private VideoViewExtended mVideoView;
    private VideoAspectRatioHelper mAspectRatioHelper;
    private boolean mIsPlayedVideoSeekable = true;
    /**
     * Program whose stream was last handed to the video view; set in onStreamUriReceived and
     * onPlaybackUpdate, and it can differ from the context's current playback program while a
     * fetch is still running.
     */
    private TvGuideProgram mPlayedProgram;
    /**
     * True from a program switch until onPrepared or onSeekComplete; while set, onSeekEnded
     * ignores seeks so an end-of-program seek cannot start a second switch.
     */
    private boolean mIsInTransition = false;
    private TvPlaybackMessageHandler mMessageHandler;
    /**
     * Built by openTrackSelectMenu and kept so onContextMenuItemClicked can move the selection
     * mark of the bitrate section.
     */
    private List<PopupMenuSection> mContextMenuSections;
    /**
     * Lets the live player help overlay appear only after the first remote URI request on non-TV
     * devices.
     */
    private boolean mFirstPlayback = true;
    /**
     * Set and cleared by onFocusReceived and onFocusReleased; the control button handlers consume
     * every click while it is false.
     */
    private boolean mHasFocus = false;
    /**
     * Buffer watch state for checkBufferingTimeout: last seen percentage (-1 before any sample),
     * when it was last seen changing, and how many same-URI restarts have been tried.
     */
    private int mLastBufferUpdatePercent = -1;
    private Long mLastTimeBufferUpdated;
    private int mTimeoutLastBufferUpdatedCount = 0;
    /**
     * Time the timer tasks last started; handed to the message handler on each channel switch,
     * which returns the value kept for the next switch.
     */
    private long mCurrentLiveStartMillis = -1L;
    private VideoControls mPlayerControls;
    private PlayerTouchListener mPlayerTouchListener;
    /**
     * True when the stream comes from playNextChannelByDirection; then the bottom sheet is shown
     * in onPrepared instead of in onStreamUriReceived.
     */
    private boolean mIsPlaybackStartedOnChannelSwitch = false;
    /**
     * One-shot seek request; getInitialSeekPosition copies it into the context and clears it, so
     * it affects only the next prepared stream.
     */
    private Long mRequestedInitialSeekPosition;
    /**
     * Lazily filled cache of category id to index in the data source's category order; filled once
     * and not refreshed.
     */
    private Map<Long, Integer> mCategoryPositionById = new HashMap<>();
    private Subscription mSaveSeekPositionTimerSubscription;
    private Subscription mPollCompletionTimerSubscription;
    /**
     * Audio track state; all three stay null unless the prepared stream has at least two audio
     * tracks.
     */
    private TrackGroupArray mAudioTracks;
    private Map<String, Integer> mAudioTracksLanguageMap;
    private Map<String, String> mAudioTrackLanguageTitles;
    /**
     * Code entered by the user for protected channels; sent with every remote URI request and
     * compared with the channel's parent control code.
     */
    private String protectedChannelsAccessCode;
    /**
     * Taken from the app component when the presenter is constructed, before the constructor body
     * runs.
     */
    private final TvGuideDataContract mDS = App.getComponent().getTvGuideDataSource();
    private final TvGuideContext mTvContext = App.getComponent().getTvGuideContext();
    private final TvPlaybackHistory mPlaybackHistory = mTvContext.getPlaybackHistory();

    /**
     * Wires the video view listeners first, starts without controls, installs the gesture listener
     * and creates the message handler with this presenter as its listener.
     */
    public TvPlaybackPresenter(Context context, TvPlaybackContract.View view, VideoViewExtended videoView) {
        super(context, view);
        initVideoView(videoView);
        // Live streams play without controls; initPlayerControls adds them when an archived
        // program is received.
        mVideoView.setControls(null, true);

        mPlayerTouchListener = new PlayerTouchListener(mContext);
        mVideoView.setOnTouchListener(mPlayerTouchListener);

        mMessageHandler = new TvPlaybackMessageHandler(this);

        // The decoder check below only logs and does not change how playback is set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ensureDolbyCodecsAvailable();
    }

    /**
     * Logs which of the AC-3 and E-AC-3 decoders the device reports, or that neither is present.
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    private void ensureDolbyCodecsAvailable() {
        boolean dd = AudioUtils.isDecoderAvailable(MimeTypes.AUDIO_AC3);
        boolean ddP = AudioUtils.isDecoderAvailable(MimeTypes.AUDIO_E_AC3);
        if (dd) Log.d(TAG, "ensureDolbyCodecsAvailable: codec " + MimeTypes.AUDIO_AC3 + " is available");
        if (ddP)
            Log.d(TAG, "ensureDolbyCodecsAvailable: codec " + MimeTypes.AUDIO_E_AC3 + " is available");
        if (!dd && !ddP)
            Log.d(TAG, "ensureDolbyCodecsAvailable: NOR " + MimeTypes.AUDIO_AC3 + ", NOR " + MimeTypes.AUDIO_E_AC3 + ", is available!");
    }

    /**
     * Scale type NONE and disabled aspect-based measuring leave sizing to the view's own
     * setAspectRatio handling; the player is not released on detach, so stopPlayback resets it
     * explicitly.
     */
    private void initVideoView(VideoViewExtended videoView) {
        mVideoView = videoView;
        mVideoView.setOnPreparedListener(this); //will start playback on prepared
        mVideoView.setOnSeekCompletionListener(this); //will handle seek events
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnVideoSizedChangedListener(this);
        mVideoView.setScaleType(ScaleType.NONE);
        mVideoView.setMeasureBasedOnAspectRatioEnabled(false);
        mVideoView.setReleaseOnDetachFromWindow(false);
    }

    /**
     * Returns at once when controls already exist, so repeated archive playback reuses them. TV
     * devices get leanback controls, others the mobile ones; all four navigation buttons are
     * enabled and button clicks go to a new VideoControlsListener.
     */
    private void initPlayerControls() {
        if (mPlayerControls != null) return;
        mPlayerControls = Utils.isTvDevice(mContext)
                ?
                new TvPlaybackControlsLeanback(mContext)
                : new TvPlaybackControlsMobile(mContext);
        mView.addVideoControls(mPlayerControls);
        mVideoView.setControls(mPlayerControls, true);
        // Installed again right after setControls, so the presenter's gesture listener is the one
        // in effect on the video view.
        mVideoView.setOnTouchListener(mPlayerTouchListener);
        mPlayerControls.setSeekListener(this);
        mPlayerControls.setRewindButtonEnabled(true);
        mPlayerControls.setRewindButtonRemoved(false);
        mPlayerControls.setFastForwardButtonEnabled(true);
        mPlayerControls.setFastForwardButtonRemoved(false);
        mPlayerControls.setPreviousButtonEnabled(true);
        mPlayerControls.setPreviousButtonRemoved(false);
        mPlayerControls.setNextButtonEnabled(true);
        mPlayerControls.setNextButtonRemoved(false);
        // The gesture help button exists only on the mobile controls, which is why the cast is
        // guarded by the device check; the overlay shown depends on whether an archived program is
        // playing.
        if (!Utils.isTvDevice(mContext)) {
            ((TvPlaybackControlsMobile) mPlayerControls).findGestureHelpButton().setOnClickListener(view -> {
                if (mPlayedProgram != null && !mPlayedProgram.isLiveStreaming())
                    mView.showArchivePlayerHelpOverlay();
                else
                    mView.showLivePlayerHelpOverlay();
            });
        }
        mPlayerControls.setButtonListener(new VideoControlsListener());
    }

    /**
     * Detaches the controls from both the view and the video view and drops them, so live playback
     * runs without them; the toast can be hidden even when no controls exist.
     */
    private void resetPlayerControls(boolean hideToast) {
        if (hideToast) mView.hideAnimatedToast();
        if (mPlayerControls == null) return;
        mPlayerControls.setSeekListener(null);
        mPlayerControls.setButtonListener(new VideoControlsListener());
        if (mPlayerControls != null) {
            mView.removeVideoControls(mPlayerControls);
            mVideoView.setControls(null, true);
            mVideoView.setOnTouchListener(mPlayerTouchListener);
            mPlayerControls = null;
        }
    }

    /**
     * Called before each new stream and when stopping, so timers of the old stream can neither
     * save its position into the context nor trigger a program switch.
     */
    private void resetPlaybackContext() {
        stopPlaybackTimerTasks();
        mAudioTracks = null;
    }

    /**
     * Works on the context's current playback program and returns when there is none or when
     * checkIfChannelProtected has asked for a password. The message handler is told a refetch
     * began, then the URI comes from the cache synchronously or from the remote source with the
     * access code; results go to resultAction and remote failures to onGettingUriError.
     */
    private void fetchAndPlayVideo(Action1<Uri> resultAction) {
        Log.d(TAG, "fetchAndPlayVideo: PLAYER_LIFE_CYCLE");
        TvGuideProgram program = mTvContext.getCurrentPlaybackProgram();
        if (program == null) return;
        if (!checkIfChannelProtected()) return;

        mMessageHandler.onRefetch();
        mView.showProgress();

        // Archived programs are looked up by channel and start time, the same time later sent in
        // the remote request, so a cached archive URI matches the requested start point.
        Uri cachedVideoUri = !program.isLiveStreaming()
                ?
                mDS.getArchivedProgramVideoStreamUri(program.getChannelId(), startPlaybackTimeForArchive(program))
                :
                mDS.getLiveProgramVideoStreamUri(program.getChannelId());
        if (cachedVideoUri != null) {
            Log.d(TAG, "fetchAndPlayVideo: got video URL from cache");
            // A cache hit returns here, before the first-playback help overlay below.
            resultAction.call(cachedVideoUri);
            return;
        }

        if (!program.isLiveStreaming()) { // get a time URI
            long time = startPlaybackTimeForArchive(program);
            Log.d(TAG, "fetchAndPlayVideo: get ARCHIVE video from the remote ");
            mDS.getArchivedProgramVideoStreamUri(program.getChannelId(),
                    time,
                    protectedChannelsAccessCode,
                    resultAction,
                    this::onGettingUriError);
        } else { // live uri
            Log.d(TAG, "fetchAndPlayVideo: get LIVE video from the remote");
            mDS.getLiveProgramVideoStreamUri(program.getChannelId(),
                    protectedChannelsAccessCode,
                    resultAction,
                    this::onGettingUriError);
        }

        if (!Utils.isTvDevice(mContext)) {
            if (mFirstPlayback) {
                mView.showLivePlayerHelpOverlay();
                mFirstPlayback = false;
            }
        }
    }

    /**
     * Gives the archive start time in Unix seconds. Without the restart feature it is the program
     * start. With it, a non-seekable channel gets the saved position added, since such a stream
     * must begin at the target time. Example: start 1,000,000 s and position 90,000 ms give
     * 1,000,090; position -30,000 on a 3,600,000 ms program gives 1,003,570.
     */
    private long startPlaybackTimeForArchive(TvGuideProgram program) {
        long time = program.getTime().getStartUnixTimeSeconds();
        if (!mDS.hasSeekWithRestartFeature()) return time;
        TvGuideChannel channel = mDS.getChannelById(program.getChannelId());
        // A negative position counts back from the program end, as in getInitialSeekPosition.
        if (channel != null && !channel.isSeekable()) {
            long seekPosition = mTvContext.getCurrentPlaybackSeekPosition();
            time += (seekPosition < 0L ? program.getDuration() + seekPosition : seekPosition) / 1000;
        }
        Log.d(TAG, "startPlaybackTimeForArchive: target time " + time);
        return time;
    }

    /**
     * Returns false and asks the view for a password when the channel is protected and no code was
     * entered or it differs from the channel's parent control code; onChannelPasswordProvided
     * stores the new code and fetches again.
     */
    private boolean checkIfChannelProtected() {
        TvGuideChannel channel = mDS.getChannelById(mTvContext.getCurrentPlaybackProgram().getChannelId());
        if (channel.isPasswordProtected() && (
                protectedChannelsAccessCode == null
                        ||
                        !channel.getParentControlCode().equals(protectedChannelsAccessCode)
        )
                ) {
            mView.askProtectedChannelPassword();
            return false;
        }
        return true;
    }

    /**
     * Makes the context's current program the played one, marks the context as playing and stops
     * the old timers. Archived programs get controls titled "date time.  title"; live programs
     * lose them and keep the progress indicator until onPrepared. The view is then given the URI,
     * and the message handler is armed to set the same URI again through
     * restartOnVideoPreparationTimeout.
     */
    private void onStreamUriReceived(Uri uri) {
        Log.d(TAG, "onStreamUriReceived: prepare for playback");
        mView.dismissProgress();
        mPlayedProgram = mTvContext.getCurrentPlaybackProgram();
        mTvContext.setIsPlayingTvProgram(true);
        resetPlaybackContext();
        mView.hideAnimatedToast();

        if (!mPlayedProgram.isLiveStreaming()) {
            initPlayerControls();
            String timeTitle = mPlayedProgram.getTime().getDateTimeString(mContext);
            String title = String.format("%s.  %s", timeTitle, mPlayedProgram.getTitle());
            mPlayerControls.setTitle(title);
            mPlayerControls.setDescription(null);
        } else {
            resetPlayerControls(false);
            mView.showProgress();
        }
        // After a channel switch the bottom sheet waits for onPrepared.
        if (!mIsPlaybackStartedOnChannelSwitch)
            mView.showBottomSheet(mPlayedProgram.isLiveStreaming());
        if (!mPlayedProgram.isTimeAndTitleAreIncorrect())
            mVideoView.overrideDuration(getTvProgramDuration());
        // Only a playing view is reset before the new URI is set.
        if (mVideoView.isPlaying()) mVideoView.reset();
        mVideoView.setVideoURI(uri);
        mMessageHandler.setRestartOnVideoPreparationTimeout(uri);
    }

    /**
     * Sorts URI failures: no message gives the generic error, the message "protected" asks for the
     * password, a cause message of "12" shows an error whose dismissal releases the player, logs
     * out and finishes the task's activities, and anything else gives the generic error.
     */
    private void onGettingUriError(Throwable error) {
        mView.dismissProgress();
        String errorMessage = error.getMessage();
        if (errorMessage == null) {
            mView.showError(R.string.error_getting_video_stream_url);
            return;
        }
        if (errorMessage.equals("protected")) {
            mView.askProtectedChannelPassword();
            return;
        }
        String errorCode = error.getCause() != null
                ?
                error.getCause().getMessage()
                :
                null;
        if (errorCode != null && errorCode.equals("12")) {
            //ssid invalid
            mView.showError(R.string.error_ssid_invalid, (dialog, which) -> {
                mVideoView.release();
                mView.logout();
                ((Activity) mContext).finishAffinity();
            });
            return;
        }
        mView.showError(R.string.error_getting_video_stream_url);
    }

    /**
     * Guide duration of the played program in milliseconds, the unit used for seek positions and
     * overrideDuration.
     */
    private long getTvProgramDuration() {
        return mPlayedProgram.getDuration();
    }


    /**
     * Only when the media itself cannot seek, the data source supports restart seeking and the
     * controls are the extension type; their seeks then reach performSeek, which refetches the
     * stream from the chosen position.
     */
    private void setSeekWithRestartHandler() {
        if (!mVideoView.isMediaSeekable() && mDS.hasSeekWithRestartFeature()
                && mPlayerControls instanceof VideoControlsExtension)
            ((VideoControlsExtension) mPlayerControls).setSeekWithRestartHandler(this);
    }

    /**
     * A pending one-shot request replaces the stored position first. Null yields 0 and a negative
     * value counts back from the end: -30,000 on a 1,800,000 ms program gives 1,770,000.
     */
    private long getInitialSeekPosition() {
        if (mRequestedInitialSeekPosition != null) {
            mTvContext.setCurrentPlaybackSeekPosition(mRequestedInitialSeekPosition);
            mRequestedInitialSeekPosition = null;
        }
        Long seekPosition = mTvContext.getCurrentPlaybackSeekPosition();
        if (seekPosition == null) return 0L;
        return seekPosition < 0L
                ?
                getTvProgramDuration() + seekPosition
                :
                seekPosition;
    }

    /**
     * Position 0 only resets the offset. A seekable channel gets a real seek, finished in
     * onSeekComplete; otherwise the position becomes an offset of the view, as the stream was
     * requested from that time by startPlaybackTimeForArchive.
     */
    private void setInitialPosition() {
        long seekPosition = getInitialSeekPosition();
        if (seekPosition == 0) {
            mVideoView.setPositionOffset(0);
            return;
        }
        TvGuideChannel channel = mDS.getChannelById(mPlayedProgram.getChannelId());
        if (channel.isSeekable()) {
            Log.d(TAG, "setInitialPosition: perform seek to position " + seekPosition);
            mVideoView.seekTo(seekPosition);
        } else {
            mVideoView.setPositionOffset(seekPosition);
        }
    }

    //------------------ EVENT LISTENERS ----------------------------------------------------------

    @Override
    public void onPrepared() {
        // Order matters here: tracks can be read only once prepared, the restart seek handler
        // needs isMediaSeekable, and the initial position is applied after start so the timers
        // begin with the new stream in place.
        Log.d(TAG, "onPrepared: PLAYER_LIFE_CYCLE");
        mView.dismissProgress();
        mView.setAspectRatio(false);
        prepareAudioTracksSelection();
        if (mIsPlaybackStartedOnChannelSwitch)
            mView.showBottomSheet(true);
        setSeekWithRestartHandler();
        mVideoView.start();
        setInitialPosition();
        // A program switch ends here, whether or not a seek to the initial position follows.
        mIsInTransition = false;
        // Timers start only after the new stream is prepared, so their position checks use its
        // duration.
        startPlaybackTimerTasks();
    }

    /**
     * Builds the aspect ratio helper for the new video size, then restores the ratio stored for
     * the current channel by tryNextAspectRatio. A stored fill-screen value is not reapplied, and
     * an unknown stored name is logged and ignored.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        if (mVideoView.getVideoUri() == null)
            return; // ignore size changes while no video is set

        mAspectRatioHelper = mView.createAspectRatioHelper(width, height);
        Long channelId = mTvContext.getCurrentChannel().getId();
        if (channelId == null) return;
        String aspectRatioName =
                PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getString(String.format(PREFERENCE_KEY_CHANNEL_ASPECT_RATIO, String.valueOf(channelId)), null);
        if (aspectRatioName == null) return;

        try {
            AspectRatio aspectRatio = AspectRatio.valueOf(aspectRatioName);
            if (aspectRatio != AspectRatio.ASPECT_FILL_SCREEN)
                mView.setAspectRatio(aspectRatio, false);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "Wrong name of aspect ratio enumeration value!");
        }
    }


    /**
     * No work here; the end of a program is found by the timer tasks and by onSeekEnded.
     */
    @Override
    public void onCompletion() {
    }


    /**
     * Ends a transition begun by a program switch and hides the progress shown in onSeekStarted.
     */
    @Override
    public void onSeekComplete() {
        Log.d(TAG, "onSeekComplete: ");
        mIsInTransition = false;
        mView.dismissProgress();
    }


    /**
     * Returning false leaves the seek itself to the controls; only a progress indicator is shown.
     */
    @Override
    public boolean onSeekStarted() {
        mView.showProgress();
        return false;
    }


    /**
     * A seek landing within 2 ms of either end moves to the adjacent program and returns true so
     * the controls do not seek themselves. Example: duration 1,800,000 and seek 1,799,999 switch
     * to the next program; seek 1 switches to the previous one. Any other seek is stored in
     * history and context, and false lets the controls perform it.
     */
    @Override
    public boolean onSeekEnded(long seekTime) {
        if (mIsInTransition) return false;
        long currentTime = seekTime;
        if (mVideoView.getDuration() - currentTime < 2) {
            Log.d(TAG, "onSeekEnded: end reached");
            mVideoView.reset();
            mIsInTransition = true;
            playNextProgramByDirection(+1);
            return true;
        }
        if (currentTime < 2) {
            Log.d(TAG, "onSeekEnded: start reached");
            mVideoView.reset();
            mIsInTransition = true;
            playNextProgramByDirection(-1);
            return true;
        }
        mPlaybackHistory.update(currentTime);
        mTvContext.setCurrentPlaybackSeekPosition(currentTime);
        Log.d(TAG, "onSeekEnded: @" + currentTime);
        return false;
    }


    @Override
    public boolean onError(Exception e) {
        Log.d(TAG, "onError: ");
        mView.dismissProgress();
        // HTTP data source failures make the handler fetch a new URL; any other error, and a null
        // exception, restart the current URI.
        if (e != null && (
                e.getCause() instanceof HttpDataSource.HttpDataSourceException
                        ||
                        e.getCause() instanceof HttpDataSource.InvalidResponseCodeException))
            mMessageHandler.setRefetchVideoUrlOnError();
        else
            mMessageHandler.setRestartVideoOnError(mVideoView.getVideoUri());
        // Live programs keep the progress indicator while the handler recovers.
        if (mPlayedProgram.isLiveStreaming())
            mView.showProgress();

        if (e != null) {
            Crashlytics.log(Log.ERROR, TAG, (e.getMessage() != null ? (e.getMessage() + "; ") : "")
                    + (e.getCause() != null ? e.getCause().toString() : ""));
            Crashlytics.logException(e);
            Log.e(TAG, "onError: ", e);
        } else
            Log.e(TAG, "onError: ");

        return false;
    }

    // --------------------- CONTEXT MENU (AUDIO TRACK SELECTION) --------------------------------

    @Override
    public boolean openTrackSelectMenu() {
        // The sections are built on each opening, for the tracks of the stream now playing.
        mContextMenuSections = new ArrayList<>();
        // The bitrate section is added first whenever the settings have a bitrate set, and the
        // language section only when prepareAudioTracksSelection found two or more tracks. Returns
        // true when a menu is shown; otherwise an error dialog appears and false is returned.
        StreamBitrateSet streamBitrateSet = mDS.getSystemSettings().getStreamBitrateSet();
        if (streamBitrateSet != null)
            mContextMenuSections.add(
                    new PopupMenuSection(
                            CONTEXT_MENU_SECTION_ID_BITRATE,
                            mContext.getString(R.string.title_bitrate_selection),
                            Arrays.asList(streamBitrateSet.getPreferenceTitlesArray(mContext)),
                            streamBitrateSet.getSelectedStreamBitrateIndex()
                    )
            );
        if (mAudioTracks != null)
            mContextMenuSections.add(
                    new PopupMenuSection(
                            CONTEXT_MENU_SECTION_ID_LANGUAGE,
                            mContext.getString(R.string.preferences_app_category_language),
                            getAudioTrackTitles(),
                            getSelectedAudioTrackIndex()
                    )
            );
        if (mContextMenuSections.size() > 0) {
            mView.showPopupMenu(mContextMenuSections);
            return true;
        }
        mView.showError(R.string.error_message_single_audio_track_no_language_options,
                (dialog, which) -> dialog.dismiss());
        return false;
    }

    /**
     * A bitrate choice is saved remotely behind a progress indicator, with an error dialog on
     * failure. A language choice is stored for the channel, so later streams on that channel
     * preselect it through getSelectedAudioTrackIndex, and the audio renderer switches to that
     * track at once.
     */
    @Override
    public void onContextMenuItemClicked(int sectionId, int itemIndex) {
        switch (sectionId) {
            case CONTEXT_MENU_SECTION_ID_BITRATE:
                // Assumes the bitrate section is the first menu section, because it is always added
                // first.
                StreamBitrate bitrate = mDS.getSystemSettings().getStreamBitrateSet().getBitrates().get(itemIndex);
                mContextMenuSections.get(0).setSelectIndex(itemIndex);
                mView.showProgress();
                mDS.setStreamBitrateSetting(bitrate.getId(), mView::dismissProgress, throwable -> {
                    mView.dismissProgress();
                    mView.showError(R.string.error_setting_bitrate_selection);
                });
                break;
            case CONTEXT_MENU_SECTION_ID_LANGUAGE:
                mTvContext.setChannelAudioLanguage(
                        mPlayedProgram.getChannelId(),
                        mAudioTracks.get(itemIndex).getFormat(0).language
                );
                mVideoView.setTrack(ExoMedia.RendererType.AUDIO, itemIndex);
                break;
        }
    }

    /**
     * Rebuilt on every prepare. Example: tracks with languages en, de, en give the language map
     * en→2 and de→1 and the titles en, de in first-seen order.
     */
    private void prepareAudioTracksSelection() {
        mAudioTracks = null;
        mAudioTracksLanguageMap = null;
        mAudioTrackLanguageTitles = null;

        if (mVideoView.trackSelectionAvailable()) {
            Map<ExoMedia.RendererType, TrackGroupArray> tracks = mVideoView.getAvailableTracks();
            if (tracks == null) return;
            Log.d(TAG, "initVideoView: there are tracks:  " + tracks.size());
            TrackGroupArray trackGroup = tracks.get(ExoMedia.RendererType.AUDIO);
            if (trackGroup == null || trackGroup.length <= 1)
                // less than 2 audio tracks available
                return;
            mAudioTracks = trackGroup;
            mAudioTracksLanguageMap = new LinkedHashMap<>();
            mAudioTrackLanguageTitles = new LinkedHashMap<>();
            for (int i = 0; i < mAudioTracks.length; i++) {
                String language = mAudioTracks.get(i).getFormat(0).language;
                // If two tracks share a language, the later index replaces the earlier one in the
                // map. The titles map keeps one entry per language. Tracks without a language are
                // left out of both.
                if (language != null) {
                    mAudioTracksLanguageMap.put(language, i);
                    mAudioTrackLanguageTitles.put(language, getTrackLanguageTitle(language));
                }
            }
            // Applies the channel's stored language right after preparing, falling back to track
            // 0.
            mVideoView.setTrack(ExoMedia.RendererType.AUDIO, getSelectedAudioTrackIndex());
        }
    }

    /**
     * Returns null when the stream has fewer than two audio tracks; otherwise one title per
     * language in the titles map's insertion order.
     */
    private List<String> getAudioTrackTitles() {
        if (mAudioTrackLanguageTitles == null) return null;
        List<String> titles = new ArrayList<>();
        for (String language : mAudioTrackLanguageTitles.values())
            titles.add(language);
        return titles;
    }

    /**
     * Track 0 is chosen when the channel has no stored language or the stored one is not among the
     * tracks. Callers reach this only after the language map is built.
     */
    private int getSelectedAudioTrackIndex() {
        String language = mTvContext.getChannelAudioLanguage(mPlayedProgram.getChannelId());
        if (language == null) return 0;
        Integer trackIndex = mAudioTracksLanguageMap.get(language);
        return trackIndex != null ?
                trackIndex
                :
                0;
    }

    /**
     * Uses the default locale for the name, so the code "de" shows as "German" on an English
     * device.
     */
    private String getTrackLanguageTitle(String code) {
        return new Locale(code).getDisplayLanguage();
    }

    // -------------------------------  LIFE CYCLE  -----------------------------------------------

    @Override
    public void start() {
        // On non-TV devices nothing starts while the keyguard restricts input. Otherwise, when the
        // context says a TV program was playing, the message handler schedules
        // delayFetchAndPlaybackStart instead of fetching here.
        super.start();
        Log.d(TAG, "start: PLAYER_LIFE_CYCLE");
        if (!Utils.isTvDevice(mContext)) {
            KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
                //it is locked
                Log.d(TAG, "start: the screen is locked: do not starting playback");
                return;
            }
        }
        if (mTvContext.isPlayingTvProgram() && mTvContext.getCurrentPlaybackProgram() != null)
            mMessageHandler.setDelayFetchAndPlaybackStart();
    }

    /**
     * The position is saved only while playing; a paused video keeps the position saved when it
     * was paused by onAction or a tap.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        if (mVideoView.isPlaying())
            mTvContext.setCurrentPlaybackSeekPosition(mVideoView.getCurrentPosition());
        stopPlayback();
    }

    /**
     * Pending handler tasks are cancelled first, so no restart or refetch fires after the stream
     * is stopped.
     */
    private void stopPlayback() {
        mMessageHandler.reset();
        // A paused or still preparing video is stopped too; start() fetches it again.
        if (mVideoView.getVideoUri() != null) {
            resetPlaybackContext();
            mView.hideAnimatedToast();
            mVideoView.reset();
            Log.d(TAG, "onStop: PLAYER_LIFE_CYCLE, video reset");
        }
    }

    /**
     * Stops like onPause, without saving the position.
     */
    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");
        stopPlayback();
    }

    /**
     * No work here; playback resumes through start().
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Key codes are mapped by the remote control set from the system settings.
     */
    @Override
    public RemoteControlFunction getRemoteControlFunction(int keyCode) {
        return mDS.getSystemSettings().getRemoteControlSet().mapCodeToKey(keyCode);
    }

    /**
     * When no playback program is set but a guide program is selected, that program becomes the
     * playback program and is fetched. Otherwise, for a played program, archives show their
     * controls and the bottom sheet is shown for live streams and hidden for archives.
     */
    @Override
    public void onFocusReceived() {
        mHasFocus = true;
        if (mTvContext.getCurrentPlaybackProgram() == null && mTvContext.getCurrentProgram() != null) {
            mTvContext.setCurrentPlaybackProgram(mTvContext.getCurrentProgram());
            fetchAndPlayVideo(this::onStreamUriReceived);
            return;
        }
        if (mPlayedProgram == null) return;
        if (!mPlayedProgram.isLiveStreaming())
            mVideoView.showControls();
        mView.showBottomSheet(mPlayedProgram.isLiveStreaming());
    }

    /**
     * Hides visible controls and the bottom sheet; control button clicks are consumed while
     * unfocused.
     */
    @Override
    public void onFocusReleased() {
        mHasFocus = false;
        if (mPlayerControls != null && mPlayerControls.isVisible())
            mPlayerControls.hide();
        mView.showBottomSheet(false);
    }

    /**
     * Only on TV devices with visible leanback controls are keys passed to them; their result
     * tells the caller whether the key was used. All other cases return false.
     */
    @Override
    public boolean handleVideoControllerEvent(int keyCode, KeyEvent event) {
        if (Utils.isTvDevice(mContext))
            if (mPlayerControls != null && mPlayerControls.isVisible())
                return ((TvPlaybackControlsLeanback) mPlayerControls).handleKeyEvent(keyCode, event);
        return false;
    }

    /**
     * Fetches only when the context's program differs from the played one or nothing plays, so
     * asking again for the playing program does not restart it. The channel-switch flag is cleared
     * so the bottom sheet appears when the URI arrives.
     */
    @Override
    public void onPlaybackRequested() {
        if (!matchesPlayedProgram(mTvContext.getCurrentPlaybackProgram()) || !mVideoView.isPlaying()) {
            mIsPlaybackStartedOnChannelSwitch = false;
            fetchAndPlayVideo(this::onStreamUriReceived);
        }
    }

    /**
     * Matches on channel, on program id with two null ids counting as equal, and on disposition. A
     * null channel id on either side means no match; a program that was LIVE and is now RECORD
     * does not match, so it is fetched again.
     */
    private boolean matchesPlayedProgram(TvGuideProgram program) {
        if (mPlayedProgram == null
                ||
                mPlayedProgram.getChannelId() == null
                ||
                program.getChannelId() == null
                ||
                !mPlayedProgram.getChannelId().equals(program.getChannelId())
                )
            return false;
        Long id1 = mPlayedProgram.getId();
        Long id2 = program.getId();
        if (id1 == null && id2 == null) return true;
        if (id1 == null || id2 == null || !id1.equals(id2))
            return false;
        return mPlayedProgram.getDisposition().equals(program.getDisposition());
    }

    /**
     * Refreshes the UI for the context's program without fetching: live programs update and show
     * the bottom sheet, archives retitle existing controls and show them.
     */
    @Override
    public void onPlaybackUpdate() {
        mPlayedProgram = mTvContext.getCurrentPlaybackProgram();
        if (mPlayedProgram == null) return;
        if (mPlayedProgram.isLiveStreaming()) {
            mView.updateBottomSheet();
            mView.showBottomSheet(true);
        } else {
            if (mPlayerControls != null) {
                String timeTitle = mPlayedProgram.getTime().getDateTimeString(mContext);
                String title = String.format("%s.  %s", timeTitle, mPlayedProgram.getTitle());
                mPlayerControls.setTitle(title);
                mPlayerControls.setDescription(null);
                mVideoView.showControls();
            }
        }
    }

    /**
     * Channel changes go through playNextChannelByDirection, which ignores them while an archived
     * program plays.
     */
    @Override
    public void onChannelBackward() {
        playNextChannelByDirection(-1);
    }

    @Override
    public void onChannelForward() {
        playNextChannelByDirection(+1);
    }

    /**
     * Toggles play and pause from the remote after saving the position in history and context.
     * Pausing a live stream also shows the bottom sheet; resuming happens only when a video URI is
     * set. Controls are shown either way.
     */
    @Override
    public void onAction() {
        long currentTime = mVideoView.getCurrentPosition();
        mPlaybackHistory.update(currentTime);
        mTvContext.setCurrentPlaybackSeekPosition(currentTime);
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mView.showAnimatedToast(mContext.getString(R.string.message_pause), 500, true);
            if (mPlayedProgram.isLiveStreaming())
                mView.showBottomSheet(true);
        } else {
            if (mVideoView.getVideoUri() != null)
                mVideoView.start();
            mView.hideAnimatedToast();
        }
        mVideoView.showControls();
    }

    @Override
    public void onActivation(int keyCode) {
        // Any activation key only brings up the controls.
        mVideoView.showControls();
    }

    /**
     * Stores the position before asking the view to go to the background, so a later fetch can
     * start from it through getInitialSeekPosition.
     */
    @Override
    public void onReturnBack() {
        long currentTime = mVideoView.getCurrentPosition();
        mPlaybackHistory.update(currentTime);
        mTvContext.setCurrentPlaybackSeekPosition(currentTime);
        mView.requestBackground();
    }

    /**
     * Cycles to the helper's next ratio and stores it for the channel only when the view accepted
     * it; without a channel id nothing is stored. onVideoSizeChanged reads the stored value back.
     */
    @Override
    public void tryNextAspectRatio() {
        if (mAspectRatioHelper == null) return;
        AspectRatio aspectRatio = mAspectRatioHelper.getNextAspectRatio();
        if (mView.setAspectRatio(aspectRatio, true)) {
            Long channelId = mTvContext.getCurrentChannel().getId();
            if (channelId == null) return;
            PreferenceManager.getDefaultSharedPreferences(mContext)
                    .edit()
                    .putString(String.format(PREFERENCE_KEY_CHANNEL_ASPECT_RATIO, String.valueOf(channelId)), aspectRatio.name())
                    .apply();
        }
    }

    /**
     * The code is kept for every later request; a wrong code makes checkIfChannelProtected ask
     * again.
     */
    @Override
    public void onChannelPasswordProvided(String code) {
        protectedChannelsAccessCode = code;
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    //----------------- MODE SWITCH ----------------------------------------------------------------

    @Override
    public void switchToVod() {
        // Stops TV playback before bringing the VOD activity forward, reordering an existing
        // instance to the front instead of stacking another one.
        mTvContext.setIsPlayingVodMovie(false);
        stopPlayback();
        Intent intent = new Intent(mContext, VodActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
        mView.showProgress();
    }

    // ---------------------------- MESSAGE HANDLER TASKS -----------------------------------------

    @Override
    public void delayFetchAndPlaybackStart() {
        // Runs the delayed start scheduled by start().
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    /**
     * Sets the URI again only when nothing plays when the preparation timeout fires; a playing
     * video is left alone.
     */
    @Override
    public void restartOnVideoPreparationTimeout(Uri uri) {
        if (!mVideoView.isPlaying()) {
            Log.d(TAG, "restartOnVideoPreparationTimeout");
            mVideoView.setVideoURI(uri);
        }
    }

    @Override
    public void restartVideoOnError(Uri uri) {
        // Error recovery that keeps the same URI, scheduled by onError.
        mVideoView.setVideoURI(uri);
    }

    /**
     * Error recovery after an HTTP failure; a fresh fetch goes through the cache first.
     */
    @Override
    public void refetchVideoUrlOnError() {
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    /**
     * Ends recovery: the context is marked as not playing, so start() will not resume
     * automatically, the controls are dropped and the view returns to the background after an
     * error dialog.
     */
    @Override
    public void stopErrorRecoveryAttempts() {
        mView.dismissProgress();
        mTvContext.setIsPlayingTvProgram(false);
        resetPlayerControls(false);
        mView.showError(
                R.string.error_media_player_service_provided,
                (dialog, which) -> dialog.dismiss()
        );
        mView.requestBackground();
    }

    @Override
    public void restartLiveAfterChannelSwitch() {
        // Delayed restart scheduled by playNextChannelByDirection.
        Log.d(TAG, "handleMessage: " + "RESTART after channel switch.");
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    /**
     * Stores the target as the seek position and fetches again; startPlaybackTimeForArchive turns
     * it into a start time for non-seekable channels and setInitialPosition then applies it as an
     * offset.
     */
    @Override
    public void seekToTimeOnRestart(long seekTimeMillis) {
        mTvContext.setCurrentPlaybackSeekPosition(seekTimeMillis);
        fetchAndPlayVideo(this::onStreamUriReceived);
    }

    /**
     * Restart seeks from the controls are scheduled through the handler, which later calls
     * seekToTimeOnRestart; hasRestartToSeekTask reports the pending task to the rewind and fast
     * forward buttons.
     */
    @Override
    public void performSeek(long seekTimeMillis) {
        mMessageHandler.setSeekTimeOnRestart(seekTimeMillis);
    }

    // --------------------------- VideoControlsButtonListener ------------------------------------

    private class VideoControlsListener implements VideoControlsButtonListener {
        /**
         * Returning true consumes the click, so the controls do nothing while unfocused. Otherwise
         * only the toast changes, chosen from the state before the controls toggle playback, which
         * false lets them do.
         */
        @Override
        public boolean onPlayPauseClicked() {
            if (!mHasFocus) return true;
            if (mVideoView.isPlaying()) {
                Log.d(TAG, "onPlayPauseClicked: PAUSE_TRACK was playing");
                mView.showAnimatedToast(
                        mContext.getString(R.string.message_pause),
                        500,
                        true
                );
            } else {
                Log.d(TAG, "onPlayPauseClicked: PAUSE_TRACK was paused");
                mView.hideAnimatedToast();
            }
            return false;
        }

        @Override
        public boolean onPreviousClicked() {
            if (!mHasFocus) return true;
            // Reset and transition flag come before the switch, so the old stream cannot report
            // seeks or end positions meanwhile; no natural flag is passed, so the 30 s offset
            // applies.
            mVideoView.reset();
            mIsInTransition = true;
            playNextProgramByDirection(-1);
            return false;
        }

        @Override
        public boolean onNextClicked() {
            if (!mHasFocus) return true;
            mVideoView.reset();
            mIsInTransition = true;
            playNextProgramByDirection(+1);
            return false;
        }

        @Override
        public boolean onRewindClicked() {
            if (!mHasFocus) return true;
            // A stopped video is started unless a restart-to-seek task is pending; false lets the
            // controls rewind.
            if (!mVideoView.isPlaying() && !mMessageHandler.hasRestartToSeekTask())
                mVideoView.start();
            return false;
        }

        @Override
        public boolean onFastForwardClicked() {
            if (!mHasFocus) return true;
            if (!mVideoView.isPlaying()) {
                if (!mMessageHandler.hasRestartToSeekTask())
                    mVideoView.start();
            } else {
                // On TV while playing, the target is position plus the controls' step; example:
                // 600,000 plus a 15,000 step checks 615,000. When the program reports this passes
                // the recorded part of a live record by the 1,000 ms margin, true consumes the
                // click.
                if (Utils.isTvDevice(mContext)) {
                    long newPosition = mVideoView.getCurrentPosition()
                            +
                            ((TvPlaybackControlsLeanback) mPlayerControls).getFastForwardRewindAmount();
                    if (mPlayedProgram.isLiveRecordSeekForwardOverrun(
                            newPosition, INTERVAL_LIVE_RECORD_COMPLETE_MILLIS)
                            ) {
                        Log.d(TAG, "onSeekEnded: LIVE RECORD COMPLETED");
                        return true;
                    }
                }
            }
            return false;
        }
    }

    // --------------------------------- FETCHER SWITCHERS ----------------------------------------

    public void playNextChannelByDirection(int direction) {
        // Only runs while a live program or nothing plays. The target is clamped to the category;
        // if clamping leaves it unchanged the switch moves to the adjacent category, except in the
        // all-channels category. Example: position 0 moving -1 clamps to 0 and selects the
        // previous category's last channel.
        if (mPlayedProgram != null && !mPlayedProgram.isLiveStreaming()) return;
        direction = getNormalizedDirection(direction);
        int newPosition = clampPosition(
                mTvContext.getCurrentChannelPosition() + direction,
                mTvContext.getCurrentCategoryTotal()
        );
        TvGuideCategory newCategory = null;
        if (mTvContext.getCurrentChannelPosition() == newPosition) {
            // first or last channel -> switch categories
            if (mTvContext.getCurrentCategory().getId() == TvGuide.ALL_CATEGORY_ID)
                return;
            newCategory = getNextCategoryByDirectionFrom(
                    mTvContext.getCurrentChannel().getCategoryId(),
                    direction
            );
            if (newCategory == null) return;
        }
        List<TvGuideChannel> channels = mDS.getCategoryChannels(
                newCategory != null
                        ?
                        newCategory.getId()
                        :
                        mTvContext.getCurrentCategory().getId()
        );
        // Entering a category from its end moving back lands on its last channel, moving forward
        // on its first.
        if (newCategory != null)
            if (direction < 0)
                newPosition = channels.size() - 1;
            else
                newPosition = 0;
        TvGuideChannel channel = channels.get(newPosition);
        mView.showTransitMessageToast(String.valueOf(channel.getNumber()), 10_000L);
        if (newCategory != null)
            mTvContext.setCurrentCategory(newCategory);
        mTvContext.setCurrentChannel(
                channel,
                newPosition,
                mTvContext.getCurrentCategoryTotal()
        );
        // A placeholder schedule for today is set until the real one is loaded below.
        mTvContext.setCurrentSchedule(
                new TvGuideDaySchedule(channel.getId(), LocalDate.now(), null)
        );
        mTvContext.setCurrentPlaybackProgram(channel.getCurrentProgram());
        // Channel switches start the new program from position 0 whatever position was saved
        // before.
        mRequestedInitialSeekPosition = 0L;
        // The handler schedules restartLiveAfterChannelSwitch from the last live start time and
        // returns the value kept for the next switch.
        mCurrentLiveStartMillis = mMessageHandler.setRestartLiveAfterChannelSwitch(mCurrentLiveStartMillis);
        mIsPlaybackStartedOnChannelSwitch = true;
        fetchAndPlayVideo(this::onStreamUriReceived);
        mView.showProgress();
        mDS.getTodaySchedule(
                channel.getId(),
                schedule -> {
                    mView.dismissProgress();
                    mTvContext.setCurrentSchedule(schedule);
                    TvGuideProgram currentProgram = channel.getCurrentProgram();
                    EventBus.getDefault().post(
                            new TvProgramPlaybackEvent(
                                    mTvContext,
                                    currentProgram,
                                    schedule.isEmpty() ? -1 : schedule.getProgramPosition(currentProgram),
                                    schedule.isEmpty() ? 0 : schedule.getItems().size()
                            )
                    );
                    EventBus.getDefault().post(new TvUpdateContextEvent());
                },
                throwable -> {
                    mView.dismissProgress();
                    mView.showAnimatedToast(R.string.error_cannot_get_schedule_when_switched_channel);
                }
        );
    }

    /**
     * The new position is the played program's schedule index plus the direction; example: index 3
     * of 10 moving +1 plays index 4, while index 9 moving +1 gives 10 and hits the last-program
     * branch. A FUTURE program stops playback, and a LIVE one is marked RECORD before it is
     * fetched.
     */
    @Override
    public void playNextProgramByDirection(int direction, boolean... natural) {
        mIsInTransition = true;
        direction = getNormalizedDirection(direction);
        TvGuideDaySchedule schedule = mTvContext.getCurrentSchedule();
        Integer newPosition = schedule.getProgramPosition(mPlayedProgram) + getNormalizedDirection(direction);
        if (newPosition >= 0 && newPosition < mTvContext.getCurrentSchedule().getItems().size()) {
            // new schedule item
            TvGuideProgram newProgram = schedule.getProgramAtPosition(newPosition);
            if (newProgram == null) {
                mView.showError(R.string.error_cannot_get_next_program);
                return;
            }
            // Disposition is evaluated now against the channel's archive flag, since a schedule
            // item's state depends on the current time.
            newProgram.evaluateDisposition(mTvContext.getCurrentChannel().hasArchive());
            if (newProgram.getDisposition() == TvProgramDisposition.FUTURE) {
                mView.showAnimatedToast(R.string.hint_stop_at_last_recorded_program);
                mVideoView.reset();
                mView.requestBackground();
                return;
            }
            if (newProgram.getDisposition() == TvProgramDisposition.LIVE)
                newProgram.setDisposition(TvProgramDisposition.RECORD);
            mView.showAnimatedToast(direction == -1 ? R.string.hint_go_previous_program : R.string.hint_go_next_program);
            Log.d(TAG, "playNextProgramByDirection: " + newProgram.getTitle());
            long seekPosition = 0L;
            // Callers passing no flag or true get the ±30 s offsets; the completion poll timer
            // passes false, so the next program starts at 0.
            if (natural.length == 0 || (natural.length > 0 && natural[0])) {
                //start near the end of the previous program or after the start of the next one
                seekPosition = direction == -1 ?
                        PREVIOUS_PROGRAM_START_SEEK_POSITION_MILLIS
                        :
                        NEXT_PROGRAM_START_SEEK_POSITION_MILLIS;
            }
            EventBus.getDefault().post(
                    new TvProgramPlaybackEvent(
                            mTvContext,
                            newProgram,
                            newPosition,
                            seekPosition,
                            schedule.getItems().size()
                    )
            );
            mTvContext.setCurrentPlaybackProgram(newProgram);
            mTvContext.setCurrentPlaybackSeekPosition(seekPosition);
            mVideoView.reset();
            fetchAndPlayVideo(this::onStreamUriReceived);
        } else {
            // At the first program the current video plays on, fetched again since the caller has
            // reset it. At the last program playback stops and the view returns to the background.
            if (newPosition < 0) {
                mView.showAnimatedToast(R.string.hint_stop_at_first_program);
                fetchAndPlayVideo(this::onStreamUriReceived);
            } else {
                mView.showAnimatedToast(R.string.hint_stop_at_last_program);
                mVideoView.reset();
                mView.requestBackground();
            }
        }
    }

    // --------------------------- CATEGORY SWITCH UTIL METHODS -----------------------------------

    private Integer getCategoryPositionById(long id) {
        // Fills the cache once from the category order, so later changes to that order are not
        // seen; an unknown id returns null.
        if (mCategoryPositionById.isEmpty()) {
            int position = 0;
            long[] orderedIds = mDS.getCategoriesOrder();
            for (long oid : orderedIds) {
                mCategoryPositionById.put(oid, position);
                position++;
            }
        }
        return mCategoryPositionById.get(id);
    }

    /**
     * Index 0 of the category order is never returned: moving back from index 1 gives 0 and yields
     * null, as does moving past the last index.
     */
    private TvGuideCategory getNextCategoryByDirectionFrom(long id, int direction) {
        Integer position = getCategoryPositionById(id);
        if (position == null) return null;
        position += direction;
        long[] orderedIds = mDS.getCategoriesOrder();
        if (position >= 1 && position < orderedIds.length)
            return mDS.getCategoryById(orderedIds[position]);
        return null;
    }

    // --------------------------------- PRIVATE METHODS ------------------------------------------

    private void startPlaybackTimerTasks() {
        // Old timers stop first, so only one pair runs. Live channels without archive or schedule
        // get no timers. Both intervals tick on a new thread but deliver on the main thread, where
        // the video view is used.
        stopPlaybackTimerTasks();
        if (mPlayedProgram.isLiveStreaming()) {
            TvGuideChannel channel = mDS.getChannelById(mPlayedProgram.getChannelId());
            if (!channel.hasArchive() || !channel.hasSchedule())
                return;
        }

        mPollCompletionTimerSubscription =
                Observable.interval(
                        TASK_PLAYBACK_COMPLETION_POLLING_INTERVAL_SECONDS,
                        TASK_PLAYBACK_COMPLETION_POLLING_INTERVAL_SECONDS,
                        TimeUnit.SECONDS
                )
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                tick -> {
                                    // Example: duration 1,800,000 and position 1,800,500 leave
                                    // -500, which switches to the next program from its start.
                                    long remainingMillis = mVideoView.getDuration() - mVideoView.getCurrentPosition();
                                    if (remainingMillis < 0L) {
                                        Log.d(TAG, "SeekPositionSaveTimer: next program transition");
                                        // Unsubscribing before the switch keeps the next tick from
                                        // switching again; the new stream's onStreamUriReceived
                                        // stops the save timer through resetPlaybackContext.
                                        mPollCompletionTimerSubscription.unsubscribe();
                                        mPollCompletionTimerSubscription = null;
                                        playNextProgramByDirection(+1, false);
                                    }
                                },
                                error -> Log.e(TAG, "startPlaybackTimerTasks: state save timer error: " + error),
                                () -> Log.d(TAG, "startPlaybackTimerTasks: state save timer completed")
                        );

        mSaveSeekPositionTimerSubscription =
                Observable.interval(
                        TASK_SAVE_SEEK_POSITION_INTERVAL_SECONDS,
                        TASK_SAVE_SEEK_POSITION_INTERVAL_SECONDS,
                        TimeUnit.SECONDS
                )
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                tick -> {
                                    long x = mVideoView.getCurrentPosition();
                                    mTvContext.setCurrentPlaybackSeekPosition(x);
                                    // x now holds the remaining time; past the end the switch
                                    // keeps the natural offsets.
                                    x = mVideoView.getDuration() - x;
                                    if (x < 0L) {
                                        Log.d(TAG, "SeekPositionSaveTimer: next program transition");
                                        playNextProgramByDirection(+1);
                                    }
                                },
                                error -> Log.e(TAG, "startPlaybackTimerTasks: state save timer error: " + error),
                                () -> Log.d(TAG, "startPlaybackTimerTasks: state save timer completed")
                        );
        mCurrentLiveStartMillis = System.currentTimeMillis();
    }

    /**
     * Subscriptions stay in their fields after unsubscribing; unsubscribing one again has no
     * effect.
     */
    private void stopPlaybackTimerTasks() {
        if (mSaveSeekPositionTimerSubscription != null)
            mSaveSeekPositionTimerSubscription.unsubscribe();
        if (mPollCompletionTimerSubscription != null)
            mPollCompletionTimerSubscription.unsubscribe();
    }

    /**
     * Not playing clears the baseline so the next sample starts fresh. A changed percentage
     * becomes the new baseline; unchanged for over 5 s, the stream restarts. Counts 0, 1 and 2
     * reload the same URI; at 3 the check fails, the count resets to 0 and a new URL is fetched.
     */
    private void checkBufferingTimeout() {
        if (!mVideoView.isPlaying()) {
            mLastTimeBufferUpdated = null;
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        int currentBufferUpdatePercent = mVideoView.getBufferPercentage();

        Log.d(TAG, "checkBufferingTimeout: buffer percentage - " + currentBufferUpdatePercent + " /" + mLastBufferUpdatePercent);

        if (mLastTimeBufferUpdated != null && mLastBufferUpdatePercent == currentBufferUpdatePercent) {
            if (currentTimeMillis - mLastTimeBufferUpdated > TIMEOUT_MILLIS_BUFFERING) {
                Log.d(TAG, "checkBufferingTimeout: RESTART on buffering timeout");
                resetPlaybackContext();
                mLastTimeBufferUpdated = null;
                // restart a couple of times
                if (mTimeoutLastBufferUpdatedCount++ < 3)
                    mVideoView.setVideoURI(mVideoView.getVideoUri());
                else {
                    mTimeoutLastBufferUpdatedCount = 0;
                    fetchAndPlayVideo(this::onStreamUriReceived);
                }
            }
        } else {
            mLastBufferUpdatePercent = currentBufferUpdatePercent;
            mLastTimeBufferUpdated = currentTimeMillis;
        }
    }

    // ----------------------------- HELPER METHODS -----------------------------------------------

    private int clampPosition(int position, int listSize) {
        // Limits to 0 through listSize - 1; with listSize 0 any non-negative position yields -1.
        if (position < 0) return 0;
        if (position > listSize - 1) return listSize - 1;
        return position;
    }

    /**
     * Zero counts as forward.
     */
    private int getNormalizedDirection(int direction) {
        return direction >= 0 ? 1 : -1;
    }

    // --------------------------------------------------------------------------------------------

    private class PlayerTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        /**
         * Swipes must move more than three times this system slop in one scroll step to count.
         */
        private final int mTouchSlop;
        GestureDetector mGestureDetector;

        PlayerTouchListener(Context context) {
            mGestureDetector = new GestureDetector(context, this);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event is consumed and fed to the detector, so gestures are the only touch
            // handling on the video view.
            mGestureDetector.onTouchEvent(event);
            return true;
        }

        /**
         * Runs only once the tap cannot become a double tap. Saves the position, then live streams
         * toggle pause and show the bottom sheet while archives only show their controls.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mPlayedProgram == null) return true;
            long currentTime = mVideoView.getCurrentPosition();
            mPlaybackHistory.update(currentTime);
            mTvContext.setCurrentPlaybackSeekPosition(currentTime);
            if (mPlayedProgram.isLiveStreaming()) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mView.showAnimatedToast(mContext.getString(R.string.message_pause), 500, true);
                } else {
                    mVideoView.start();
                    mView.hideAnimatedToast();
                }
                mView.showBottomSheet(true);
            } else {
                mVideoView.showControls();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are the previous minus the current point, so a positive distanceY
            // means the finger moved up, switching to the next channel; a rightward horizontal
            // swipe goes back.
            float scrollX = Math.abs(distanceX);
            float scrollY = Math.abs(distanceY);
            if (scrollY > scrollX && scrollY > 3 * mTouchSlop) {
                Log.d(TAG, "onScroll: " + (distanceY < 0 ? "Backward" : "Forward"));
                if (distanceY < 0)
                    onChannelBackward();
                else
                    onChannelForward();
                return true;
            }
            if (scrollX > scrollY && scrollX > 3 * mTouchSlop && distanceX < 0) {
                onReturnBack();
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap cycles the aspect ratio, and the choice is stored for the channel.
            tryNextAspectRatio();
            return true;
        }
    }
}
