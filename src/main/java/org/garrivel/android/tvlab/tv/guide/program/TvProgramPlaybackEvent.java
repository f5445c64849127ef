/*
 * Event that requests playback of a program. Building it writes the program into the guide context
 * as the current playback program and resets the context's playback seek position to 0 before the
 * event is posted.
 */
package org.garrivel.android.tvlab.tv.guide.program;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

/**
 * Событие - запрос перехода на воспроизведение выбранной или текущей
 * телепередачи
 *
 */

public class TvProgramPlaybackEvent {
    private TvGuideProgram program;

    public TvProgramPlaybackEvent(TvGuideContext context, TvGuideProgram program) {
        this.program = program;
        context.setCurrentPlaybackProgram(program);
        context.setCurrentPlaybackSeekPosition(0L);
    }

    public TvGuideProgram getProgram() {
        return program;
    }
}
