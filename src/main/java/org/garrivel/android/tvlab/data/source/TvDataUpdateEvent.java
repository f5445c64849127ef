package org.garrivel.android.tvlab.data.source;

/*
 * Marker event: only its type matters, it carries no data.
 */
public class TvDataUpdateEvent {

}
