/*
 * Mutable channel record holding identity, category, number, title, logo, capability flags and the
 * program now airing. By default schedule and seeking are on, while archive, password protection
 * and multiple audio tracks are off. The constructor does not set the number, so it stays null
 * until setNumber is called, and the guide indexes channels by that number.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.net.Uri;

public class TvGuideChannel {

    private boolean hasArchive = false;
    private boolean hasSchedule = true;
    private boolean isSeekable = true;
    private boolean isPasswordProtected = false;
    private boolean hasMultipleLanguageAudioTracks = false;

    private long id;
    private Long categoryId;
    private Uri logoUri;
    private Long number;
    private String title;
    private String parentControlCode;

    /**
     * Null until setCurrentProgram is called.
     */
    private TvGuideProgram currentProgram;

    public TvGuideChannel( long id, Long categoryId, Uri logoUri, String title ) {
        this.id = id;
        this.categoryId = categoryId;
        this.logoUri = logoUri;
        this.title = title;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Uri getLogoUri() {
        return logoUri;
    }

    public void setLogoUri(Uri logoUri) {
        this.logoUri = logoUri;
    }

    public Long getNumber() {
        return number;
    }

    public void setNumber(Long number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasArchive() {
        return hasArchive;
    }

    public boolean getHasArchive() {
        return hasArchive;
    }

    /**
     * Takes a Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setHasArchive(Boolean hasArchive) {
        this.hasArchive = hasArchive;
    }

    public boolean isPasswordProtected() { return isPasswordProtected; }

    public boolean getIsPasswordProtected() { return isPasswordProtected; }

    public void setIsPasswordProtected(boolean isPasswordProtected) {
        this.isPasswordProtected = isPasswordProtected;
    }

    public void setCurrentProgram(TvGuideProgram program) {
        this.currentProgram = program;
    }

    public TvGuideProgram getCurrentProgram() {
        return currentProgram;
    }

    public boolean hasSchedule() {
        return hasSchedule;
    }

    public void setHasSchedule(boolean hasSchedule) {
        this.hasSchedule = hasSchedule;
    }

    public boolean isCurrentProgramDataExpired() {
        // Requires a current program to have been set, otherwise this throws NullPointerException.
        // It compares epoch milliseconds: a program ending at 1000 while the clock reads 1500
        // counts as expired.
        return getCurrentProgram().getTime().getEndUnixTimeMillis() < System.currentTimeMillis();
    }

    public boolean hasMultipleAudioTracks() {
        return hasMultipleLanguageAudioTracks;
    }

    public void setHasMultipleLanguageAudioTracks(boolean hasMultipleLanguageAudioTracks) {
        this.hasMultipleLanguageAudioTracks = hasMultipleLanguageAudioTracks;
    }

    public boolean isSeekable() {
        return isSeekable;
    }

    public void setSeekable(boolean seekable) {
        isSeekable = seekable;
    }

    public void setParentControlCode(String parentControlCode) {
        this.parentControlCode = parentControlCode;
    }

    public String getParentControlCode() {
        return parentControlCode;
    }
}
