/*
 * Checks the guide's domain model with no activity running. It covers how a programme's
 * disposition depends on where its interval lies against the clock and on the flag passed to
 * evaluateDisposition. It also covers the live seek overrun check, the default language choice,
 * and how playback history writes over an item stored while no channel was selected. Each
 * programme is placed by offsets from System.currentTimeMillis(), so past, on-air and upcoming
 * hold on any run date.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TvGuideProgramTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1 000.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * Reads the clock once, so both ends of the interval share the same now. The other constructor
     * arguments are the same for every programme built here.
     */
    private static TvGuideProgram program(long startOffset, long endOffset) {
        long now = System.currentTimeMillis();
        return new TvGuideProgram(1L, 2L, new TvProgramTimeInterval(now + startOffset, now + endOffset), "News", null);
    }

    @Test
    public void dispositionFollowsTheClockAndTheTimeShiftMode() {
        // Ended an hour ago. Evaluating the same object first with true, then with false, shows
        // the disposition is worked out again on each call from that call's flag.
        TvGuideProgram ended = program(-2 * HOUR, -HOUR);
        ended.evaluateDisposition(true);
        assertEquals(TvProgramDisposition.RECORD, ended.getDisposition());
        ended.evaluateDisposition(false);
        assertEquals(TvProgramDisposition.NO_RECORD, ended.getDisposition());

        // Started an hour ago and ends in an hour, so now lies inside the interval.
        TvGuideProgram onAir = program(-HOUR, HOUR);
        onAir.evaluateDisposition(true);
        assertEquals(TvProgramDisposition.LIVE, onAir.getDisposition());

        TvGuideProgram upcoming = program(HOUR, 2 * HOUR);
        upcoming.evaluateDisposition(true);
        assertEquals(TvProgramDisposition.FUTURE, upcoming.getDisposition());
    }

    @Test
    public void aLiveProgramsSeekOverrunCountsSecondsOfHintAndLoadTime() {
        // Started 1 000 ms before now. The test expects 3 000 and 2 000 to count as an overrun,
        // and 500 and 0 not to.
        TvGuideProgram onAir = program(-1_000, HOUR);
        assertTrue(onAir.isLiveRecordSeekForwardOverrun(3_000, 2_000));
        assertFalse(onAir.isLiveRecordSeekForwardOverrun(500, 0));
    }

    @Test
    public void aLanguageSetWithoutAStoredCodeSelectsTheFirstOption() {
        // No stored code is passed, so the selection falls back to the first option in list order,
        // "en".
        TvGuideLanguageSettingSet languages = new TvGuideLanguageSettingSet(List.of(
                new TvGuideLanguageOption("en", "English"), new TvGuideLanguageOption("de", "Deutsch")), null);
        assertEquals("en", languages.getSelectedLanguageCode());
    }

    @Test
    public void playbackHistoryRecordsOverAnItemStoredWhileNoChannelWasSelected() {
        // The history is taken from the context before any channel is set, so the first update
        // stores an item with no channel.
        TvGuideContext tvContext = new TvGuideContext(RuntimeEnvironment.getApplication());
        TvPlaybackHistory history = tvContext.getPlaybackHistory();
        history.update(0);
        tvContext.setCurrentChannel(new TvGuideChannel(7L, null, null, "News"), 0, 1);
        // With channel 7 now current, the record replaces that item. The test expects 90 500 ms to
        // be kept as 90, so the position is stored in whole seconds with the fraction dropped.
        history.record(90_500);
        assertEquals(Long.valueOf(7L), history.getItem().mChannelId);
        assertEquals(90, history.getItem().mPlaybackPosition);
    }
}
