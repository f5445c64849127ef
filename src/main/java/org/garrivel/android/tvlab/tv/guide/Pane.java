package org.garrivel.android.tvlab.tv.guide;

/**
 * Panes of the TV guide, ordered from the widest choice to a single program.
 */
public enum Pane {
    /** List of all TV categories */
    CATEGORIES,
    /** List of TV channels for a particular category */
    CHANNELS,
    /** TV schedule for a particular date */
    SCHEDULE,
    /** TV program info panel (either current TV program or selected program from the schedule) */
    PROGRAM
}
