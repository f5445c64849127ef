/*
 * Exercises the VOD screen as a TV user reaches it: login, the guide, MENU into the app menu, then
 * its VOD item. Keys go through the window's ViewRootImpl, so arrows the views do not handle move
 * focus the way the system does. Touch mode is switched off in setup, and TvResourcesShadow keeps
 * the framework's default of being in touch mode from turning it back on. Tests check genres,
 * paging of a long genre, the info dialog, playback with a parental code, and resume of the last
 * film when the guide starts again. They also cover a tap that chooses a film, a swipe that opens
 * the menu, and that a paused film's timers do not overwrite a later position.
 */
package org.garrivel.android.tvlab.vod;

import static org.garrivel.android.tvlab.ProviderTestSupport.PASSWORD;
import static org.garrivel.android.tvlab.ProviderTestSupport.USER;
import static org.garrivel.android.tvlab.ProviderTestSupport.await;
import static org.garrivel.android.tvlab.ProviderTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.GuideTestSupport;
import org.garrivel.android.tvlab.ProviderTestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenu.AppMenuActivity;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.garrivel.android.tvlab.vod.browser.VodActivity;
import org.garrivel.android.tvlab.vod.browser.VodInfoDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The VOD screen on the stand-in's vodall.m3u, reached from the guide's menu as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvResourcesShadow.class)
public class VodActivityTest {

    /**
     * Filled with an integer by String.format to build the expected stream URI of each film.
     */
    private static final String STREAM = "http://s1.streaming-provider.example/hi/vod/%d/index.m3u8";

    /**
     * The Robolectric application, used for intents and for expected strings.
     */
    private Context context;
    /**
     * Kept so the menu can be opened from the guide again after the VOD screen closes.
     */
    private TvGuideActivity guide;
    /**
     * Kept so a test can pause, stop and destroy the VOD screen the way leaving the app does.
     */
    private ActivityController<VodActivity> vodController;

    @Before
    public void setUp() throws Exception {
        ProviderTestSupport.startProvider();
        context = RuntimeEnvironment.getApplication();
        // A TV has no touch mode: the remote's arrows move the focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void tearDown() {
        // The computation scheduler hook is static, and one test replaces it with a TestScheduler.
        // Without this reset, later tests in the same JVM would get timers that never fire.
        RxJavaHooks.setOnComputationScheduler(null);
    }

    /** Logs in, opens the guide, its menu with MENU and the menu's VOD item. */
    private VodActivity openVod() {
        // The test expects login to return null before the guide is opened.
        assertNull(login(App.getComponent().getTvGuideDataSource(), USER, PASSWORD));
        guide = GuideTestSupport.startGuide(new Intent(context, TvGuideActivity.class));
        return vodFromGuide();
    }

    private VodActivity vodFromGuide() {
        // MENU only records the menu's intent, so the menu activity is built from that intent
        // here.
        key(guide.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        AppMenuActivity menu = Robolectric.buildActivity(AppMenuActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        // The click records the VOD intent, which startVod then builds.
        menu.findViewById(R.id.app_menu_guide_vod).performClick();
        return startVod(shadowOf(menu).getNextStartedActivity());
    }

    /** Starts the VOD screen from the intent the app sent and waits for its listing. */
    private VodActivity startVod(Intent intent) {
        // Fails right away if the app opened some other screen.
        assertEquals(VodActivity.class.getName(), intent.getComponent().getClassName());
        vodController = Robolectric.buildActivity(VodActivity.class, intent).setup();
        RecyclerView listing = vodController.get().findViewById(R.id.vod_listing);
        // The listing fills asynchronously. Keys sent before it has items would have nothing to
        // focus.
        await(() -> listing.getAdapter().getItemCount() > 0);
        return vodController.get();
    }

    /** Presses keys in the window of a view as the system does, so unhandled arrows move the focus. */
    private static void key(View inWindow, int... keyCodes) {
        ViewRootImpl root = inWindow.getRootView().getViewRootImpl();
        // Arrow keys move focus only in a window that has focus, so the shadow grants it first
        // when needed.
        if (!inWindow.hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        }
        for (int keyCode : keyCodes) {
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            // Idling after each key lets focus changes and posted work finish before the next key.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View root(Activity activity) {
        return activity.findViewById(R.id.vod_activity_root);
    }

    private static int listingSize(VodActivity vod) {
        return ((RecyclerView) vod.findViewById(R.id.vod_listing)).getAdapter().getItemCount();
    }

    private static String focusedTitle(Activity activity) {
        // The title of whichever list item holds focus, looked up inside the focused view.
        TextView title = activity.getWindow().getDecorView().findFocus().findViewById(R.id.vod_list_item_title);
        return title.getText().toString();
    }

    private static VodInfoDialog infoDialog(VodActivity vod) {
        // The dialog is found by the tag it is shown with, its class's simple name.
        return (VodInfoDialog) vod.getSupportFragmentManager().findFragmentByTag(VodInfoDialog.class.getSimpleName());
    }

    private static VideoViewExtended videoView(VodActivity vod) {
        return vod.findViewById(R.id.vod_playback_video_view);
    }

    /** Opens the info of the focused film with OK and plays it with OK in the dialog. */
    private static VideoViewExtended play(VodActivity vod) {
        // The first OK opens the focused film's info. The second goes to the dialog's own window
        // and starts playback.
        key(root(vod), KeyEvent.KEYCODE_DPAD_CENTER);
        key(infoDialog(vod).getView(), KeyEvent.KEYCODE_DPAD_CENTER);
        return videoView(vod);
    }

    @Test
    public void theGenresAreThePlaylistsGroupsAndChoosingOneListsItsFilms() {
        VodActivity vod = openVod();
        // The genres appear in this order, and the listing first shows Comedy's films.
        assertEquals(List.of("Comedy", "Documentary", "Drama"),
                GuideTestSupport.texts(vod.findViewById(R.id.vod_genres), R.id.vod_genre_item_title));
        RecyclerView listing = vod.findViewById(R.id.vod_listing);
        assertEquals(List.of("Crazy Week", "My Uncle's Car", "The Wrong Wedding", "Holiday Mix-up", "Late Night Party"),
                GuideTestSupport.texts(listing, R.id.vod_list_item_title));

        // DOWN moves to the next genre, which swaps the listing to Documentary.
        key(root(vod), KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(List.of("Ocean Giants", "Mountains of the World", "The Story of Bread", "City of Bees"),
                GuideTestSupport.texts(listing, R.id.vod_list_item_title));
    }

    @Test
    public void dramaShowsItsSecondPageAfterTheFirstAndComingBackStartsThereWithTheFirstAbove() {
        VodActivity vod = openVod();
        // Two DOWN presses reach Drama, and RIGHT enters its listing; a first page of 20 items is
        // loaded.
        key(root(vod), KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(20, listingSize(vod));
        key(root(vod), KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("The Lighthouse Keeper", focusedTitle(vod));

        // Past the last row: rows 21-24 follow, and past those nothing more.
        key(root(vod), KeyEvent.KEYCODE_DPAD_DOWN);
        // The next page adds 4 items, 24 in all, and focus moves into them.
        assertEquals(24, listingSize(vod));
        assertEquals("Quiet Streets", focusedTitle(vod));
        key(root(vod), KeyEvent.KEYCODE_DPAD_DOWN);
        // Still 24, so asking past the last item loads nothing more.
        assertEquals(24, listingSize(vod));
        assertEquals("Last Summer", focusedTitle(vod));

        // Back in VOD later: Drama's second page at that film, and UP brings the first page above.
        key(root(vod), KeyEvent.KEYCODE_BACK);
        // BACK on the listing finishes the screen; the controller then destroys it as the system
        // would.
        assertTrue(vod.isFinishing());
        vodController.pause().stop().destroy();
        vod = vodFromGuide();
        key(root(vod), KeyEvent.KEYCODE_DPAD_RIGHT);
        // On return only Drama's second page is loaded, 4 items, with focus restored on the same
        // film.
        assertEquals(4, listingSize(vod));
        assertEquals("Last Summer", focusedTitle(vod));
        key(root(vod), KeyEvent.KEYCODE_DPAD_UP);
        // UP from the top of that page loads the first page above it, 24 items, and focus moves to
        // the row just above.
        assertEquals(24, listingSize(vod));
        assertEquals("The Old Mill", focusedTitle(vod));
    }

    @Test
    public void okOnAFilmShowsItsInfoFromItsPlaylistEntry() {
        VodActivity vod = openVod();
        // RIGHT enters Comedy's listing on its first film, and OK opens that film's info.
        key(root(vod), KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);

        View info = infoDialog(vod).getView();
        assertEquals(context.getString(R.string.label_country, "USA"),
                ((TextView) info.findViewById(R.id.vod_info_country)).getText().toString());
        assertEquals(context.getString(R.string.label_year, "2005"),
                ((TextView) info.findViewById(R.id.vod_info_year)).getText().toString());
        // The playlist gives no length, and a film of one video has no video list.
        assertEquals(View.GONE, info.findViewById(R.id.vod_info_duration).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.vod_info_video_list).getVisibility());
    }

    @Test
    public void playingFromTheInfoGivesTheVideoViewTheFilmsStreamWithItsTitleOnTheControls() {
        VodActivity vod = openVod();
        key(root(vod), KeyEvent.KEYCODE_DPAD_RIGHT);
        VideoViewExtended video = play(vod);

        await(video::isPlaying);
        // Crazy Week's stream uses the number 25.
        assertEquals(Uri.parse(String.format(STREAM, 25)), video.getVideoUri());
        assertEquals("Crazy Week", ((TextView) vod.findViewById(
                com.devbrackets.android.exomedia.R.id.exomedia_controls_title)).getText().toString());
        // Playback shows the container that holds the player over the listing.
        assertEquals(View.VISIBLE, vod.findViewById(R.id.vod_playback_container).getVisibility());
    }

    @Test
    public void aFilmLeftPlayingResumesAtItsPositionWhenTheAppStartsAgain() {
        VodActivity vod = openVod();
        // Two RIGHT presses focus Comedy's second film, whose stream uses 26.
        key(root(vod), KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        VideoViewExtended video = play(vod);
        await(video::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        long left = video.getCurrentPosition();
        // After a minute of looper time the position is at least 60 000 ms.
        assertTrue(left >= 60_000);
        vodController.pause().stop().destroy();

        guide = GuideTestSupport.startGuide(new Intent(context, TvGuideActivity.class));
        // Starting the guide again opens the VOD screen by itself, playing the film that was left.
        VideoViewExtended resumed = videoView(startVod(shadowOf(guide).getNextStartedActivity()));
        await(resumed::isPlaying);
        assertEquals(Uri.parse(String.format(STREAM, 26)), resumed.getVideoUri());
        long now = resumed.getCurrentPosition();
        // Resume must start at or after the left position and less than a minute past it.
        assertTrue(now + " after " + left, now >= left && now < left + 60_000);
    }

    @Test
    public void aFilmWithAParentCodePlaysOnlyAfterThatCode() {
        VodActivity vod = openVod();
        // The first RIGHT enters the listing on item one, and four more reach the fifth, Late
        // Night Party.
        key(root(vod), KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Late Night Party", focusedTitle(vod));
        VideoViewExtended video = play(vod);

        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) asked.findViewById(R.id.password_input)).setText("0000");
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog askedAgain = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(asked, askedAgain);
        assertNull(video.getVideoUri());

        ((EditText) askedAgain.findViewById(R.id.password_input)).setText("1234");
        askedAgain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(video::isPlaying);
        assertEquals(Uri.parse(String.format(STREAM, 29)), video.getVideoUri());
    }

    @Test
    public void backOnThePlayerReturnsToTheListingAndTheMenuKeyOrASwipeOpensTheMenuThatLeadsToTheGuide() {
        VodActivity vod = openVod();
        key(root(vod), KeyEvent.KEYCODE_DPAD_RIGHT);
        VideoViewExtended video = play(vod);
        await(video::isPlaying);
        // BACK during playback hides the player and returns focus to the film that was played.
        key(root(vod), KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, vod.findViewById(R.id.vod_playback_container).getVisibility());
        assertEquals("Crazy Week", focusedTitle(vod));

        key(root(vod), KeyEvent.KEYCODE_MENU);
        Intent menuIntent = shadowOf(vod).getNextStartedActivity();
        // The menu's intent marks VOD as its source.
        assertEquals(AppMenuActivity.INTENT_EXTRA_SOURCE_VOD, menuIntent.getIntExtra(AppMenuActivity.INTENT_EXTRA_SOURCE, 0));
        AppMenuActivity menu = Robolectric.buildActivity(AppMenuActivity.class, menuIntent).setup().get();
        // The menu's TV item starts the guide.
        menu.findViewById(R.id.app_menu_guide_tv).performClick();
        assertEquals(TvGuideActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        View listing = vod.findViewById(R.id.vod_listing);
        int[] at = new int[2];
        listing.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        // The swipe starts at the listing's centre, in window coordinates.
        float x = at[0] + listing.getWidth() / 2f, y = at[1] + listing.getHeight() / 2f;
        View root = root(vod);
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // A move 100 px to the left, 50 ms after the down, is enough to start the menu.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        assertEquals(AppMenuActivity.class.getName(), shadowOf(vod).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps a film of the listing with a finger, as on a touch screen. */
    private static void tap(VodActivity vod, int position) {
        // getChildAt counts the children laid out, so position is a child index, not an adapter
        // position.
        View film = ((RecyclerView) vod.findViewById(R.id.vod_listing)).getChildAt(position);
        int[] at = new int[2];
        film.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // 10 px inside the item's top-left corner, so the touch lands on the item.
            MotionEvent touch = MotionEvent.obtain(time, time, action, at[0] + 10, at[1] + 10, 0);
            // Marking the source as the touch screen lets the view root treat it as touch input.
            touch.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            // Going through the view root, not the view, delivers the event as the system would.
            film.getViewRootImpl().dispatchInputEvent(touch);
        }
        // The click is posted, so idling lets it run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapOnTheSelectedFilmShowsItsInfo() {
        VodActivity vod = openVod();
        // Position 0 is the first film, and one tap is enough to open its info.
        tap(vod, 0);
        assertNotNull(infoDialog(vod));
    }

    @Test
    public void aFilmChosenByATapIsTheOneThatResumesWhenTheAppStartsAgain() {
        VodActivity vod = openVod();
        // Tapping the second film, whose stream uses 26, chooses it as the film to resume.
        tap(vod, 1);
        key(infoDialog(vod).getView(), KeyEvent.KEYCODE_DPAD_CENTER);
        await(videoView(vod)::isPlaying);
        vodController.pause().stop().destroy();

        guide = GuideTestSupport.startGuide(new Intent(context, TvGuideActivity.class));
        VideoViewExtended resumed = videoView(startVod(shadowOf(guide).getNextStartedActivity()));
        await(resumed::isPlaying);
        assertEquals(Uri.parse(String.format(STREAM, 26)), resumed.getVideoUri());
    }

    @Test
    public void okRightAfterRightIntoTheListingIsNoCrash() {
        VodActivity vod = openVod();
        // With no key codes, this only gives the window focus.
        key(root(vod));
        // Both presses come before the listing is laid out again.
        ViewRootImpl root = root(vod).getViewRootImpl();
        // No idle between the two keys, so OK arrives before the listing is laid out again.
        for (int keyCode : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Focus ends on the first film, Crazy Week.
        assertEquals("Crazy Week", focusedTitle(vod));
    }

    @Test
    public void onePressOfRightOnTheControlsSeeksTenSecondsOnce() {
        VodActivity vod = openVod();
        key(root(vod), KeyEvent.KEYCODE_DPAD_RIGHT);
        VideoViewExtended video = play(vod);
        await(video::isPlaying);
        // One minute of playback puts the position near 60 000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The first press shows the controls, the second seeks.
        key(root(vod), KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long now = video.getCurrentPosition();
        // One 10 s seek from about 60 000 ms gives 70 000 to 75 000, so a double seek, which would
        // give about 80 000, fails.
        assertTrue(String.valueOf(now), now >= 70_000 && now < 75_000);
    }

    @Test
    public void aFilmPausedAndLeftNoLongerSavesItsPositionOverALaterPlayback() {
        VodActivity vod = openVod();
        TestScheduler timers = new TestScheduler();
        // Computation timers now run only when this test advances them.
        RxJavaHooks.setOnComputationScheduler(scheduler -> timers);
        key(root(vod), KeyEvent.KEYCODE_DPAD_RIGHT);
        VideoViewExtended video = play(vod);
        await(video::isPlaying);
        // The film is paused before the screen is destroyed.
        key(root(vod), KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(video.isPlaying());
        vodController.pause().stop().destroy();

        guide = GuideTestSupport.startGuide(new Intent(context, TvGuideActivity.class));
        VideoViewExtended resumed = videoView(startVod(shadowOf(guide).getNextStartedActivity()));
        await(resumed::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Stopped but not destroyed, so the second playback's position is saved at about 60 000
        // ms.
        vodController.pause().stop();
        // Advancing the timers 10 s lets any pending timer run. Those of the first, paused film
        // must not write their older position over the saved one.
        timers.advanceTimeBy(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The saved VOD position is still at least 60 000 ms, the second playback's.
        assertTrue(App.getComponent().getTvGuideContext().getVodPlaybackSeekPosition() >= 60_000);
    }
}
