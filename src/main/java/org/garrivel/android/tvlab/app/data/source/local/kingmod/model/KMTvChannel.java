/*
 * Defines the channel entity that ObjectBox persists, holding an order key, an external id,
 * display text, logo and stream URIs, schedule and catch-up settings and a to-many link to
 * KMTvProgram rows. KMTvChannelCursor.put reads every field through these getters, writes the
 * non-null ones and then stores the assigned id back through setId. The URI fields can be set from
 * a Uri or from a String, and the String form is parsed here before storage.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import android.net.Uri;

import io.objectbox.BoxStore;
import io.objectbox.relation.ToMany;

public class KMTvChannel {

    private long id;

    private long order;

    private String extId;

    private String displayName;
    private String displayNameLanguage;
    private Uri logoUri;
    private Uri streamUri;
    /**
     * Bound to the KMTvChannel_.programs relation. KMTvChannelCursor.put applies its pending
     * changes only after the channel row has an id, so programs added before the first put are
     * linked once that put completes.
     */
    private ToMany<KMTvProgram> programs = new ToMany<>(this, KMTvChannel_.programs);

    /**
     * Defaults to true, so a channel counts as scheduled until setHasSchedule(false) is called.
     * The cursor stores it as 1 or 0.
     */
    private boolean hasSchedule = true;
    /**
     * These four strings are stored as raw text. No numeric parsing or range check happens here,
     * and null leaves the column unwritten.
     */
    private String archiveStorageHours;
    private String catchupType;
    private String catchupDays;
    private String parentCode;

    public KMTvChannel() {
    }

    public KMTvChannel(String extId) {
        this.extId = extId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }


    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setDisplayNameLanguage(String displayNameLanguage) {
        this.displayNameLanguage = displayNameLanguage;
    }

    public String getDisplayNameLanguage() {
        return displayNameLanguage;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getLogoUri() {
        return logoUri;
    }

    public void setLogoUri(Uri logoUri) {
        this.logoUri = logoUri;
    }

    /**
     * The String overload runs Uri.parse on non-null input, while null clears the field instead of
     * being parsed. Both overloads end in the same field, which the cursor turns back into a
     * String.
     */
    public void setLogoUri(String logoUri) {
        if (logoUri != null)
            this.logoUri = Uri.parse(logoUri);
        else
            this.logoUri = null;
    }

    public Uri getStreamUri() {
        return streamUri;
    }

    public void setStreamUri(Uri streamUri) {
        this.streamUri = streamUri;
    }

    public void setStreamUri(String streamUri) {
        if (streamUri != null)
            this.streamUri = Uri.parse(streamUri);
        else
            this.streamUri = null;
    }

    public ToMany<KMTvProgram> getPrograms() {
        return programs;
    }

    public void setPrograms(ToMany<KMTvProgram> programs) {
        this.programs = programs;
    }

    public void setHasSchedule(boolean hasSchedule) {
        this.hasSchedule = hasSchedule;
    }

    /**
     * Returns the same field as isHasSchedule. The cursor reads through isHasSchedule.
     */
    public boolean getHasSchedule() {
        return this.hasSchedule;
    }

    public boolean isHasSchedule() {
        return this.hasSchedule;
    }

    public void setArchiveStorageHours(String archiveStorageHours) {
        this.archiveStorageHours = archiveStorageHours;
    }

    public String getArchiveStorageHours() {
        return archiveStorageHours;
    }

    public String getCatchupType() {
        return catchupType;
    }

    public void setCatchupType(String catchupType) {
        this.catchupType = catchupType;
    }

    public void setCatchupDays(String catchupDays) {
        this.catchupDays = catchupDays;
    }

    public String getCatchupDays() {
        return catchupDays;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getParentCode() {
        return parentCode;
    }

    // used by ObjectBox, don't remove
    transient BoxStore __boxStore;
}
