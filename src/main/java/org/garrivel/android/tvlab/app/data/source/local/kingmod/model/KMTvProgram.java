/*
 * Holds one scheduled programme as an ObjectBox entity: a channel id, start and stop times in
 * epoch milliseconds, and a title and description with their languages. The three-argument
 * constructor parses the start and stop strings with a shared formatter. The other fields are
 * filled through setters. The times are Long, so a missing value stays null, and KMTvProgramCursor
 * then leaves it out of the stored object.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import android.util.Log;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@Entity
public class KMTvProgram {

    /**
     * It expects fourteen digits for year, month, day, hour, minute and second, then a space, then
     * a numeric zone offset such as +0100.
     */
    public static final DateTimeFormatter startStopDateTimeFormatter =
        DateTimeFormat.forPattern("yyyyMMddHHmmss Z");

    @Id
    private long id;

    private String channelId;
    private Long startTimeMillis;
    private Long stopTimeMillis;
    private String titleLanguage;
    private String descriptionLanguage;
    private String title;
    private String description;

    public KMTvProgram() {
    }

    public KMTvProgram(String channelId, String startString, String stopString) {
        this.channelId = channelId;

        try {
            // Start is assigned before stop is parsed. If only the stop string fails,
            // startTimeMillis keeps its value and stopTimeMillis stays null.
            this.startTimeMillis = startStopDateTimeFormatter.parseMillis(startString);
            this.stopTimeMillis = startStopDateTimeFormatter.parseMillis(stopString);
        } catch (Exception e) {
            // Unparsable start/stop times are logged and left unset.
            Log.w("KMTvProgram", "KMTvProgram: ", e);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(Long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public Long getStopTimeMillis() {
        return stopTimeMillis;
    }

    public void setStopTimeMillis(Long stopTimeMillis) {
        this.stopTimeMillis = stopTimeMillis;
    }

    public void setTitleLanguage(String titleLanguage) {
        this.titleLanguage = titleLanguage;
    }

    public String getTitleLanguage() {
        return titleLanguage;
    }

    public void setDescriptionLanguage(String descriptionLanguage) {
        this.descriptionLanguage = descriptionLanguage;
    }

    public String getDescriptionLanguage() {
        return descriptionLanguage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
