/*
 * A marker event with no data; its type alone is the message.
 */
package org.garrivel.android.tvlab.tv.guide.weekdays;

public class TvWeekDaysReceiveFocusEvent {
    public TvWeekDaysReceiveFocusEvent() {
    }
}
