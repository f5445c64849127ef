package org.garrivel.android.tvlab.tv.guide.domain.model;

import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * One day of the guide's week-day list, with its "dd/MM" and week-day name labels.
 */
public class TvGuideWeekDay {

    private final LocalDate date;

    public TvGuideWeekDay(LocalDate date) {
        this.date = date;
    }

    public LocalDate getDate() {
        return date;
    }

    public String getMonthDayString() {
        // Day before month, both zero-padded. 5 March gives "05/03".
        return String.format(Locale.getDefault(), "%02d/%02d", date.getDayOfMonth(), date.getMonthOfYear());
    }

    public String getWeekDayString() {
        // Full week-day name in the locale current at each call.
        return date.toString("EEEE", Locale.getDefault());
    }
}
