/*
 * Empty marker event, posted sticky on EventBus after a language change.
 */
package org.garrivel.android.tvlab.settings;

public class LocaleChangedEvent {

    public LocaleChangedEvent() {}
}
