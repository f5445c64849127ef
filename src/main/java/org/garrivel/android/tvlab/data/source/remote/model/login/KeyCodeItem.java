package org.garrivel.android.tvlab.data.source.remote.model.login;

/**
 * Gson-mapped part of a provider response; none of its fields is read by the app.
 */
public class KeyCodeItem {
}
