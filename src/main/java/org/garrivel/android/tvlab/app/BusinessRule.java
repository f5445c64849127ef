package org.garrivel.android.tvlab.app;

/**
 * Contains some of the business rules used in the portal which depend on
 * particular tv provider and subscription options (vod, etc.).
 */
public enum BusinessRule {

    /**
     * Support VOD content in this build.
     */
    OPTION_SUPPORT_VOD(true),

    /**
     * Support setting of the parent control password.
     */
    SETTING_PARENT_CONTROL_PASSWORD(false),

    /**
     * Support setting of streaming bitrate depending on network speed.
     */
    SETTING_STREAM_BITRATE(true),

    /**
     * Display warning dialog before channel deletion from favorites.
     */
    SETTING_WARNING_ON_FAVORITE_DELETION(false),

    /**
     * Randomly apply different icons to the categories if no category icon is available.
     */
    CATEGORY_ICONS_RANDOM(false),

    /**
     * Restart playback in case of player error.
     */
    PLAYBACK_RESTART_ON_PLAYER_ERROR(true),

    /**
     * Use hard restart of the stream by reloading and recreating player upon
     * selection of the new channel (read full url).
     */
    AD_HOC_RESTART_PLAYER_ON_CHANNEL_SWITCH(false),

    /**
     * Exclude "All" category from display in Tv guide main screen.
     */
    EXCLUDE_CATEGORY_ALL(false),

    /**
     * Do not shift favorite channels displayed in Favorites category
     * when one of them is chosen to play. Leave all channels in place.
     */
    STICK_FAVORITES_SCROLL(false);


    /**
     * Fixed per build; the value given to each constant is the only place a rule is switched on or
     * off.
     */
    private final boolean trigger;

    BusinessRule(boolean trigger) {
        this.trigger = trigger;
    }

    /**
     * True when the rule is enabled for this build.
     */
    public boolean yes() {
        return this.trigger;
    }

    /**
     * Negated trigger, so callers can write guard clauses without a leading "!".
     */
    public boolean no() {
        return !this.trigger;
    }

}
