/*
 * Drives the TV guide activity through remote key events under Robolectric. Each test starts the
 * provider support, logs in through the app's data source, starts TvGuideActivity and then
 * dispatches keys, moving the main looper's clock on so posted timers fire. The playing state
 * comes from the last MediaPlayer created, while the guide's video view gives the URI, position
 * and layout size. Tests cover tuning and channel switching, archive playback of finished
 * programmes and seeks across their edges, per-channel aspect ratio, the parental code, restarts
 * after player errors or a screen pause, and the platform-player view and mobile controls on their
 * own.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import static org.garrivel.android.tvlab.ProviderTestSupport.PASSWORD;
import static org.garrivel.android.tvlab.ProviderTestSupport.USER;
import static org.garrivel.android.tvlab.ProviderTestSupport.await;
import static org.garrivel.android.tvlab.ProviderTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.IntPredicate;

import androidx.test.platform.app.InstrumentationRegistry;

import com.devbrackets.android.exomedia.core.ListenerMux;

import org.garrivel.android.tvlab.GuideTestSupport;
import org.garrivel.android.tvlab.ProviderTestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.video.exomedia.VideoViewExtended;
import org.garrivel.android.tvlab.framework.video.exomedia.VlcVideoViewImpl;
import org.garrivel.android.tvlab.framework.video.legacy.LegacyVideoViewExoMediaImpl;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TvPlaybackTest {

    /**
     * Started anew in each setUp, so no test sees another's screen.
     */
    private TvGuideActivity guide;
    /**
     * The app component's guide context. Tests read the current channel, programme and saved seek
     * positions from it.
     */
    private TvGuideContext tv;
    /**
     * The guide data source the login goes through. Expected stream URLs are looked up from it.
     */
    private TvGuideDataContract ds;

    /**
     * Order matters: the provider must run before the data source is fetched, and the login must
     * succeed before the guide starts.
     */
    @Before
    public void setUp() throws Exception {
        ProviderTestSupport.startProvider();
        ds = App.getComponent().getTvGuideDataSource();
        // The test expects login to return null, so any other value fails setup before the guide
        // opens.
        assertNull(login(ds, USER, PASSWORD));
        guide = GuideTestSupport.startGuide(new Intent(RuntimeEnvironment.getApplication(), TvGuideActivity.class));
        tv = App.getComponent().getTvGuideContext();
    }

    /**
     * A full press is a down and an up event. A zero-time idle then runs whatever the two posted.
     */
    private void press(int keyCode) {
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        pass(0);
    }

    /** Runs the main looper with its clock moved on by the given time. */
    private static void pass(long millis) {
        // Runs every task due within that span, so a 2 000 ms pass fires a timer set for 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Tunes a channel by number as the remote does: its digit, then OK in the number input. */
    private void tune(int number) {
        // Digit key codes are consecutive, so number must be 0 to 9; for example, 7 gives
        // KEYCODE_7.
        press(KeyEvent.KEYCODE_0 + number);
        // The digit opens a number input dialog, and its positive button confirms the channel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(0);
    }

    private void tuneAndPlay(int number) {
        tune(number);
        // Tuning prepares the stream asynchronously, so this waits for the player rather than
        // checking once.
        await(() -> player().isPlaying());
    }

    private static MediaPlayer player() {
        // The most recently created player, so after a channel switch or restart it is the new
        // one.
        return MediaPlayer.lastCreated();
    }

    private VideoViewExtended video() {
        return guide.findViewById(R.id.tv_playback_exomedia_video_view);
    }

    private String streamUrl(int number) {
        // Channel number, then channel id, then live URI. Expectations follow the data rather than
        // fixed strings.
        return ds.getLiveProgramVideoStreamUri(ds.getChannelByNumber(number).getId()).toString();
    }

    private String text(int id) {
        return ((TextView) guide.findViewById(id)).getText().toString();
    }

    @Test
    public void tuningAChannelPlaysItsStreamFullScreenWithTheBottomSheetFor2Seconds() {
        // Channel 1 is News 24 in the data this test runs on.
        tuneAndPlay(1);

        assertEquals("http://s1.streaming-provider.example/hi/news24/index.m3u8", video().getVideoUri().toString());
        // Full-screen playback hides the guide's main view.
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.tv_guide_activity_view).getVisibility());
        View sheet = guide.findViewById(R.id.tv_playback_bottom_sheet);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals("News 24", text(R.id.tv_playback_channel_name));
        // 2 100 ms is just past the sheet's 2 s timeout.
        pass(2100);
        assertEquals(View.GONE, sheet.getVisibility());
    }

    @Test
    public void upFromTheLastChannelOfACategoryPlaysTheFirstOfTheNext() {
        // Channel 3 is the last of its category, so UP crosses into the next category and lands on
        // channel 4.
        tuneAndPlay(3);
        press(KeyEvent.KEYCODE_DPAD_UP);
        await(() -> player().isPlaying());

        assertEquals(streamUrl(4), video().getVideoUri().toString());
        assertEquals("Sport One", tv.getCurrentChannel().getTitle());
        // The transit overlay shows the new channel's number.
        assertEquals("4", text(R.id.tv_playback_video_transit_message_overlay));
    }

    @Test
    public void aPastProgrammeChosenInTheScheduleShowsItsTitleAndPlaysItsArchiveUrl() {
        TvGuideProgram programme = playPastProgrammeOfChannel1();

        Uri uri = video().getVideoUri();
        // Stripping the query leaves the live stream URL, so the archive adds only query
        // parameters.
        assertEquals(streamUrl(1), uri.buildUpon().clearQuery().build().toString());
        // utc is the programme's start in Unix seconds, so playback begins at the programme's
        // first second.
        assertEquals(String.valueOf(programme.getTime().getStartUnixTimeSeconds()), uri.getQueryParameter("utc"));
        // lutc is compared with the current time in seconds, with up to 60 s allowed.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(uri.getQueryParameter("lutc")), 60);
        // The controls' title ends with two spaces after a period, then the programme title.
        assertTrue(text(com.devbrackets.android.exomedia.R.id.exomedia_controls_title).endsWith(".  " + programme.getTitle()));
    }

    @Test
    public void aSeekInAnArchiveSavesItsTargetAsThePlaybackPosition() {
        playPastProgrammeOfChannel1();
        // Read before the key, as the base for the expected jump.
        long before = video().getCurrentPosition();
        // Right seeks 10 s forward on its press and again on its release.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);

        // Two 10 s seeks from one press give +20 000 ms, with 1 000 ms allowed for playback time.
        assertEquals(before + 20_000, video().getCurrentPosition(), 1000);
        // The seek target is also saved in the guide context as the playback seek position.
        assertEquals(before + 20_000, tv.getCurrentPlaybackSeekPosition(), 1000);
    }

    @Test
    public void theAspectRatioKeyFitsTheVideoToTheWidthOnceItsSizeIsKnown() {
        tuneAndPlay(1);
        // During playback, 0 acts as the aspect key here rather than opening the number input.
        press(KeyEvent.KEYCODE_0);

        assertVideoSize(true);
        assertEquals(guide.getString(R.string.video_aspect_fill_width), text(R.id.tv_playback_video_message_overlay));
    }

    @Test
    public void aChannelGetsItsOwnAspectRatioBackWhenItIsTunedAgain() {
        tuneAndPlay(1);
        // Two presses of 0 on channel 1 leave it in the mode that fits the display's height, as
        // the final assertion shows.
        press(KeyEvent.KEYCODE_0);
        press(KeyEvent.KEYCODE_0);
        // Channel 2 then gets one press of 0, which fits the width.
        press(KeyEvent.KEYCODE_DPAD_UP);
        await(() -> player().isPlaying());
        press(KeyEvent.KEYCODE_0);
        assertVideoSize(true);

        // Back on channel 1 the size fits the height again, so each channel keeps its own mode
        // rather than the last one chosen.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        await(() -> player().isPlaying());
        assertEquals(streamUrl(1), video().getVideoUri().toString());
        assertVideoSize(false);
    }

    @Test
    public void aProtectedChannelAsksForItsCodeAndPlaysOnlyWithTheRightOne() {
        // Channel 7 is protected, so tuning shows a code dialog instead of playing.
        tune(7);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // A wrong code opens a new dialog and sets no URI.
        enterCode(ask, "0000");

        AlertDialog askAgain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(askAgain != ask && askAgain.isShowing());
        assertNull(video().getVideoUri());
        assertFalse(player().isPlaying());

        // Only the right code sets the URI and starts the player.
        enterCode(askAgain, "1234");
        await(() -> player().isPlaying());
        assertEquals(streamUrl(7), video().getVideoUri().toString());
    }

    @Test
    public void aPlayerErrorRestartsTheStreamAfter5Seconds() {
        tuneAndPlay(1);
        // The error stops playback, and a restart is scheduled.
        player().dispatchEvent(MediaPlayer.Event.EncounteredError);
        // At 4 900 ms no restart has happened yet; 100 ms more reaches the 5 s delay.
        pass(4900);
        assertFalse(player().isPlaying());

        pass(100);
        await(() -> player().isPlaying());
        // The restart plays the same channel's stream again.
        assertEquals(streamUrl(1), video().getVideoUri().toString());
    }

    @Test
    public void afterThreeRestartsAFourthErrorShowsTheErrorDialogAndTheGuide() {
        tuneAndPlay(1);
        // Three error and restart cycles, each waiting the full 5 s.
        for (int restart = 0; restart < 3; restart++) {
            player().dispatchEvent(MediaPlayer.Event.EncounteredError);
            pass(5000);
            await(() -> player().isPlaying());
        }
        // The fourth error is not restarted. It shows the error dialog and brings back the guide
        // view.
        player().dispatchEvent(MediaPlayer.Event.EncounteredError);
        pass(5000);

        assertFalse(player().isPlaying());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(guide.getString(R.string.error_media_player_service_provided), message.getText().toString());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_guide_activity_view).getVisibility());
    }

    /** From live News 24: back to the guide, to the schedule, up to a finished programme, OK. */
    private TvGuideProgram playPastProgrammeOfChannel1() {
        // Accepts any place, so the first finished programme reached moving up is chosen.
        return playPastProgrammeOfChannel1(place -> true);
    }

    /** The same, up to a finished programme whose place in its day's list passes the test. */
    private TvGuideProgram playPastProgrammeOfChannel1(IntPredicate place) {
        // CENTER goes from playback to the guide, and two RIGHT presses reach the schedule. The 1
        // s pass lets it load.
        tuneAndPlay(1);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        pass(1000);
        // Keeps moving up while the focused programme has not ended yet or its place in the day
        // fails the test. At most 15 steps, so a schedule with no match cannot loop forever.
        for (int i = 0; i < 15 && (tv.getCurrentProgram().getTime().getEndUnixTimeMillis() > System.currentTimeMillis()
                || !place.test(tv.getCurrentProgramPosition())); i++) {
            press(KeyEvent.KEYCODE_DPAD_UP);
            pass(1000);
        }
        // Taken before OK, because starting playback may change the context's current programme.
        TvGuideProgram programme = tv.getCurrentProgram();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> player().isPlaying());
        return programme;
    }

    /** Left pressed, not yet released: the archive controls seek 10 s back. */
    private void pressLeftDown() {
        // No up event, so only the seek made on press happens, one 10 s step back.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        pass(0);
    }

    /** Lets the archive controls hide (3 s after they show), then shows them with left. */
    private void showControlsWithLeft() {
        // 3 100 ms is just past the 3 s hide, so the next left shows the controls rather than
        // seeking.
        pass(3100);
        pressLeftDown();
    }

    /** A finished programme that is not the first of its day, then back past its start. */
    private void playTheProgrammeBeforeAPastOne() {
        // A place above 0 means an earlier programme exists on the same day.
        playPastProgrammeOfChannel1(place -> place > 0);
        showControlsWithLeft();
        // Playback starts at the programme's start, so a 10 s back seek crosses it.
        pressLeftDown();
        await(() -> player().isPlaying());
    }

    @Test
    public void backPastTheStartOfAnArchiveOpensThePreviousProgramme30SecondsBeforeItsEnd() {
        playTheProgrammeBeforeAPastOne();

        TvGuideProgram previous = tv.getCurrentPlaybackProgram();
        // The previous programme opens 30 s before its end, with utc set to its end in seconds
        // minus 30.
        assertEquals(String.valueOf(previous.getTime().getEndUnixTimeSeconds() - 30), video().getVideoUri().getQueryParameter("utc"));
    }

    @Test
    public void aSeekRightAfterMovingToAnotherProgrammeIsSaved() {
        playTheProgrammeBeforeAPastOne();
        showControlsWithLeft();
        long before = video().getCurrentPosition();
        // The first left after moving to another programme must already save its target, 10 000 ms
        // back.
        pressLeftDown();

        assertEquals(before - 10_000, tv.getCurrentPlaybackSeekPosition(), 1000);
    }

    @Test
    public void backPastTheStartOfTheFirstProgrammeOfADayPlaysItAgain() {
        // Place 0 means there is no earlier programme that day.
        TvGuideProgram programme = playPastProgrammeOfChannel1(place -> place == 0);
        showControlsWithLeft();
        pressLeftDown();

        await(() -> player().isPlaying());
        // Crossing the start here reopens the same programme from its start.
        assertEquals(String.valueOf(programme.getTime().getStartUnixTimeSeconds()), video().getVideoUri().getQueryParameter("utc"));
    }

    @Test
    public void aPausedStreamStopsWithTheScreenAndPlaysAgainWhenTheScreenIsBack() {
        tuneAndPlay(1);
        // ENTER pauses the live stream.
        press(KeyEvent.KEYCODE_ENTER);
        assertFalse(player().isPlaying());
        Instrumentation screen = InstrumentationRegistry.getInstrumentation();
        screen.callActivityOnPause(guide);
        screen.callActivityOnStop(guide);
        // Pause and stop clear the video URI.
        assertNull(video().getVideoUri());

        screen.callActivityOnRestart(guide);
        screen.callActivityOnStart(guide);
        screen.callActivityOnResume(guide);
        // 2 s are passed before waiting, so the resumed playback can start.
        pass(2000);
        await(() -> player().isPlaying());
        // The same channel's live stream is set again.
        assertEquals(streamUrl(1), video().getVideoUri().toString());
    }

    @Test
    public void aSeekToAPositionOfTheKnownLengthGoesToThatFractionOfTheStream() {
        tuneAndPlay(1);
        VlcVideoViewImpl vlc = null;
        // Looks through the video view's children for the VLC implementation. After tuning, the
        // test expects one to be there.
        for (int i = 0; i < video().getChildCount(); i++) {
            if (video().getChildAt(i) instanceof VlcVideoViewImpl) vlc = (VlcVideoViewImpl) video().getChildAt(i);
        }
        // Half the player's length. The player's time is expected within 1 000 ms of that.
        vlc.seekToPositionIfKnownLength(MediaPlayer.LENGTH_MILLIS / 2);
        pass(500);

        assertEquals(MediaPlayer.LENGTH_MILLIS / 2, player().getTime(), 1000);
    }

    @Test
    public void theMobileControlsPassASeekToTheRestartHandlerWithNoSeekListenerSet() {
        // No seek listener is set on these controls, only the restart handler.
        TvPlaybackControlsMobile controls = new TvPlaybackControlsMobile(guide);
        controls.setVideoView(video());
        long[] target = {-1};
        // An array holds the result because a lambda can only capture an effectively final local.
        controls.setSeekWithRestartHandler(time -> target[0] = time);
        SeekBar bar = controls.findViewById(com.devbrackets.android.exomedia.R.id.exomedia_controls_video_seek);
        bar.setMax(100_000);
        bar.setProgress(40_000);
        // Ending a touch on the bar passes its progress, 40 000, to the handler.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        assertEquals(40_000, target[0]);
    }

    /**
     * A platform-player view (not attached) whose mux counts onPrepared, with a known stream; its
     * players throw on a call in a wrong state, as the platform's do.
     */
    private LegacyVideoViewExoMediaImpl legacyView(int[] prepared) {
        // MediaInfo takes a duration and a preparation delay: 60 000 ms and none, so preparation
        // completes on the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl(1)), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        LegacyVideoViewExoMediaImpl view = new LegacyVideoViewExoMediaImpl(guide);
        ListenerMux mux = new ListenerMux();
        // Counts prepare callbacks through an array, since the lambda cannot change a local int.
        mux.setOnPreparedListener(() -> prepared[0]++);
        view.setListenerMux(mux);
        return view;
    }

    @Test
    public void thePlatformPlayerPreparesAVideoSetAfterItsSurfaceWasDestroyed() {
        int[] prepared = {0};
        LegacyVideoViewExoMediaImpl view = legacyView(prepared);
        // The surface goes away before any video is set. Setting one afterwards must still prepare
        // exactly once.
        view.surfaceDestroyed(view.getHolder());
        view.setVideoUri(Uri.parse(streamUrl(1)));
        pass(0);

        assertEquals(1, prepared[0]);
    }

    @Test
    public void thePlatformPlayerRestartsAPausedVideo() {
        int[] prepared = {0};
        LegacyVideoViewExoMediaImpl view = legacyView(prepared);
        view.setVideoUri(Uri.parse(streamUrl(1)));
        pass(0);
        // Start, then pause, puts the player in the paused state restart works from.
        view.start();
        view.pause();

        // restart reports true and leaves the video playing.
        assertTrue(view.restart());
        assertTrue(view.isPlaying());
    }

    /**
     * Types the code into the dialog's input, confirms it, then idles so the result dialog or
     * playback is posted.
     */
    private void enterCode(AlertDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.password_input)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(0);
    }

    /** The video view's size: the display's width, or its height, with the stream's ratio. */
    private void assertVideoSize(boolean fillWidth) {
        // For example, a 1920 × 1080 display with a 4:3 stream gives 1920x1440 when fitting the
        // width and 1440x1080 when fitting the height.
        DisplayMetrics display = guide.getResources().getDisplayMetrics();
        float ratio = (float) MediaPlayer.VIDEO_WIDTH / MediaPlayer.VIDEO_HEIGHT;
        String expected = fillWidth
                ? display.widthPixels + "x" + Math.round(display.widthPixels / ratio)
                : Math.round(display.heightPixels * ratio) + "x" + display.heightPixels;
        ViewGroup.LayoutParams size = video().getLayoutParams();
        assertEquals(expected, size.width + "x" + size.height);
    }
}
