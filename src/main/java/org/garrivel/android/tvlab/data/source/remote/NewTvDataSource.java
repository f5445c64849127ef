/*
 * Implements TvGuideDataContract on top of a remote JSON REST service built with Retrofit, and
 * turns its responses into the app's TV guide models. Two pieces of state are shared across
 * methods: tvGuideSession, whose id is sent with nearly every request, and tvGuide, the in-memory
 * channel and category model that also caches day schedules and stream URIs. The constructor
 * restores both from Hawk storage, and login fills them from the network. Asynchronous methods run
 * the request on a new thread, call the caller's callbacks on the Android main thread and return
 * the Rx Subscription. Their synchronous twins only read what the asynchronous calls have cached.
 */
package org.garrivel.android.tvlab.data.source.remote;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.DataSourceException;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.data.source.remote.model.channels.ChannelList;
import org.garrivel.android.tvlab.data.source.remote.model.epg.EpgSearchResult;
import org.garrivel.android.tvlab.data.source.remote.model.epg.EpgSearchResultItem;
import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.data.source.remote.model.login.Error;
import org.garrivel.android.tvlab.data.source.remote.model.upgrading.VersionResponse;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodGenres;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodInfo;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodList;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodRow;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitServiceBuilder;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSession;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramTimeInterval;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Every asynchronous method here follows the same shape: a request made with the session id,
 * subscribeOn a new thread, observeOn the main thread, then a mapping step before onSuccess. So
 * callbacks may touch UI, but they must not assume they run on the calling thread.
 */
public class NewTvDataSource implements TvGuideDataContract {

    public static final String TAG = NewTvDataSource.class.getSimpleName();

    /**
     * The order in which categories are shown, given by category id. It holds fifteen entries, and
     * getCategoriesOrder returns this exact array, so a caller that changes it changes it for
     * every instance.
     */
    private static final long[] categoriesOrder = new long[]{0L, 16L, 8L, 5L, 6L, 10L, 9L, 14L, 12L, 17L, 13L, 18L, 19L, 20L, 21L};

    /**
     * Holds the same fifteen values in the same order as categoriesOrder, so index i in one array
     * lines up with index i in the other. Add or remove entries in both arrays together.
     */
    private static final int[] categoriesIcons = new int[]{
            0,
            16,
            8,
            5,
            6,
            10,
            9,
            14,
            12,
            17,
            13,
            18,
            19,
            20,
            21
    };

    private final Context context;

    private final Gson gsonWorker;

    private final NewTvRestService service;

    /**
     * Channel and category model built by NewTvModelMapper. It stays null until a cached or
     * freshly loaded channel list exists, and many getters return null or report an error while it
     * is null.
     */
    private TvGuide tvGuide;

    /**
     * Login state whose getId() is passed to the service. It is set in the constructor only when a
     * saved "login" payload exists, otherwise only by login.
     */
    private TvGuideSession tvGuideSession;

    /**
     * Returned by the synchronous-callback methods, which finish their work before returning, so
     * the caller still gets a non-null Subscription to hold or unsubscribe.
     */
    private Subscription dummySubscription = Utils.createDummySubscription();


    /**
     * The base URL given to the builder here must match the string returned by getBaseServiceUrl.
     */
    public NewTvDataSource(Context context, Gson gsonWorker) {
        this.context = context;
        RetrofitServiceBuilder<NewTvRestService> serviceBuilder = new RetrofitServiceBuilder<>(
                NewTvRestService.class, "http://api.tv-provider.example/api/json2/");
        this.gsonWorker = gsonWorker;
        this.service = serviceBuilder.build();

        // The guide is restored only when a saved login payload exists. A cached channel list
        // found without one is ignored, so both fields stay null and isSessionInitialized is
        // false.
        String preferencesLoginPayload = Hawk.get("login");
        if (preferencesLoginPayload != null) {
            this.tvGuideSession = TvGuideSession.restore(preferencesLoginPayload);
            ChannelList channelListPayload = Hawk.get(ChannelList.class.getCanonicalName());
            if (channelListPayload != null) {
                // The channel list comes from the last successful login or updateAllChannels, so
                // the restored guide may hold stale current programs until updateAllChannels runs.
                this.tvGuide = NewTvModelMapper.importTvGuide(channelListPayload);
            }
        }
    }

    /**
     * Login user into the TV Guide service.
     * On success the session is saved and all channels are loaded.
     */
    @Override
    public Subscription login(String loginName, String password, Action0 onSuccess, Action1<Throwable> onError) {
        // Keeps the part of the device model before the first '-' and lowercases it, so "ABC-123X"
        // becomes "abc". A model with no '-' is lowercased whole.
        String platform = android.os.Build.MODEL.split("-")[0].toLowerCase();
        return this.service.login(loginName, password, "all", platform)
                .flatMap(account -> {
                    // The session is built and saved before the channel list is requested. If that
                    // second request fails, the new session is kept while tvGuide stays as it was,
                    // and onError is called.
                    this.tvGuideSession = new TvGuideSession()
                            .setSessionId(account.getSid())
                            .loginName(account.getAccount().getLogin())
                            .account(account.getAccount());
                    this.tvGuideSession.save();
                    // flatMap chains the channel fetch onto the login, using the sid from the
                    // login response, so one subscription covers both requests.
                    return this.service.getAllChannels(account.getSid());
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channelList -> {
                    // Only after the channels arrive is tvGuide replaced and the raw list
                    // persisted under the class-name key that the constructor reads back.
                    this.tvGuide = NewTvModelMapper.importTvGuide(channelList);
                    Hawk.put(ChannelList.class.getCanonicalName(), channelList);
                    onSuccess.call();
                }, onError);
    }

    @Override
    public boolean isSessionInitialized() {
        // Both the session and the guide are needed: a restored session without a cached channel
        // list still counts as not initialized.
        return this.tvGuideSession != null && this.tvGuide != null;
    }

    @Override
    public Account getAccount() {
        return this.tvGuideSession.getAccount();
    }

    @Override
    public Subscription getCategories(Action1<List<TvGuideCategory>> onSuccess, Action1<Throwable> onError) {
        if (this.tvGuide != null) {
            onSuccess.call(this.tvGuide.getCategories());
        } else {
            // The callback runs synchronously, before this method returns the shared dummy
            // subscription.
            onError.call(new DataSourceException(this.context, R.string.error_login_or_data_access));
        }
        return this.dummySubscription;
    }

    @Override
    public List<TvGuideCategory> getCategories() {
        if (this.tvGuide != null) {
            return this.tvGuide.getCategories();
        } else {
            // Returns null rather than an empty list while no guide is loaded, so callers must
            // check for null.
            return null;
        }
    }

    @Override
    public TvGuideCategory getCategoryById(long categoryId) {
        return this.tvGuide != null ? this.tvGuide.getCategoryById(categoryId) : null;
    }

    @Override
    public long[] getCategoriesOrder() {
        return categoriesOrder;
    }

    @Override
    public boolean isNaturalCategoriesOrder() {
        // Returns false, which goes together with the explicit id order in categoriesOrder.
        return false;
    }

    @Override
    public int[] getCategoriesIcons() {
        return categoriesIcons;
    }

    @Override
    public Subscription getCategoryChannels(long categoryId, Action1<List<TvGuideChannel>> onSuccess, Action1<Throwable> onError) {
        if (this.tvGuide == null) {
            onError.call(new DataSourceException(this.context, R.string.error_login_or_data_access));
        } else {
            onSuccess.call(this.tvGuide.getCategoryChannels(categoryId));
        }
        return this.dummySubscription;
    }

    @Override
    public List<TvGuideChannel> getCategoryChannels(long categoryId) {
        return this.tvGuide != null ? this.tvGuide.getCategoryChannels(categoryId) : null;
    }

    /*
     * Program guide management methods
     */

    @Override
    public Subscription updateAllChannels(Action0 onSuccess, Action1<Throwable> onError) {
        // Re-fetches the full channel list with the current session id.
        return this.service.getAllChannels(this.tvGuideSession.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channelList -> {
                    // With no guide loaded, the fetched list is dropped and nothing is persisted,
                    // yet onSuccess is still called.
                    if (this.tvGuide != null) {
                        // Update only the current programs of the channels
                        NewTvModelMapper.updateCurrentChannelPrograms(channelList, this.tvGuide);
                        // Persisting the refreshed list lets the constructor rebuild the guide
                        // with these newer current programs on the next start.
                        Hawk.put(ChannelList.class.getCanonicalName(), channelList);
                    }
                    onSuccess.call();
                }, onError);
    }

    @Override
    public boolean shouldPreloadFullEpg() {
        // Full-EPG preloading is not used by this source. Schedules are fetched per channel and
        // day instead.
        return false;
    }

    @Override
    public Subscription preloadFullEpg(Action0 onSuccess, Action1<Throwable> onError) {
        // Returns null and calls neither callback.
        return null;
    }

    @Override
    public boolean isEpgPreloadedEndUpToDate() {
        return false;
    }

    @Override
    public TvGuideProgram getCurrentProgram(long channelId) {
        // Reads only the schedule cached by getTodaySchedule or getSchedule, so it returns null
        // until one of them has run for this channel.
        if (this.tvGuide != null) {
            TvGuideDaySchedule cachedSchedule = this.tvGuide.getCachedSchedule(channelId);
            if (cachedSchedule != null) {
                return cachedSchedule.getCurrentProgram();
            }
        }
        return null;
    }

    @Override
    public TvGuideProgram getProgram(long channelId, LocalDateTime programTime) {
        if (this.tvGuide != null) {
            TvGuideDaySchedule cachedSchedule = this.tvGuide.getCachedSchedule(channelId);
            if (cachedSchedule != null) {
                return cachedSchedule.getProgramAtTime(programTime);
            }
        }
        return null;
    }

    @Override
    public Subscription getTodaySchedule(long channelId, Action1<TvGuideDaySchedule> onSuccess, Action1<Throwable> onError) {
        // The date is taken once, before the request, so both the request and the imported
        // schedule use the same day even if the response arrives after midnight.
        LocalDate today = LocalDate.now();
        return this.service.getChannelSchedule(this.tvGuideSession.getId(), String.valueOf(channelId),
                NewTvRestService.DATE_FORMAT_PROGRAM_DAY.format(today.toDate()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(programGuideDay -> {
                    TvGuideDaySchedule tvGuideDaySchedule =
                            NewTvModelMapper.importTvGuideSchedule(channelId,
                                    today.toDateTime((LocalTime) null).getMillis(), programGuideDay);
                    // Caching here is what lets the synchronous getters serve this schedule later.
                    // A later fetch for the same channel goes through cacheSchedule again.
                    this.tvGuide.cacheSchedule(tvGuideDaySchedule);
                    onSuccess.call(tvGuideDaySchedule);
                }, onError);
    }

    @Override
    public TvGuideDaySchedule getTodaySchedule(long channelId) {
        // Reads the cache only and makes no request.
        return this.tvGuide.getCachedSchedule(channelId);
    }

    @Override
    public Subscription getCurrentProgram(long channelId, Action1<TvGuideProgram> onSuccess, Action1<Throwable> onError) {
        // Every call fetches today's schedule again, caching it as a side effect, and then picks
        // the program running now from it.
        return getTodaySchedule(channelId, daySchedule -> onSuccess.call(daySchedule.getCurrentProgram()), onError);
    }

    @Override
    public Subscription getSchedule(long channelId, LocalDate day, Action1<TvGuideDaySchedule> onSuccess, Action1<Throwable> onError) {
        return this.service.getChannelSchedule(this.tvGuideSession.getId(), String.valueOf(channelId),
                NewTvRestService.DATE_FORMAT_PROGRAM_DAY.format(day.toDate()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(programGuideDay -> {
                    TvGuideDaySchedule tvGuideDaySchedule =
                            NewTvModelMapper.importTvGuideSchedule(channelId,
                                    day.toDateTime((LocalTime) null).getMillis(), programGuideDay);
                    // Schedules for any day are cached through the same cacheSchedule call. The
                    // synchronous getSchedule then looks them up by channel and day.
                    this.tvGuide.cacheSchedule(tvGuideDaySchedule);
                    onSuccess.call(tvGuideDaySchedule);
                }, onError);
    }

    @Override
    public TvGuideDaySchedule getSchedule(long channelId, LocalDate day) {
        // Cache lookup only. It returns whatever cacheSchedule stored for this channel and day.
        return this.tvGuide.getCachedSchedule(channelId, day);
    }

    @Override
    public Subscription getProgram(long channelId, LocalDateTime programTime, Action1<TvGuideProgram> onSuccess, Action1<Throwable> onError) {
        // Fetches the schedule of programTime's calendar date and then picks the program covering
        // that moment.
        return getSchedule(channelId, programTime.toLocalDate(), daySchedule -> onSuccess.call(daySchedule.getProgramAtTime(programTime)), onError);
    }

    @Override
    public boolean hasProgramSearch() {
        return true;
    }

    @Override
    public Subscription searchProgramsByExample(TvGuideProgram program, LocalDate dateFrom, LocalDate dateTo, Action1<List<TvGuideProgram>> onSuccess, Action1<Throwable> onError) {
        // The search is limited to the example program's channel, and its text comes from the
        // program title through getSearchPatternByExample.
        return searchProgramsByPattern(program.getChannelId(), getSearchPatternByExample(program), dateFrom, dateTo, onSuccess, onError);
    }

    @Override
    public Subscription searchProgramsByPattern(long channelId, String searchPattern, LocalDate dateFrom, LocalDate dateTo, Action1<List<TvGuideProgram>> onSuccess, Action1<Throwable> onError) {
        // The session id, channel id, pattern and both dates formatted with
        // DATE_FORMAT_PROGRAM_DAY are sent as strings. The raw body is parsed by hand below rather
        // than mapped by the converter.
        return this.service.searchPrograms(this.tvGuideSession.getId(), String.valueOf(channelId),
                searchPattern,
                NewTvRestService.DATE_FORMAT_PROGRAM_DAY.format(dateFrom.toDate()),
                NewTvRestService.DATE_FORMAT_PROGRAM_DAY.format(dateTo.toDate()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // A null body is reported as success with a null list, not as an error.
                    if (responseBody != null) {
                        String epgEntriesJson;
                        try {
                            // Reading the body can fail with IOException. That is reported through
                            // onError, and the return stops further processing.
                            epgEntriesJson = responseBody.string();
                        } catch (IOException e) {
                            Log.e(TAG, "searchProgramsByExample: ", e);
                            onError.call(e);
                            return;
                        }
                        // A body without any '{' gives index -1, and substring(-1) then throws.
                        int firstBraceIndex = epgEntriesJson.indexOf('{');
                        // Drops everything before the first '{', then strips every {"": prefix and
                        // turns every ]} into ]. Traced: {"":[{"a":1}]} becomes [{"a":1}]} and
                        // then [{"a":1}]. Both replaces act on the whole string, so matching text
                        // inside values is changed too.
                        epgEntriesJson = epgEntriesJson.substring(firstBraceIndex).replace("{\"\":", "").replace("]}", "]");
                        EpgSearchResult result = gsonWorker.fromJson(epgEntriesJson, EpgSearchResult.class);
                        // Sorts in place by utStart, ascending, with null start times placed last.
                        // For starts 300, null and 100 the order becomes 100, 300, null.
                        Collections.sort(result.getItems(), (leftProgram, rightProgram) -> {
                            if (leftProgram.utStart == null && rightProgram.utStart != null) {
                                return 1;
                            }
                            if (rightProgram.utStart == null && leftProgram.utStart != null) {
                                return -1;
                            }
                            if (leftProgram.utStart == null && rightProgram.utStart == null) {
                                return 0;
                            }
                            return leftProgram.utStart.compareTo(rightProgram.utStart);
                        });
                        List<TvGuideProgram> tvGuidePrograms = new ArrayList<>();
                        for (EpgSearchResultItem epgEntry : result.getItems()) {
                            // Each entry is converted on its own. One with a non-numeric id, for
                            // which Long.valueOf throws, or one rejected by the constructors is
                            // logged and skipped, so the list can be shorter than the parsed
                            // items.
                            try {
                                tvGuidePrograms.add(new TvGuideProgram(
                                        Long.valueOf(epgEntry.programId),
                                        Long.valueOf(epgEntry.channelId),
                                        new TvProgramTimeInterval(epgEntry.utStart, epgEntry.utEnd, true),
                                        Utils.stripHtml(epgEntry.name),
                                        Utils.stripHtml(epgEntry.description)));
                            } catch (Exception e) {
                                Log.w(TAG, "searchProgramsByExample: " + e.getMessage());
                            }
                        }
                        // The list keeps the sorted order from above, and any skipped entries are
                        // simply missing.
                        onSuccess.call(tvGuidePrograms);
                    } else {
                        onSuccess.call(null);
                    }
                }, onError);
    }

    @Override
    public List<TvGuideProgram> searchProgramsByExample(TvGuideProgram program, LocalDate dateFrom, LocalDate dateTo) {
        // Returns null, and makes no request and no cache lookup.
        return null;
    }

    @Override
    public String getSearchPatternByExample(TvGuideProgram program) {
        // move the first known exception found in the title to the front of the search pattern
        String searchPattern = program.getTitle();
        String foundException = null;
        // Entries in search_exceptions are tried in array order and the first one found wins, so
        // their order decides the result.
        for (String exception : context.getResources().getStringArray(R.array.search_exceptions)) {
            int index = searchPattern.indexOf(exception);
            if (index >= 0) {
                // replace removes every occurrence of the matched entry, not just the first one.
                searchPattern = searchPattern.replace(exception, "");
                foundException = exception;
                break;
            }
        }
        // cut the pattern at the first '.'
        searchPattern = searchPattern.indexOf('.') < 0 ? searchPattern : searchPattern.substring(0, searchPattern.indexOf('.'));
        // Example: if an entry "Live " matches the title "Weather Live Update. Night", the title
        // becomes "Weather Update. Night", is cut to "Weather Update", and the result is "Live
        // Weather Update". A title that starts with '.' leaves only the moved entry, or an empty
        // string.
        return (foundException == null ? "" : foundException) + searchPattern;
    }

    /*
     * Archive methods
     */

    @Override
    public boolean hasSeekWithRestartFeature() {
        return false;
    }

    @Override
    public Subscription getArchivedProgramVideoStreamUri(long channelId, long utStart, String parentCode, Action1<Uri> onSuccess, Action1<Throwable> onError) {
        // parentCode may be null when the call comes through the shorter overload. 0 is passed as
        // a fixed argument, and utStart picks the archived moment.
        return this.service.getArchiveVideoStreamUrl(this.tvGuideSession.getId(), String.valueOf(channelId), 0, parentCode, utStart)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(streamUrl -> {
                    // The service reports failures inside a normal response, so the error field is
                    // checked before the URL is used.
                    if (streamUrl.getError() != null) {
                        Error streamError = streamUrl.getError();
                        // The server message becomes the Throwable message and the server code is
                        // wrapped as the cause's message, so callers can read both.
                        onError.call(new Throwable(streamError.getMessage(), new Throwable(streamError.getCode().toString())));
                    } else {
                        String videoUrl = streamUrl.getUrl();
                        // Only the exact value "protected" is rejected. An empty URL passes on to
                        // Uri.parse.
                        if (!TextUtils.isEmpty(videoUrl) && videoUrl.equals("protected")) {
                            onError.call(new Throwable("protected"));
                        } else {
                            // Replace the 'http/ts' part of the returned URL with 'http'
                            Uri uri = Uri.parse(streamUrl.getUrl().replace("http/ts", "http"));
                            // Cached by channel and start time so that the synchronous getter with
                            // the same utStart can return it without a new request.
                            this.tvGuide.cacheVideoStreamUri(channelId, utStart, uri);
                            onSuccess.call(uri);
                        }
                    }
                }, onError);
    }

    @Override
    public Subscription getArchivedProgramVideoStreamUri(long channelId, long utStart, Action1<Uri> onSuccess, Action1<Throwable> onError) {
        // Passes a null parent code.
        return getArchivedProgramVideoStreamUri(channelId, utStart, null, onSuccess, onError);
    }

    @Override
    public Uri getArchivedProgramVideoStreamUri(long channelId, long utStart) {
        // Returns null when no guide is loaded or nothing was cached for that channel and start
        // time.
        return this.tvGuide != null ? this.tvGuide.getCachedVideoStreamUri(channelId, utStart) : null;
    }

    @Override
    public Subscription getLiveProgramVideoStreamUri(long channelId, String parentCode, Action1<Uri> onSuccess, Action1<Throwable> onError) {
        return this.service.getLiveVideoStreamUrl(this.tvGuideSession.getId(), String.valueOf(channelId), 0, parentCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(streamUrl -> {
                    if (streamUrl.getError() != null) {
                        Error streamError = streamUrl.getError();
                        onError.call(new Throwable(streamError.getMessage(), new Throwable(streamError.getCode().toString())));
                    } else {
                        String videoUrl = streamUrl.getUrl();
                        if (!TextUtils.isEmpty(videoUrl) && videoUrl.equals("protected")) {
                            onError.call(new Throwable("protected"));
                        } else {
                            // Replace the 'http/ts' part of the returned URL with 'http'
                            Uri uri = Uri.parse(streamUrl.getUrl().replace("http/ts", "http"));
                            // The live URI is cached with start time 0, which separates it from
                            // archive entries of the same channel.
                            this.tvGuide.cacheVideoStreamUri(channelId, 0L, uri);
                            onSuccess.call(uri);
                        }
                    }
                }, onError);
    }

    @Override
    public Subscription getLiveProgramVideoStreamUri(long channelId, Action1<Uri> onSuccess, Action1<Throwable> onError) {
        // Passes a null parent code.
        return getLiveProgramVideoStreamUri(channelId, null, onSuccess, onError);
    }

    @Override
    public boolean hasPlaybackBitrateOptions() {
        return false;
    }

    @Override
    public Uri getLiveProgramVideoStreamUri(long channelId) {
        // Looks up by channel only and makes no request.
        return this.tvGuide != null ? this.tvGuide.getCachedVideoStreamUri(channelId) : null;
    }

    @Override
    public Subscription getStreamServerSetting(Action1<TvGuideStreamServerItem> onSuccess, Action1<Throwable> onError) {
        // Returns null and calls neither callback. The two settings getters that follow do the
        // same.
        return null;
    }

    @Override
    public Subscription getDeviceModelSetting(Action1<TvGuideDeviceModelSetting> onSuccess, Action1<Throwable> onError) {
        return null;
    }

    @Override
    public Subscription getLanguageSetting(Action1<String> onSuccess, Action1<Throwable> onError) {
        return null;
    }

    @Override
    public TvGuideChannel getChannelById(Long channelId) {
        // Each channel lookup here returns null while no guide is loaded.
        return this.tvGuide != null ? this.tvGuide.getChannelById(channelId) : null;
    }

    @Override
    public TvGuideChannel getChannelByNumber(long channelNumber) {
        return this.tvGuide != null ? this.tvGuide.getChannelByNumber(channelNumber) : null;
    }

    @Override
    public void addFavoriteChannel(long channelId) {
        // Unlike the getters, the four favorite methods below use tvGuide without a null check, so
        // they need a loaded guide.
        this.tvGuide.addFavoriteChannel(channelId);
    }

    @Override
    public void removeFavoriteChannel(long channelId) {
        this.tvGuide.removeFavoriteChannel(channelId);
    }

    @Override
    public boolean toggleFavoriteChannel(long channelId) {
        return this.tvGuide.toggleFavoriteChannel(channelId);
    }

    @Override
    public boolean isFavoriteChannel(long channelId) {
        return this.tvGuide.isFavoriteChannel(channelId);
    }

    /*
     * VOD management methods
     */

    @Override
    public Subscription getVodDirectory(Action1<VodGenres> onSuccess, Action1<Throwable> onError) {
        // Unlike the other VOD calls, this one checks the session first. It reports the problem
        // through onError and returns null instead of a subscription.
        if (this.tvGuideSession == null) {
            onError.call(new IllegalStateException("TV Guide session isn't initialized"));
            return null;
        }
        return this.service.getVodGenres(this.tvGuideSession.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genres -> onSuccess.call(genres), onError);
    }

    @Override
    public Subscription getVodListingPage(String genreId, int pageNumber, int pageEntriesCount, Action1<VodList> onSuccess,
                                          Action1<Throwable> onError) {
        return this.service.getGenreVodList(this.tvGuideSession.getId(), genreId, pageNumber, pageEntriesCount)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vodList -> {
                    // Adjust poster URLs to have full absolute address
                    for (VodRow vodListing : vodList.getRows()) {
                        if (vodListing.getPoster() != null) {
                            // The poster path is taken as relative and the host is put in front of
                            // it. Posters that are null stay null.
                            vodListing.setPoster("http://iptv.tv-provider.example" + vodListing.getPoster());
                        }
                        // strip HTML from name and description
                        vodListing.setName(Utils.stripHtml(vodListing.getName()));
                        vodListing.setDescription(Utils.stripHtml(vodListing.getDescription()));
                    }
                    onSuccess.call(vodList);
                }, onError);
    }

    @Override
    public Subscription searchVodListingOfGenre(String genreId, String searchPattern, Action1<VodList> onSuccess, Action1<Throwable> onError) {
        return this.service.searchGenreVodList(this.tvGuideSession.getId(), genreId, searchPattern)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vodList -> {
                    // Adjust poster URLs to have full absolute address
                    for (VodRow vodListing : vodList.getRows()) {
                        if (vodListing.getPoster() != null) {
                            vodListing.setPoster("http://iptv.tv-provider.example" + vodListing.getPoster());
                        }
                    }
                    onSuccess.call(vodList);
                }, onError);
    }

    @Override
    public Subscription getVodInfo(String vodId, Action1<VodInfo> onSuccess, Action1<Throwable> onError) {
        // The response goes to onSuccess unchanged.
        return this.service.getVodInfo(this.tvGuideSession.getId(), vodId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vodInfo -> onSuccess.call(vodInfo), onError);
    }

    @Override
    public Subscription getVodStreamUriByVodId(String vodId, Action1<Uri> onSuccess, Action1<Throwable> onError) {
        return this.service.getVodUrl(this.tvGuideSession.getId(), vodId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vodUrl -> {
                    if (vodUrl.getError() != null) {
                        Error error = vodUrl.getError();
                        onError.call(new Throwable(error.getMessage(), new Throwable(error.getCode().toString())));
                    } else {
                        // Cut everything from the first space on before passing the URL further
                        String playUri = vodUrl.getUrl();
                        // Anything after the first space is cut, so "stream.m3u8 token=1" becomes
                        // "stream.m3u8". A space at index 0 is not treated as a cut point, since
                        // pos must be greater than 0.
                        int pos = playUri.indexOf(' ');
                        if (pos > 0) {
                            playUri = playUri.substring(0, pos);
                        }
                        onSuccess.call(Uri.parse(playUri));
                    }
                }, onError);
    }

    @Override
    public Subscription getVodStreamUriByVideoId(long videoId, Action1<Uri> onSuccess, Action1<Throwable> onError) {
        // Returns null and calls neither callback.
        return null;
    }

    @Override
    public Subscription setDeviceModelSetting(String deviceModel, Action0 onSuccess, Action1<Throwable> onError) {
        // No request is made. Success is reported at once and the shared dummy subscription is
        // returned.
        onSuccess.call();
        return this.dummySubscription;
    }

    @Override
    public Subscription setStreamServerSetting(String serverId, Action0 onSuccess, Action1<Throwable> onError) {
        // The setting is sent as the key "stream_server" with the chosen server id, and the
        // response body is ignored.
        return this.service.changeStreamServer(this.tvGuideSession.getId(), "stream_server", serverId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onSuccess.call(), onError);
    }

    @Override
    public Subscription setLanguageSetting(String languageId, Action0 onSuccess, Action1<Throwable> onError) {
        // Returns null and calls neither callback.
        return null;
    }

    @Override
    public Subscription setStreamBitrateSetting(Integer hlsCode, Action0 onSuccess, Action1<Throwable> onError) {
        // no-op for this service
        return this.dummySubscription;
    }

    @Override
    public Subscription getApplicationUpgradeInfo(Action1<VersionResponse> onSuccess, Action1<Throwable> onError) {
        // The version check uses its own absolute URL rather than the Retrofit base URL set in the
        // constructor.
        return this.service.getApplicationVersion("http://api.tv-provider.example:8501/api/json/CheckNewUIVersion.php")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onSuccess.call(response);
                }, onError);
    }

    @Override
    public Subscription changeParentCode(String oldPwd, String newPwd, Action0 onSuccess, Action1<Throwable> onError) {
        // The setting is sent under the key "pcode", with the old code followed by newPwd twice,
        // and the response body is ignored.
        return this.service.changeParentCode(this.tvGuideSession.getId(), "pcode", oldPwd, newPwd, newPwd)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onSuccess.call(), onError);
    }

    @Override
    public String getBaseServiceUrl() {
        // This must stay equal to the base URL passed to RetrofitServiceBuilder in the
        // constructor.
        return "http://api.tv-provider.example/api/json2/";
    }

    @Override
    public TvGuideSettingsSystem getSystemSettings() {
        // Returns null, and no system settings are built here.
        return null;
    }
}
