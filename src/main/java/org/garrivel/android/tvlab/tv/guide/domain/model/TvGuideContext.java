/*
 * Keeps the TV guide's navigation and playback state in memory and persists it through the Hawk
 * key-value store so it can be rebuilt later. A few setters write through to Hawk at once (focus
 * pane, the two playing flags, viewed series episodes); everything else reaches storage only when
 * save() runs. restore() reads the stored values back and resolves the category and channel
 * through the app's TV guide data source. It then asks that data source for the channel's schedule
 * and picks the current program inside the callback, reporting through onLoaded or onError. Live
 * EPG position, VOD browsing position, VOD playback position and per-channel or per-video audio
 * languages live side by side in the one object.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.content.Context;
import android.util.Log;
import android.util.LongSparseArray;

import com.orhanobut.hawk.Hawk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.Pane;
import org.garrivel.android.tvlab.tv.guide.weekdays.model.WeekDayRange;
import org.joda.time.LocalDate;

import rx.functions.Action0;

/**
 * Holds TV Guide context state.
 */

public class TvGuideContext {

    public static final String TAG = TvGuideContext.class.getSimpleName();

    /**
     * Passed to the WeekDayRange built in the constructor; the range is not rebuilt anywhere here,
     * so this is the only limit used.
     */
    public static final int DEFAULT_BROWSING_WEEKS_LIMIT = 4;

    private static final String KEY_FOCUS_PANE = "KEY_FOCUS_PANE";
    private static final String KEY_CATEGORY_ID = "KEY_CATEGORY_ID";
    private static final String KEY_CHANNEL_NUMBER = "KEY_CHANNEL_NUMBER";
    private static final String KEY_SCHEDULE_DATE = "KEY_SCHEDULE_DATE";
    private static final String KEY_PROGRAM_ID = "KEY_PROGRAM_ID";
    private static final String KEY_PROGRAM_SEEK_POSITION = "KEY_PROGRAM_SEEK_POSITION";
    private static final String KEY_PLAYBACK_PROGRAM = "KEY_PLAYBACK_PROGRAM";
    private static final String KEY_PLAYING_TV_PROGRAM = "KEY_PLAYING_TV_PROGRAM";
    private static final String KEY_PLAYING_VOD_MOVIE = "KEY_PLAYING_VOD_MOVIE";
    private static final String KEY_BROWSING_DATE = "KEY_BROWSING_DATE";
    private static final String KEY_CHANNEL_AUDIO_LANGUAGES = "KEY_CHANNEL_AUDIO_LANGUAGES";
    private static final String KEY_VOD_AUDIO_LANGUAGES = "KEY_VOD_AUDIO_LANGUAGES";
    private static final String KEY_VOD_DIRECTORY_POSITION = "KEY_VOD_DIRECTORY_POSITION";
    private static final String KEY_VOD_LISTING_POSITION = "KEY_VOD_LISTING_POSITION";
    private static final String KEY_VOD_PLAYBACK_DIRECTORY_POSITION = "KEY_VOD_PLAYBACK_DIRECTORY_POSITION";
    private static final String KEY_VOD_PLAYBACK_LISTING_POSITION = "KEY_VOD_PLAYBACK_LISTING_POSITION";
    private static final String KEY_VOD_PLAYBACK_SERIES_ID = "KEY_VOD_PLAYBACK_SERIES_ID";
    private static final String KEY_VOD_PLAYBACK_SEEK_POSITION = "KEY_VOD_PLAYBACK_SEEK_POSITION";
    private static final String KEY_VOD_PLAYBACK_SERIES_VIEWED_NODES = "KEY_VOD_PLAYBACK_SERIES_VIEWED_NODES";
    /**
     * Format pattern filled with a series ID to give one storage key per series, e.g. series "s1"
     * becomes KEY_VOD_PLAYBACK_SERIES_VIEWED_s1; the IDs themselves are stored under
     * KEY_VOD_PLAYBACK_SERIES_VIEWED_NODES.
     */
    private static final String KEY_VOD_PLAYBACK_SERIES_VIEWED = "KEY_VOD_PLAYBACK_SERIES_VIEWED_%s";

    private final Context mContext;
    /**
     * CATEGORIES is both the initial value and the fallback restore() uses when no pane was
     * stored.
     */
    private Pane mFocusPane = Pane.CATEGORIES;
    /**
     * The two playing flags are kept mutually exclusive by their setters: turning one on turns the
     * other off.
     */
    private boolean mIsPlayingTvProgram = false;
    private boolean mIsPlayingVodMovie = false;
    private TvPlaybackHistory mPlaybackHistory;
    private LocalDate mBrowsingDate;
    private WeekDayRange mWeekDayRange;
    private int mTotalNumberOfChannels;

    /**
     * Keyed by channel number, not channel ID; written to storage only by save().
     */
    private LongSparseArray<String> mChannelAudioLanguages = new LongSparseArray<>();

    //Current live EPG viewing context
    private TvGuideCategory mCategory;
    private TvGuideChannel mChannel;
    /**
     * Boxed so that null means not yet set; restore() can leave the position untouched when the
     * channel is missing from the category's list.
     */
    private Integer mChannelPosition;
    private Integer mCategoryTotal;
    private TvGuideDaySchedule mSchedule;
    private TvGuideProgram mProgram;
    private Integer mProgramPosition;
    private Integer mScheduleSize;
    /**
     * One seek position shared by the current program and the playback program; each program
     * setter overwrites it, and restore() may set it to null when nothing was stored.
     */
    private Long mProgramSeekPosition;

    /**
     * Held as a whole object and stored whole by save(), unlike the current program, which is
     * stored only by ID.
     */
    private TvGuideProgram mPlaybackProgram;

    //VOD
    private int mVodDirectoryPosition;
    private int mVodListingPosition;

    //VOD playback
    private int mVodPlaybackDirectoryPosition = -1;
    /**
     * -1 marks that no VOD item has a playback position; restore() uses the same -1 default.
     */
    private int mVodPlaybackListingPosition = -1;
    private long mVodPlaybackSeekPosition;
    private String mVodPlaybackVideoId;
    /**
     * Insertion order is kept, so the stored key set lists series in the order they were first
     * registered.
     */
    private Map<String, Set<String>> mVodSeriesViewed = new LinkedHashMap<>();
    private Map<String, String> mVodAudioLanguages = new HashMap<>();

    public TvGuideContext(Context context) {
        this.mContext = context;
        // The history object receives this context, so it can reach the fields above.
        mPlaybackHistory = new TvPlaybackHistory(mContext, this);
        mWeekDayRange = new WeekDayRange(DEFAULT_BROWSING_WEEKS_LIMIT);
    }

    /**
     * Sets the last focus pane in TV Guide.
     *
     * @param focusPane Pane that currently has focus.
     */
    public void setFocusPane(Pane focusPane) {
        this.mFocusPane = focusPane;
        // Written through at once, so the pane is remembered even if save() is never called.
        Hawk.put(KEY_FOCUS_PANE, focusPane);
    }

    /**
     * Returns the current focus position.
     *
     * @return Currently focused pane.
     */
    public Pane getFocusPane() {
        return mFocusPane;
    }

    /**
     * Sets or updates the current TV live playback status.
     *
     * @param isPlaying {@code true} if the live TV program is currently playing, {@code false}
     *                  otherwise.
     */
    public void setIsPlayingTvProgram(boolean isPlaying) {
        this.mIsPlayingTvProgram = isPlaying;
        Hawk.put(KEY_PLAYING_TV_PROGRAM, isPlaying);
        // Only a true value forces the VOD flag off; e.g. with VOD playing,
        // setIsPlayingTvProgram(true) stores TV=true and VOD=false, while
        // setIsPlayingTvProgram(false) leaves the VOD flag as it was.
        if (mIsPlayingTvProgram && mIsPlayingVodMovie) {
            mIsPlayingVodMovie = false;
            Hawk.put(KEY_PLAYING_VOD_MOVIE, false);
        }
    }

    /**
     * Checks the current TV live playback status.
     *
     * @return {@code true} if the live TV program is currently playing, {@code false} otherwise.
     */
    public boolean isPlayingTvProgram() {
        return mIsPlayingTvProgram;
    }

    /**
     * Sets or updates the current VOD playback status.
     *
     * @param isPlayingVodMovie {@code true} if a VOD movie is currently playing, {@code false}
     *                          otherwise.
     */
    public void setIsPlayingVodMovie(boolean isPlayingVodMovie) {
        this.mIsPlayingVodMovie = isPlayingVodMovie;
        Hawk.put(KEY_PLAYING_VOD_MOVIE, isPlayingVodMovie);
        // Mirror of the rule in setIsPlayingTvProgram: starting VOD clears the live TV flag both
        // in memory and in storage.
        if (mIsPlayingVodMovie && mIsPlayingTvProgram) {
            mIsPlayingTvProgram = false;
            Hawk.put(KEY_PLAYING_TV_PROGRAM, false);
        }
    }

    /**
     * Checks the current VOD playback status.
     *
     * @return {@code true} if a VOD movie is currently playing, {@code false} otherwise.
     */
    public boolean isPlayingVodMovie() {
        return mIsPlayingVodMovie;
    }

    /**
     * Returns the channel playback history.
     *
     * @return The channel playback history object.
     */
    public TvPlaybackHistory getPlaybackHistory() {
        return mPlaybackHistory;
    }

    /**
     * Returns the current EPG browsing date.
     *
     * @return The current EPG date under browsing.
     */
    public LocalDate getBrowsingDate() {
        return mBrowsingDate;
    }

    /**
     * Sets or updates the current EPG date browsing value.
     */
    public void setBrowsingDate(LocalDate date) {
        // Kept in memory only; save() persists it and restore() falls back to today when it is
        // absent.
        mBrowsingDate = date;
    }

    /**
     * Returns the days range for the EPG schedule.
     *
     * @return The range for the EPG schedule.
     */
    public WeekDayRange getWeekDayRange() {
        return mWeekDayRange;
    }

    public TvGuideCategory getCurrentCategory() {
        return mCategory;
    }

    public void setCurrentCategory(TvGuideCategory category) {
        this.mCategory = category;
    }

    public TvGuideChannel getCurrentChannel() {
        return mChannel;
    }

    public Integer getCurrentChannelPosition() {
        return mChannelPosition;
    }

    public Integer getCurrentCategoryTotal() {
        return mCategoryTotal;
    }

    /**
     * Synchronized so the channel, its position and the category total are written as one step
     * with respect to other synchronized callers on this object.
     */
    public synchronized void setCurrentChannel(TvGuideChannel channel, int channelPosition, int categoryTotal) {
        this.mChannel = channel;
        this.mChannelPosition = channelPosition;
        this.mCategoryTotal = categoryTotal;
    }

    public TvGuideDaySchedule getCurrentSchedule() {
        return mSchedule;
    }

    public void setCurrentSchedule(TvGuideDaySchedule schedule) {
        this.mSchedule = schedule;
    }

    public TvGuideProgram getCurrentProgram() {
        return mProgram;
    }

    public Integer getCurrentProgramPosition() {
        return mProgramPosition;
    }

    public Long getCurrentPlaybackSeekPosition() {
        return mProgramSeekPosition;
    }

    /**
     * Accepts null; save() then stores null and restore() reads it back as null.
     */
    public void setCurrentPlaybackSeekPosition(Long programSeekPosition) {
        this.mProgramSeekPosition = programSeekPosition;
        Log.d(TAG, "setCurrentPlaybackSeekPosition: " + programSeekPosition);
    }

    public void setCurrentProgram(TvGuideProgram program, int programPosition, int scheduleSize) {
        // Stores a new TvGuideProgram built from the argument rather than the caller's reference,
        // and resets the shared seek position to 0.
        this.mProgram = new TvGuideProgram(program);
        this.mProgramPosition = programPosition;
        this.mProgramSeekPosition = 0L;
        this.mScheduleSize = scheduleSize;
    }

    /**
     * Same as the other overload but keeps the given seek position instead of resetting it to 0.
     */
    public void setCurrentProgram(TvGuideProgram program, int programPosition, long programSeekPosition, int scheduleSize) {
        this.mProgram = new TvGuideProgram(program);
        this.mProgramPosition = programPosition;
        this.mProgramSeekPosition = programSeekPosition;
        this.mScheduleSize = scheduleSize;
    }

    public TvGuideProgram getCurrentPlaybackProgram() {
        return mPlaybackProgram;
    }

    public void setCurrentPlaybackProgram(TvGuideProgram playbackProgram) {
        // Resets the seek position shared with the current program, so any seek stored by
        // setCurrentProgram is lost.
        this.mPlaybackProgram = new TvGuideProgram(playbackProgram);
        this.mProgramSeekPosition = 0L;
    }

    public void setCurrentPlaybackProgram(TvGuideProgram playbackProgram, Long programSeekPosition) {
        this.mPlaybackProgram = new TvGuideProgram(playbackProgram);
        this.mProgramSeekPosition = programSeekPosition;
    }

    /**
     * Category, channel, schedule and program are stored as identifiers (ID, number, date, ID),
     * each null when unset. Viewed series are not written here because registerSeriesViewed writes
     * them as they change, and the channel total is not written because restore() recomputes it.
     */
    public void save() {
        Hawk.put(KEY_FOCUS_PANE, mFocusPane);

        Hawk.put(KEY_PLAYING_TV_PROGRAM, mIsPlayingTvProgram);

        //Set "transient" data to shared preferences
        Long categoryId = mCategory != null ? mCategory.getId() : null;
        // restore() treats a null category ID as an incomplete context and stops with onError.
        Hawk.put(KEY_CATEGORY_ID, categoryId);

        Long channelNumber = mChannel != null ? mChannel.getNumber() : null;
        // The channel is stored by number because restore() looks it up with getChannelByNumber.
        Hawk.put(KEY_CHANNEL_NUMBER, channelNumber);

        LocalDate scheduleDate = mSchedule != null ? mSchedule.getDate() : null;
        Hawk.put(KEY_SCHEDULE_DATE, scheduleDate);

        Hawk.put(KEY_BROWSING_DATE, mBrowsingDate);

        Long programId = mProgram != null ? mProgram.getId() : null;
        Hawk.put(KEY_PROGRAM_ID, programId);
        // Stored as the boxed value, so a null seek position is saved as null.
        Hawk.put(KEY_PROGRAM_SEEK_POSITION, mProgramSeekPosition);

        Hawk.put(KEY_PLAYBACK_PROGRAM, mPlaybackProgram);
        Hawk.put(KEY_PLAYING_VOD_MOVIE, mIsPlayingVodMovie);

        Hawk.put(KEY_VOD_DIRECTORY_POSITION, mVodDirectoryPosition);
        Hawk.put(KEY_VOD_LISTING_POSITION, mVodListingPosition);

        Hawk.put(KEY_VOD_PLAYBACK_DIRECTORY_POSITION, mVodPlaybackDirectoryPosition);
        Hawk.put(KEY_VOD_PLAYBACK_LISTING_POSITION, mVodPlaybackListingPosition);
        Hawk.put(KEY_VOD_PLAYBACK_SERIES_ID, mVodPlaybackVideoId);
        Hawk.put(KEY_VOD_PLAYBACK_SEEK_POSITION, mVodPlaybackSeekPosition);

        Hawk.put(KEY_CHANNEL_AUDIO_LANGUAGES, mChannelAudioLanguages);
        Hawk.put(KEY_VOD_AUDIO_LANGUAGES, mVodAudioLanguages);
    }

    /**
     * Restores the saved context values and loads the schedule of the restored channel.
     *
     * @param onLoaded Called when the context data are loaded.
     * @param onError  Called when the saved context is incomplete or the schedule can't be loaded.
     */
    public void restore(Action0 onLoaded, Action0 onError) {
        // The data source comes from the application component and is used for every lookup below.
        final TvGuideDataContract dataSource = App.getComponent().getTvGuideDataSource();
        mFocusPane = Hawk.get(KEY_FOCUS_PANE, Pane.CATEGORIES);

        mIsPlayingTvProgram = Hawk.get(KEY_PLAYING_TV_PROGRAM, false);
        Long categoryId = Hawk.get(KEY_CATEGORY_ID);
        // Focus pane and live TV flag are already updated when this check fails, so an aborted
        // restore leaves them changed while the rest keeps its old values.
        if (categoryId == null) {
            onError.call();
            return;
        }
        // The lookup result is not checked, so mCategory may be null for an ID the data source no
        // longer knows.
        mCategory = dataSource.getCategoryById(categoryId);

        Long channelNumber = Hawk.get(KEY_CHANNEL_NUMBER);
        if (channelNumber == null) {
            onError.call();
            return;
        }
        // A null result from the lookup by number stops the restore through onError below.
        mChannel = dataSource.getChannelByNumber(channelNumber);
        if (mChannel != null) {
            // The position is the channel's index among the channels of the restored category, as
            // the channel list shows it. mCategoryTotal is that category's size.
            List<TvGuideChannel> channels = dataSource.getCategoryChannels(categoryId);
            mCategoryTotal = channels.size();
            // Linear scan by ID; e.g. channels [A, B, C] with B restored gives position 1 and
            // total 3. If the channel is not in the list, the position keeps its previous value.
            for (int i = 0, n = channels.size(); i < n; i++) {
                if (mChannel.getId() == channels.get(i).getId()) {
                    mChannelPosition = i;
                    break;
                }
            }
        } else {
            onError.call();
            return;
        }
        // With no stored browsing date, today's date is used, and the schedule below is loaded for
        // that date.
        mBrowsingDate = Hawk.get(KEY_BROWSING_DATE, LocalDate.now());
        // The total comes from the channel list of the "all" category.
        mTotalNumberOfChannels = dataSource.getCategoryChannels(TvGuide.ALL_CATEGORY_ID).size();

        mPlaybackProgram = Hawk.get(KEY_PLAYBACK_PROGRAM);
        // Read without a default, so the seek position can come back null.
        mProgramSeekPosition = Hawk.get(KEY_PROGRAM_SEEK_POSITION);

        mIsPlayingVodMovie = Hawk.get(KEY_PLAYING_VOD_MOVIE, false);
        mVodDirectoryPosition = Hawk.get(KEY_VOD_DIRECTORY_POSITION, 0);
        mVodListingPosition = Hawk.get(KEY_VOD_LISTING_POSITION, 0);

        mVodPlaybackDirectoryPosition = Hawk.get(KEY_VOD_PLAYBACK_DIRECTORY_POSITION, -1);
        mVodPlaybackListingPosition = Hawk.get(KEY_VOD_PLAYBACK_LISTING_POSITION, -1);
        // The stored video ID is null when no VOD playback was recorded.
        mVodPlaybackVideoId = Hawk.get(KEY_VOD_PLAYBACK_SERIES_ID, null);
        mVodPlaybackSeekPosition = Hawk.get(KEY_VOD_PLAYBACK_SEEK_POSITION, 0L);

        // Series viewed state is rebuilt from its own keys, independently of save().
        restoreVodSeriesViewedSet();

        // Empty containers are the fallback, so the language getters return null rather than
        // failing when nothing was stored.
        mChannelAudioLanguages = Hawk.get(KEY_CHANNEL_AUDIO_LANGUAGES, new LongSparseArray<>());
        mVodAudioLanguages = Hawk.get(KEY_VOD_AUDIO_LANGUAGES, new HashMap<>());

        //Load the schedule of the restored channel and pick the current program in it.
        dataSource.getSchedule(mChannel.getId(), mBrowsingDate, schedule -> {
            // The schedule, its size and the program are set only inside this callback, so callers
            // should read them after onLoaded runs.
            mSchedule = schedule;
            mScheduleSize = mSchedule.getItems().size();
            Long programId = Hawk.get(KEY_PROGRAM_ID);
            if (programId != null) {
                // A stored program ID is resolved in the loaded schedule; its position is then
                // looked up from that result.
                mProgram = mSchedule.getProgramById(programId);
                mProgramPosition = mSchedule.getProgramPosition(mProgram);
            } else {
                LocalDate now = LocalDate.now();
                // With no stored program ID, the choice depends on the schedule date: today takes
                // getLastProgram(), a past date the last item, a future date the first item; e.g.
                // yesterday's schedule starts on its last program.
                if (schedule.getDate().equals(now)) {
                    mProgram = mSchedule.getLastProgram();
                } else {
                    mProgram = mSchedule.getDate().isBefore(now) ? mSchedule.getLastProgramItem() : mSchedule.getFirstProgramItem();
                }
                mProgramPosition = mSchedule.getProgramPosition(mProgram);
            }

            // Called only after schedule, size, program and position are all assigned; load
            // failures go to onError instead.
            onLoaded.call();
        }, throwable -> onError.call());
    }

    /**
     * Overrides the total that restore() computes from the "all" category.
     */
    public void setTotalNumberOfChannels(int total) {
        mTotalNumberOfChannels = total;
    }

    public int getTotalNumberOfChannels() {
        return mTotalNumberOfChannels;
    }

    public void setChannelAudioLanguage(long channelNumber, String languageCode) {
        // An existing entry for the channel number is replaced; the map reaches storage only
        // through save().
        mChannelAudioLanguages.put(channelNumber, languageCode);
    }

    public String getChannelAudioLanguage(long channelNumber) {
        return mChannelAudioLanguages.get(channelNumber);
    }

    /**
     * The group position goes to the directory field and the item position to the listing field.
     */
    public void setVodNavigationPosition(int groupPosition, int itemPosition) {
        mVodDirectoryPosition = groupPosition;
        mVodListingPosition = itemPosition;
    }

    public void setVodDirectoryPosition(int position) {
        mVodDirectoryPosition = position;
    }

    public int getVodDirectoryPosition() {
        return mVodDirectoryPosition;
    }

    public int getVodListingPosition() {
        return mVodListingPosition;
    }

    public void setVodListingPosition(int position) {
        mVodListingPosition = position;
    }

    public int getVodPlaybackDirectoryPosition() {
        return mVodPlaybackDirectoryPosition;
    }

    /**
     * Only the first video ID is used; e.g. setVodPlaybackPosition(2, 5) with no IDs updates both
     * positions but keeps the current video ID.
     */
    public void setVodPlaybackPosition(int groupPosition,
                                       int itemPosition,
                                       String... videoIds) {
        mVodPlaybackDirectoryPosition = groupPosition;
        mVodPlaybackListingPosition = itemPosition;
        if (videoIds.length > 0) {
            mVodPlaybackVideoId = videoIds[0];
        }
    }

    public void setVodPlaybackDirectoryPosition(int position) {
        mVodPlaybackDirectoryPosition = position;
    }

    public int getVodPlaybackListingPosition() {
        return mVodPlaybackListingPosition;
    }

    public void setVodPlaybackListingPosition(int position) {
        mVodPlaybackListingPosition = position;
    }

    public long getVodPlaybackSeekPosition() {
        return mVodPlaybackSeekPosition;
    }

    public void setVodPlaybackSeekPosition(long seekPosition) {
        mVodPlaybackSeekPosition = seekPosition;
    }

    /**
     * Keyed by video ID; replaces any earlier language for that video and is stored only by
     * save().
     */
    public void setVodAudioLanguage(String videoId, String languageCode) {
        mVodAudioLanguages.put(videoId, languageCode);
    }

    public String getVodAudioLanguage(String videoId) {
        return mVodAudioLanguages.get(videoId);
    }

    public String getVodPlaybackVideoId() {
        return mVodPlaybackVideoId;
    }

    public void setVodPlaybackVideoId(String videoId) {
        mVodPlaybackVideoId = videoId;
        Log.d(TAG, "setVodPlaybackVideoId: " + videoId);
    }

    /**
     * A new series gets an empty ordered set, and the series index is written only then; the
     * series' own set is written on every call, even when the video was already present and the
     * set did not change.
     */
    public void registerSeriesViewed(String seriesId, String videoId) {
        Set<String> series = mVodSeriesViewed.get(seriesId);
        if (series == null) {
            series = new LinkedHashSet<>();
            mVodSeriesViewed.put(seriesId, series);
            Hawk.put(KEY_VOD_PLAYBACK_SERIES_VIEWED_NODES, mVodSeriesViewed.keySet());
        }
        series.add(videoId);
        Hawk.put(getVodSeriesViewedNodeKey(seriesId), series);
        Log.d(TAG, "registerSeriesViewed: " + seriesId + "/" + videoId);
    }

    /**
     * Returns false for a series that was never registered, without creating an entry.
     */
    public boolean isSeriesViewed(String seriesId, String videoId) {
        Set<String> series = mVodSeriesViewed.get(seriesId);
        return series != null && series.contains(videoId);
    }

    private String getVodSeriesViewedNodeKey(String seriesId) {
        return String.format(KEY_VOD_PLAYBACK_SERIES_VIEWED, seriesId);
    }

    /**
     * Rebuilds the map from the stored series index, reading each series' set from its own
     * formatted key.
     */
    private void restoreVodSeriesViewedSet() {
        @SuppressWarnings("unchecked") Set<String> seriesIds = Hawk.get(KEY_VOD_PLAYBACK_SERIES_VIEWED_NODES, null);
        // With no stored index the current in-memory map is kept rather than cleared.
        if (seriesIds == null) return;
        mVodSeriesViewed = new LinkedHashMap<>();
        for (String seriesId : seriesIds) {
            Set<String> ids = Hawk.get(getVodSeriesViewedNodeKey(seriesId), null);
            // A series listed in the index but lacking its own stored set is skipped.
            if (ids == null) continue;
            mVodSeriesViewed.put(seriesId, ids);
        }
    }
}
