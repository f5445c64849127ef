/*
 * Event for acting on an already selected week day. Building it also sets the shared guide
 * context's browsing date to that day, before anyone receives the event.
 */
package org.garrivel.android.tvlab.tv.guide.weekdays;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;

public class TvWeekDayActionEvent {
    TvGuideWeekDay weekDay;
    public TvWeekDayActionEvent(TvGuideContext tvGuideContext, TvGuideWeekDay weekDay) {
        this.weekDay = weekDay;
        tvGuideContext.setBrowsingDate(weekDay.getDate());
    }

    public TvGuideWeekDay getWeekDay() {
        return weekDay;
    }
}
