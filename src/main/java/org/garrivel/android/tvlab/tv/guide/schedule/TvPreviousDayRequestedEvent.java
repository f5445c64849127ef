/*
 * Carries the requested previous week day and, when constructed, moves the context's browsing date
 * to that day, so merely creating the event changes shared state.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;

public class TvPreviousDayRequestedEvent {
    TvGuideWeekDay weekDay;

    public TvPreviousDayRequestedEvent(TvGuideContext context, TvGuideWeekDay weekDay) {
        this.weekDay = weekDay;
        context.setBrowsingDate(weekDay.getDate());
    }

    public TvGuideWeekDay getWeekDay() {
        return weekDay;
    }
}
