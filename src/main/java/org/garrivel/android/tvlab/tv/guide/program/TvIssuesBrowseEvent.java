/*
 * Event object that carries one guide program whose issues are being requested, holding only the
 * reference passed to its constructor.
 */
package org.garrivel.android.tvlab.tv.guide.program;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

/**
 * Событие - запрос выпусков передачи
 *
 */

public class TvIssuesBrowseEvent {
    private TvGuideProgram program;

    public TvIssuesBrowseEvent(TvGuideProgram program) {
        this.program = program;
    }

    public TvGuideProgram getSelectProgram() {
        return program;
    }
}
