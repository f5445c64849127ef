/*
 * Serves TV channels, schedules, stream URIs and VOD listings from a provider's M3U playlists and
 * EPG files, cached in one of two ObjectBox stores, with login and settings kept in Hawk. The
 * constructor picks the working store from a saved index. It then either restores the session and
 * settings and rebuilds the in-memory TvGuide from that store, or creates default settings. login
 * saves the session, schedules a periodic refresh, and downloads the TV playlist only when the
 * cached one is stale or was made for another server or bitrate. The refresh fills the idle store
 * with playlist and EPG and swaps stores only after the new guide validates. Reads answer from the
 * in-memory TvGuide or straight from the working store, asynchronous results arrive on the Android
 * main thread, and the isPlaylistBusy flag keeps overlapping playlist loads apart.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.hawk.Hawk;

import io.objectbox.BoxStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvChannel;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvChannelGroup;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvChannelGroup_;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvChannel_;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvPlaylist;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMVodGroup;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMVodItem;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.MyObjectBox;
import org.garrivel.android.tvlab.data.source.DataSourceException;
import org.garrivel.android.tvlab.data.source.TvDataUpdateEvent;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.data.source.remote.model.login.Account;
import org.garrivel.android.tvlab.data.source.remote.model.upgrading.VersionResponse;
import org.garrivel.android.tvlab.data.source.remote.model.vod.Country;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodFilm;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodGenres;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodInfo;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodList;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodRow;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodVideo;
import org.garrivel.android.tvlab.domain.model.StreamBitrate;
import org.garrivel.android.tvlab.domain.model.StreamBitrateSet;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitFileService;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitServiceBuilder;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelItem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideLanguageOption;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideLanguageSettingSet;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideRemoteControlSet;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSession;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSettingsSystem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServersSet;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implementation of {@link TvGuideDataContract} that downloads an M3U playlist and an EPG file
 * from a streaming service and keeps the data locally in ObjectBox storage.
 */
public class KingmodDataSource implements  TvGuideDataContract {

    public static final String TAG = KingmodDataSource.class.getSimpleName();

    /** Storage system identifier of the working ObjectBox instance. */
    public static final String STORAGE_KEY_WORKING_OBJECT_BOX = "WORKING_OBJECT_BOX";

    /** A prefix of derived external ids of TV channels. */
    public static final String KINGMOD_DERIVED_EXT_ID_PREFIX = "KINGMOD_DERIVED_EXT_ID:";

    /**
     * Minimal delay before the scheduled playlist and EPG update.
     */
    public static final long PLAYLIST_AND_EPG_UPDATE_GUARD_TIME = 10 * 60 * 1000; // 10 minutes in milliseconds

    /** Base URL used in REST API routing as a service name. */
    private static final String BASE_REST_URL = "http://pl.streaming-provider.example/";

    /** URL template filled with streamer ID. */
    private static final String BASE_URL_TEMPLATE = BASE_REST_URL + "{serverId}/";

    /**
     * Codes and name resources of the two interface languages offered by initSettings; the "en"
     * code is also the fallback wherever no "language" value was saved in Hawk.
     */
    private static final String DEFAULT_APP_INTERFACE_LANGUAGE_CODE = "en";
    private static final int DEFAULT_APP_INTERFACE_LANGUAGE_NAME_RES_ID = R.string.label_language_english;
    private static final String SECOND_APP_INTERFACE_LANGUAGE_CODE = "ru";
    private static final int SECOND_APP_INTERFACE_LANGUAGE_NAME_RES_ID = R.string.label_language_russian;

    /**
     * Relative paths appended to the base URL; UrlTemplate fills bitrate, login and password, so
     * HIGH bitrate with login "a" and password "b" gives "hi/a/b/tv.m3u", and the VOD variant ends
     * in "vodall.m3u" instead.
     */
    private static final String TV_PLAYLIST_URL_TEMPLATE = "{bitrate}/{login}/{password}/tv.m3u";
    private static final String VOD_PLAYLIST_URL_TEMPLATE = "{bitrate}/{login}/{password}/vodall.m3u";

    /**
     * Parallel arrays: entry i of the id list pairs with entry i of the name list in initSettings,
     * so both must keep the same length; entry 0 is the default server used by getSelectedServerId
     * and preselected in new settings.
     */
    private static final String[] STREAM_SERVER_ID_LIST = { "1", "2", "3" };
    private static final String[] STREAM_SERVER_NAME_LIST = { "1", "2", "3" };
    private static final String DEFAULT_STREAM_SERVER_ID = STREAM_SERVER_ID_LIST[0];
    private static final String DEFAULT_STREAM_SERVER_NAME = STREAM_SERVER_NAME_LIST[0];

    /**
     * Id of the single device model item built in initSettings; it also serves as the preselected
     * model id.
     */
    private static long DEFAULT_DEVICE_MODEL_ID = -1;

    /** Playlist validity limit. An older playlist is downloaded again from the server. */
    private static final long EXPIRATION_PLAYLIST_MILLIS = 2 * 60 * 60 * 1000;  // 2 hours

    /** Resource string id for "Unknown" category display name */
    static final int CATEGORY_UNKNOWN_TITLE_RES_ID = R.string.category_unknown_substitution;

    /**
     * Bitrate choices: value is the path segment put into playlist URLs and titleRes the display
     * name. The ordinal becomes the StreamBitrate id, so HIGH is id 0 and LOW id 1; playlists are
     * stored with that id and isPlaylistUpdateRequired compares it, so reordering the constants
     * would make cached playlists look mismatched.
     */
    public enum BitRate {
        HIGH("hi", R.string.title_bitrate_high),
        LOW("lo", R.string.title_bitrate_low);

        String value;
        int titleRes;

        private BitRate(String value, int titleRes) {
            this.value = value;
            this.titleRes = titleRes;
        }

        public String value() {
            return this.value;
        }

        public int titleRes() {
            return this.titleRes;
        }
    }

    /**
     * Handed unchanged to callers of getCategoriesIcons; nothing in this class reads the values.
     */
    private final static int[] categoriesIcons = new int[] {
            101, 16, 10, 8, 5, 12, 6, 13, 121, 21, 19, 18, 20, 181, 17, 9, 14, 1001
    };

    /**
     * Constant names must match the placeholder text in the templates, because UrlTemplate builds
     * the search text as "{" + name() + "}".
     */
    private static enum UrlTemplateParameter {
        serverId, bitrate, login, password
    }

    /**
     * Chainable string filler for the URL templates: each set call replaces one placeholder and
     * returns this, and get returns the current text. A placeholder that is never set stays in the
     * result literally.
     */
    private class UrlTemplate {

        String workBench;

        public UrlTemplate(String template) {
            this.workBench = template;
        }

        public UrlTemplate set(UrlTemplateParameter parameter, String value) {
            // String.replace changes every occurrence, not just the first; a null value becomes an
            // empty string, so a missing login yields an empty path segment, for example
            // "hi//b/tv.m3u".
            this.workBench = this.workBench.replace(
                    "{" + parameter.name() + "}",
                    value != null ? value : ""
            );
            return this;
        }

        public String get() {
            return this.workBench;
        }
    }

    /** A guard flag that is being set to true when playlist update is in the progress and
     * prevents any playlist loading service interruption. */
    private volatile boolean isPlaylistBusy = false;
    /**
     * Guard for getVodDirectory only; it is cleared after the VOD playlist is imported or when the
     * download chain fails.
     */
    private boolean isVodPlaylistBusy = false;

    /**
     * Returned by the methods that finish synchronously or start no work, giving callers a
     * Subscription they can unsubscribe without effect.
     */
    private Subscription dummySubscription = Utils.createDummySubscription();

    /** The scheduled playlist and EPG update; each login replaces it. */
    private Subscription playlistAndEpgUpdateSubscription = dummySubscription;

    /**
     * Used to read string resources for error messages and handed to the playlist loaders and the
     * model mapper.
     */
    private final Context context;

    /**
     * Storage for TV channel Guide data, that is a local storage proxy entity used as
     * interface to ObjectBox storage.
     */
    private final BoxStore boxStore01;
    /**
     * Two stores let a background refresh fill one while readers use the other. boxStore is always
     * one of the two, set in the constructor or swapped in updatePlaylistAndEpg, and every read
     * method queries it.
     */
    private final BoxStore boxStore02;
    private BoxStore boxStore;

    /**
     * Settings and any other data needed for interaction with media sources and TV player.
     */
    private final TvGuideContext tvGuideContext;

    /**
     * In-memory guide built from the working store; null until the constructor restores a
     * logged-in session or a playlist load finishes, and many read methods return null or report
     * an error while it is null.
     */
    private TvGuide tvGuide;

    /**
     * Set by login or restored in the constructor; null for a fresh install until login runs.
     */
    private TvGuideSession tvGuideSession;
    /**
     * Created in the constructor, either restored from storage or built and saved by initSettings.
     */
    private TvGuideSettingsSystem tvGuideSystemSettings;

    /**
     * Both stores are opened on each construction. A saved login is taken as the sign that a
     * session exists: then session and settings are restored and the guide is rebuilt from the
     * working store without network access. Otherwise default settings are created and saved, and
     * tvGuide stays null until a playlist load completes.
     */
    public KingmodDataSource(Context context) {

        this.context = context;

        this.boxStore01 = MyObjectBox.builder().name("ObjectBox01")
                .androidContext(context.getApplicationContext()).build();
        this.boxStore02 = MyObjectBox.builder().name("ObjectBox02")
                .androidContext(context.getApplicationContext()).build();
        // Hawk index 1, which is also the default, selects ObjectBox01 and any other value
        // ObjectBox02; updatePlaylistAndEpg writes the index after a successful swap, so a restart
        // opens the store that was last fully loaded.
        this.boxStore = Hawk.get(STORAGE_KEY_WORKING_OBJECT_BOX, 1) == 1 ? boxStore01 : boxStore02;

        // Shared TV guide context taken from the app component.
        tvGuideContext = App.getComponent().getTvGuideContext();

        String login = Hawk.get("login");

        if (login != null) {
            // Init session object with saved login, tvGuideSession saved earlier.
            tvGuideSession = TvGuideSession.restore(login);
            // Init system settings object with previously saved value
            tvGuideSystemSettings = TvGuideSettingsSystem.restore();

            // The saved "language" value overrides the language selection held in the restored
            // settings, falling back to "en" when nothing was saved.
            tvGuideSystemSettings.getLanguageSettingsSet()
                    .setSelectedLanguageCode(Hawk.get("language", DEFAULT_APP_INTERFACE_LANGUAGE_CODE));

            // Call to restore bitrate name string resources from enum declarations
            restoreBitrateTitleResources();
            // Create TvGuide object based on data previously stored
            // in the local "virtual table".
            tvGuide = KingmodModelMapper.importTvGuide(context, boxStore);
        }
        else
            initSettings();
    }

    /** Creates REST service base URL (aka server name) from a template defined by constant. */
    private String buildBaseUrlString() {
        // With no selection the server falls back to "1", so the default base URL is BASE_REST_URL
        // followed by "1/".
        String serverId = getSelectedServerId();
        String baseUrl = new UrlTemplate(BASE_URL_TEMPLATE)
                .set(UrlTemplateParameter.serverId, serverId != null ? serverId : "")
                .get();
        return baseUrl;
    }

    /** Creates REST service base URL (aka server name) from a template defined by constant. */
    private String buildBaseUrlString(String serverId) {
        // Takes the server id directly, so updatePlaylistOnSourceChange can try a server before it
        // becomes the selected one.
        String baseUrl = new UrlTemplate(BASE_URL_TEMPLATE)
                .set(UrlTemplateParameter.serverId, serverId != null ? serverId : "")
                .get();
        return baseUrl;
    }

    /** Creates REST service URL string (aka file name) from a template defined by new constant. */
    private String buildTvPlaylistUrlString(String bitrate, String login, String password) {
        // Fills the three placeholders of the TV playlist path; the bitrate passed here is the
        // path value ("hi" or "lo"), not the numeric id.
        String serviceUrl = new UrlTemplate(TV_PLAYLIST_URL_TEMPLATE)
                .set(UrlTemplateParameter.bitrate, bitrate)
                .set(UrlTemplateParameter.login, login)
                .set(UrlTemplateParameter.password, password)
                .get();
        return serviceUrl;
    }

    /** Creates REST service URL string (aka file name) from a template defined by new constant. */
    private String buildVodPlaylistUrlString(String bitrate, String login, String password) {
        // Same substitution for the VOD playlist path, which differs only in its file name.
        String serviceUrl = new UrlTemplate(VOD_PLAYLIST_URL_TEMPLATE)
                .set(UrlTemplateParameter.bitrate, bitrate)
                .set(UrlTemplateParameter.login, login)
                .set(UrlTemplateParameter.password, password)
                .get();
        return serviceUrl;
    }

    private String getSelectedServerId() {
        // Falls back to the first configured server id when settings or a selection are missing,
        // matching the server preselected in initSettings.
        if (tvGuideSystemSettings != null && tvGuideSystemSettings.getStreamServersSet().getSelectedServer() != null)
            return tvGuideSystemSettings.getStreamServersSet().getSelectedServer().getId();
        else
            return DEFAULT_STREAM_SERVER_ID;
    }

    private String getSelectedBitrateSettingValue() {
        // Each missing link from settings to selected bitrate falls back to HIGH's path value, so
        // a URL can still be built before a bitrate is chosen.
        StreamBitrateSet bitrateSet = tvGuideSystemSettings != null ?
                tvGuideSystemSettings.getStreamBitrateSet() : null;
        StreamBitrate bitrate = bitrateSet != null ?
                bitrateSet.getSelectedStreamBitrate() : null;
        if (bitrate != null)
            return bitrate.getValue();
        else
            return BitRate.HIGH.value();
    }

    private int getSelectedBitrateSettingId() {
        // Returns the selected bitrate id, or 0, which is HIGH's ordinal and so agrees with the
        // value fallback above; this id is stored with each loaded playlist and compared in
        // isPlaylistUpdateRequired.
        StreamBitrateSet bitrateSet = tvGuideSystemSettings != null ?
                tvGuideSystemSettings.getStreamBitrateSet() : null;
        StreamBitrate bitrate = bitrateSet != null ?
                bitrateSet.getSelectedStreamBitrate() : null;
        if (bitrate != null)
            return bitrate.getId();
        else
            return 0;
    }

    private void restoreBitrateTitleResources() {
        // Rebuilds StreamBitrate entries from the enum, with the ordinal as id, and lets the
        // restored bitrate set take their title resources. It relies on tvGuideSystemSettings and
        // its bitrate set being non-null, so the constructor calls it only after restore.
        List<StreamBitrate> bitrateList = new ArrayList<>();
        for (BitRate bitrateEnum : BitRate.values()) {
            StreamBitrate bitrate = new StreamBitrate(
                    bitrateEnum.ordinal(),
                    bitrateEnum.titleRes(),
                    bitrateEnum.value()
            );
            bitrateList.add(bitrate);
        }
        // Copy bitrate title string resources to the list in the settings object.
        tvGuideSystemSettings.getStreamBitrateSet().copyBitrateTitleResources(bitrateList);
    }

    private void initSettings() {
        // Builds the first settings bundle: both interface languages with the saved or "en"
        // selection, the three numbered stream servers, both bitrates, one entry for this device
        // model, and a new remote control set; it then persists the bundle with save().
        List<TvGuideLanguageOption> languageOptionList = new ArrayList<>(1);
        languageOptionList.add(
                new TvGuideLanguageOption(
                        DEFAULT_APP_INTERFACE_LANGUAGE_CODE,
                        context.getString(DEFAULT_APP_INTERFACE_LANGUAGE_NAME_RES_ID)
                ));
        languageOptionList.add(
                new TvGuideLanguageOption(
                        SECOND_APP_INTERFACE_LANGUAGE_CODE,
                        context.getString(SECOND_APP_INTERFACE_LANGUAGE_NAME_RES_ID)
                ));

        TvGuideLanguageSettingSet languageSettingSet = new TvGuideLanguageSettingSet(
                languageOptionList,
                Hawk.get("language", DEFAULT_APP_INTERFACE_LANGUAGE_CODE)
        );

        // This data source uses plain numbers as stream server ids and names.
        List<TvGuideStreamServerItem> serverList = new ArrayList<>();
        for (int i = 0; i < STREAM_SERVER_ID_LIST.length; i++) {
            serverList.add(new TvGuideStreamServerItem(STREAM_SERVER_ID_LIST[i],
                    null,
                    STREAM_SERVER_NAME_LIST[i], null));
        }

        // Server "1" is preselected, so the stored selection and getSelectedServerId's fallback
        // agree.
        TvGuideStreamServerItem selectedServer = serverList.get(0);
        TvGuideStreamServersSet streamServersSet = new TvGuideStreamServersSet(serverList, selectedServer);

        // Get bitrate options from enum declarations
        List<StreamBitrate> bitrateList = new ArrayList<>();
        for (BitRate bitrateEnum : BitRate.values()) {
             StreamBitrate bitrate = new StreamBitrate(
                     bitrateEnum.ordinal(),
                     bitrateEnum.titleRes(),
                     bitrateEnum.value()
             );
             bitrateList.add(bitrate);
        }
        // bitrateList.get(0) is HIGH because values() follows declaration order, so new settings
        // select id 0.
        StreamBitrateSet streamBitrateSet = new StreamBitrateSet(bitrateList, bitrateList.get(0).getId());

        List<TvGuideDeviceModelItem> deviceModelItemList = new ArrayList<>();
        // The only device model offered is the one this device reports, under
        // DEFAULT_DEVICE_MODEL_ID.
        deviceModelItemList.add(new TvGuideDeviceModelItem(
                DEFAULT_DEVICE_MODEL_ID,
                TvGuideDeviceModelSetting.getThisDeviceModelName()
        ));
        TvGuideDeviceModelSetting deviceModelSetting = new TvGuideDeviceModelSetting(
                deviceModelItemList,
                DEFAULT_DEVICE_MODEL_ID
        );

        TvGuideRemoteControlSet remoteControlSet = new TvGuideRemoteControlSet();

        // Create a new setting bundle.
        tvGuideSystemSettings = new TvGuideSettingsSystem(
                languageSettingSet,
                streamServersSet,
                deviceModelSetting,
                remoteControlSet
        );
        // The constructor used above takes no bitrate set, so it is attached here before save() is
        // called.
        tvGuideSystemSettings.setStreamBitrateSet(streamBitrateSet);
        // Save the new settings
        tvGuideSystemSettings.save();
    }

    @Override
    public String getBaseServiceUrl() {
        // Computed on each call, so it follows a later change of the selected server.
        return buildBaseUrlString();
    }

    /**
     * Schedules updatePlaylistAndEpg with a period of expiration plus guard time, 2 h + 10 min =
     * 130 min. The first delay is the full period when a download is due now, otherwise the time
     * left until the current playlist is one period old, never under 10 minutes. Example: a
     * playlist created 100 minutes ago gives 130 - 100 = 30 minutes; one created 125 minutes ago
     * gives 5, which is raised to 10.
     */
    private void setupPlaylistAndEpgUpdate() {
        // Automatic update task setup.
        final long nowTime = System.currentTimeMillis();
        long initialDelay;
        final long refreshPeriod = EXPIRATION_PLAYLIST_MILLIS + PLAYLIST_AND_EPG_UPDATE_GUARD_TIME;
        // When an update is required, login downloads the playlist itself right after scheduling,
        // so the timer's first run can wait a full period.
        if (isPlaylistUpdateRequired()) {
            // The playlist is loaded on login, the first scheduled update follows a full period later.
            initialDelay = refreshPeriod;
        } else {
            KMTvPlaylist currentPlaylist = getCurrentPlaylist();
            if (currentPlaylist != null) {
                long timeBeforePlaylistExpired = refreshPeriod - (nowTime - currentPlaylist.getCreationTimeMillis());
                // Time left until the current playlist expires, but not less than the guard time.
                initialDelay = timeBeforePlaylistExpired >= PLAYLIST_AND_EPG_UPDATE_GUARD_TIME ?
                        timeBeforePlaylistExpired : PLAYLIST_AND_EPG_UPDATE_GUARD_TIME;
            } else {
                // No current playlist, wait a full period.
                initialDelay = refreshPeriod;
            }
        }
        // Applies the 10-minute floor to the delay from every branch once more.
        initialDelay = initialDelay > PLAYLIST_AND_EPG_UPDATE_GUARD_TIME ? initialDelay : PLAYLIST_AND_EPG_UPDATE_GUARD_TIME;
        final long period = refreshPeriod;

        Log.d(TAG, "setupPlaylistAndEpgUpdate: initial delay " + initialDelay + ", period " + period);

        // Cancels the timer of any earlier login so repeated logins do not stack timers; on the
        // first call this unsubscribes the dummy subscription.
        playlistAndEpgUpdateSubscription.unsubscribe();
        // interval emits 0, 1, 2 and so on, first after initialDelay and then every period; each
        // tick is observed on the main thread, so updatePlaylistAndEpg starts there and reads
        // boxStore and isPlaylistBusy from that thread.
        playlistAndEpgUpdateSubscription = Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(step -> {
                    Log.d(TAG, "setupPlaylistAndEpgUpdate: STEP " + step);
                    updatePlaylistAndEpg();
                }, e -> Log.e(TAG, "login: update timer error"),
                        () -> Log.d(TAG, "login: update sequence completed"));
    }

    //----------------------------------------------

    @Override
    public Subscription login(String login, String password, Action0 onSuccess, Action1<Throwable> onError) {

        // This object used to identify who we are logging in with,
        // and further will be cached for the same aims.
        tvGuideSession = new TvGuideSession()
                .setSessionId(login + "." + System.currentTimeMillis())
                .loginName(login)
                .accessCode(password)
                .account(new Account(login));

        // Save the session data. Method save() can be called later, too.
        tvGuideSession.save();

        // Schedule periodic playlist and EPG updates.
        setupPlaylistAndEpgUpdate();

        // A fresh playlist for the selected server and bitrate is reused: success is reported at
        // once without network access. The refresh timer above is scheduled in both cases.
        if (!isPlaylistUpdateRequired()) {
            onSuccess.call();
            return dummySubscription;
        }

        // Special case test, return if logging in while loading already proceeding.
        if (isPlaylistBusy) {
            // A playlist load started earlier by login, the timer or a source change is still
            // running; this call returns without invoking either callback.
            Log.d(TAG, "login: login while playlist in the progress of loading.");
            return dummySubscription;
        }

        String baseServiceUrl = buildBaseUrlString();
        // The login and password passed in, not values read from Hawk, go into the playlist path.
        String serviceUrl = buildTvPlaylistUrlString(getSelectedBitrateSettingValue(), login, password);

        Log.d(TAG, "login: playlist from " + baseServiceUrl);

        RetrofitServiceBuilder<RetrofitFileService> serviceBuilder =
                new RetrofitServiceBuilder<>(RetrofitFileService.class, baseServiceUrl);

        RetrofitFileService service = serviceBuilder.build();

        // Set before subscribing; it is cleared on the worker thread after a successful import or
        // on the main thread in the error callback, and volatile makes each write visible across
        // those threads.
        isPlaylistBusy = true;

        return service.downloadFile(serviceUrl)
                // Next list of transformations executes in worker thread.
                .flatMap(responseBody -> {
                    // Unlike the timer refresh, login loads straight into the working store, and
                    // tvGuide is rebuilt from it on the worker thread.
                    KingmodTvPlaylistLoader loader = new KingmodTvPlaylistLoader(context, boxStore);
                    boolean result = loader.loadPlaylist(
                            responseBody.byteStream(),
                            getSelectedServerId(),
                            getSelectedBitrateSettingId(),
                            e -> Log.e(TAG, "login: ", e)
                    );
                    if (result) {
                        // Create TvGuide object based on data imported to the local "virtual tables".
                        tvGuide = KingmodModelMapper.importTvGuide(context, boxStore);
                        isPlaylistBusy = false;
                        // Observable.just(null) only signals that the step finished; the
                        // subscriber ignores the value and calls onSuccess.
                        return Observable.just(null);
                    }
                    else {
                        // A parse failure becomes an error carrying the login or data access
                        // message, and the error callback below clears the busy flag.
                        return Observable.error(new DataSourceException(context.getString(R.string.error_login_or_data_access)));
                    }
                })
                // Specify that the sequence will be executed in a new thread
                .subscribeOn(Schedulers.newThread())
                // Specify that next sequence will be executed in UI thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(parsingResult -> {
                            Log.d(TAG, "login: complete");
                            onSuccess.call();
                        },
                        e -> {
                            // Also runs when the download itself fails, a case the worker-thread
                            // code never reaches.
                            isPlaylistBusy = false;
                            onError.call(e);
                        }
                );
    }

    private KMTvPlaylist getCurrentPlaylist() {
        // The store is read as holding a single playlist record: the first one returned by getAll
        // is used, or null when the box is empty.
        List<KMTvPlaylist> playlistList = boxStore.boxFor(KMTvPlaylist.class).getAll();
        return playlistList != null && playlistList.size() != 0 ? playlistList.get(0) : null;
    }

    private boolean isPlaylistUpdateRequired() {
        // An update is due when there is no playlist, when it is older than 2 hours, or when it
        // was loaded for another server or bitrate than the one now selected. Example: a playlist
        // created 90 minutes ago on server "1" with bitrate id 0 gives false while "1" and HIGH
        // are selected; selecting LOW makes it true.
        KMTvPlaylist currentPlaylist = getCurrentPlaylist();
        if (currentPlaylist == null) {
            return true;
        }
        else {
            return !(
                    System.currentTimeMillis() - currentPlaylist.getCreationTimeMillis() <= EXPIRATION_PLAYLIST_MILLIS &&
                    currentPlaylist.getStreamServerId().equals(getSelectedServerId()) &&
                    currentPlaylist.getBitrateId() == getSelectedBitrateSettingId()
            );
        }
    }

    @Override
    public boolean isEpgPreloadedEndUpToDate() {
        KMTvPlaylist currentPlaylist = getCurrentPlaylist();
        // Reads the EPG-preloaded flag kept in the current playlist record; with no playlist the
        // answer is false.
        return currentPlaylist != null && currentPlaylist.isEpgPreloaded();
    }

    @Override
    public Subscription preloadFullEpg(Action0 onSuccess, Action1<Throwable> onError) {
        // Three cases: an already preloaded playlist reports success at once; a playlist carrying
        // an EPG URI has that file downloaded from the current base URL, loaded into the working
        // store and tvGuide rebuilt; no playlist or no EPG URI reports an error at once.
        KMTvPlaylist currentPlaylist = getCurrentPlaylist();
        if (currentPlaylist != null && currentPlaylist.isEpgPreloaded()) {
            // Already preloaded
            onSuccess.call();
        }
        else if (currentPlaylist != null && currentPlaylist.getEpgLiteUri() != null) {
            String baseServiceUrl = buildBaseUrlString();
            // The EPG URI stored with the playlist is passed to downloadFile as the file path.
            String serviceUrl = currentPlaylist.getEpgLiteUri().toString();

            Log.d(TAG, "preloadFullEpg: from " + baseServiceUrl + serviceUrl);

            RetrofitServiceBuilder<RetrofitFileService> serviceBuilder =
                    new RetrofitServiceBuilder<>(RetrofitFileService.class, baseServiceUrl);
            RetrofitFileService service = serviceBuilder.build();
            return service.downloadFile(serviceUrl)
                    // Next list of transformations executes in worker thread.
                    .flatMap(responseBody -> {
                        KingmodTvPlaylistLoader loader = new KingmodTvPlaylistLoader(context, boxStore);
                        boolean result = loader.loadEpg(
                                responseBody.byteStream(),
                                e -> Log.e(TAG, "preloadFullEpg: ", e)
                        );
                        if (result) {
                            // Create TvGuide object based on data imported to the local "virtual tables".
                            tvGuide = KingmodModelMapper.importTvGuide(context, boxStore);
                            return Observable.just(null);
                        }
                        else {
                            return Observable.error(new DataSourceException(context.getString(R.string.error_loading_epg)));
                        }
                    })
                    // Specify that the sequence will be executed in a new thread
                    .subscribeOn(Schedulers.newThread())
                    // Specify that next sequence will be executed in UI thread
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(parsingResult -> {
                                Log.d(TAG, "preloadFullEpg: end");
                                onSuccess.call();
                            },
                            e -> {
                                isPlaylistBusy = false;
                                onError.call(e);
                            }
                    );
        }
        else {
            onError.call(new DataSourceException(context.getString(R.string.error_loading_epg)));
        }
        // Reached only by the two synchronous branches, since the downloading branch returns its
        // own subscription above.
        return this.dummySubscription;
    }

    /**
     * Timer task that refreshes both files into the idle store: the playlist is downloaded and
     * parsed, then the EPG the new playlist names, then a TvGuide is built from the idle store.
     * Only when every step succeeds and the guide is valid does the main-thread callback swap
     * stores; any failure leaves the working store and tvGuide as they were and is logged. It is
     * skipped while another playlist load holds isPlaylistBusy.
     */
    private void updatePlaylistAndEpg() {
        if (isPlaylistBusy) {
            Log.d(TAG, "updatePlaylistAndEpg: already updating ...");
            return;
        }

        // Load into the currently unused store and switch to it on success.
        BoxStore newBoxStore  = boxStore == boxStore01? boxStore02 : boxStore01;

        String baseServiceUrl = buildBaseUrlString();
        // Credentials come from the Hawk "login" and "password" keys, since a timer tick has no
        // caller to pass them.
        String serviceUrl = buildTvPlaylistUrlString(
                getSelectedBitrateSettingValue(),
                Hawk.get("login"),
                Hawk.get("password")
        );

        Log.d(TAG, "updatePlaylistAndEpg: playlist from " + baseServiceUrl);

        RetrofitServiceBuilder<RetrofitFileService> serviceBuilder =
                new RetrofitServiceBuilder<>(RetrofitFileService.class, baseServiceUrl);

        RetrofitFileService service = serviceBuilder.build();

        isPlaylistBusy = true;

        service.downloadFile(serviceUrl)
                // Next list of transformations executes in worker thread.
                .flatMap(responseBody -> {
                    // The loader writes into the idle store, so readers of boxStore keep seeing
                    // the old data while the refresh runs.
                    KingmodTvPlaylistLoader loader = new KingmodTvPlaylistLoader(context, newBoxStore);
                    boolean parsingResult = loader.loadPlaylist(
                            responseBody.byteStream(),
                            getSelectedServerId(),
                            getSelectedBitrateSettingId(),
                            e -> {
                                Log.e(TAG, "updatePlaylistAndEpg: ", e);
                            }
                    );

                    if(parsingResult) {
                        // Download and parse epg file.
                        KMTvPlaylist newPlaylist = newBoxStore.boxFor(KMTvPlaylist.class).getAll().get(0);
                        // The EPG download is chained inside flatMap, so it starts only after the
                        // playlist parsed; get(0) takes the first playlist record of the idle
                        // store and uses its EPG URI as the file path.
                        return service.downloadFile(newPlaylist.getEpgLiteUri().toString());
                    }
                    else {
                        return Observable.error(new DataSourceException(context.getString(R.string.error_login_or_data_access)));
                    }
                })
                // Transform: supply the next step with a result of parsing.
                .flatMap(responseBody -> {
                    KingmodTvPlaylistLoader loader = new KingmodTvPlaylistLoader(context, newBoxStore);
                    boolean result = loader.loadEpg(
                            responseBody.byteStream(),
                                e -> {
                                    Log.e(TAG, "updatePlaylistAndEpg: ", e);
                                }
                    );
                    if (result) {
                        // Create TvGuide object based on data imported to the local "virtual tables".
                        TvGuide newTvGuide = KingmodModelMapper.importTvGuide(context, newBoxStore);
                        // A guide the mapper reports as invalid is rejected like a parse failure,
                        // so such a guide never replaces the working data.
                        if (newTvGuide.isInvalid())
                            return Observable.error(new DataSourceException(context.getString(R.string.error_loading_epg)));
                        return Observable.just(newTvGuide);
                    }
                    else {
                        return Observable.error(new DataSourceException(context.getString(R.string.error_loading_epg)));
                    }
                })
                // Specify that the sequence will be executed in a new thread
                .subscribeOn(Schedulers.newThread())
                // Specify that next sequence will be executed in UI thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newTvGuide -> {
                            // Here we sure that the new data store is valid - switch to it, on the
                            // main thread that reads it.
                            Hawk.put(STORAGE_KEY_WORKING_OBJECT_BOX, newBoxStore == boxStore01? 1 : 2);
                            // boxStore is reassigned on the main thread, after the index was
                            // saved; reads that follow, later schedule loads and stream URIs all
                            // use the new store.
                            boxStore = newBoxStore;

                            tvGuide = newTvGuide;
                            // Update current selected channel to keep it valid after db update
                            updateTvGuideContext(newBoxStore, tvGuide);
                            // Cleared only after the context fix-up, so the next tick or login
                            // sees the swapped store when it starts a new load.
                            isPlaylistBusy = false;
                            Log.d(TAG, "updatePlaylistAndEpg: SUCCESS");
                            // Notify subscribers about the data update
                            EventBus.getDefault().post(new TvDataUpdateEvent());
                        },
                        e -> {
                            isPlaylistBusy = false;
                            Log.e(TAG, "updatePlaylistAndEpg: ", e);
                            // Failures are also written to Crashlytics as a log line carrying the
                            // error's cause.
                            Crashlytics.log(Log.ERROR, TAG,
                                    "updatePlaylistAndEpg: ERROR " + (e != null ? e.getCause() : ""));
                        });
    }

    /**
     * Re-points the user's current category and channel at records of the new store, matching by
     * title because ids from the old store need not exist in the new one. An unmatched category is
     * cleared from the context. An unmatched channel is replaced by the first channel of the local
     * currentCategory when that is non-null and its list is not empty; otherwise the channel stays
     * as it was.
     */
    private void updateTvGuideContext(BoxStore newBoxStore, TvGuide newTvGuide) {

        TvGuideCategory currentCategory = tvGuideContext.getCurrentCategory();
        if (currentCategory != null) {
            // A record can be not found by id because playlist was recreated while this app was
            // waiting for the user input. In this case the context must be corrected - the
            // pointers to non-existent objects removed.
            KMTvChannelGroup newGroup = newBoxStore.boxFor(KMTvChannelGroup.class).query()
                    .equal(KMTvChannelGroup_.title, currentCategory.getTitle())
                    .build().findFirst();
            if (newGroup != null)
                currentCategory.setId(newGroup.getId());
            else
                tvGuideContext.setCurrentCategory(null);
        }
        TvGuideChannel currentChannel = tvGuideContext.getCurrentChannel();
        if (currentChannel != null) {
            // Reason of correction the same as above.
            KMTvChannel newChannel = newBoxStore.boxFor(KMTvChannel.class).query()
                    .equal(KMTvChannel_.displayName, currentChannel.getTitle())
                    .build().findFirst();
            if (newChannel != null)
                currentChannel.setId(newChannel.getId());
            else if (currentCategory != null){
                // Uses the category id as updated above when the category was matched.
                List<TvGuideChannel> chList = newTvGuide.getCategoryChannels(currentCategory.getId());
                if (chList.size() > 0) {
                    TvGuideChannel nearestChannel = chList.get(0);
                    tvGuideContext.setCurrentChannel(nearestChannel, 0, chList.size());
                }
            }
        }
    }

    @Override
    public boolean isSessionInitialized() {
        // Needs both a session and a built guide; after a fresh login the session exists at once
        // but the guide appears only when the playlist import completes.
        return tvGuideSession != null && tvGuide != null;
    }

    @Override
    public TvGuideSettingsSystem getSystemSettings() {
        return tvGuideSystemSettings;
    }

    @Override
    public Account getAccount() {
        // Requires tvGuideSession, which login or the constructor's restore sets.
        return tvGuideSession.getAccount();
    }

    @Override
    public Subscription getCategories(Action1<List<TvGuideCategory>> onSuccess, Action1<Throwable> onError) {
        // Answers synchronously from the in-memory guide: the callback runs on the caller's thread
        // before the dummy subscription is returned.
        if (tvGuide == null) {
            onError.call(new DataSourceException(context, R.string.error_login_or_data_access));
            return dummySubscription;
        }
        onSuccess.call(tvGuide.getCategories());
        return dummySubscription;
    }

    @Override
    public List<TvGuideCategory> getCategories() {
        return tvGuide == null ? null : tvGuide.getCategories();
    }

    @Override
    public TvGuideCategory getCategoryById(long id) {
        return tvGuide == null ? null : tvGuide.getCategoryById(id);
    }

    @Override
    public boolean isNaturalCategoriesOrder() {
        // Always true, so getCategoriesOrder returns the guide's own order whenever a guide exists
        // and null otherwise.
        return true;
    }

    @Override
    public long[] getCategoriesOrder() {
        return isNaturalCategoriesOrder() && tvGuide != null ? tvGuide.getNaturalCategoriesOrder() : null;
    }

    @Override
    public int[] getCategoriesIcons() {
        return categoriesIcons;
    }

    /** Updates current programs of all channels in background. */
    @Override
    public Subscription updateAllChannels(Action0 onSuccess, Action1<Throwable> onError) {
        // While a playlist load runs, success is reported at once and no channel programs are
        // refreshed.
        if (isPlaylistBusy) {
            onSuccess.call();
        }
        else {
            // defer runs the mapper on a new thread at subscription time, against the store and
            // guide current then; this subscription is returned so the caller can cancel delivery.
            return Observable.defer(() -> {
                // Update current programs of all channels.
                KingmodModelMapper.updateCurrentChannelPrograms(boxStore, tvGuide);
                return Observable.just(null);
            })
                    .subscribeOn(Schedulers.newThread())
                    // Specify that next sequence will be executed in UI thread
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(channels -> onSuccess.call(),
                            onError
                    );
        }
        // Reached only from the busy branch.
        return dummySubscription;
    }

    @Override
    public Subscription getCategoryChannels(long category, Action1<List<TvGuideChannel>> onSuccess, Action1<Throwable> onError) {
        if (tvGuide == null) {
            onError.call(new DataSourceException(context, R.string.error_login_or_data_access));
            return dummySubscription;
        }
        onSuccess.call(tvGuide.getCategoryChannels(category));
        return dummySubscription;
    }

    @Override
    public List<TvGuideChannel> getCategoryChannels(long categoryId) {
        return tvGuide == null ? null : tvGuide.getCategoryChannels(categoryId);
    }

    @Override
    public TvGuideChannel getChannelById(Long channelId) {
        return tvGuide == null ? null : tvGuide.getChannelById(channelId);
    }

    @Override
    public TvGuideChannel getChannelByNumber(long channelNo) {
        return tvGuide == null ? null : tvGuide.getChannelByNumber(channelNo);
    }

    @Override
    public void addFavoriteChannel(long channelId) {
        // The favorite methods act on the in-memory guide only and need tvGuide to be non-null.
        tvGuide.addFavoriteChannel(channelId);
    }

    @Override
    public void removeFavoriteChannel(long channelId) {
        tvGuide.removeFavoriteChannel(channelId);
    }

    @Override
    public boolean toggleFavoriteChannel(long channelId) {
        return tvGuide.toggleFavoriteChannel(channelId);
    }

    @Override
    public boolean isFavoriteChannel(long channelId) {
        return tvGuide.isFavoriteChannel(channelId);
    }

    @Override
    public Subscription getTodaySchedule(long channelId, Action1<TvGuideDaySchedule> onSuccess, Action1<Throwable> onError) {
        // The channel id is first checked against the working store synchronously, so an unknown
        // id reports an error on the caller's thread. Otherwise today's schedule is built on a new
        // thread and cached in tvGuide, where the synchronous getTodaySchedule and
        // getCurrentProgram find it later.
        KMTvChannel channelEntry = boxStore.boxFor(KMTvChannel.class).get(channelId);
        if (channelEntry == null) {
            onError.call(new DataSourceException(context, R.string.error_message_getting_schedule));
            return dummySubscription;
        }
        return Observable.defer(() -> {
                TvGuideDaySchedule schedule = KingmodModelMapper.importTvGuideSchedule(boxStore, channelId, LocalDate.now());
                tvGuide.cacheSchedule(schedule);
                return Observable.just(schedule);
            })
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess::call, onError);
    }

    @Override
    public Subscription getSchedule(long channelId, LocalDate dateMarker, Action1<TvGuideDaySchedule> onSuccess, Action1<Throwable> onError) {
        // Same flow as getTodaySchedule for any date; the cached result is read back by
        // getSchedule(channelId, dateMarker).
        KMTvChannel channelEntry = boxStore.boxFor(KMTvChannel.class).get(channelId);
        if (channelEntry == null) {
            onError.call(new DataSourceException(context, R.string.error_message_getting_schedule));
            return dummySubscription;
        }
        return Observable.defer(() -> {
                    TvGuideDaySchedule schedule = KingmodModelMapper.importTvGuideSchedule(boxStore, channelId, dateMarker);
                    tvGuide.cacheSchedule(schedule);
                    return Observable.just(schedule);
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(schedule -> onSuccess.call(schedule), onError);
    }

    @Override
    public TvGuideDaySchedule getTodaySchedule(long channelId) {
        // Returns only what an earlier asynchronous load cached; it does not query the store.
        return tvGuide.getCachedSchedule(channelId);
    }

    @Override
    public TvGuideDaySchedule getSchedule(long channelId, LocalDate dateMarker) {
        return tvGuide.getCachedSchedule(channelId, dateMarker);
    }

    @Override
    public Subscription getCurrentProgram(long channelId, Action1<TvGuideProgram> onSuccess, Action1<Throwable> onError) {
        // Loads today's schedule and picks the current program from it, so each call also
        // refreshes the cache.
        return getTodaySchedule(
                channelId,
                schedule -> onSuccess.call(schedule.getCurrentProgram()),
                onError
        );
    }

    @Override
    public TvGuideProgram getCurrentProgram(long channelId) {
        if (tvGuide == null)
            return null;
        // Reads the cached schedule only; null when no schedule was loaded for the channel.
        TvGuideDaySchedule schedule = tvGuide.getCachedSchedule(channelId);
        if (schedule != null)
            return schedule.getCurrentProgram();
        else
            return null;
    }

    @Override
    public Subscription getProgram(long channelId, LocalDateTime timeMarker, Action1<TvGuideProgram> onSuccess, Action1<Throwable> onError) {
        // The marker's date selects the schedule to load, then the program covering the marker's
        // time is taken from it.
        return getSchedule(
                channelId,
                timeMarker.toLocalDate(),
                schedule -> onSuccess.call(schedule.getProgramAtTime(timeMarker)),
                onError
        );
    }

    @Override
    public TvGuideProgram getProgram(long channelId, LocalDateTime timeMarker) {
        if (tvGuide == null)
            return null;
        TvGuideDaySchedule schedule = tvGuide.getCachedSchedule(channelId);
        if (schedule != null)
            return schedule.getProgramAtTime(timeMarker);
        else
            return null;
    }

    @Override
    public boolean hasSeekWithRestartFeature() {
        return true;
    }

    @Override
    public boolean hasProgramSearch() {
        return false;
    }

    @Override
    public boolean hasPlaybackBitrateOptions() {
        return true;
    }

    @Override
    public Subscription getArchivedProgramVideoStreamUri(long channelId,
                                                         long startTimeUtc,
                                                         String bitrate,
                                                         Action1<Uri> onSuccess,
                                                         Action1<Throwable> onError) {
        // Delegates to the synchronous builder; the bitrate argument is not passed on, and the
        // callbacks run on the caller's thread.
        Uri uri = getArchivedProgramVideoStreamUri(channelId, startTimeUtc);
        if (uri != null) {
            Log.d(TAG, "getArchivedProgramVideoStreamUri: " + uri + " @ " + startTimeUtc);
            onSuccess.call(uri);
        } else {
            onError.call(new DataSourceException(context, R.string.error_getting_video_stream_url));
        }
        return dummySubscription;
    }

    @Override
    public String getSearchPatternByExample(TvGuideProgram example) {
        // This data source doesn't support search patterns
        return null;
    }

    @Override
    public List<TvGuideProgram> searchProgramsByExample(TvGuideProgram example,
                                                        LocalDate dateFrom,
                                                        LocalDate dateTo) {
        // This data source doesn't support searching by example
        return null;
    }

    /**
     * Returns null rather than a subscription and calls neither callback.
     */
    @Override
    public Subscription searchProgramsByExample(TvGuideProgram example,
                                                LocalDate dateFrom,
                                                LocalDate dateTo,
                                                Action1<List<TvGuideProgram>> onSuccess,
                                                Action1<Throwable> onError) {
        // This data source doesn't support searching by example
        return null;

    }

    @Override
    public Subscription searchProgramsByPattern(long channelId,
                                                String searchPattern,
                                                LocalDate dateFrom,
                                                LocalDate dateTo,
                                                Action1<List<TvGuideProgram>> onSuccess,
                                                Action1<Throwable> onError) {
        // This data source doesn't support searching of certain programs with a key
        return null;
    }

    @Override
    public Subscription searchVodListingOfGenre(String genreId, String searchPattern,
                                                Action1<VodList> onSuccess,
                                                Action1<Throwable> onError) {
        // This data source doesn't support VOD search
        return null;
    }

    @Override
    public Subscription getArchivedProgramVideoStreamUri(long channelId,
                                                            long startTimeUtc,
                                                         Action1<Uri> onSuccess,
                                                         Action1<Throwable> onError) {
        Uri uri = getArchivedProgramVideoStreamUri(channelId, startTimeUtc);
        if (uri != null) {
            Log.d(TAG, "getArchivedProgramVideoStreamUri: " + uri + " @ " + startTimeUtc);
            onSuccess.call(uri);
        } else {
            onError.call(new DataSourceException(context, R.string.error_getting_video_stream_url));
        }
        return dummySubscription;
    }

    @Override
    public Subscription getLiveProgramVideoStreamUri(long channelId, String bitrate, Action1<Uri> onSuccess, Action1<Throwable> onError) {
        // Play the video stream of the program beeing currently broadcasted on the channel.
        KMTvChannel channelEntry = boxStore.boxFor(KMTvChannel.class).get(channelId);
        if (channelEntry != null) {
            Log.d(TAG, "getLiveProgramVideoStreamUri: " + channelEntry.getStreamUri());
            // Delivered synchronously with the stored URI; the bitrate argument is not used, and
            // the channel's URI comes from the playlist downloaded for the selected bitrate.
            onSuccess.call(channelEntry.getStreamUri());
        }
        else {
            onError.call(new DataSourceException(context, R.string.error_getting_video_stream_url));
        }
        return dummySubscription;
    }

    @Override
    public Subscription getLiveProgramVideoStreamUri(long channelId, Action1<Uri> onSuccess, Action1<Throwable> onError) {
        // Play the video stream of the program beeing currently broadcasted on the channel.
        KMTvChannel channelEntry = boxStore.boxFor(KMTvChannel.class).get(channelId);
        if (channelEntry != null) {
            Log.d(TAG, "getLiveProgramVideoStreamUri: " + channelEntry.getStreamUri());
            onSuccess.call(channelEntry.getStreamUri());
        }
        else {
            onError.call(new DataSourceException(context, R.string.error_getting_video_stream_url));
        }
        return dummySubscription;
    }

    @Override
    public Uri getArchivedProgramVideoStreamUri(long channelId, long startTimeUtc) {
        KMTvChannel channelEntry = boxStore.boxFor(KMTvChannel.class).get(channelId);
        if (channelEntry != null && channelEntry.getStreamUri() != null) {
            // Appends utc, the requested start in seconds, and lutc, the current time in seconds,
            // to the channel's stream URI. Example: start 1000000 at a current time of 1000500000
            // ms gives "?utc=1000000&lutc=1000500" after the stream URI.
            Uri uri = Uri.parse(channelEntry.getStreamUri() + "?utc=" + startTimeUtc + "&lutc=" +
                    System.currentTimeMillis() / 1000);
            // Stream requested by program beginning time in seconds
            Log.d(TAG, "getArchivedProgramVideoStreamUri: @" + startTimeUtc + ": " + uri);
            return uri;
        }
        else
            return null;
    }

    @Override
    public Uri getLiveProgramVideoStreamUri(long channelId) {
        // Play the video stream of the program beeing currently broadcasted on the channel.
        KMTvChannel channelEntry = boxStore.boxFor(KMTvChannel.class).get(channelId);
        // Returns the stored URI as it is; no time parameters are added for live playback, and
        // null means the channel id is not in the working store.
        Uri uri = channelEntry != null ? channelEntry.getStreamUri() : null;
        Log.d(TAG, "getLiveProgramVideoStreamUri: " + (uri != null ? uri.toString() : "N/A"));
        return uri;
    }

    /** Call the server and make the list of VOD directory items. */
    @Override
    public Subscription getVodDirectory(Action1<VodGenres> onSuccess, Action1<Throwable> onError) {

        // Special case test, return if loading already proceeding.
        if (isVodPlaylistBusy) {
            // Returns without calling either callback while an earlier VOD load runs.
            return dummySubscription;
        }

        String login = Hawk.get("login", null);
        String password = Hawk.get("password", null);

        // Credentials come from Hawk, not from the session, so a missing stored login or password
        // fails at once.
        if (login == null || password == null) {
            onError.call(new DataSourceException(context.getString(R.string.error_switching_to_another_streamer)));
            return dummySubscription;
        }

        String baseServiceUrl = buildBaseUrlString();
        String serviceUrl = buildVodPlaylistUrlString(getSelectedBitrateSettingValue(), login, password);

        Log.d(TAG, "login: getVodDirectory from " + baseServiceUrl);

        RetrofitServiceBuilder<RetrofitFileService> serviceBuilder =
                new RetrofitServiceBuilder<>(RetrofitFileService.class, baseServiceUrl);
        RetrofitFileService service = serviceBuilder.build();

        isVodPlaylistBusy = true;

        return service.downloadFile(serviceUrl)
                // Next list of transformations executes in worker thread.
                .flatMap(responseBody -> {
                    // VOD items are imported into the working TV store, next to the channel data.
                    KingmodVodPlaylistLoader loader = new KingmodVodPlaylistLoader(context, boxStore);
                    boolean result = loader.loadPlaylist(
                            responseBody.byteStream(),
                            getSelectedServerId(),
                            getSelectedBitrateSettingId(),
                            e -> Log.e(TAG, "getVodDirectory: ", e)
                    );
                    if (result) {
                        // Create VodGenre List object based on data imported to the local "virtual tables".
                        VodGenres vodDirectory = KingmodModelMapper.importVodDirectory(context, boxStore);
                        // Cleared on the worker thread on success; the error path clears it on the
                        // main thread.
                        isVodPlaylistBusy = false;
                        return Observable.just(vodDirectory);
                    }
                    else {
                        return Observable.error(new DataSourceException(context.getString(R.string.error_login_or_data_access)));
                    }
                })
                // Specify that the sequence will be executed in a new thread
                .subscribeOn(Schedulers.newThread())
                // Specify that next sequence will be executed in UI thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vodDirectory -> {
                            Log.d(TAG, "login: complete");
                            onSuccess.call(vodDirectory);
                        },
                        e -> {
                            isVodPlaylistBusy = false;
                            onError.call(e);
                        }
                );

    }

    @Override
    public Subscription getVodListingPage(String genreId, int pageNo, int pageSize,
                                          Action1<VodList> onSuccess,
                                          Action1<Throwable> onError) {

        // Pages are 1-based and read from the group's item list in the working store; an unknown
        // group or a page past the end yields an empty list through onSuccess. Example: with 25
        // items and page size 10, page 3 covers rows 20 to 24, and page 4 starts at row 30 and
        // comes back empty.
        VodList vodList = new VodList();
        List<VodRow> vodItems = new ArrayList<>();
        vodList.setRows(vodItems);

        // genreId must parse as a long; Long.valueOf throws NumberFormatException otherwise,
        // before any callback runs.
        KMVodGroup vodGroup = boxStore.boxFor(KMVodGroup.class).get(Long.valueOf(genreId));
        if (vodGroup == null) {
            onSuccess.call(vodList);
            return dummySubscription;
        }
        List<KMVodItem> vodEntryList = vodGroup.getItems();

        int firstRowNo = (pageNo - 1) * pageSize;
        if (firstRowNo > vodEntryList.size() - 1) {
            // Beyond the end of the list
            onSuccess.call(vodList);
            return dummySubscription;
        }
        // The last page is cut at the list end, so it may hold fewer than pageSize rows.
        int lastRowNo = firstRowNo + pageSize;
        if (lastRowNo > vodEntryList.size())
            lastRowNo = vodEntryList.size();

        for (int rowNo = firstRowNo; rowNo < lastRowNo; ++rowNo) {
            KMVodItem vodEntry = vodEntryList.get(rowNo);
            VodRow vodRow = new VodRow(
                    String.valueOf(vodEntry.getId()),
                    vodEntry.getDisplayName(),
                    vodEntry.getPosterUriString(),
                    vodEntry.getParentCode());
            vodItems.add(vodRow);
        }
        onSuccess.call(vodList);
        return dummySubscription;
    }

    @Override
    public Subscription getVodInfo(String vodId, Action1<VodInfo> onSuccess, Action1<Throwable> onError) {
        // An unknown id calls onError with null instead of an exception.
        KMVodItem vodEntry = boxStore.boxFor(KMVodItem.class)
                .get(Long.valueOf(vodId));
        if (vodEntry == null) {
            onError.call(null);
            return dummySubscription;
        }

        List<VodVideo> videoList = new ArrayList<>();
        // The single video takes the item's own id, so getVodStreamUriByVideoId and
        // getVodStreamUriByVodId both reach the same record.
        VodVideo vodVideo = new VodVideo(
                String.valueOf(vodEntry.getId()),
                vodEntry.getTitle(),
                vodEntry.getStreamUriString()
        );
        videoList.add(vodVideo);

        // Fields the playlist does not provide are filled with 0 or empty strings.
        VodFilm vodFilm = new VodFilm(String.valueOf(vodEntry.getId()),
                vodEntry.getTitle(),
                vodEntry.getDisplayName(),
                vodEntry.getPosterUriString(),
                0, "", vodEntry.getYear(), "", "",
                new Country(vodEntry.getCountry()),
                videoList
        );
        VodInfo vodInfo = new VodInfo();
        vodInfo.setFilm(vodFilm);

        onSuccess.call(vodInfo);
        return dummySubscription;
    }

    @Override
    public Subscription getVodStreamUriByVodId(String vodId, Action1<Uri> onSuccess, Action1<Throwable> onError) {
        KMVodItem vodEntry = boxStore.boxFor(KMVodItem.class)
                .get(Long.valueOf(vodId));      // Vod id is used as vod video item id
        // An unknown id still calls onSuccess, with a null URI.
        onSuccess.call(
               vodEntry != null ? vodEntry.getStreamUri() : null
        );
        return dummySubscription;
    }

    @Override
    public Subscription getVodStreamUriByVideoId(long videoId, Action1<Uri> onSuccess, Action1<Throwable> onError) {
        KMVodItem vodEntry = boxStore.boxFor(KMVodItem.class)
                .get(videoId);
        onSuccess.call(
                vodEntry != null ? vodEntry.getStreamUri() : null
        );
        return dummySubscription;
    }

    @Override
    public Subscription changeParentCode(String oldCode, String newCode, Action0 onSuccess, Action1<Throwable> onError) {
        // Nothing is sent to the provider; success is reported at once.
        onSuccess.call();
        return dummySubscription;
    }

    @Override
    public Subscription getLanguageSetting(Action1<String> onSuccess,
                                           Action1<Throwable> onError) {
        // Reports an error when any link from settings to the selected language code is missing.
        if (tvGuideSystemSettings == null ||
                tvGuideSystemSettings.getLanguageSettingsSet() == null ||
                tvGuideSystemSettings.getLanguageSettingsSet().getSelectedLanguageCode() == null) {
            onError.call(new DataSourceException(context, R.string.error_getting_language_setting));
            return dummySubscription;
        }
        onSuccess.call(tvGuideSystemSettings.getLanguageSettingsSet().getSelectedLanguageCode());
        return dummySubscription;
    }

    @Override
    public Subscription setLanguageSetting(String language,
                                           Action0 onSuccess,
                                           Action1<Throwable> onError) {
        // Reports success without storing anything; this class reads the language from the Hawk
        // "language" key.
        onSuccess.call();
        return dummySubscription;
    }

    @Override
    public Subscription getStreamServerSetting(Action1<TvGuideStreamServerItem> onSuccess, Action1<Throwable> onError) {
        // Reports an error when any link from settings to the selected server is missing.
        if (tvGuideSystemSettings == null ||
                tvGuideSystemSettings.getStreamServersSet() == null ||
                tvGuideSystemSettings.getStreamServersSet().getSelectedServer() == null) {
            onError.call(new DataSourceException(context, R.string.error_getting_stream_server_setting));
            return dummySubscription;
        }
        onSuccess.call(tvGuideSystemSettings.getStreamServersSet().getSelectedServer());
        return dummySubscription;
    }

    @Override
    public Subscription setStreamServerSetting(String serverId, Action0 onSuccess, Action1<Throwable> onError) {
        // Both setters go through updatePlaylistOnSourceChange, keeping the other setting as
        // currently selected.
        return updatePlaylistOnSourceChange(serverId, getSelectedBitrateSettingId(), onSuccess, onError);
    }

    @Override
    public Subscription setStreamBitrateSetting(Integer bitrateId, Action0 onSuccess, Action1<Throwable> onError) {
        return updatePlaylistOnSourceChange(getSelectedServerId(), bitrateId, onSuccess, onError);
    }

    /** Reloads the TV playlist from the given stream server with the given bitrate and
     *  selects both in the settings on success. */
    private Subscription updatePlaylistOnSourceChange(String serverId, Integer bitrateId, Action0 onSuccess, Action1<Throwable> onError) {

        isPlaylistUpdateRequired();
        // Special case test, if the update already proceeding, do nothing and return.
        if (isPlaylistBusy) {
            // Unlike login, a concurrent playlist load is reported as an error with an
            // already-loading message.
            onError.call(new DataSourceException(context.getString(R.string.error_already_loading)));
            return dummySubscription;
        }

        // Exit if no login data available
        String login = Hawk.get("login", null);
        String password = Hawk.get("password", null);

        if (login == null || password == null) {
            onError.call(new DataSourceException(context.getString(R.string.error_switching_to_another_streamer)));
            return dummySubscription;
        }

        // The URL uses the requested server and bitrate before they are selected, so a failed
        // download leaves the current selection unchanged.
        String baseServiceUrl = buildBaseUrlString(serverId);
        String serviceUrl = buildTvPlaylistUrlString(
                tvGuideSystemSettings.getStreamBitrateSet().findBitrateById(bitrateId).getValue(),
                login,
                password
        );

        Log.d(TAG, "updatePlaylistOnSourceChange: update from " + baseServiceUrl);

        RetrofitServiceBuilder<RetrofitFileService> serviceBuilder =
                new RetrofitServiceBuilder<>(RetrofitFileService.class, baseServiceUrl);

        RetrofitFileService service = serviceBuilder.build();

        isPlaylistBusy = true;

        return service.downloadFile(serviceUrl)
                // Next list of transformations executes in worker thread.
                .flatMap(responseBody -> {
                    // updatePlaylist runs on the working store with the new server and bitrate
                    // ids, which isPlaylistUpdateRequired later compares with the selection.
                    KingmodTvPlaylistLoader loader = new KingmodTvPlaylistLoader(context, boxStore);
                    boolean result = loader.updatePlaylist(
                            responseBody.byteStream(),
                            serverId,
                            bitrateId,
                            e -> Log.e(TAG, "updatePlaylistOnSourceChange: ", e)
                    );
                    if (result) {
                        TvGuideStreamServersSet streamServersSet = tvGuideSystemSettings.getStreamServersSet();
                        // The selection changes on the worker thread, only after a successful
                        // parse.
                        streamServersSet.setSelectedServer(streamServersSet.getServerById(serverId), true);
                        tvGuideSystemSettings.getStreamBitrateSet().setSelectedBitrateId(bitrateId);

                        isPlaylistBusy = false;
                        return Observable.just(null);
                    }
                    else {
                        return Observable.error(new DataSourceException(context.getString(R.string.error_login_or_data_access)));
                    }
                })
                // Specify that the sequence will be executed in a new thread
                .subscribeOn(Schedulers.newThread())
                // Specify that next sequence will be executed in UI thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            Log.d(TAG, "login: ");
                            onSuccess.call();
                        },
                        e -> {
                            isPlaylistBusy = false;
                            onError.call(e);
                        });
    }

    @Override
    public boolean shouldPreloadFullEpg() {
        // Always true, so callers are told to run preloadFullEpg.
        return true;
    }

    @Override
    public Subscription getDeviceModelSetting(Action1<TvGuideDeviceModelSetting> onSuccess,
                                              Action1<Throwable> onError) {

        String login = Hawk.get("login", null);
        String password = Hawk.get("password", null);

        // Re-runs login with the stored credentials before answering, which may reload the
        // playlist; the setting is delivered only through login's success, and any login failure
        // is replaced by a relogin error.
        if (login != null && password != null) {
            return login(
                    login, password,
                    () -> onSuccess.call(tvGuideSystemSettings.getDeviceModelSetting()),
                    e -> onError.call(new DataSourceException(context, R.string.error_message_cannot_relogin_to_change_settings))
            );
        }
        else {
            onError.call(new DataSourceException(context, R.string.error_message_cannot_relogin_to_change_settings));
            return dummySubscription;
        }
    }

    @Override
    public Subscription setDeviceModelSetting(String modelId, Action0 onSuccess, Action1<Throwable> onError) {
        // Nothing to tell the provider: the caller keeps the selection in the setting on success.
        onSuccess.call();
        return dummySubscription;
    }

    @Override
    public Subscription getApplicationUpgradeInfo(Action1<VersionResponse> onSuccess, Action1<Throwable> onError) {

        String baseServiceUrl = BASE_REST_URL;
        String serviceUrl = "http://updates.streaming-provider.example/androidupdt/apparm64.php?ver=539";

        RetrofitServiceBuilder<RetrofitFileService> serviceBuilder =
                new RetrofitServiceBuilder<>(RetrofitFileService.class, baseServiceUrl);
        RetrofitFileService service = serviceBuilder.build();

        return service.downloadFile(serviceUrl)
                // Next list of transformations executes in worker thread.
                .flatMap(responseBody -> {
                    String upgradeInfoString;
                    try {
                        upgradeInfoString = responseBody.string();
                    } catch (IOException e) {
                        return Observable.error(new DataSourceException(context.getString(R.string.error_app_upgrade_info_format)));
                    }
                    // The response is parsed as text: the file name sits between the "< file>" and
                    // "< /file>" markers, spaces included. The version code is the text between
                    // the last '-' (or, if none, the last '_') and ".apk": "app-540.apk" gives
                    // 540, and a missing separator or ".apk" gives 0. Non-digit text there makes
                    // parseInt throw, which the stream turns into onError.
                    int fileStart = upgradeInfoString.indexOf("< file>");
                    int fileEnd = upgradeInfoString.indexOf("< /file>");
                    if (fileStart >= 0 && fileEnd >= 0) {
                        fileStart += "< file>".length();
                        String fileName = upgradeInfoString.substring(fileStart, fileEnd);
                        // Version code is the number between the last dash (or underscore) and ".apk"
                        int firstNumberPos = fileName.lastIndexOf('-') + 1;
                        if (firstNumberPos == 0)
                            firstNumberPos = fileName.lastIndexOf('_') + 1;
                        int lastNumberPos = fileName.indexOf(".apk");
                        int versionCode = firstNumberPos > 0 && lastNumberPos > 0 ?
                                Integer.parseInt(fileName.substring(firstNumberPos, lastNumberPos)) : 0;

                        int descriptionStart = upgradeInfoString.indexOf("<description>");
                        int descriptionEnd = upgradeInfoString.indexOf("</description>");

                        String description = "";
                        if (descriptionStart > 0 && descriptionEnd > 0) {
                            // 13 is the length of "<description>"; the description is read only
                            // when both tags are found after position 0, otherwise it stays empty.
                            descriptionStart += 13;
                            description = upgradeInfoString.substring(descriptionStart, descriptionEnd);
                        }

                        VersionResponse response = new VersionResponse();
                        response.setResponse(response.new UpgradeInformation(fileName, versionCode, description));
                        return Observable.just(response);
                    }
                    else {
                        // Missing file markers fail the stream with the upgrade info format error.
                        return Observable.error(new DataSourceException(context, R.string.error_app_upgrade_info_format));
                    }
                })
                // Specify that the sequence will be executed in a new thread
                .subscribeOn(Schedulers.newThread())
                // Specify that next sequence will be executed in UI thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            Log.d(TAG, "login: ");
                            onSuccess.call(response);
                        },
                        onError);
    }
}
