/*
 * Builds a fixed list of TvGuideWeekDay entries made of whole Monday-to-Sunday weeks that end with
 * the current week. Positions in that list can be looked up by date. Today's date is read once, in
 * the constructor.
 */
package org.garrivel.android.tvlab.tv.guide.weekdays.model;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideWeekDay;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class WeekDayRange {
    public int mTotalRangeWeeks = 4;
    LocalDate mNow;
    private LocalDate mFirstDay;
    private LocalDate mLastDay;

    private List<TvGuideWeekDay> mWeekDays;

    public WeekDayRange(int totalRangeWeeks) {
        mTotalRangeWeeks = totalRangeWeeks;
        mNow = LocalDate.now();
        // With 4 weeks, on a Wednesday, this gives the Sunday of the current ISO week. The first
        // day is 27 days earlier, a Monday three weeks back, which makes 28 days in all.
        mLastDay = mNow.withDayOfWeek(DateTimeConstants.SUNDAY);
        mFirstDay = mLastDay.minusDays(mTotalRangeWeeks*7 - 1);
        mWeekDays = new ArrayList<>(mTotalRangeWeeks*7);

        for (int i=0; i < mTotalRangeWeeks*7; i++) {
            mWeekDays.add(new TvGuideWeekDay(mFirstDay.plusDays(i)));
        }
    }

    public List<TvGuideWeekDay> getWeekDays() {
        return mWeekDays;
    }

    /**
     * Linear search by date. Returns null when the day is outside the list.
     */
    public Integer getWeekDayPosition(LocalDate day) {
        int size = mWeekDays.size();
        for (int i=0; i < size; i++) {
            if (mWeekDays.get(i).getDate().compareTo(day) == 0) {
                return i;
            }
        }
        return null;
    }

    public boolean contains(LocalDate day) {
        // Both ends count as inside, and null is outside.
        return day != null && !day.isBefore(mFirstDay) && !day.isAfter(mLastDay);
    }
}
