/*
 * Names four program states; the constants carry no data or behavior.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

public enum TvProgramDisposition {
    NO_RECORD,
    RECORD,
    LIVE,
    FUTURE,
}
