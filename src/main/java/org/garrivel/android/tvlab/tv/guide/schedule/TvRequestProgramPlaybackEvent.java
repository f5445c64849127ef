/*
 * Describes a playback request for one program together with its list position and the list size.
 * One constructor stores the caller's choice and also pushes it into the guide context. The other
 * reads the program, position and count back from the context without changing it.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

public class TvRequestProgramPlaybackEvent {
    private TvGuideProgram program;
    private int position;
    private int totalPrograms;

    public TvRequestProgramPlaybackEvent(TvGuideContext context, TvGuideProgram selectProgram, int selectPosition, int totalPrograms) {
        this.program = selectProgram;
        this.position = selectPosition;
        this.totalPrograms = totalPrograms;

        // provide current program to the context object
        context.setCurrentProgram(selectProgram, selectPosition, totalPrograms);
    }

    /**
     * Needs the context to already hold a current schedule; the total is that schedule's item
     * count.
     */
    public TvRequestProgramPlaybackEvent(TvGuideContext context) {
        // use current program
        this.program = context.getCurrentProgram();
        this.position = context.getCurrentProgramPosition();
        this.totalPrograms = context.getCurrentSchedule().getItems().size();
    }

    public TvGuideProgram getProgram() {
        return program;
    }

    public int getPosition() {
        return position;
    }

    public int getTotalPrograms() {
        return totalPrograms;
    }
}
