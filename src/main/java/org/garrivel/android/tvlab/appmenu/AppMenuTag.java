package org.garrivel.android.tvlab.appmenu;

/**
 * The app menu's items, named as the tags of their views. EXTRA_VOD only marks where the items
 * that open a pane begin. An item deactivated at run time stays hidden in the menu.
 */
public enum AppMenuTag {
    TV, VOD, EXTRA_VOD, SEARCH, SETTINGS, SERVER, INFO, HELP, EXIT;

    /**
     * Enum constants live for the whole process and nothing sets this back to true, so a
     * deactivation lasts until the process ends.
     */
    private boolean active = true;

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }
}
