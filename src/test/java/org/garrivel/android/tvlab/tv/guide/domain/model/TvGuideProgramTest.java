package org.garrivel.android.tvlab.tv.guide.domain.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvGuideProgramTest {

    private static final long HOUR = 3_600_000L;

    private static TvGuideProgram program(long startOffset, long endOffset) {
        long now = System.currentTimeMillis();
        return new TvGuideProgram(1L, 2L, new TvProgramTimeInterval(now + startOffset, now + endOffset), "News", null);
    }

    @Test
    public void dispositionFollowsTheClockAndTheTimeShiftMode() {
        TvGuideProgram ended = program(-2 * HOUR, -HOUR);
        ended.evaluateDisposition(true);
        assertEquals(TvProgramDisposition.RECORD, ended.getDisposition());
        ended.evaluateDisposition(false);
        assertEquals(TvProgramDisposition.NO_RECORD, ended.getDisposition());

        TvGuideProgram onAir = program(-HOUR, HOUR);
        onAir.evaluateDisposition(true);
        assertEquals(TvProgramDisposition.LIVE, onAir.getDisposition());

        TvGuideProgram upcoming = program(HOUR, 2 * HOUR);
        upcoming.evaluateDisposition(true);
        assertEquals(TvProgramDisposition.FUTURE, upcoming.getDisposition());
    }
}
