/*
 * Plays video-on-demand movies in an ExoMedia video view and drives the playback screen through an
 * MVP view. A request from onPlaybackRequested picks a movie and video, loading the movie's video
 * list first if needed. fetchAndPlayVideo then checks the parental code and asks the data source
 * for a stream URI. onStreamUriReceived installs the controls and sets the URI, and onPrepared
 * selects the audio track, starts playback, seeks to the saved position and starts two timers. The
 * guide context is the shared state: it holds the seek position, the audio language per movie and
 * which videos were viewed, and lifecycle callbacks, seeks and a 10-second timer keep the position
 * there current. A second timer polls for the end of the current video, switches to the next one
 * and registers videos as viewed.
 */
package org.garrivel.android.tvlab.vod.exoplayer;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodRow;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodVideo;
import org.garrivel.android.tvlab.domain.model.AspectRatio;
import org.garrivel.android.tvlab.domain.model.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.video.VideoAspectRatioHelper;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action3;
import rx.schedulers.Schedulers;

/**
 * The presenter registers itself as the video view's prepared, seek-completion, completion, error
 * and size listener, and as the controls' seek listener, so most player events come back to the
 * callbacks below.
 */
public class ExoVodPlaybackPresenter extends MvpBasePresenter<ExoVodPlaybackContract.View>
        implements ExoVodPlaybackContract.Presenter,
        OnPreparedListener, OnErrorListener, OnCompletionListener, VideoControlsSeekListener, OnSeekCompletionListener,
        OnVideoSizeChangedListener {

    public static final String TAG = ExoVodPlaybackPresenter.class.getSimpleName();

    /**
     * Period, in seconds, of the timer that checks how close playback is to the end; the check
     * itself treats less than 1000 ms remaining as the end.
     */
    private static final long TASK_PLAYBACK_COMPLETION_POLLING_INTERVAL_SECONDS = 1;
    /**
     * Start position of 30 000 ms, used by playNextVideo only when withSeekOffset is true; the
     * polling timer passes false, so automatic transitions store 0 instead.
     */
    private static final long NEXT_SERIES_START_SEEK_POSITION_MILLIS = 30 * 1000;
    /**
     * Used as both the initial delay and the period of the position-saving timer, so the first
     * save happens 10 s after prepare.
     */
    public static final int TASK_SAVE_SEEK_POSITION_INTERVAL_SECONDS = 10;

    /**
     * SharedPreferences key holding the name of the last chosen AspectRatio constant;
     * tryNextAspectRatio writes it and onVideoSizeChanged reads it back.
     */
    public static final String PREFERENCE_KEY_VOD_ASPECT_RATIO = "PREFERENCE_KEY_VOD_ASPECT_RATIO";

    /**
     * Remaining-time threshold: once the played video has less than 30 000 ms left, the polling
     * timer registers it as viewed.
     */
    private static final long TIME_INTERVAL_REGISTER_VIDEO_MILLIS = 30 * 1000; // 30 sec from the end

    /**
     * Parental code entered by the user, compared with equals against a movie's code; it stays
     * null until onParentCodeProvided sets it.
     */
    private String mParentCode;
    /**
     * Movie and video kept while the password is asked for, so onParentCodeProvided can retry the
     * same request.
     */
    private VodRow mVodToPlay;
    private VodVideo mVodVideoToPlay;

    /**
     * Resolves stream URIs, movie info and remote control settings.
     */
    private final TvGuideDataContract mDS;
    /**
     * Holds playback state read and written throughout this class: seek position, playing flag,
     * audio language per movie and viewed videos.
     */
    TvGuideContext mGuideContext;

    /**
     * One gesture listener instance, set on the view in the constructor and set again once the
     * controls are installed.
     */
    private final PlayerTouchListener mPlayerTouchListener;

    private VideoViewExtended mVideoView;
    private VideoControls mPlayerControls;
    /**
     * Movie and video currently loaded in the player, set only when a stream URI arrives; the
     * timers, audio language lookup and isPlayedNow read them.
     */
    private VodRow mPlayedVod;
    private VodVideo mPlayedVodVideo;

    // Saving seek position timer
    private Subscription mSaveSeekPositionTimerSubscription;

    // Poll completion timer
    private Subscription mPollCompletionTimerSubscription;

    /**
     * Cleared after the first stream request on a non-TV device, so the gesture help overlay
     * appears once per presenter.
     */
    private boolean mFirstPlayback = true;

    /**
     * Rebuilt on every video size change; while it is null, tryNextAspectRatio does nothing.
     */
    private VideoAspectRatioHelper mAspectRatioHelper;

    /**
     * Audio track groups of the prepared media; the two maps below are keyed by language in the
     * same insertion order, one to group index and one to display title, and all three are cleared
     * at each prepare.
     */
    private TrackGroupArray mAudioTracks;
    private Map<String, Integer> mAudioTracksLanguageMap;
    private Map<String, String> mAudioTrackLanguageTitles;

    public static final boolean USE_TEST_VIDEO = false;


    /**
     * Controls start as null here; the real controls are created lazily by initPlayerControls when
     * the first stream URI arrives.
     */
    public ExoVodPlaybackPresenter(Context context, ExoVodPlaybackContract.View view, VideoViewExtended videoView) {
        super(context, view);

        mDS = App.getComponent().getTvGuideDataSource();
        mGuideContext = App.getComponent().getTvGuideContext();

        initVideoView(videoView);
        mVideoView.setControls(null, true);
        mPlayerTouchListener = new PlayerTouchListener(mContext);
        mVideoView.setOnTouchListener(mPlayerTouchListener);
    }

    /**
     * Scaling and aspect-based measuring are turned off, and aspect ratio is applied through
     * mView.setAspectRatio instead; release on detach is off, so detaching from the window does
     * not release the player.
     */
    private void initVideoView(VideoViewExtended videoView) {
        mVideoView = videoView;
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnSeekCompletionListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnVideoSizedChangedListener(this);
        mVideoView.setScaleType(ScaleType.NONE);
        mVideoView.setMeasureBasedOnAspectRatioEnabled(false);
        mVideoView.setReleaseOnDetachFromWindow(false);
    }

    private void initPlayerControls() {
        // Makes every later call a no-op, so the controls are created for the first received URI
        // and reused for each following video.
        if (mPlayerControls != null) return;
        // TV devices get the leanback controls and others the mobile ones; the casts elsewhere in
        // this class depend on this pairing.
        mPlayerControls = Utils.isTvDevice(mContext) ? new ExoVodVideoControlsLeanback(mContext) : new ExoVodVideoControlsMobile(mContext);
        mView.addVideoControls(mPlayerControls);
        mVideoView.setControls(mPlayerControls, true);
        // Sets the gesture listener again after the new controls are attached to the view.
        mVideoView.setOnTouchListener(mPlayerTouchListener);
        mPlayerControls.setSeekListener(this);
        mPlayerControls.setRewindButtonEnabled(true);
        mPlayerControls.setRewindButtonRemoved(false);
        mPlayerControls.setFastForwardButtonEnabled(true);
        mPlayerControls.setFastForwardButtonRemoved(false);
        mPlayerControls.setButtonListener(new VideoControlsListener());

        // Only the mobile controls have the gesture help button, which matches the cast below.
        if (!Utils.isTvDevice(mContext)) {
            ((ExoVodVideoControlsMobile)mPlayerControls).findGestureHelpButton()
                    .setOnClickListener(v -> mView.showPlayerHelpOverlay());
        }
    }

    /**
     * Hides the pause toast and stops both timers; called before a new video's URI is set and
     * before a reset in onStop.
     */
    private void resetState() {
        mView.hideAnimatedToast();
        stopPlaybackTimerTasks();
    }

    @Override
    public void onParentCodeProvided(String parentCode) {
        // Retries the request stored by checkIfProtectedByParentControl; if the code still does
        // not match, the password is asked for again.
        mParentCode = parentCode;
        fetchAndPlayVideo(mVodToPlay, mVodVideoToPlay, this::onStreamUriReceived);
    }

    /**
     * Steps are the parental check, the choice of video, parsing its ID as a long, and an
     * asynchronous stream request whose result goes to onStreamUriReceived or onGettingUriError.
     */
    private void fetchAndPlayVideo(VodRow vod, VodVideo video, Action3<VodRow, VodVideo, Uri> onVideoUriReadyAction) {
        Log.d(TAG, "fetchAndPlayVideo: PLAYER_LIFE_CYCLE");

        if (!checkIfProtectedByParentControl(vod, video)) return;

        String videoId = video != null ? video.getId() : null;
        // With no video, or a video without an ID, the movie's first video is used; a null or
        // empty list, or a first video without an ID, ends the request silently.
        if (videoId == null) {
            List<VodVideo> videos = vod.getVideos();
            if (videos != null && !videos.isEmpty()) {
                video = videos.get(0);
                videoId = videos.get(0).getId();
                if (videoId == null) return;
            } else {
                return;
            }
        }

        // The ID must be a decimal long string: "1234" passes, while "abc" logs a warning and
        // returns before any progress is shown.
        long id;
        try {
            id = Long.parseLong(videoId);
        } catch (NumberFormatException e) {
            Log.w(TAG, "fetchAndPlayVideo: cannot parse VOD video ID.", e);
            return;
        }

        mView.showProgress();
        // Effectively final copy for the lambda, since video may be reassigned above.
        VodVideo finalVideo = video;
        mDS.getVodStreamUriByVideoId(id,
                uri -> onStreamUriReceived(vod, finalVideo, uri),
                this::onGettingUriError);

        // Shown once per presenter on non-TV devices, right after the first stream request is
        // sent.
        if (!Utils.isTvDevice(mContext) && mFirstPlayback) {
            mView.showPlayerHelpOverlay();
            mFirstPlayback = false;
        }
    }

    /**
     * Returns true when the movie has no parental code or the entered code matches; otherwise it
     * stores the request for onParentCodeProvided, asks the view for the password and returns
     * false.
     */
    private boolean checkIfProtectedByParentControl(VodRow vod, VodVideo video) {
        String parentCode = vod.getParentCode();
        if (parentCode == null || parentCode.equals(mParentCode)) return true;
        mVodToPlay = vod;
        mVodVideoToPlay = video;
        mView.askProtectedChannelPassword();
        return false;
    }

    /**
     * Marks a movie as playing, records the played movie and video, stops the old timers, ensures
     * the controls exist and sets their titles.
     */
    private void onStreamUriReceived(VodRow vod, VodVideo vodVideo, Uri uri) {
        mView.dismissProgress();
        Log.d(TAG, "onStreamUriReceived: " + uri + " /" + vod.getName());
        mGuideContext.setIsPlayingVodMovie(true);
        mPlayedVod = vod;
        mPlayedVodVideo = vodVideo;
        resetState();
        initPlayerControls();
        mPlayerControls.setTitle(vod.getName());
        mPlayerControls.setDescription(vodVideo.getTitle());
        // A playing video is reset before the new URI is set; the player then reports back through
        // onPrepared.
        if (mVideoView.isPlaying()) mVideoView.reset();
        mVideoView.setVideoURI(uri);
    }

    /**
     * A null error, or an error with a null message, shows the generic stream error; otherwise the
     * cause's message decides, and only the exact string "12" gives a dialog whose button releases
     * the player and logs out.
     */
    private void onGettingUriError(Throwable e) {
        mView.dismissProgress();
        String message = e != null ? e.getMessage() : null;
        if (message == null) {
            mView.showError(R.string.error_getting_video_stream);
        } else {
            message = e.getCause() != null ? e.getCause().getMessage() : null;
            if (message != null && message.equals("12")) {
                mView.showError(R.string.error_ssid_invalid, (di, which) -> {
                    mVideoView.release();
                    mView.logout();
                });
            } else {
                mView.showError(R.string.error_getting_video_stream);
            }
        }
    }

    /**
     * The order matters: track selection reads the prepared media's tracks, start comes before the
     * seek to the saved position, and the timers start last so they see the new video's duration
     * and position.
     */
    @Override
    public void onPrepared() {
        mView.dismissProgress();
        Log.d(TAG, "onPrepared: ");
        Crashlytics.log(Log.DEBUG, TAG, "onPrepared: ");
        mView.setAspectRatio(false);
        prepareAudioTracksSelection();
        mVideoView.start();
        setInitialSeekPosition();
        startPlaybackTimerTasks();
    }

    /**
     * A saved position of 0 or less leaves playback at the start; playNextVideo stores 0 so the
     * next video begins from the beginning.
     */
    private void setInitialSeekPosition() {
        long position = mGuideContext.getVodPlaybackSeekPosition();
        if (position > 0) mVideoView.seekTo(position);
    }

    @Override
    public void onSeekComplete() {
        mView.dismissProgress();
    }

    /**
     * Shows progress until onSeekComplete or onSeekEnded dismisses it; returning false does not
     * mark the event as handled.
     */
    @Override
    public boolean onSeekStarted() {
        mView.showProgress();
        return false;
    }

    @Override
    public boolean onSeekEnded(long seekTime) {
        Crashlytics.log(Log.DEBUG, TAG, "onSeekEnded: SEEK_TRACK seek time: " + seekTime);
        mView.dismissProgress();
        // Stores the seek target at once, so a restart resumes there even before the next timer
        // tick.
        mGuideContext.setVodPlaybackSeekPosition(seekTime);
        return false;
    }

    /**
     * Logs the cause to Crashlytics, shows a dialog that only dismisses itself, clears the playing
     * flag and sends the view to the background; returning false does not mark the error as
     * handled.
     */
    @Override
    public boolean onError(Exception e) {
        mView.dismissProgress();
        Crashlytics.log(Log.ERROR, TAG, e != null && e.getCause() != null ? e.getCause().toString() : "error cause is N/A");
        Crashlytics.logException(e);
        mView.showError(R.string.error_media_player_service_provided, (di, which) -> di.dismiss());
        mGuideContext.setIsPlayingVodMovie(false);
        mView.requestBackground();
        mPlayerControls.hide();
        return false;
    }

    @Override
    public boolean openTrackSelectMenu() {
        // Returns false when prepare found no audio tracks, so the caller can treat the key
        // otherwise.
        if (mAudioTracks == null || mAudioTracks.length <= 0) return false;
        mView.showTracksSelectionMenu(getAudioTrackTitles(), getSelectedAudioTrackIndex());
        return true;
    }

    @Override
    public void onTrackSelectMenuItemClicked(int order) {
        // The chosen language is remembered per movie ID, so other episodes of the same movie pick
        // the same audio track when they are prepared. The menu lists the languages in the order of
        // the language map, which gives each one's group index.
        String language = new ArrayList<>(mAudioTracksLanguageMap.keySet()).get(order);
        mGuideContext.setVodAudioLanguage(mPlayedVod.getId(), language);
        mVideoView.setTrack(ExoMedia.RendererType.AUDIO, mAudioTracksLanguageMap.get(language));
    }

    /**
     * The fields are cleared first, so a video without audio tracks keeps nothing from the
     * previous one. Tracks with a null language are skipped and cannot be chosen; a repeated
     * language keeps its first position but maps to the last group with it, e.g. languages [en,
     * null, en, de] give {en=2, de=3}.
     */
    private void prepareAudioTracksSelection() {
        mAudioTracks = null;
        mAudioTracksLanguageMap = null;
        mAudioTrackLanguageTitles = null;

        if (!mVideoView.trackSelectionAvailable()) return;

        Map<ExoMedia.RendererType, TrackGroupArray> tracks = mVideoView.getAvailableTracks();
        if (tracks == null) return;

        Log.d(TAG, "initVideoView: tracks total:  " + tracks.size());
        TrackGroupArray audioTracks = tracks.get(ExoMedia.RendererType.AUDIO);
        if (audioTracks == null || audioTracks.length <= 0) return;
        mAudioTracks = audioTracks;

        Log.d(TAG, "initVideoView: audio tracks:  " + mAudioTracks.length);

        mAudioTracksLanguageMap = new LinkedHashMap<>();
        mAudioTrackLanguageTitles = new LinkedHashMap<>();
        for (int i = 0; i < mAudioTracks.length; i++) {
            String language = mAudioTracks.get(i).getFormat(0).language;
            if (language != null) {
                mAudioTracksLanguageMap.put(language, i);
                mAudioTrackLanguageTitles.put(language, getTrackLanguageTitle(language));
            }
        }
        // Applies the group for this movie's saved language, or group 0 when there is none.
        mVideoView.setTrack(ExoMedia.RendererType.AUDIO, getSelectedAudioTrackIndex());

    }

    /**
     * Returns null when the last prepare found no audio tracks; otherwise the titles come in the
     * language map's order.
     */
    private List<String> getAudioTrackTitles() {
        if (mAudioTrackLanguageTitles == null) return null;
        List<String> titles = new ArrayList<>();
        for (String title : mAudioTrackLanguageTitles.values()) titles.add(title);
        return titles;
    }

    /**
     * Returns 0 when no language is saved for the movie or the saved language is absent from this
     * video; it needs the language map whenever a language is saved.
     */
    private int getSelectedAudioTrackIndex() {
        String selectedLanguage = mGuideContext.getVodAudioLanguage(mPlayedVod.getId());
        if (selectedLanguage == null) return 0;
        Integer selectedIndex = mAudioTracksLanguageMap.get(selectedLanguage);
        return selectedIndex != null ? selectedIndex : 0;
    }

    /**
     * Gives the name in the device's default locale, e.g. "de" becomes "German" on an English
     * device.
     */
    private String getTrackLanguageTitle(String language) {
        Locale locale = new Locale(language);
        return locale.getDisplayLanguage();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

        // Ignore size changes while no video is set
        if (mVideoView.getVideoUri() == null) return;

        Log.d(TAG, "onVideoSizeChanged: ");

        // A new helper is built for each size, so the ratio cycle follows the current video's
        // dimensions.
        mAspectRatioHelper = mView.createAspectRatioHelper(width, height);

        // Get the lastly selected aspect ratio from preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String lastSelectedAspectRatioName = sp.getString(
                PREFERENCE_KEY_VOD_ASPECT_RATIO, AspectRatio.ASPECT_16_9.name());

        // A stored 16:9, or no stored value, leaves the ratio as onPrepared set it; a name that is
        // not an AspectRatio constant is logged and ignored.
        if (lastSelectedAspectRatioName == null) return;
        try {
            AspectRatio lastSelectedAspectRatio = AspectRatio.valueOf(lastSelectedAspectRatioName);
            if (lastSelectedAspectRatio != AspectRatio.ASPECT_16_9)
                mView.setAspectRatio(lastSelectedAspectRatio, false);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Wrong name of aspect ratio enumeration value!");
        }
    }

    /**
     * Asks the helper for the next ratio and saves its name only when the view reports that it
     * applied it, so the next video's onVideoSizeChanged restores it.
     */
    @Override
    public void tryNextAspectRatio() {
        if (mAspectRatioHelper == null) return;
        AspectRatio newSelectedRatio = mAspectRatioHelper.getNextAspectRatio();
        if (mView.setAspectRatio(newSelectedRatio, true)) {
            // Save user selection to the preferences
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            sp.edit().putString(PREFERENCE_KEY_VOD_ASPECT_RATIO, newSelectedRatio.name()).apply();
        }
    }

    @Override
    public void onPlaybackRequested(VodRow vod, String... videoIds) {

        // TV devices skip the lock check.
        if (!Utils.isTvDevice(mContext)) {
            // Do not start playback while the screen is locked
            KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null && km.inKeyguardRestrictedInputMode()) {
                Log.d(TAG, "start: the screen it is locked: do not starting playback");
                return;
            }
        }

        // Movies listed without videos are loaded first. The first video is used unless videoIds[0]
        // names one by ID; a movie that still has none gets no video, so nothing is played.
        if (vod.getVideos() == null || vod.getVideos().isEmpty()) {
            mDS.getVodInfo(vod.getId(),
                    info -> {
                        vod.setVideos(info.getFilm().getVideos());
                        VodVideo video = videoIds.length > 0 ? vod.getVideoById(videoIds[0])
                                : vod.getVideos().isEmpty() ? null : vod.getVideos().get(0);
                        // Skips the fetch when this exact movie and video are already playing.
                        if (!isPlayedNow(vod, video))
                            fetchAndPlayVideo(vod, video, this::onStreamUriReceived);
                    },
                    this::onGettingUriError);
        } else {
            VodVideo video = videoIds != null && videoIds.length > 0 ?
                    vod.getVideoById(videoIds[0]) : vod.getVideos().get(0);
            if (!isPlayedNow(vod, video))
                fetchAndPlayVideo(vod, video, this::onStreamUriReceived);
        }
    }

    /**
     * True only when the same movie ID and video ID are loaded and the player is playing; a paused
     * copy of the same video is fetched again.
     */
    private boolean isPlayedNow(VodRow vod, VodVideo video) {
        return mPlayedVod != null && mPlayedVodVideo != null &&
                mVideoView.isPlaying() &&
                mPlayedVod.getId().equals(vod.getId()) &&
                mPlayedVodVideo.getId().equals(video.getId());

    }

    @Override
    public void onFocusReceived() {
        // Controls are shown only once a movie has been loaded.
        if (mPlayedVod == null) return;
        mVideoView.showControls();
    }

    @Override
    public void onFocusReleased() {
        if (mPlayerControls != null && mPlayerControls.isVisible()) mPlayerControls.hide();
    }

    @Override
    public void onAction() {
        // Saves the position first, then toggles: a playing video pauses with a 500 ms toast, a
        // stopped one starts only when a URI is set, and the controls are shown either way.
        mGuideContext.setVodPlaybackSeekPosition(mVideoView.getCurrentPosition());
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mView.showAnimatedToast(mContext.getString(R.string.message_pause), 500, true);
        } else {
            if (mVideoView.getVideoUri() != null) mVideoView.start();
            mView.hideAnimatedToast();
        }
        mVideoView.showControls();
    }

    @Override
    public void onActivation(int direction) {
        mVideoView.showControls();
    }

    @Override
    public void onReturnBack() {
        // Saves the position before the view goes to the background.
        mGuideContext.setVodPlaybackSeekPosition(mVideoView.getCurrentPosition());
        mView.requestBackground();
    }

    @Override
    public void onPause() {
        // Only saves the position; the timers and the player are left as they are.
        mGuideContext.setVodPlaybackSeekPosition(mVideoView.getCurrentPosition());
    }

    @Override
    public void onResume() {
        // Nothing to do here
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");
        // This is the position setInitialSeekPosition seeks to when the video is prepared again.
        mGuideContext.setVodPlaybackSeekPosition(mVideoView.getCurrentPosition());
        // Paused playback keeps its video but not its timers; the next start plays the movie
        // again and restarts them.
        stopPlaybackTimerTasks();
        if (mVideoView.isPlaying()) {
            resetState();
            mVideoView.reset();
            Log.d(TAG, "onStop: PLAYER_LIFE_CYCLE, video reset");
        }
    }

    @Override
    public void onCompletion() {
    }

    /**
     * On TV devices, visible controls get key events first, and the return value tells whether
     * they consumed the key; the cast relies on initPlayerControls creating leanback controls on
     * TV.
     */
    @Override
    public boolean handleVideoControllerEvent(int keyCode, KeyEvent event) {
        if (Utils.isTvDevice(mContext) && mPlayerControls != null && mPlayerControls.isVisible())
            return ((ExoVodVideoControlsLeanback) mPlayerControls).handleKeyEvent(keyCode, event);
        return false;
    }

    @Override
    public RemoteControlFunction getRemoteControlFunction(int keyCode) {
        // Maps the key code through the remote control set from the system settings.
        return mDS.getSystemSettings().getRemoteControlSet().mapCodeToKey(keyCode);
    }

    @Override
    public void switchToTv() {
        Intent intent = new Intent(mContext, TvGuideActivity.class);
        // Brings a running guide activity to the front of its task instead of starting another
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    /**
     * Stops the previous timers first, so a restart does not leave duplicates. Both timers tick on
     * a new thread but run their bodies on the main thread, where the video view is used.
     */
    private void startPlaybackTimerTasks() {
        stopPlaybackTimerTasks();

        // Start position state saving timer
        mSaveSeekPositionTimerSubscription = Observable.interval(
                ExoVodPlaybackPresenter.TASK_SAVE_SEEK_POSITION_INTERVAL_SECONDS,
                ExoVodPlaybackPresenter.TASK_SAVE_SEEK_POSITION_INTERVAL_SECONDS,
                TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        i -> mGuideContext.setVodPlaybackSeekPosition(mVideoView.getCurrentPosition()),
                        e -> Log.e(TAG, "startPlaybackTimerTasks: state save timer error: " + e),
                        () -> Log.d(TAG, "startPlaybackTimerTasks: state save timer completed"));

        // For the last video, or a movie with one video, only the saving timer runs, so the timer
        // never registers that video as viewed.
        if (!mPlayedVod.hasNextVideo(mPlayedVodVideo)) return;

        mPollCompletionTimerSubscription = Observable.interval(
                  ExoVodPlaybackPresenter.TASK_PLAYBACK_COMPLETION_POLLING_INTERVAL_SECONDS,
                  ExoVodPlaybackPresenter.TASK_PLAYBACK_COMPLETION_POLLING_INTERVAL_SECONDS,
                  TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Long>() {
                            @Override
                            public void call(Long i) {
                                // Less than 1000 ms left counts as finished: with a duration of 2
                                // 700 000 and a position of 2 699 500, 500 ms remain, so the timer
                                // cancels itself and starts the next video.
                                if (mVideoView.getDuration() - mVideoView.getCurrentPosition() < 1000) {
                                    Log.d(TAG, "startPlaybackTimerTasks: next series transition");
                                    mPollCompletionTimerSubscription.unsubscribe();
                                    mPollCompletionTimerSubscription = null;
                                    playNextVideo(false);
                                }
                                // Registers the video once less than 30 000 ms remain, e.g. at 2
                                // 675 000 of 2 700 000, and skips videos already registered.
                                if (!mGuideContext.isSeriesViewed(mPlayedVod.getId(), mPlayedVodVideo.getId()) &&
                                        (mVideoView.getDuration() - mVideoView.getCurrentPosition()) < TIME_INTERVAL_REGISTER_VIDEO_MILLIS) {
                                    mGuideContext.registerSeriesViewed(mPlayedVod.getId(), mPlayedVodVideo.getId());
                                }
                            }
                        },
                        e -> Log.e(TAG, "startPlaybackTimerTasks: state save timer error: " + e),
                        () -> Log.d(TAG, "startPlaybackTimerTasks: state save timer completed"));
    }

    /**
     * Called before new timers start, from resetState and from onStop.
     */
    private void stopPlaybackTimerTasks() {
        if (mSaveSeekPositionTimerSubscription != null) mSaveSeekPositionTimerSubscription.unsubscribe();
        if (mPollCompletionTimerSubscription != null) mPollCompletionTimerSubscription.unsubscribe();
    }

    /**
     * Returns with no change when there is no next video. Otherwise it stores the next video's ID
     * and start position, registers the finished video as viewed, and loads the next video through
     * the same parental check and URI request.
     */
    private void playNextVideo(boolean withSeekOffset) {
        VodVideo nextVideo = mPlayedVod.getNextVideo(mPlayedVodVideo);
        if (nextVideo == null) return;

        mGuideContext.setVodPlaybackVideoId(nextVideo.getId());
        mGuideContext.setVodPlaybackSeekPosition(withSeekOffset ?
                NEXT_SERIES_START_SEEK_POSITION_MILLIS : 0);
        mGuideContext.registerSeriesViewed(mPlayedVod.getId(), mPlayedVodVideo.getId());

        fetchAndPlayVideo(mPlayedVod, nextVideo, this::onStreamUriReceived);
    }

    /**
     * Feeds every touch to a gesture detector: a single tap shows the controls, a horizontal swipe
     * returns back and a double tap cycles the aspect ratio.
     */
    private class PlayerTouchListener extends GestureDetector.SimpleOnGestureListener
            implements View.OnTouchListener {

        protected GestureDetector mGestureDetector;
        private final int mTouchSlop;

        public PlayerTouchListener(Context context) {
            mGestureDetector = new GestureDetector(context, this);
            // Scaled minimum movement, in pixels, that counts as a scroll on this device.
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mGestureDetector.onTouchEvent(event);
            // Returns true so the view keeps receiving the rest of the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            mVideoView.showControls();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Horizontal scrolling returns back
            float scrollHor = Math.abs(distanceX);
            float scrollVert = Math.abs(distanceY);
            // distanceX is the previous minus the current X, so a negative value means the finger
            // moved right; e.g. distanceX -30 and distanceY 5 with a slop of 24 returns back.
            if (scrollHor > scrollVert && scrollHor > mTouchSlop && distanceX < 0) {
                ExoVodPlaybackPresenter.this.onReturnBack();
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            ExoVodPlaybackPresenter.this.tryNextAspectRatio();
            return true;
        }
    }

    /**
     * Each handler returns false, so the controls still perform their own action. Play/pause only
     * updates the toast from the state before the click, and rewind and fast-forward start a
     * stopped video first.
     */
    private class VideoControlsListener implements VideoControlsButtonListener {
        @Override
        public boolean onPlayPauseClicked() {
            if (mVideoView.isPlaying()) {
                Log.d(TAG, "onPlayPauseClicked: was playing");
                mView.showAnimatedToast(mContext.getString(R.string.message_pause), 500, true);
            } else {
                Log.d(TAG, "onPlayPauseClicked: was paused");
                mView.hideAnimatedToast();
            }
            return false;
        }

        @Override
        public boolean onPreviousClicked() {
            return false;
        }

        @Override
        public boolean onRewindClicked() {
            if (!mVideoView.isPlaying()) mVideoView.start();
            return false;
        }

        @Override
        public boolean onFastForwardClicked() {
            if (!mVideoView.isPlaying()) mVideoView.start();
            return false;
        }

        @Override
        public boolean onNextClicked() {
            return false;
        }
    }
}
