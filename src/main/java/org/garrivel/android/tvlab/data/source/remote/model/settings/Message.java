package org.garrivel.android.tvlab.data.source.remote.model.settings;

/**
 * Gson-mapped part of a provider response; none of its fields is read by the app.
 */
public class Message {
}
