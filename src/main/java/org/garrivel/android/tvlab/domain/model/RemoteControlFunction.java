/*
 * Plain enum of ten remote-control function names, with no data or behaviour.
 */
package org.garrivel.android.tvlab.domain.model;

public enum RemoteControlFunction {
    TV_MODE,
    VOD_MODE,
    ASPECT_RATIO,
    TRACK_SELECT,
    REWIND_LEFT,
    REWIND_RIGHT,
    PREVIOUS_DAY,
    NEXT_DAY,
    PREVIOUS_PROGRAM,
    NEXT_PROGRAM
}
