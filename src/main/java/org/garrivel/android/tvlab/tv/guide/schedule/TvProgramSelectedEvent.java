/*
 * Records a program selection and writes it into the shared guide context during construction, so
 * creating the event already updates the context. The four-argument constructor works out the
 * starting seek position from the context. The five-argument one takes that position from the
 * caller. The getters then return the stored values unchanged.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

public class TvProgramSelectedEvent {
    private TvGuideProgram program;
    private int selectListPosition;
    private long initialSeekPosition;
    private int totalPrograms;

    public TvProgramSelectedEvent(TvGuideContext context, TvGuideProgram selectProgram, int selectPosition, int totalPrograms) {
        this.program = selectProgram;
        this.selectListPosition = selectPosition;
        this.totalPrograms = totalPrograms;
        // provide currently chosen program to the context object
        TvGuideProgram currentProgram = context.getCurrentProgram();
        // The saved seek position is reused only when the context already holds a program with a
        // non-null id equal to the new program's id. For example, reselecting a program whose
        // saved position is 120000 yields 120000, while picking another program, or a null one,
        // yields 0.
        if (currentProgram == null || currentProgram.getId() == null || selectProgram == null || !currentProgram.getId().equals(selectProgram.getId())) {
            // Change program selection
            initialSeekPosition = 0;
        } else {
            // Restore current program selection
            initialSeekPosition = (context.getCurrentPlaybackSeekPosition() != null)
                    ? context.getCurrentPlaybackSeekPosition()
                    : 0;
        }
        // Kept after the comparison above, which needs the context's previous current program
        // before this call stores the new one.
        context.setCurrentProgram(selectProgram, selectPosition, initialSeekPosition, totalPrograms);
    }

    /**
     * Uses the caller's seek position as given, with no comparison against the context's current
     * program.
     */
    public TvProgramSelectedEvent(TvGuideContext context, TvGuideProgram selectProgram, int selectPosition, long seekPosition, int totalPrograms) {
        this.program = selectProgram;
        this.selectListPosition = selectPosition;
        this.initialSeekPosition = seekPosition;
        this.totalPrograms = totalPrograms;
        // provide current program to the context object
        context.setCurrentProgram(selectProgram, this.selectListPosition, seekPosition, totalPrograms);
    }

    public TvGuideProgram getSelectProgram() {
        return program;
    }

    public int getSelectListPosition() {
        return selectListPosition;
    }

    public long getInitialSeekPosition() {
        return initialSeekPosition;
    }

    public int getTotalPrograms() {
        return totalPrograms;
    }
}
