/*
 * Checks the TV guide data source against the local provider server that ProviderTestSupport
 * starts and points the HTTP proxy at. Most tests log in through the shared helper, which pumps
 * the main looper until a callback arrives, and then read channels, categories and stream URLs
 * synchronously or fetch schedules, VOD pages and settings through call(). Other tests cover the
 * error paths: a refused password, an empty channel playlist and a login repeated while an update
 * is scheduled. The last three tests run NewTvModelMapper and the ChannelGroupItem parcel code on
 * inline JSON, with no server involved.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod;

import static org.garrivel.android.tvlab.ProviderTestSupport.PASSWORD;
import static org.garrivel.android.tvlab.ProviderTestSupport.USER;
import static org.garrivel.android.tvlab.ProviderTestSupport.await;
import static org.garrivel.android.tvlab.ProviderTestSupport.call;
import static org.garrivel.android.tvlab.ProviderTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.garrivel.android.tvlab.ProviderTestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.data.source.remote.NewTvModelMapper;
import org.garrivel.android.tvlab.data.source.remote.model.channels.Channel;
import org.garrivel.android.tvlab.data.source.remote.model.channels.ChannelGroupItem;
import org.garrivel.android.tvlab.data.source.remote.model.channels.ChannelItem;
import org.garrivel.android.tvlab.data.source.remote.model.channels.ChannelList;
import org.garrivel.android.tvlab.data.source.remote.model.vod.GenreInfo;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodGenres;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodList;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodRow;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDeviceModelSetting;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import provider.ProviderServer;
import retrofit2.HttpException;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * Robolectric supplies the application, the main looper and the ShadowLog records that the tests
 * read.
 */
@RunWith(RobolectricTestRunner.class)
public class KingmodDataSourceTest {

    /**
     * Holds this test's private copy of the provider data; JUnit deletes the folder after each
     * test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context context;
    /**
     * Taken from the app component rather than built here, so login state set by one call is seen
     * by the next within a test.
     */
    private TvGuideDataContract dataSource;

    @Before
    public void setUp() throws Exception {
        // Must run first: it resets the default event bus and drops Rx work queued by earlier
        // tests, and on the first call it starts the provider and routes HTTP through it.
        ProviderTestSupport.startProvider();
        context = RuntimeEnvironment.getApplication();
        dataSource = App.getComponent().getTvGuideDataSource();
    }

    @Test
    public void loginLoadsTheChannelsIntoCategoriesWithTheStreamUrlsOfServerAndBitrate() {
        // login returns null on success, so assertNull both checks the login and shows the error
        // if there is one.
        assertNull(login(dataSource, USER, PASSWORD));

        List<String> titles = new ArrayList<>();
        for (TvGuideCategory category : dataSource.getCategories()) {
            titles.add(category.getTitle());
        }
        // containsAll, because only membership is checked, not order; channels with no known group
        // fall under the app's substitution title.
        assertTrue(titles.containsAll(List.of("News", "Sports", "Movies",
                context.getString(R.string.category_unknown_substitution))));

        // indexOf on a second getCategories call assumes both calls return the categories in the
        // same order.
        TvGuideCategory news = dataSource.getCategories().get(titles.indexOf("News"));
        List<String> newsChannels = new ArrayList<>();
        for (TvGuideChannel channel : dataSource.getCategoryChannels(news.getId())) {
            newsChannels.add(channel.getTitle());
        }
        assertEquals(List.of("News 24", "World Report", "Weather Now"), newsChannels);
        // Channel 1 is News 24; the URL uses server 1 and the "hi" bitrate, which are the settings
        // in force before anything is changed.
        assertEquals("http://s1.streaming-provider.example/hi/news24/index.m3u8",
                dataSource.getLiveProgramVideoStreamUri(1).toString());
        assertTrue(dataSource.getChannelByNumber(7).isPasswordProtected());
    }

    @Test
    public void aChannelsDayScheduleComesFromTheEpg() {
        assertNull(login(dataSource, USER, PASSWORD));
        AtomicBoolean loaded = new AtomicBoolean();
        // The schedule is read only after the full EPG preload reports success; a preload error is
        // rethrown as an AssertionError.
        dataSource.preloadFullEpg(() -> loaded.set(true), e -> { throw new AssertionError(e); });
        await(loaded::get);

        // call pumps the main looper until a callback fires and turns the error callback into an
        // AssertionError.
        TvGuideDaySchedule today = call((ok, err) -> dataSource.getSchedule(1, LocalDate.now(), ok, err));
        List<String> programmes = new ArrayList<>();
        for (TvGuideProgram program : today.getItems()) {
            programmes.add(program.getTitle());
        }
        assertTrue(programmes.containsAll(List.of("Night News", "Morning Briefing", "Evening News", "Late Edition")));
        // Besides the titles, one of the day's programmes must be marked as current.
        assertTrue(today.getCurrentProgram() != null);

        TvGuideDaySchedule weather = call((ok, err) -> dataSource.getSchedule(3, LocalDate.now(), ok, err));
        // Channel 3 (Weather Now) has no programmes, so its day comes back empty rather than as an
        // error.
        assertTrue(weather.isEmpty());
    }

    @Test
    public void theVodDirectoryAndItsPagesComeFromTheVodPlaylist() {
        assertNull(login(dataSource, USER, PASSWORD));
        // The method reference fits AsyncCall because getVodDirectory takes only the success and
        // error callbacks.
        VodGenres genres = call(dataSource::getVodDirectory);
        List<String> names = new ArrayList<>();
        for (GenreInfo genre : genres.getGenres()) {
            names.add(genre.getName());
        }
        assertEquals(List.of("Comedy", "Documentary", "Drama"), names);

        // Index 2 depends on the genre order asserted above: Comedy, Documentary, Drama.
        String drama = genres.getGenres().get(2).getId();
        // Pages are 1-based: with 24 Drama titles and a page size of 20, page 1 holds 20 rows and
        // page 2 the remaining 4.
        VodList firstPage = call((ok, err) -> dataSource.getVodListingPage(drama, 1, 20, ok, err));
        VodList secondPage = call((ok, err) -> dataSource.getVodListingPage(drama, 2, 20, ok, err));
        assertEquals(20, firstPage.getRows().size());
        assertEquals(4, secondPage.getRows().size());
        assertEquals("The Long Road", firstPage.getRows().get(0).getName());

        String documentary = genres.getGenres().get(1).getId();
        VodList documentaryPage = call((ok, err) -> dataSource.getVodListingPage(documentary, 1, 20, ok, err));
        List<String> documentaries = new ArrayList<>();
        for (VodRow row : documentaryPage.getRows()) {
            documentaries.add(row.getName());
        }
        assertTrue(documentaries.contains("The Story of Bread"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersHttpError() {
        // The refused login reaches the error callback as an HttpException carrying the server's
        // 403.
        Throwable error = login(dataSource, USER, "wrong");
        assertEquals(403, ((HttpException) error).code());
        // parseError maps this HttpException to the generic HTTP error text instead of the
        // fallback passed as the third argument.
        assertEquals(context.getString(R.string.error_http_exception), RetrofitErrorHelper.parseError(
                context, error, context.getString(R.string.error_login_or_data_access)));
        // A refused login must leave no session behind.
        assertFalse(dataSource.isSessionInitialized());
    }

    @Test
    public void aPlaylistWithoutChannelsIsOneErrorOnTheMainThread() throws Exception {
        // Copies every provider file into the temp folder so this test can empty its own channel
        // playlist without touching the shared data.
        Path data = temp.newFolder("provider").toPath();
        for (File file : new File("stubs/provider/data").listFiles()) {
            Files.copy(file.toPath(), data.resolve(file.getName()));
        }
        Files.writeString(data.resolve("channels"), "");
        // Port 0 gives a free port; proxyPort is switched to it and restored in finally, so later
        // tests reach the shared provider again.
        ProviderServer provider = ProviderServer.start(0, data);
        String sharedPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(provider.port()));
        List<Thread> errors = new CopyOnWriteArrayList<>();
        try {
            // Collects the thread of every error callback, so both a second error and an error on
            // the wrong thread make the final assertion fail.
            dataSource.login(USER, PASSWORD, () -> { }, e -> errors.add(Thread.currentThread()));
            await(() -> !errors.isEmpty());
            // One more idle runs any further error callback already queued on the main looper
            // before the list is compared.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty("http.proxyPort", sharedPort);
            provider.stop();
        }
        // Exactly one error, delivered on the main thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), errors);
    }

    @Test
    public void theDeviceModelSettingIsHandedOutAndAChangeIsAnswered() {
        assertNull(login(dataSource, USER, PASSWORD));
        TvGuideDeviceModelSetting setting = call(dataSource::getDeviceModelSetting);
        // The data source reports -1 as the selected model id; the same value is then sent back as
        // a string.
        assertEquals(Long.valueOf(-1), setting.getSelectedDeviceModelId());
        AtomicBoolean answered = new AtomicBoolean();
        dataSource.setDeviceModelSetting("-1", () -> answered.set(true), e -> { });
        // No await here, so the success callback must run before setDeviceModelSetting returns.
        assertTrue(answered.get());
    }

    @Test
    public void thePasswordIsKeptOutOfTheDeviceLog() {
        assertNull(login(dataSource, USER, PASSWORD));
        // Makes an authenticated VOD request after login, so any request logging has had a chance
        // to include the password.
        call(dataSource::getVodDirectory);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log line is used as the assertion message, so a failure shows the offending
            // line.
            assertFalse(item.msg, item.msg.contains(PASSWORD));
        }
    }

    @Test
    public void aSecondLoginLeavesOneScheduledUpdate() {
        // Computation timers run only when the test advances the TestScheduler, and new-thread
        // work runs at once on the calling thread.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnNewThreadScheduler(s -> Schedulers.immediate());
        try {
            assertNull(login(dataSource, USER, PASSWORD));
            assertNull(login(dataSource, USER, PASSWORD));
            // Runs 130 simulated minutes in one step, so every update scheduled by the two logins
            // fires.
            clock.advanceTimeBy(130, TimeUnit.MINUTES);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The hooks are reset in finally so later tests get the real schedulers even if a
            // login fails.
            RxJavaHooks.setOnComputationScheduler(null);
            RxJavaHooks.setOnNewThreadScheduler(null);
        }
        // A second, duplicate schedule would log the update STEP line twice.
        assertEquals(1, ShadowLog.getLogsForTag(KingmodDataSource.TAG).stream()
                .filter(item -> item.msg.startsWith("setupPlaylistAndEpgUpdate: STEP")).count());
    }

    /**
     * Gson's lenient parsing accepts the single quotes. Group 1 holds three channels, and channel
     * 12 has empty epg_start and epg_end.
     */
    private static final String NEW_TV_CHANNELS = "{'groups':[{'id':'1','name':'News','color':'#ff0000','channels':["
            + "{'id':'11','have_archive':0,'protected':0,'epg_start':'1000','epg_end':'2000'},"
            + "{'id':'12','have_archive':0,'protected':0,'epg_start':'','epg_end':''},"
            + "{'id':'13','have_archive':0,'protected':0,'epg_start':'1001','epg_end':'2000'}]}]}";

    @Test
    public void aNewTvChannelWithoutProgramTimesDropsOnlyItself() {
        TvGuide guide = NewTvModelMapper.importTvGuide(new Gson().fromJson(NEW_TV_CHANNELS, ChannelList.class));
        // Channel 12 is dropped and 11 and 13 are kept, so index 1 is channel 13.
        assertEquals(2, guide.getCategoryChannels(1).size());
        assertEquals(13, guide.getCategoryChannels(1).get(1).getId());
    }

    @Test
    public void aNewTvUpdateReturnsTheChannelsWhoseProgramChanged() {
        Gson gson = new Gson();
        TvGuide guide = NewTvModelMapper.importTvGuide(gson.fromJson(NEW_TV_CHANNELS, ChannelList.class));
        // Only channel 13's epg_start changes, from 1001 to 1500, so it is the only channel
        // reported as changed.
        List<TvGuideChannel> changes = NewTvModelMapper.updateCurrentChannelPrograms(
                gson.fromJson(NEW_TV_CHANNELS.replace("'1001'", "'1500'"), ChannelList.class), guide);
        assertEquals(1, changes.size());
        assertEquals(13, changes.get(0).getId());
    }

    @Test
    public void aChannelGroupKeepsItsChannelsThroughAParcel() {
        // A channel built from JSON that has only a name.
        List<ChannelItem> channels = new ArrayList<>(List.of(new ChannelItem(new Gson().fromJson("{'name':'One'}", Channel.class))));
        Parcel parcel = Parcel.obtain();
        new ChannelGroupItem(channels, "News").writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before reading back what writeToParcel wrote.
        parcel.setDataPosition(0);
        ChannelGroupItem copy = ChannelGroupItem.CREATOR.createFromParcel(parcel);
        assertEquals(1, copy.size());
        // getContainer holds the channels restored from the parcel.
        assertEquals("One", copy.getContainer().get(0).getName());
    }
}
