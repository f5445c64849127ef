/*
 * Drives the app menu on top of a real TV guide activity, with the data source logged in to the
 * local provider. setUp logs in, starts the guide and waits for its categories, and tearDown
 * destroys the guide so it stops listening on the process-wide event bus. Helpers dispatch key
 * presses and touch swipes, follow the intents each screen starts through Robolectric's shadow,
 * and read the visible texts of views and settings rows. The tests cover opening and closing the
 * menu, settings that reload the playlist from another server or bitrate, language changes, the
 * account, help and exit panes, and two small view classes.
 */
package org.garrivel.android.tvlab.appmenu;

import static org.garrivel.android.tvlab.ProviderTestSupport.PASSWORD;
import static org.garrivel.android.tvlab.ProviderTestSupport.USER;
import static org.garrivel.android.tvlab.ProviderTestSupport.await;
import static org.garrivel.android.tvlab.ProviderTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.garrivel.android.tvlab.GuideTestSupport;
import org.garrivel.android.tvlab.ProviderTestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.framework.view.RecyclerActiveSelectionCursor;
import org.garrivel.android.tvlab.login.LoginActivity;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.garrivel.android.tvlab.vod.browser.VodActivity;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric runs the activities, dialogs and main looper inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMenuActivityTest {

    private Context context;
    private TvGuideDataContract dataSource;
    /**
     * The controller is kept so tearDown and the language test can move the guide through its
     * lifecycle.
     */
    private ActivityController<TvGuideActivity> guide;

    @Before
    public void setUp() throws Exception {
        ProviderTestSupport.startProvider();
        context = RuntimeEnvironment.getApplication();
        dataSource = App.getComponent().getTvGuideDataSource();
        // Login must succeed before the guide starts, because the guide shows the data source's
        // categories.
        assertNull(login(dataSource, USER, PASSWORD));
        guide = Robolectric.buildActivity(TvGuideActivity.class, new Intent(context, TvGuideActivity.class)).setup();
        // Waits until the guide has shown categories, so menus opened later act on a loaded guide.
        await(() -> !GuideTestSupport.categoryTitles(guide.get()).isEmpty());
    }

    @After
    public void tearDown() {
        // A guide left started stays on the process-wide event bus for the next tests.
        guide.pause().stop().destroy();
    }

    /** The menu key on the guide opens the menu, which covers the guide (an opaque window). */
    private AppMenuActivity openMenu() {
        press(guide.get(), KeyEvent.KEYCODE_MENU);
        // The menu key only records a start intent; startNext builds the menu activity from that
        // intent.
        return startNext(guide.get(), AppMenuActivity.class);
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // fetched only once; the class-name check gives a clear failure if another screen was
        // started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void press(Activity activity, int... keyCodes) {
        for (int keyCode : keyCodes) {
            // Both down and up are sent, because some handlers act on the release (see the LEFT
            // test).
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        // Idling runs whatever the key handlers posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves down the menu list the given number of items and presses OK. */
    private static void choose(AppMenuActivity menu, int itemsDown) {
        // Opened from the guide, the selection starts on TV, so 1 is Movies, 2 Settings, 3 Server,
        // 4 Account, 5 Help and 6 Exit.
        for (int i = 0; i < itemsDown; i++) {
            press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        press(menu, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** The texts a view shows, its hidden parts left out. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view contributes nothing, its children included, so an INVISIBLE pane yields an
        // empty list.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // TextView is tested before ViewGroup, so an EditText reads as its text. The walk is
        // depth-first, so texts come in view-tree order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static View pane(AppMenuActivity menu) {
        // The container into which each menu item's pane fragment is placed.
        return menu.findViewById(R.id.main_menu_activity_fragment_container);
    }

    private static RecyclerView settingsRows(AppMenuActivity menu) {
        // Works only while the pane holds a PreferenceFragmentCompat, that is after Settings or
        // Server is chosen; any other pane fails the cast.
        return ((PreferenceFragmentCompat) menu.getSupportFragmentManager()
                .findFragmentById(R.id.main_menu_activity_fragment_container)).getListView();
    }

    /** Clicks the settings row whose title starts with the given text and returns its list dialog. */
    private static AlertDialog openSetting(AppMenuActivity menu, String title) {
        RecyclerView rows = settingsRows(menu);
        // Only rows currently attached as child views are searched.
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A row's first text is its title joined with the current value, such as "Stream
            // server: 1", hence startsWith.
            if (texts(rows.getChildAt(i)).get(0).startsWith(title)) {
                rows.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The latest dialog is the list dialog this click opened.
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        // The failure message lists every visible row text.
        throw new AssertionError("no setting " + title + " in " + texts(rows));
    }

    private static List<String> rowTitles(AppMenuActivity menu) {
        List<String> titles = new ArrayList<>();
        RecyclerView rows = settingsRows(menu);
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(texts(rows.getChildAt(i)).get(0));
        }
        return titles;
    }

    private static void pick(AlertDialog dialog, int position) {
        // Clicks the entry at the position, with the position as its id and no view.
        dialog.getListView().performItemClick(null, position, position);
        // Idling lets the chosen setting apply and any reload it starts run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> streamUrls() {
        List<String> urls = new ArrayList<>();
        // Channels 1 to 8, in the same order as the ids in expectedUrls.
        for (long channel = 1; channel <= 8; channel++) {
            urls.add(dataSource.getLiveProgramVideoStreamUri(channel).toString());
        }
        return urls;
    }

    private static List<String> expectedUrls(int server, String bitrate) {
        List<String> urls = new ArrayList<>();
        for (String id : List.of("news24", "world", "weather", "sport1", "arena", "classic", "night", "city")) {
            // For example, server 2 with "hi" gives host s2 and path hi/news24/index.m3u8 for the
            // first channel.
            urls.add("http://s" + server + ".streaming-provider.example/" + bitrate + "/" + id + "/index.m3u8");
        }
        return urls;
    }

    @Test
    public void theMenuOpensFromTheGuideAndOkOnVodOpensTheVodScreen() {
        AppMenuActivity menu = openMenu();
        // The full menu list, in order, counting only visible texts.
        assertEquals(List.of("TV", "Movies", "Settings", "Server", "Account", "Help", "Exit"),
                texts(menu.findViewById(R.id.app_menu_activity_list)));

        choose(menu, 1);

        // Choosing Movies finishes the menu as it starts the VOD screen.
        assertTrue(menu.isFinishing());
        VodActivity vod = startNext(menu, VodActivity.class);
        // The VOD screen loads its genres from the provider asynchronously, hence the await.
        await(() -> texts(vod.getWindow().getDecorView()).containsAll(List.of("Comedy", "Documentary", "Drama")));
    }

    @Test
    public void fromVodOkStaysOnVodAndTvBringsTheGuideForward() {
        VodActivity vod = Robolectric.buildActivity(VodActivity.class, new Intent(context, VodActivity.class)).setup().get();
        press(vod, KeyEvent.KEYCODE_MENU);
        AppMenuActivity menu = startNext(vod, AppMenuActivity.class);
        // Opened from VOD, the selection starts on Movies, so OK closes the menu and starts
        // nothing.
        press(menu, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(menu.isFinishing());
        assertNull(shadowOf(menu).getNextStartedActivity());

        press(vod, KeyEvent.KEYCODE_MENU);
        menu = startNext(vod, AppMenuActivity.class);
        // UP moves to TV, and the guide intent carries REORDER_TO_FRONT, so an existing guide is
        // brought forward.
        press(menu, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(menu.isFinishing());
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TvGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /** A horizontal touch gesture on the given view, in four steps. */
    private static void swipe(View view, float fromX, float toX) {
        // All events share one down time; the moves are 100 ms apart and the up comes at 500 ms.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 4; i++) {
            // From 40 to 280 the moves land at x = 100, 160, 220 and 280, with y fixed at 100.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void aSwipeToTheRightKeepsTheMenuAndOneToTheLeftClosesIt() {
        AppMenuActivity menu = openMenu();
        // A 240 px swipe to the right leaves the menu open; the reverse swipe closes it.
        swipe(menu.findViewById(R.id.app_menu_activity_root), 40, 280);
        assertFalse(menu.isFinishing());
        swipe(menu.findViewById(R.id.app_menu_activity_root), 280, 40);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void leftBackAndMenuCloseTheMenu() {
        AppMenuActivity menu = openMenu();
        // The first release of LEFT may be the key that opened the menu.
        press(menu, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(menu.isFinishing());
        // The second LEFT closes the menu.
        press(menu, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(menu.isFinishing());

        // With a pane open, LEFT first hands the focus back to the list.
        menu = openMenu();
        // Four steps down opens the Account pane.
        choose(menu, 4);
        press(menu, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(menu.isFinishing());
        // The pane is hidden and focus is back on the list, but the menu is still open.
        assertEquals(View.INVISIBLE, pane(menu).getVisibility());
        press(menu, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(menu.isFinishing());

        // BACK and MENU each close the menu at once, even with the Settings pane open.
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU}) {
            menu = openMenu();
            choose(menu, 2);
            press(menu, key);
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    public void choosingStreamServer2InTheSettingsReloadsThePlaylistFromServer2() {
        AppMenuActivity menu = openMenu();
        choose(menu, 2);
        // The parent-code and favourites-warning items are hidden.
        assertEquals(List.of("Language: English", "Stream server: 1", "Stream quality: High quality",
                "Remote control: robolectric"), rowTitles(menu));

        // Dialog positions are 0-based, so 1 is server 2.
        pick(openSetting(menu, "Stream server"), 1);

        // Waits until the row shows server 2, then expects all eight stream URLs to have moved to
        // server 2.
        await(() -> rowTitles(menu).contains("Stream server: 2"));
        assertEquals(expectedUrls(2, "hi"), streamUrls());
    }

    @Test
    public void aServerTheProviderRefusesLeavesTheServerAndTheStreamsAsTheyWere() {
        // A stored password the provider refuses makes the request for the new server fail with an
        // HTTP error.
        Hawk.put("password", "changed");
        AppMenuActivity menu = openMenu();
        choose(menu, 2);

        pick(openSetting(menu, "Stream server"), 1);

        // The failure appears as a dialog whose message is the generic HTTP error text.
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.error_http_exception), message.getText().toString());
        // After the failure, both the setting and the URLs still name server 1.
        assertTrue(rowTitles(menu).contains("Stream server: 1"));
        assertEquals(expectedUrls(1, "hi"), streamUrls());
    }

    @Test
    public void leavingAPaneBeforeTheNewServerAnswersStillSwitchesTheStreams() {
        // Settings picks server 2, the Server pane server 3; then a touch on Account replaces the
        // pane, before the main looper can run the answer. A crash in the answer reaches the
        // thread's handler.
        List<Throwable> crashes = new ArrayList<>();
        // The handler is saved and restored afterwards, so later tests keep the default.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // pane 2 is Settings, picking position 1 (server 2); pane 3 is Server, picking position 2
        // (server 3).
        for (int pane = 2; pane <= 3; pane++) {
            AppMenuActivity menu = openMenu();
            choose(menu, pane);
            pick(openSetting(menu, "Stream server"), pane - 1);
            // onMenuItemInformation(null) is the touch path to Account; executePendingTransactions
            // swaps the pane at once, before the server answer is handled.
            menu.onMenuItemInformation(null);
            menu.getSupportFragmentManager().executePendingTransactions();

            ProgressModalView progress = menu.findViewById(R.id.main_menu_activity_progress);
            // The progress view is hidden once the switch has been handled.
            await(() -> !progress.isShowing());
            assertEquals(expectedUrls(pane, "hi"), streamUrls());
        }
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        // An exception thrown by the answer arriving after the pane was gone would be collected
        // here.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void choosingLowQualityReloadsTheLowBitrateStreams() {
        AppMenuActivity menu = openMenu();
        choose(menu, 2);

        // Position 1 is Low quality, which switches the stream paths to the "lo" bitrate.
        pick(openSetting(menu, "Stream quality"), 1);

        await(() -> rowTitles(menu).contains("Stream quality: Low quality"));
        assertEquals(expectedUrls(1, "lo"), streamUrls());
    }

    @Test
    public void theServerPaneSwitchesToServer3() {
        AppMenuActivity menu = openMenu();
        // The Server pane is also a preference list, with its own Stream server row.
        choose(menu, 3);

        pick(openSetting(menu, "Stream server"), 2);

        await(() -> rowTitles(menu).contains("Stream server: 3"));
        assertEquals(expectedUrls(3, "hi"), streamUrls());
    }

    @Test
    public void theChosenDeviceModelIsShownAsSelectedWhenTheSettingsReopen() {
        AppMenuActivity menu = openMenu();
        choose(menu, 2);
        // Picks the first device model in the list.
        pick(openSetting(menu, "Remote control"), 0);

        // Back to the list and OK on Settings again.
        press(menu, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);

        // The reopened dialog must check the saved model at position 0.
        assertEquals(0, openSetting(menu, "Remote control").getListView().getCheckedItemPosition());
    }

    @Test
    public void choosingRussianRestartsTheMenuInRussianAndTheGuideFollows() {
        AppMenuActivity menu = openMenu();
        // The opaque menu stops the guide under it.
        guide.pause().stop();
        // The Settings pane, where the Language row comes first.
        choose(menu, 2);

        // Position 1 in the Language dialog is Russian.
        pick(openSetting(menu, "Language"), 1);

        // Changing the language starts a new menu activity rather than relabelling the current
        // one.
        AppMenuActivity restarted = startNext(menu, AppMenuActivity.class);
        assertEquals(List.of("ТВ", "Фильмы", "Настройки", "Сервер", "Аккаунт", "Помощь", "Выход"),
                texts(restarted.findViewById(R.id.app_menu_activity_list)));
        // The first settings row, the language, now shows in Russian.
        assertEquals("Язык: Русский", rowTitles(restarted).get(0));

        // Back to the guide: it starts again and follows.
        TvGuideActivity before = guide.get();
        // Restart and resume bring the stopped guide back; the guide recreates itself, so the
        // controller now holds a new instance.
        guide.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, guide.get());
        // The guide's hint text in Russian shows that the recreated guide uses the new language.
        await(() -> texts(guide.get().getWindow().getDecorView()).contains("Удерживайте OK, чтобы найти другие показы"));
    }

    /** An app whose settings hold Russian from an earlier run. */
    public static class AppWithRussianSaved extends App {
        @Override
        public void onCreate() {
            // Hawk is set up and the language stored before App.onCreate runs, so the app reads
            // Russian during its own start-up.
            Hawk.init(this).build();
            Hawk.put("language", "ru");
            super.onCreate();
        }
    }

    @Test
    @Config(application = AppWithRussianSaved.class)
    public void theSavedLanguageIsUsedAtTheNextStart() {
        // The guide started in setUp already shows Russian, with no change made in the menu.
        await(() -> texts(guide.get().getWindow().getDecorView()).contains("Удерживайте OK, чтобы найти другие показы"));
        assertEquals(List.of("ТВ", "Фильмы", "Настройки", "Сервер", "Аккаунт", "Помощь", "Выход"),
                texts(openMenu().findViewById(R.id.app_menu_activity_list)));
    }

    @Test
    public void informationShowsTheLoggedInAccountAndTheVersion() throws Exception {
        AppMenuActivity menu = openMenu();
        choose(menu, 4);

        // The install date comes from the package manager and is formatted as a full English date.
        long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        // The account pane shows an empty subscription end and the fixed app name and version.
        assertEquals(List.of("Login", USER, "Installed on",
                DateFormat.getDateInstance(DateFormat.FULL, Locale.ENGLISH).format(installed),
                "Subscription ends on", "", "TV Lab, version 2.0.539"), texts(pane(menu)));
    }

    @Test
    public void helpShowsThePlayerGestures() {
        AppMenuActivity menu = openMenu();
        // The touch path: the list item tagged HELP is clicked directly.
        menu.findViewById(R.id.app_menu_activity_list).findViewWithTag("HELP").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(context.getString(R.string.help_player_gestures)), texts(pane(menu)));

        // OK on Help, and Help as the initial selection, open it too.
        menu = openMenu();
        // Five steps down is Help.
        choose(menu, 5);
        assertEquals(List.of(context.getString(R.string.help_player_gestures)), texts(pane(menu)));
        menu = Robolectric.buildActivity(AppMenuActivity.class, new Intent(context, AppMenuActivity.class)
                .putExtra(AppMenuActivity.INTENT_EXTRA_INITIAL_SELECTION, "HELP")).setup().get();
        // Idling runs the posted pane change before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(context.getString(R.string.help_player_gestures)), texts(pane(menu)));
    }

    @Test
    public void exitOpensTheLoginScreenWithTheStoredCredentialsForgotten() {
        AppMenuActivity menu = openMenu();
        // Six steps down is Exit.
        choose(menu, 6);

        assertTrue(menu.isFinishing());
        // The login screen starts a new task, so back can't return to the screens under the menu.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // peek leaves the intent in place for startNext to consume.
        assertEquals(newTask, shadowOf(menu).peekNextStartedActivity().getFlags() & newTask);
        LoginActivity login = startNext(menu, LoginActivity.class);
        // Exit removes the credentials that login() stored under "login" and "password".
        assertNull(Hawk.get("login"));
        assertNull(Hawk.get("password"));
        // The login form starts with an empty name.
        assertEquals("", ((EditText) login.findViewById(R.id.login_name)).getText().toString());
        // The login screen stays open rather than finishing at once.
        assertFalse(login.isFinishing());
    }

    @Test
    public void aScreenWidgetSetInASubclassConstructorShowsTheToast() {
        TextView message = new TextView(guide.get());
        MvpBaseView view = new MvpBaseView(guide.get()) {
            // The field initializer runs after the MvpBaseView constructor, so the view must look
            // up the message view through the getter when the toast is shown.
            private final TextView mMessageView = message;

            @Override
            public TextView getAnimatedMessageView() {
                return mMessageView;
            }
        };
        // The toast text must land in the TextView returned by the getter.
        view.showAnimatedToast("Saved");
        assertEquals("Saved", message.getText().toString());
    }

    @Test
    public void theListSelectionCursorMovesOnUpAndDownOnly() {
        RecyclerView list = new RecyclerView(guide.get());
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            // Three items, so DOWN from position 0 has a row to move to.
            @Override public int getItemCount() { return 3; }
        });
        // The cursor starts at position 0 with a listener that does nothing.
        RecyclerActiveSelectionCursor cursor = new RecyclerActiveSelectionCursor(list, 0, new RecyclerActiveSelectionCursor.Listener() {
            @Override public void notifyOnItemSelected(int position) { }
            @Override public void notifyOnItemAction(int position) { }
            @Override public void onPreviousSectionRequested() { }
            @Override public void onNextSectionRequested() { }
        });
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_BACK}) {
            // LEFT, RIGHT and BACK are not consumed (onKey returns false) and leave the position
            // unchanged.
            assertFalse(cursor.onKey(list, key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        assertEquals(0, cursor.getSelectPosition());
        // DOWN is consumed and moves the selection to 1.
        assertTrue(cursor.onKey(list, KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertEquals(1, cursor.getSelectPosition());
    }
}
