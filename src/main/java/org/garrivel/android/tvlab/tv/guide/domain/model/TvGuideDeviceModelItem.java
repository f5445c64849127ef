package org.garrivel.android.tvlab.tv.guide.domain.model;

/**
 * A remote-control device model option; the automatic one (id -1) stands for this device's model.
 */
public class TvGuideDeviceModelItem {

    private static final long AUTO_ID = -1;

    private long id;
    private String name;

    public TvGuideDeviceModelItem(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAuto() {
        // Only -1 is automatic. Every other id, including other negatives, is a concrete model.
        return id == AUTO_ID;
    }
}
