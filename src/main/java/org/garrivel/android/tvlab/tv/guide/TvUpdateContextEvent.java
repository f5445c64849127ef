package org.garrivel.android.tvlab.tv.guide;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

/**
 * This event indicates that something has changed, which can be the: <ul> <li>current category (for
 * example, chosen by the application/user)</li> <li>program (event, programme, show)</li> </ul>
 * We don't care what exactly has changed. All we care is to perform a full update over all the
 * screen.
 */
public class TvUpdateContextEvent {

    /**
     * This is true only when built through the varargs constructor with a true first argument.
     */
    private final boolean forceFullUpdate;

    private TvGuideProgram program;
    private int selectListPosition;
    private int initialSeekPosition;
    private int totalPrograms;


    /**
     * This constructor also writes the program into the shared TvGuideContext, always with a seek
     * position of 0. Building the event therefore already changes the state.
     */
    public TvUpdateContextEvent(TvGuideContext tvGuideContext, TvGuideProgram program,
            int selectListPosition, int totalPrograms) {
        this.program = program;
        this.selectListPosition = selectListPosition;
        this.totalPrograms = totalPrograms;
        this.forceFullUpdate = false;

        tvGuideContext.setCurrentProgram(this.program, this.selectListPosition, 0, totalPrograms);
    }

    /**
     * With no arguments, or with false, this is a plain update event. The program fields stay null
     * or 0.
     */
    public TvUpdateContextEvent(boolean... args) {
        forceFullUpdate = (args.length > 0 && args[0]);
    }

    public TvGuideProgram getSelectProgram() {
        return program;
    }

    public int getSelectListPosition() {
        return selectListPosition;
    }

    /**
     * This field is never assigned, so it always returns 0.
     */
    public int getInitialSeekPosition() {
        return initialSeekPosition;
    }

    public int getTotalPrograms() {
        return totalPrograms;
    }

    public boolean isForceFullUpdate() {
        return forceFullUpdate;
    }
}
