/*
 * Carries no fields, so the event's type alone is the whole message.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

public class TvPreviousCategoryRequestedEvent {
}
