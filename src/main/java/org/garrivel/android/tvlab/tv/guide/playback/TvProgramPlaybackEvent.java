/*
 * Carries a selected guide program, its position in the selection list, the list size and a
 * starting seek offset. Building one also writes the same values into the given TvGuideContext as
 * its current program.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

public class TvProgramPlaybackEvent {
    private TvGuideProgram program;
    private int selectListPosition;
    private long initialSeekPosition;
    private int totalPrograms;

    public TvProgramPlaybackEvent(
        TvGuideContext tvGuideContext, TvGuideProgram program, int selectListPosition, int totalPrograms
    ) {
        this.program = program;
        this.selectListPosition = selectListPosition;
        this.initialSeekPosition = 0;
        this.totalPrograms = totalPrograms;
        // Construction updates the shared context, so tvGuideContext must be non-null and creating
        // an event always changes the current program; this form passes a seek of 0.
        tvGuideContext.setCurrentProgram(program, selectListPosition, 0, totalPrograms);
    }

    public TvProgramPlaybackEvent(
        TvGuideContext tvGuideContext, TvGuideProgram program, int selectListPosition, long initialSeekPosition, int totalPrograms
    ) {
        this.program = program;
        this.selectListPosition = selectListPosition;
        this.initialSeekPosition = initialSeekPosition;
        this.totalPrograms = totalPrograms;
        // Same side effect as the other constructor, with the caller's seek offset kept both here
        // and in the context.
        tvGuideContext.setCurrentProgram(program, selectListPosition, initialSeekPosition, totalPrograms);
    }

    public TvGuideProgram getSelectProgram() {
        return program;
    }

    public int getSelectListPosition() { return this.selectListPosition; }

    public long getInitialSeekPosition() {
        return this.initialSeekPosition;
    }

    public int getTotalPrograms() { return this.totalPrograms; }
}
