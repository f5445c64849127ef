package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.net.Uri;

/**
 * Describes a TV program
 */
public class TvGuideProgram {

    private Long id, channelId;
    private TvProgramTimeInterval time;
    private String title, description;
    private TvProgramDisposition disposition;
    private Uri videoUri;
    private boolean isTitleAvailable = true;

    /**
     * Initializes a new instance of the {@link org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram} class.
     */
    public TvGuideProgram(Long id, Long channelId, TvProgramTimeInterval time, String title, String description) {
        this.id = id;
        this.channelId = channelId;
        this.time = time;
        this.title = title;
        this.description = description;
    }

    /**
     * Initializes a new instance of the {@link TvGuideProgram} class.
     * @param program instance of the {@link org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram} class to take the values from
     */
    public TvGuideProgram(TvGuideProgram program) {
        // A null source leaves every field at its default, with the title marked available.
        if (program == null) {
            return;
        }
        this.id = program.id;
        this.channelId = program.channelId;
        this.time = program.time;
        this.title = program.title;
        this.description = program.description;
        this.disposition = program.disposition;
        this.videoUri = program.videoUri;
        this.isTitleAvailable = program.isTitleAvailable;
    }

    /**
     * Compares the {@link TvGuideProgram} instance with another.
     * @param program instance of the {@link TvGuideProgram} class to compare with
     * @return true, if both instances represent equivalent data
     */
    public boolean equals(TvGuideProgram program) {
        // Matching ids decide the result; otherwise programs are the same when channel and start
        // second match.
        if (id != null && program.id != null) {
            return id.equals(program.id);
        }
        // The second null check repeats the first one.
        return channelId != null && channelId != null && time != null && program.time != null &&
                channelId.equals(program.channelId) &&
                time.getStartUnixTimeSeconds() == program.time.getStartUnixTimeSeconds(); // logical time in seconds
    }

    /**
     * Returns the identifier of the program.
     * @return program identifier
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets the identifier of the program.
     * @param id program identifier
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the identifier of the channel with which the program is associated.
     * @return channel identifier
     */
    public Long getChannelId() {
        return channelId;
    }

    /**
     * Sets the identifier of the channel with which the program is associated.
     * @param channelId channel identifier
     */
    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    /**
     * Returns time interval of the program: start time and end time.
     * @return interval
     */
    public TvProgramTimeInterval getTime() {
        return time;
    }

    /**
     * Sets time interval of the program: start time and end time.
     * @param time interval
     */
    public void setTime(TvProgramTimeInterval time) {
        this.time = time;
    }

    /**
     * Returns the title of the program.
     * @return program title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title of the program.
     * @param title title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the description of the program.
     * @return program description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the program.
     * @param description description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the video URI of the program.
     * @param videoUri URI to set
     */
    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    /**
     * Returns the video URI of the program.
     * @return program video URI, if available
     */
    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * Gets the user disposition with the program as already evaluated or set.
     * @return program disposition
     */
    public TvProgramDisposition getDisposition() {
        return disposition;
    }

    /**
     * Gets the user disposition with the program. If the disposition was not yet evaluated, evaluates a value
     * corresponding to the current system time.
     * @param isTimeShiftModeAllowed the parameter that defines whether at the moment we are dealing with a time-shift mode
     * @return program disposition
     */
    public TvProgramDisposition getDisposition(boolean isTimeShiftModeAllowed) {
        // Once set, the disposition is never recomputed here, even when the clock moves past the
        // interval.
        if (disposition != null) {                                    // disregard time-related settings and context
            return disposition;
        } else {                                                      // evaluate disposition according to current system time
            evaluateDisposition(isTimeShiftModeAllowed);
            return disposition;
        }
    }

    /**
     * Sets the user disposition with the program.
     * @param dispositionToSet the disposition to set
     */
    public void setDisposition(TvProgramDisposition dispositionToSet) {
        this.disposition = dispositionToSet;
    }

    /**
     * Evaluates the user disposition of the program the present moment of time.
     * @param isTimeShiftModeAllowed the parameter that defines whether at the moment we are dealing with a time-shift mode
     */
    public void evaluateDisposition(boolean isTimeShiftModeAllowed) {
        // Programs without an id that are already LIVE keep that state and are not checked against
        // the clock.
        if (id == null && disposition == TvProgramDisposition.LIVE) {
            return;
        }
        long nowMillis = System.currentTimeMillis();
        long startMillis =  time.getStartUnixTimeMillis();
        long endMillis = time.getEndUnixTimeMillis();

        // An ended program is RECORD only when time-shift is allowed, otherwise NO_RECORD.
        if (endMillis < nowMillis) {
            this.disposition = isTimeShiftModeAllowed ? TvProgramDisposition.RECORD : TvProgramDisposition.NO_RECORD;
        } else if (startMillis > nowMillis) {
            this.disposition = TvProgramDisposition.FUTURE;
        } else {
            this.disposition = TvProgramDisposition.LIVE;
        }
    }

    /**
     * Returns percent of how much time has passed since program beginning, based on the disposition:
     * 100 for recorded programs, the elapsed share for live ones, and 0 otherwise.
     * @return percent of time passed since program start
     */
    public int getCompletionPercent() {
        if (getDisposition() == null) return 0;
        switch (getDisposition()) {
            case RECORD:
                return 100;
            case LIVE:
                // Float math; for example 30 of 60 minutes elapsed gives 50, but a clock past the
                // end gives over 100.
                long now = System.currentTimeMillis(),
                        start = time.getStartUnixTimeMillis(),
                        end = time.getEndUnixTimeMillis();
                // A zero-length interval divides by zero here, and Math.round turns the resulting
                // NaN into 0.
                return Math.round((now-start) * 100f / (end-start));
            default:
                return 0;
        }
    }

    /**
     * Returns percent of how much time has passed since program beginning, based on the current time:
     * 100 for programs that are over, and 0 for those that are not started.
     * @return percent of time passed since program start
     */
    public int getCompletionPercentByTime() {
        Long startTimeMillis = time.getStartUnixTimeMillis(),
                endTimeMillis = time.getEndUnixTimeMillis();
        // Equal bounds return 0 to avoid dividing by zero below.
        if (startTimeMillis == null || endTimeMillis == null || startTimeMillis.equals(endTimeMillis)) {
            return 0;
        }

        // Calculate progress percent
        long now = System.currentTimeMillis();
        if (startTimeMillis >= now) {
            return 0;
        }
        if (endTimeMillis <= now) {
            return 100;
        }
        long progressMillis = now - startTimeMillis;
        // Example: start 0, end 3600000, now 900000 gives 25.
        return Math.round(progressMillis*100f / (endTimeMillis-startTimeMillis));
    }

    /**
     * Returns program playback position in milliseconds counting from its start.
     * @return program playback position in milliseconds
     */
    public long getNowPlaybackPositionMillis() {
        Long startTimeMillis = time.getStartUnixTimeMillis(),
                endTimeMillis = time.getEndUnixTimeMillis();
        if (startTimeMillis == null || endTimeMillis == null || startTimeMillis.equals(endTimeMillis)) {
            return -1;
        }

        long now = System.currentTimeMillis();
        // Outside the interval the result is -1, so the 100 branch below never runs.
        if (startTimeMillis > now || endTimeMillis < now) {
            return -1;
        }
        return endTimeMillis < now
                ? 100
                : now - startTimeMillis;
    }

    /**
     * Determines whether, for a program running now, seeking forward by the given amount from the
     * program start would overrun the current time.
     * @param seekForwardDurationBeforeEndHint seek forward duration hint, measured in milliseconds
     * @param loadTimeMillis Time, that is necessary to request,
     *                         deliver and start consuming the media
     *                         data, measured in milliseconds
     * @return true if seek forward would overrun, otherwise false
     */
    public boolean isLiveRecordSeekForwardOverrun(long seekForwardDurationBeforeEndHint, long loadTimeMillis) {
        long now = System.currentTimeMillis(),
                start = time.getStartUnixTimeMillis(),
                end = time.getEndUnixTimeMillis();
        // True when now lies within the program and start plus hint plus load time is still ahead
        // of now.
        return !(start > now) && !(end < now) && (start+seekForwardDurationBeforeEndHint+loadTimeMillis) > now;
    }

    /**
     * Gets the program duration in milliseconds.
     * @return program duration
     */
    public int getDuration() {
        return time.getDurationMillis();
    }

    /**
     * Is the requested program is currently streamed in LIVE mode?
     * @return true if the program is streamed in LIVE mode, otherwise false
     */
    public boolean isLiveStreaming() {
        TvProgramDisposition disposition = getDisposition();
        return disposition != null && disposition == TvProgramDisposition.LIVE;
    }

    /**
     * Is title of the program is available?
     * @return true if the title is available, otherwise false
     */
    public boolean isTitleAvailable() {
        return isTitleAvailable;
    }

    /**
     * Sets title availability status.
     * @param isTitleAvailable true if the title is available, otherwise false
     */
    public void setIsTitleAvailable(boolean isTitleAvailable) {
        this.isTitleAvailable = isTitleAvailable;
    }

    /**
     * Defines whether time of the program and its title might be incorrect.
     * @return true if time of the program and its title might be incorrect, otherwise false
     */
    public boolean isTimeAndTitleAreIncorrect() {
        if (disposition != TvProgramDisposition.LIVE) {
            return false;
        }
        // A LIVE program with zero duration is treated as holding suspect time and title data.
        if (Long.valueOf(time.getStartUnixTimeMillis()).equals(time.getEndUnixTimeMillis())) {
            return true;
        }
        return time.getEndUnixTimeMillis() < System.currentTimeMillis();
    }
}
