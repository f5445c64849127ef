package org.garrivel.android.tvlab.tv.guide.domain.model;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * The programs of one channel for one day, in time order. A null list becomes an empty one.
 */
public class TvGuideDaySchedule {

    /**
     * Boxed from a long parameter, so it is never null.
     */
    private final Long channelId;
    private final LocalDate date;
    private final List<TvGuideProgram> items;

    public TvGuideDaySchedule(long channelId, LocalDate date, List<TvGuideProgram> items) {
        this.channelId = channelId;
        this.date = date;
        // The given list is kept by reference, not copied.
        this.items = items != null ? items : new ArrayList<>();
    }

    public Long getChannelId() {
        return channelId;
    }

    public LocalDate getDate() {
        return date;
    }

    public List<TvGuideProgram> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** The program on air now, or null. */
    public TvGuideProgram getCurrentProgram() {
        for (TvGuideProgram program : items) {
            // The first match in list order wins if several say they are current.
            if (program.getTime().isCurrent()) {
                return program;
            }
        }
        return null;
    }

    /** The last program that has already started, or null if none has. */
    public TvGuideProgram getLastProgram() {
        long now = System.currentTimeMillis();
        TvGuideProgram last = null;
        for (TvGuideProgram program : items) {
            // Takes the last started program in list order. For a past day this is the final item.
            if (program.getTime().getStartUnixTimeMillis() <= now) {
                last = program;
            }
        }
        return last;
    }

    /** The program running at the given local time, or null. */
    public TvGuideProgram getProgramAtTime(LocalDateTime time) {
        // Converted in the device's default time zone.
        long millis = time.toDateTime().getMillis();
        for (TvGuideProgram program : items) {
            // The start is inclusive and the end exclusive. At the exact change-over the next
            // program is returned.
            if (program.getTime().getStartUnixTimeMillis() <= millis && millis < program.getTime().getEndUnixTimeMillis()) {
                return program;
            }
        }
        return null;
    }

    public TvGuideProgram getProgramById(Long id) {
        for (TvGuideProgram program : items) {
            // Programs without an id never match, and a null id finds nothing.
            if (program.getId() != null && program.getId().equals(id)) {
                return program;
            }
        }
        return null;
    }

    /** Position of the program (matched by id, or by channel and start), -1 if it isn't here. */
    public Integer getProgramPosition(TvGuideProgram program) {
        // A null program returns -1 without searching.
        for (int i = 0; program != null && i < items.size(); i++) {
            if (items.get(i).equals(program)) {
                return i;
            }
        }
        return -1;
    }

    public TvGuideProgram getProgramAtPosition(Integer position) {
        // A null or out-of-range position gives null instead of throwing.
        return position != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public TvGuideProgram getFirstProgramItem() {
        return items.isEmpty() ? null : items.get(0);
    }

    public TvGuideProgram getLastProgramItem() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }
}
