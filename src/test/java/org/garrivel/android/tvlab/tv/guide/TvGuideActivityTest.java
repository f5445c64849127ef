/*
 * Each test logs in through the data source in setUp, starts TvGuideActivity and drives it with
 * key events. It then reads the pane views, the shared TvGuideContext and Robolectric's dialog and
 * window records. The until method waits by advancing the main looper's clock and sleeping briefly
 * until a condition holds, and settle runs after every key press. EpgLoads, registered on the
 * default EventBus, shows when a newly started guide has loaded its EPG, and the started list lets
 * tearDown destroy every guide still running. Expected programme rows come from the NEWS24 grid
 * and the current time, so the on-air row depends on the clock.
 */
package org.garrivel.android.tvlab.tv.guide;

import static android.os.Looper.getMainLooper;
import static org.garrivel.android.tvlab.GuideTestSupport.categoryTitles;
import static org.garrivel.android.tvlab.GuideTestSupport.texts;
import static org.garrivel.android.tvlab.ProviderTestSupport.PASSWORD;
import static org.garrivel.android.tvlab.ProviderTestSupport.USER;
import static org.garrivel.android.tvlab.ProviderTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.garrivel.android.tvlab.ProviderTestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenu.AppMenuActivity;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The TV guide's jobs, driven with remote-control keys after a login against the provider's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TvGuideActivityTest {

    /** News 24's daily grid in the stand-in's EPG: start, end, title, description. */
    private static final String[][] NEWS24 = {
            {"00:00", "06:00", "Night News", "The news of the day, repeated through the night."},
            {"06:00", "09:00", "Morning Briefing", "Headlines, weather and traffic."},
            {"09:00", "13:00", "News at Nine", "Live reports from home and abroad."},
            {"13:00", "18:00", "Afternoon Desk", "Politics, business and interviews."},
            {"18:00", "20:00", "Evening News", "The main news of the day."},
            {"20:00", "00:00", "Late Edition", "Debate and the day's stories in depth."}};

    /** Counts the full context updates the guide posts once the EPG is loaded. */
    public static class EpgLoads {
        /**
         * Only ever grows; startGuide compares it with the value it had before building a guide.
         */
        int count;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void event(TvUpdateContextEvent event) {
            // Events without the force-full-update flag add nothing, so partial context updates do
            // not count as an EPG load.
            count += event.isForceFullUpdate() ? 1 : 0;
        }
    }

    /**
     * Registered in setUp and unregistered in tearDown, so its count never carries over to another
     * test.
     */
    private final EpgLoads epgLoads = new EpgLoads();
    /**
     * Every guide that startGuide builds; tests that stop a guide themselves remove it first, so
     * tearDown does not destroy it a second time.
     */
    private final List<ActivityController<TvGuideActivity>> started = new ArrayList<>();
    private Context context;
    /**
     * The app-wide guide context; tests read the current category, channel, playback programme and
     * focus pane from it.
     */
    private TvGuideContext tvContext;

    @Before
    public void setUp() throws Exception {
        ProviderTestSupport.startProvider();
        context = App.getComponent().getContext();
        // The login must succeed, answering null, before any guide starts.
        assertNull(login(App.getComponent().getTvGuideDataSource(), USER, PASSWORD));
        tvContext = App.getComponent().getTvGuideContext();
        EventBus.getDefault().register(epgLoads);
    }

    @After
    public void tearDown() {
        for (ActivityController<TvGuideActivity> guide : started) {
            // Each guide still running goes through pause, stop and destroy, so none outlives the
            // test.
            guide.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(epgLoads);
    }

    /** Starts the guide and waits until it lists the categories and has loaded the EPG. */
    private TvGuideActivity startGuide() {
        // Takes the count before the build, so only an EPG load by this guide ends the wait, not
        // one posted by an earlier guide.
        int loads = epgLoads.count;
        ActivityController<TvGuideActivity> guide =
                Robolectric.buildActivity(TvGuideActivity.class, new Intent(context, TvGuideActivity.class)).setup();
        started.add(guide);
        until(() -> !categoryTitles(guide.get()).isEmpty() && epgLoads.count > loads);
        return guide.get();
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after 10 s. */
    private static void until(BooleanSupplier condition) {
        // The deadline is in wall-clock time, not the looper's clock, which idleFor moves on by
        // 100 ms each round.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Advancing the looper's clock runs delayed posts; the sleep then gives background
            // threads real time to deliver their results.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void settle() {
        // Moves the main looper's clock on by one second and runs every task posted for that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void press(TvGuideActivity guide, int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            // Each press is a DOWN and then an UP of the same key, followed by a settle, so
            // handlers of either event run before the next press.
            guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            settle();
        }
    }

    private static void press(TvGuideActivity guide, int keyCode) {
        press(guide, keyCode, 1);
    }

    /** Holds OK: the first DOWN, a repeated DOWN flagged as long press, then UP. */
    private static void longPressOk(TvGuideActivity guide) {
        // Both events share the down time t, as a single held key does.
        long t = SystemClock.uptimeMillis();
        int key = KeyEvent.KEYCODE_DPAD_CENTER;
        guide.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, key, 0));
        // The arguments are the down time, the event time, the action, the key, repeat count 1,
        // meta state 0, device id -1, scan code 0 and the long-press flag.
        guide.dispatchKeyEvent(new KeyEvent(t, t + 500, KeyEvent.ACTION_DOWN, key, 1, 0, -1, 0,
                KeyEvent.FLAG_LONG_PRESS));
        // The UP, 600 ms after the first DOWN, ends the hold.
        guide.dispatchKeyEvent(new KeyEvent(t, t + 600, KeyEvent.ACTION_UP, key, 0));
        settle();
    }

    /** From the categories pane: moves the cursor to the category at that row and opens it with OK. */
    private void openCategory(TvGuideActivity guide, int row) {
        // from is the current category's row; for example, from row 0 to row 3 sends DOWN three
        // times, and from row 4 to row 1 sends UP three times.
        int from = categoryTitles(guide).indexOf(tvContext.getCurrentCategory().getTitle());
        press(guide, row < from ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN, Math.abs(row - from));
        press(guide, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private static List<String> channelTitles(TvGuideActivity guide) {
        return texts(guide.findViewById(R.id.fragment_tv_channels_list), R.id.tv_channel_item_channel_title);
    }

    private static List<String> scheduleRows(TvGuideActivity guide) {
        return texts(guide.findViewById(R.id.fragment_tv_schedule_list), R.id.tv_schedule_list_item_time_and_title);
    }

    private static List<String> liveRows(TvGuideActivity guide) {
        RecyclerView list = guide.findViewById(R.id.fragment_tv_schedule_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Pairs the i-th child's live marker with the i-th entry of scheduleRows.
            View live = list.getChildAt(i).findViewById(R.id.tv_schedule_list_item_status_live);
            if (live.getVisibility() == View.VISIBLE) {
                rows.add(scheduleRows(guide).get(i));
            }
        }
        return rows;
    }

    private static String text(TvGuideActivity guide, int id) {
        return ((TextView) guide.findViewById(id)).getText().toString();
    }

    private static String header(LocalDate day, String channel) {
        TvGuideWeekDay weekDay = new TvGuideWeekDay(day);
        // Builds the schedule header text: month-day string, two spaces, week-day string, a
        // newline and the channel title.
        return weekDay.getMonthDayString() + "  " + weekDay.getWeekDayString() + "\n" + channel;
    }

    /** Waits until the schedule pane has loaded the day's schedule of the channel. */
    private static void awaitSchedule(TvGuideActivity guide, LocalDate day, String channel) {
        // The header must name the day and the channel, and the schedule root must be visible; on
        // a channel with no EPG the root is hidden, so this wait cannot end there.
        until(() -> text(guide, R.id.fragment_tv_schedule_header).equals(header(day, channel))
                && guide.findViewById(R.id.fragment_tv_schedule_root).getVisibility() == View.VISIBLE);
    }

    /** The schedule rows of News 24's day. */
    private static List<String> news24Day() {
        List<String> rows = new ArrayList<>();
        for (String[] p : NEWS24) {
            // Gives rows such as "00:00 - 06:00  Night News", with two spaces before the title.
            rows.add(p[0] + " - " + p[1] + "  " + p[2]);
        }
        return rows;
    }

    /** Row of News 24's grid on air now. */
    private static int news24OnAir() {
        int row = 0;
        // Moves on while the next programme has already started. At 10:30 it passes 06:00 and
        // 09:00 and stops before 13:00 with row 2; before 06:00 it stays at row 0. The bound keeps
        // row at 5 from 20:00 until midnight.
        while (row + 1 < NEWS24.length && !LocalTime.now().isBefore(LocalTime.parse(NEWS24[row + 1][0]))) {
            row++;
        }
        return row;
    }

    /** Opens News and moves to the schedule of its first channel, News 24. */
    private TvGuideActivity startGuideOnNews24Schedule() {
        TvGuideActivity guide = startGuide();
        // Row 3 of the categories is News.
        openCategory(guide, 3);
        // RIGHT moves from the channels to the schedule of the focused channel, News 24.
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        awaitSchedule(guide, LocalDate.now(), "News 24");
        return guide;
    }

    @Test
    public void theCategoriesShowThePlaylistsGroupsAndOkOpensTheChannelsOfOne() {
        TvGuideActivity guide = startGuide();

        // Expected order: All, Favorites, Movies, News, Sports, then the substitute title for
        // channels without a group.
        assertEquals(List.of(context.getString(R.string.tv_category_item_title_all),
                context.getString(R.string.tv_category_item_title_favorites), "Movies", "News", "Sports",
                context.getString(R.string.category_unknown_substitution)), categoryTitles(guide));

        // Row 4 is Sports.
        openCategory(guide, 4);
        assertEquals(List.of("Sport One", "Arena HD"), channelTitles(guide));
        // Opening a category moves the focus to the channels pane.
        assertEquals(Pane.CHANNELS, tvContext.getFocusPane());
    }

    @Test
    public void aChannelsScheduleShowsTodaysEpgProgrammesWithTheOneOnAirMarked() {
        TvGuideActivity guide = startGuideOnNews24Schedule();

        assertEquals(header(LocalDate.now(), "News 24"), text(guide, R.id.fragment_tv_schedule_header));
        // The first six rows must be today's full grid; subList leaves out any rows that follow.
        assertEquals(news24Day(), scheduleRows(guide).subList(0, 6));
        // Exactly one row is marked live: the one news24OnAir picks for the current time.
        assertEquals(List.of(news24Day().get(news24OnAir())), liveRows(guide));
    }

    @Test
    public void pagingPastTheLastProgrammeShowsTheNextDaysScheduleAndTheListAnswersKeys() {
        TvGuideActivity guide = startGuideOnNews24Schedule();
        LocalDate today = LocalDate.now();
        // Back to yesterday past the first programme (yesterday is always in the week-day range) ...
        press(guide, KeyEvent.KEYCODE_DPAD_UP, news24OnAir() + 1);
        awaitSchedule(guide, today.minusDays(1), "News 24");

        // ... then past its last programme to the next day.
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        awaitSchedule(guide, today, "News 24");
        assertEquals(news24Day(), scheduleRows(guide).subList(0, 6));
        assertEquals(List.of(news24Day().get(news24OnAir())), liveRows(guide));

        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        // The row after the on-air one; the programme pane's title must end it.
        String next = scheduleRows(guide).get(news24OnAir() + 1);
        assertTrue(next, next.endsWith(text(guide, R.id.tv_program_title)));
    }

    @Test
    public void theChannelRowsShowTheProgrammeOnAirAndTheListEdgesLeadToTheNeighbouringCategories() {
        TvGuideActivity guide = startGuide();
        openCategory(guide, 3);
        RecyclerView list = guide.findViewById(R.id.fragment_tv_channels_list);

        // The channels in the News category are numbered 1 to 3.
        assertEquals(List.of("1", "2", "3"), texts(list, R.id.tv_channel_item_channel_number));
        assertEquals(List.of("News 24", "World Report", "Weather Now"), channelTitles(guide));
        // A channel row shows the on-air programme with single spaces, so one of the two spaces is
        // dropped from the expected text.
        assertEquals(news24Day().get(news24OnAir()).replace("  ", " "),
                texts(list, R.id.tv_channel_item_program_item_description).get(0));

        // Three DOWN presses from News 24 pass the last channel, Weather Now, and enter the next
        // category, Sports.
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN, 3);
        assertEquals(List.of("Sport One", "Arena HD"), channelTitles(guide));
        assertEquals("Sport One", tvContext.getCurrentChannel().getTitle());

        // UP from the first Sports channel goes back to News and lands on its last channel.
        press(guide, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(List.of("News 24", "World Report", "Weather Now"), channelTitles(guide));
        assertEquals("Weather Now", tvContext.getCurrentChannel().getTitle());
    }

    @Test
    public void aChannelWithoutEpgShowsTheNoDataBanner() {
        TvGuideActivity guide = startGuideOnNews24Schedule();
        // LEFT to the channels, then DOWN to World Report, whose EPG row shows that its schedule
        // loaded before the next move.
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        until(() -> scheduleRows(guide).contains("00:00 - 08:00  World Overnight"));
        // DOWN to Weather Now, which has no EPG.
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);

        until(() -> guide.findViewById(R.id.fragment_tv_schedule_no_data_banner).getVisibility() == View.VISIBLE);
        // The banner replaces the schedule list, whose root is gone, while the header still names
        // the day and the channel.
        assertEquals(View.GONE, guide.findViewById(R.id.fragment_tv_schedule_root).getVisibility());
        assertEquals(header(LocalDate.now(), "Weather Now"), text(guide, R.id.fragment_tv_schedule_header));
    }

    @Test
    public void theWeekDayListSwitchesTheScheduleToAnotherDay() {
        TvGuideActivity guide = startGuideOnNews24Schedule();
        LocalDate today = LocalDate.now();
        // A second RIGHT moves from the schedule to the programme pane.
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(Pane.PROGRAM, tvContext.getFocusPane());

        // UP in the programme pane steps the week-day list back one day.
        press(guide, KeyEvent.KEYCODE_DPAD_UP);
        awaitSchedule(guide, today.minusDays(1), "News 24");
        assertEquals(news24Day(), scheduleRows(guide).subList(0, 6));
        // The day's list ends with the programme that starts at midnight, live until 06:00.
        assertEquals(news24OnAir() == 0 ? List.of(news24Day().get(0)) : List.of(), liveRows(guide));

        // DOWN steps forward again to today, where the on-air row is live.
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        awaitSchedule(guide, today, "News 24");
        assertEquals(List.of(news24Day().get(news24OnAir())), liveRows(guide));
    }

    @Test
    public void theProgrammePaneShowsTheSelectedProgrammesDetails() {
        TvGuideActivity guide = startGuideOnNews24Schedule();
        String[] onAir = NEWS24[news24OnAir()];
        // Only Late Edition ends at 00:00, so its end falls on the next day; every other programme
        // ends today.
        LocalDate endDay = onAir[1].equals("00:00") ? LocalDate.now().plusDays(1) : LocalDate.now();

        assertEquals(onAir[2], text(guide, R.id.tv_program_title));
        assertEquals(onAir[3], text(guide, R.id.tv_program_description));
        assertEquals(onAir[0], text(guide, R.id.tv_program_begin_time));
        // The end text is the end time, a comma, the week day, then the month day.
        assertEquals(onAir[1] + ", " + new TvGuideWeekDay(endDay).getWeekDayString() + " "
                + new TvGuideWeekDay(endDay).getMonthDayString(), text(guide, R.id.tv_program_end_time_date));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_program_status_live).getVisibility());

        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        // Wraps around: after Late Edition at row 5, (5 + 1) % 6 gives Night News at row 0.
        String[] next = NEWS24[(news24OnAir() + 1) % NEWS24.length];
        assertEquals(next[2], text(guide, R.id.tv_program_title));
        assertEquals(next[3], text(guide, R.id.tv_program_description));
        // A programme that is not on air has its live and record markers invisible rather than
        // gone.
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.tv_program_status_live).getVisibility());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.tv_program_status_record).getVisibility());
    }

    @Test
    public void aFavouriteAddedWithLongOkIsListedUnderFavoritesAcrossARestartAndRemovedAgain() {
        TvGuideActivity guide = startGuide();
        openCategory(guide, 3);
        // DOWN from News 24 to World Report, which the long OK then marks as a favourite.
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        longPressOk(guide);
        // LEFT back to the categories, where row 1 is Favorites.
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        openCategory(guide, 1);
        assertEquals(List.of("World Report"), channelTitles(guide));

        // Removed from started before it is destroyed, so tearDown does not destroy it again; the
        // new guide must read the favourite back.
        started.remove(0).pause().stop().destroy();
        TvGuideActivity restarted = startGuide();
        // The restored context reopens on Favorites, which lists the favourite.
        assertEquals(List.of("World Report"), channelTitles(restarted));

        // A long OK on the listed favourite removes it and empties the list.
        longPressOk(restarted);
        assertEquals(List.of(), channelTitles(restarted));
    }

    @Test
    public void aStoredFavouriteNoLongerInTheLineupIsLeftOutOfFavorites() {
        TvGuideActivity guide = startGuide();
        openCategory(guide, 3);
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        longPressOk(guide);
        // Toggles a channel id that is not in the lineup into the stored favourites.
        App.getComponent().getTvGuideDataSource().toggleFavoriteChannel(999_999L);
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        openCategory(guide, 1);

        assertEquals(List.of("World Report"), channelTitles(guide));
    }

    private static int windows() {
        // Counts the root views the window manager holds; each window that opens adds one.
        return WindowManagerGlobal.getInstance().getViewRootNames().length;
    }

    @Test
    public void menuInTheScheduleOpensOneProgrammeMenuAndNoneBeforeAScheduleIsShown() {
        TvGuideActivity guide = startGuideOnNews24Schedule();
        // The count before the key, so the assertion proves that MENU opened exactly one window.
        int before = windows();
        press(guide, KeyEvent.KEYCODE_MENU);
        assertEquals(before + 1, windows());

        // Weather Now has no EPG: after a restart on it the schedule pane has no list yet.
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        // DOWN twice from News 24 to Weather Now, then a restart, so the guide comes back on that
        // channel.
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN, 2);
        started.remove(0).pause().stop().destroy();
        TvGuideActivity restarted = startGuide();
        press(restarted, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(Pane.SCHEDULE, tvContext.getFocusPane());
        before = windows();
        press(restarted, KeyEvent.KEYCODE_MENU);
        // With no schedule list shown, MENU opens no programme menu.
        assertEquals(before, windows());
    }

    /** Presses a digit in the guide and types the rest of the number into the dialog it opens. */
    private static AlertDialog typeChannelNumber(TvGuideActivity guide, int digit, String more) {
        // KEYCODE_0 to KEYCODE_9 are consecutive, so KEYCODE_0 + 9 is the key for 9.
        press(guide, KeyEvent.KEYCODE_0 + digit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.channel_number_input)).append(more);
        return dialog;
    }

    private static List<String> errorsShown() {
        List<String> errors = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only showing appcompat AlertDialogs count as errors, which leaves out the framework
            // dialog used for the number.
            if (dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()) {
                errors.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            }
        }
        return errors;
    }

    @Test
    public void channelNumberTwoTunesTheSecondChannel() {
        TvGuideActivity guide = startGuide();
        // Types 0 and then 2, giving channel number 02.
        typeChannelNumber(guide, 0, "2");
        // No button is clicked; the two seconds of looper time are enough for the dialog to apply
        // the number on its own.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("World Report", tvContext.getCurrentChannel().getTitle());
        // The programme being played belongs to the current channel.
        assertEquals(tvContext.getCurrentChannel().getId(),
                tvContext.getCurrentPlaybackProgram().getChannelId().longValue());
        // Tuning hides the guide view.
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.tv_guide_activity_view).getVisibility());
        until(() -> text(guide, R.id.fragment_tv_schedule_header).endsWith("World Report"));
        assertEquals(List.of("News 24", "World Report", "Weather Now"), channelTitles(guide));
    }

    @Test
    public void anUnknownChannelNumberShowsTheErrorOnceAndACancelledNumberNothing() {
        TvGuideActivity guide = startGuide();
        long channelBefore = tvContext.getCurrentChannel().getId();
        // Number 99, confirmed with OK, matches no channel.
        typeChannelNumber(guide, 9, "9").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Exactly one error dialog, even with three seconds allowed for a repeat.
        assertEquals(List.of(context.getString(R.string.error_message_channel_numer_not_found)), errorsShown());
        // Dismissed so that the next check starts with no error showing.
        ShadowDialog.getLatestDialog().dismiss();

        // Number 31, cancelled: no error appears and the channel stays as it was.
        typeChannelNumber(guide, 3, "1").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(), errorsShown());
        assertEquals(channelBefore, tvContext.getCurrentChannel().getId());
    }

    @Test
    public void theCategoriesListHasNoDuplicatesAfterTheScreenIsStoppedAndStartedAgain() {
        List<String> categories = categoryTitles(startGuide());
        started.remove(0).pause().stop().destroy();

        TvGuideActivity restarted = startGuide();
        RecyclerView list = restarted.findViewById(R.id.tv_categories_fragment_list);
        // The adapter count must equal the first run's, so a restart must not append the
        // categories a second time.
        assertEquals(categories.size(), list.getAdapter().getItemCount());
        assertEquals(categories, categoryTitles(restarted));
    }

    @Test
    public void leftRightAndBackMoveBetweenThePanesAndTheVideoAndMenuOpensTheAppMenu() {
        TvGuideActivity guide = startGuide();
        // LEFT from the starting pane opens AppMenuActivity.
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(AppMenuActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(Pane.CHANNELS, tvContext.getFocusPane());
        // MENU in the channels pane opens the app menu, with an extra marking the TV guide as its
        // source.
        press(guide, KeyEvent.KEYCODE_MENU);
        Intent menu = shadowOf(guide).getNextStartedActivity();
        assertEquals(AppMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(AppMenuActivity.INTENT_EXTRA_SOURCE_TV_GUIDE,
                menu.getIntExtra(AppMenuActivity.INTENT_EXTRA_SOURCE, 0));

        // Three RIGHT presses move from the channels to the programme pane.
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        assertEquals(Pane.PROGRAM, tvContext.getFocusPane());
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(Pane.SCHEDULE, tvContext.getFocusPane());

        // BACK from the schedule hides the guide view.
        press(guide, KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.tv_guide_activity_view).getVisibility());
    }
}
