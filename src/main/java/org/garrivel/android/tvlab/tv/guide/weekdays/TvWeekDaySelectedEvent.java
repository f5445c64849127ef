/*
 * Event for a newly selected week day. Its constructor writes the day's date into the shared guide
 * context as the browsing date, so the context changes as soon as the event exists.
 */
package org.garrivel.android.tvlab.tv.guide.weekdays;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;

public class TvWeekDaySelectedEvent {
    TvGuideWeekDay weekDay;
    public TvWeekDaySelectedEvent(TvGuideContext tvGuideContext, TvGuideWeekDay weekDay) {
        this.weekDay = weekDay;
        tvGuideContext.setBrowsingDate(weekDay.getDate());
    }

    public TvGuideWeekDay getWeekDay() {
        return weekDay;
    }
}
