/*
 * Holds a program's start and end as epoch milliseconds plus a cached Calendar for each, and
 * derives progress, position relative to now, and time, date and weekday strings from them. The
 * string and weekday methods read the cached calendars, which the constructor and the two setters
 * rebuild, while the calendar getters build a fresh Calendar in the default time zone on each
 * call. Methods that compare with now read System.currentTimeMillis every time, so their results
 * change between calls.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

/**
 * Interval between program start and program end times.<br>
 * Time is presented as unix time (milliseconds from January 1, 1970 UTC).<br>
 */

public class TvProgramTimeInterval {
    public static final String TAG = TvProgramTimeInterval.class.getSimpleName();

    private long startUnixTimeMillis = 0;
    private long endUnixTimeMillis = 0;

    private Calendar startCalendar;
    private Calendar endCalendar;

    /**
     * Times are milliseconds unless the flag's first value is true; then both are seconds and
     * multiplied by 1000, so 3,600 becomes 3,600,000. Any later flag values are ignored.
     */
    public TvProgramTimeInterval(long startTime, long endTime, boolean... timeInSeconds) {
        startUnixTimeMillis = startTime;
        endUnixTimeMillis = endTime;

        if (timeInSeconds.length > 0 && timeInSeconds[0]) {
            startUnixTimeMillis *= 1000;
            endUnixTimeMillis *= 1000;
        }
        // Both calendars are built here and again by the setters, so the strings follow the
        // millisecond fields.
        startCalendar = getStartCalendar();
        endCalendar = getEndCalendar();
    }

    public void setStartUnixTimeMillis(long startUnixTimeMillis) {
        this.startUnixTimeMillis = startUnixTimeMillis;
        startCalendar = getStartCalendar();
    }

    public long getStartUnixTimeMillis() {
        return startUnixTimeMillis;
    }

    /**
     * Integer division truncates, so 1,999 ms gives 1 s.
     */
    public long getStartUnixTimeSeconds() {
        return startUnixTimeMillis/1000;
    }

    /**
     * Returns a new instance on each call, so changing it leaves the cached start calendar
     * untouched.
     */
    public Calendar getStartCalendar() {
        Calendar calendar =  Calendar.getInstance();
        calendar.setTimeInMillis(startUnixTimeMillis);
        return calendar;
    }


    public void setEndUnixTimeMillis(long endUnixTimeMillis) {
        this.endUnixTimeMillis = endUnixTimeMillis;
        endCalendar = getEndCalendar();
    }

    public long getEndUnixTimeMillis() {
        return endUnixTimeMillis;
    }

    public long getEndUnixTimeSeconds() {
        return endUnixTimeMillis/1000;
    }

    public Calendar getEndCalendar() {
        Calendar calendar =  Calendar.getInstance();
        calendar.setTimeInMillis(endUnixTimeMillis);
        return calendar;
    }


    /**
     * For current time returns percentage value in 0-100% range.<br>
     * Before the start returns zero.<br>
     * After the end returns 100.<br>
     */
    public int getProgressPercent() {
        Long now = System.currentTimeMillis();
        if (now <= startUnixTimeMillis) {
            return 0;
        } else if (now >= endUnixTimeMillis) {
            return 100;
        } else {
            // Example: start 0, end 3,600,000 and now 900,000 give 90,000,000 / 3,600,000 = 25;
            // working in float keeps the division from truncating, and Math.round rounds to the
            // nearest percent.
            return Math.round(((float) (now - startUnixTimeMillis)*100)/(endUnixTimeMillis-startUnixTimeMillis));
        }
    }

    public String getShortTimeString() {
        // A zero-length interval prints only the start time, such as 09:05 instead of 09:05 -
        // 09:05.
        if (startUnixTimeMillis != endUnixTimeMillis) {
            return String.format(Locale.getDefault(),"%02d:%02d - %02d:%02d",
                    startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE),
                    endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE)
            );
        } else {
            return String.format(Locale.getDefault(),"%02d:%02d",
                    startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE)
            );
        }
    }

    /**
     * The date comes only from the start calendar, in the context's medium date format.
     */
    public String getDateTimeString(Context context)  {
        return String.format(Locale.getDefault(),"%s, %02d:%02d - %02d:%02d",
                DateFormat.getMediumDateFormat(context).format(startCalendar.getTime()),
                startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE),
                endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE)
        );
    }

    public String getMonthDayAtStartString()  {
        // Day comes first; MONTH is zero-based, so January prints as 01 after the +1.
        return String.format(Locale.getDefault(),"%02d/%02d",
                startCalendar.get(Calendar.DAY_OF_MONTH),
                startCalendar.get(Calendar.MONTH) + 1
        );
    }

    public String getMonthDayAtEndString()  {
        return String.format(Locale.getDefault(),"%02d/%02d",
                endCalendar.get(Calendar.DAY_OF_MONTH),
                endCalendar.get(Calendar.MONTH) + 1
        );
    }

    public String getWeekDayAtStartString() {
        // EEEE gives the full weekday name in the default locale.
        return DateFormat.format("EEEE", startCalendar.getTime()).toString();
    }

    public String getWeekDayAtEndString() {
        return DateFormat.format("EEEE", endCalendar.getTime()).toString();
    }

    public int getWeekDayAtStart() {
        // Returns a Calendar DAY_OF_WEEK constant, where SUNDAY is 1 and SATURDAY is 7.
        return startCalendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getWeekDayAtEnd() {
        return endCalendar.get(Calendar.DAY_OF_WEEK);
    }


    public String getMonthAtStartString()  {
        return String.format(Locale.getDefault(),"%02d/%02d",
                startCalendar.get(Calendar.MONTH) + 1,
                startCalendar.get(Calendar.MONTH) + 1
        );
    }

    public String getMonthAtEndString()  {
        return String.format(Locale.getDefault(),"%02d/%02d",
                endCalendar.get(Calendar.MONTH) + 1,
                endCalendar.get(Calendar.MONTH) + 1
        );
    }


    public String getStartTimeString() {
        return String.format(Locale.getDefault(),"%02d:%02d",
                startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE)
        );
    }

    public String getEndTimeString() {
        return String.format(Locale.getDefault(),"%02d:%02d",
                endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE)
        );
    }

    /**
     * Return true if current time is between start and end time, including endpoints.<br>
     */
    public boolean isCurrent() {
        long now = System.currentTimeMillis();
        // Both ends count as current, which matches getDisposition returning 0 at exactly the
        // start or the end.
        return now >= startUnixTimeMillis && now <= endUnixTimeMillis;
    }

    /**
     * Return -1 if interval is in the future, 0 if now between start and end, 1 if in the past.
     * Uses Unix time.
     */
    public int getDisposition() {
        long now = System.currentTimeMillis();
        if (now < startUnixTimeMillis) {
            return -1;
        } else if (now > endUnixTimeMillis) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * Uses only the given calendar, not this interval; 14:35 gives 14*60+35 = 875.
     */
    public int minuteOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);

    }

    public int getDurationMillis() {
        // The cast to int fits only durations up to Integer.MAX_VALUE ms, about 24.8 days, and an
        // end before the start gives a negative value.
        return (int)(endUnixTimeMillis - startUnixTimeMillis);
    }
}
