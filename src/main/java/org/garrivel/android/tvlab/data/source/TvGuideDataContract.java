/*
 * Declares the data source the TV guide works against: categories and channels, programs and day
 * schedules, favorites, account and login, settings, upgrade information, EPG preloading, live,
 * archived and VOD stream addresses, and capability flags. Many lookups come in pairs. One form
 * returns the value directly. The other, built on RxJava, hands the result to a success action or
 * the failure to an error action, and returns a Subscription the caller can unsubscribe.
 * Operations without a result take an Action0 instead.
 */
package org.garrivel.android.tvlab.data.source;

import android.net.Uri;

import java.util.List;

import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.data.source.remote.model.upgrading.VersionResponse;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodGenres;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodInfo;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodList;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public interface TvGuideDataContract {

    /**
     * Its success action takes no arguments, so refreshed channels are not delivered through it.
     */
    Subscription updateAllChannels(Action0 successAction, Action1<Throwable> errorAction);

    List<TvGuideCategory> getCategories();

    /**
     * Callback form of the list getter above; the returned Subscription lets the caller stop the
     * delivery.
     */
    Subscription getCategories(Action1<List<TvGuideCategory>> successAction, Action1<Throwable> errorAction);

    TvGuideCategory getCategoryById(long id);

    List<TvGuideChannel> getCategoryChannels(long category);

    Subscription getCategoryChannels(long category, Action1<List<TvGuideChannel>> successAction, Action1<Throwable> errorAction);

    /**
     * Takes a boxed Long where the other lookups take long, so the parameter type admits null.
     */
    TvGuideChannel getChannelById(Long id);

    /**
     * Looks a channel up by its number rather than by its id.
     */
    TvGuideChannel getChannelByNumber(long number);

    TvGuideProgram getCurrentProgram(long channelId);

    Subscription getCurrentProgram(long channelId, Action1<TvGuideProgram> successAction, Action1<Throwable> errorAction);

    /**
     * The program is chosen by channel and local date-time; the overload with actions delivers it
     * asynchronously.
     */
    TvGuideProgram getProgram(long channelId, LocalDateTime datetime);

    Subscription getProgram(long channelId, LocalDateTime datetime, Action1<TvGuideProgram> successAction, Action1<Throwable> errorAction);

    TvGuideDaySchedule getTodaySchedule(long channelId);

    Subscription getTodaySchedule(long channelId, Action1<TvGuideDaySchedule> successAction, Action1<Throwable> errorAction);

    TvGuideDaySchedule getSchedule(long channelId, LocalDate date);

    Subscription getSchedule(long channelId, LocalDate date, Action1<TvGuideDaySchedule> successAction, Action1<Throwable> errorAction);

    List<TvGuideProgram> searchProgramsByExample(TvGuideProgram program, LocalDate startDate, LocalDate endDate);

    Subscription searchProgramsByExample(TvGuideProgram program, LocalDate startDate, LocalDate endDate, Action1<List<TvGuideProgram>> successAction, Action1<Throwable> errorAction);

    /**
     * Pattern search exists only in asynchronous form and is limited to one channel and a date
     * range.
     */
    Subscription searchProgramsByPattern(long channelId, String pattern, LocalDate startDate, LocalDate endDate, Action1<List<TvGuideProgram>> successAction, Action1<Throwable> errorAction);

    /**
     * The favorite calls take a channel id and return directly, without callbacks.
     */
    boolean isFavoriteChannel(final long channelId);

    void addFavoriteChannel(final long channelId);

    void removeFavoriteChannel(final long channelId);

    boolean toggleFavoriteChannel(final long channelId);

    Account getAccount();

    /**
     * Login has only the asynchronous form, and its success action receives no data.
     */
    Subscription login(final String loginName, final String password, Action0 successAction, Action1<Throwable> errorAction);

    TvGuideSettingsSystem getSystemSettings();

    Subscription setLanguageSetting(String language, Action0 successAction, Action1<Throwable> errorAction);

    Subscription getLanguageSetting(Action1<String> successAction, Action1<Throwable> errorAction);

    Subscription changeParentCode(String oldCode, String newCode, Action0 successAction, Action1<Throwable> errorAction);

    Subscription getDeviceModelSetting(Action1<TvGuideDeviceModelSetting> successAction, Action1<Throwable> errorAction);

    Subscription setDeviceModelSetting(String modelSetting, Action0 successAction, Action1<Throwable> errorAction);

    /**
     * Delivers a VersionResponse, whose nested UpgradeInformation type is what AppUpgradeHelper
     * takes.
     */
    Subscription getApplicationUpgradeInfo(Action1<VersionResponse> successAction, Action1<Throwable> errorAction);

    Subscription preloadFullEpg(Action0 successAction, Action1<Throwable> errorAction);

    Uri getLiveProgramVideoStreamUri(long channelId);

    Subscription getLiveProgramVideoStreamUri(long channelId, Action1<Uri> successAction, Action1<Throwable> errorAction);

    /**
     * The overloads with a parentCode take that code in addition to the channel; the archived
     * variants also take utStart next to the channel id.
     */
    Subscription getLiveProgramVideoStreamUri(long channelId, String parentCode, Action1<Uri> successAction, Action1<Throwable> errorAction);

    Uri getArchivedProgramVideoStreamUri(long channelId, long utStart);

    Subscription getArchivedProgramVideoStreamUri(long channelId, long utStart, Action1<Uri> successAction, Action1<Throwable> errorAction);

    Subscription getArchivedProgramVideoStreamUri(long channelId, long utStart, String parentCode, Action1<Uri> successAction, Action1<Throwable> errorAction);

    Subscription getStreamServerSetting(Action1<TvGuideStreamServerItem> successAction, Action1<Throwable> errorAction);

    Subscription setStreamServerSetting(String serverId, Action0 successAction, Action1<Throwable> errorAction);

    Subscription setStreamBitrateSetting(Integer bitrate, Action0 successAction, Action1<Throwable> errorAction);

    String getSearchPatternByExample(TvGuideProgram programMatchExample);

    /**
     * AppUpgradeHelper builds its file download source from this URL.
     */
    String getBaseServiceUrl();

    long[] getCategoriesOrder();

    int[] getCategoriesIcons();

    /**
     * These boolean queries take no arguments and answer synchronously.
     */
    boolean hasProgramSearch();

    boolean isNaturalCategoriesOrder();

    boolean hasSeekWithRestartFeature();

    boolean hasPlaybackBitrateOptions();

    boolean isSessionInitialized();

    boolean shouldPreloadFullEpg();

    boolean isEpgPreloadedEndUpToDate();

    Subscription getVodDirectory(Action1<VodGenres> successAction, Action1<Throwable> errorAction);

    /**
     * Listings are fetched one page at a time: pageNumber selects the page and pageEntriesCount
     * sets its size.
     */
    Subscription getVodListingPage(String genreId, int pageNumber, int pageEntriesCount, Action1<VodList> successAction, Action1<Throwable> errorAction);

    Subscription getVodInfo(String vodId, Action1<VodInfo> successAction, Action1<Throwable> errorAction);

    /**
     * VOD streams can be resolved from a string vodId or from a numeric videoId.
     */
    Subscription getVodStreamUriByVodId(String vodId, Action1<Uri>successAction, Action1<Throwable> errorAction);

    Subscription getVodStreamUriByVideoId(long videoId, Action1<Uri>successAction, Action1<Throwable> errorAction);

    Subscription searchVodListingOfGenre(String genreId, String pattern, Action1<VodList> successAction, Action1<Throwable> errorAction);
}
