/*
 * Converts the channel-list and day-schedule payloads decoded from the remote service into the TV
 * guide domain model, and refreshes an existing guide's running programs in place. importTvGuide
 * builds the whole guide once. updateCurrentChannelPrograms then takes a later channel list,
 * matches its channels against that guide by id, and reports which channels moved to a new
 * program. importTvGuideSchedule turns one channel's daily listing into a schedule. Records that
 * fail to parse are logged and dropped one at a time, so one bad record does not abort the whole
 * import.
 */
package org.garrivel.android.tvlab.data.source.remote;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.garrivel.android.tvlab.data.source.remote.model.channels.Channel;
import org.garrivel.android.tvlab.data.source.remote.model.channels.ChannelGroup;
import org.garrivel.android.tvlab.data.source.remote.model.channels.ChannelList;
import org.garrivel.android.tvlab.data.source.remote.model.epg.Epg;
import org.garrivel.android.tvlab.data.source.remote.model.epg.ProgramGuideDay;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramTimeInterval;
import org.joda.time.LocalDate;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public class NewTvModelMapper {

    public static final String TAG = NewTvModelMapper.class.getSimpleName();

    /**
     * Logo paths from the channel list are appended to this prefix as plain text, so a logo value
     * "a.png" becomes the URI ending in "channelLogos/a.png".
     */
    public static final String BASE_URL_IMAGES = "http://portal.mediaservice.example/_logos/channelLogos/";

    public static final String BASE_URL_VOD_POSTERS =
            "http://portal.mediaservice.example";

    private NewTvModelMapper() {
        // Empty constructor
    }

    /**
     * Builds the guide in one pass over the groups in server order. The three LinkedHashMaps keep
     * that order for categories, channels and per-category lists. Channel numbers run from 1
     * across all groups rather than restarting per group: groups with three and two channels get 1
     * to 3 and 4 to 5. A repeated channel id replaces the earlier entry in channels but stays
     * twice in its category list. A repeated group id replaces both the category and its list.
     */
    public static TvGuide importTvGuide(ChannelList rawList) {
        LinkedHashMap<Long, TvGuideCategory> groups = new LinkedHashMap<>();
        LinkedHashMap<Long, TvGuideChannel> channels = new LinkedHashMap<>();
        LinkedHashMap<Long, List<TvGuideChannel>> channelsInCategories = new LinkedHashMap<>();

        // Collect categories and channels
        long nextChannelNumber = 1L;
        TvGuideCategory group;

        for (ChannelGroup rawGroup : rawList.getGroups()) {
            try {
                // Integer.parseInt and Color.parseColor throw on a bad id or an unknown colour
                // string. The outer catch then drops the whole group with all its channels, and
                // nothing of that group reaches the maps.
                group = new TvGuideCategory(
                        Integer.parseInt(rawGroup.getId()),
                        rawGroup.getName(),
                        Color.parseColor(rawGroup.getColor()),
                        null
                );

                groups.put(group.getId(), group);

                List<TvGuideChannel> channelList = new ArrayList<>();

                for (Channel rawChannel : rawGroup.getChannels()) {
                    // A channel with a wrong ID or program time is skipped; the rest of its group
                    // still imports.
                    try {
                        // The number is assigned right after construction, before the flags and
                        // program times are parsed. A channel dropped at those later steps still
                        // uses up a number, so the next channel's number skips it.
                        TvGuideChannel channel = new TvGuideChannel(
                                Long.parseLong(rawChannel.getId()),
                                group.getId(),
                                rawChannel.getLogoBig() != null ? Uri.parse(BASE_URL_IMAGES +
                                        rawChannel.getLogoBig()) : null,
                                rawChannel.getName()
                        );

                        // Sequential channel number
                        channel.setNumber(nextChannelNumber++);

                        // getHaveArchive() returns an Integer, so comparing it with 1 unboxes it.
                        // A missing "have_archive" value is null, throws here, and the channel is
                        // skipped through the catch.
                        channel.setHasArchive(rawChannel.getHaveArchive() == 1);

                        // The same unboxing applies, so a missing "protected" value also drops the
                        // channel.
                        channel.setIsPasswordProtected(rawChannel.getProtected() == 1);

                        // Compose the program name and description
                        String progName = "", progDesc = "";
                        // Only the first two lines of the raw text are used: "News\nLate
                        // edition\nRepeat" gives title "News" and description "Late edition". A
                        // null or empty value leaves both empty.
                        if (!TextUtils.isEmpty(rawChannel.getEpgProgname())) {
                            String[] epgData = rawChannel.getEpgProgname().split("\n");
                            // String.split drops trailing empty strings, so a value made only of
                            // line breaks, such as "\n", splits into zero parts and both fields
                            // stay empty.
                            if (epgData.length != 0) {
                                progName = epgData[0];
                                if (epgData.length > 1) {
                                    progDesc = epgData[1];
                                }
                            }
                        }

                        // Set the running program
                        TvGuideProgram currentProgram = new TvGuideProgram(
                                null,
                                channel.getId(),
                                new TvProgramTimeInterval(
                                        Long.parseLong(rawChannel.getEpgStart()),
                                        Long.parseLong(rawChannel.getEpgEnd()),
                                        true),
                                progName,
                                progDesc
                        );

                        channel.setCurrentProgram(currentProgram);

                        // Fill the maps
                        channels.put(channel.getId(), channel);
                        // Both maps are written only after every parse for this channel has
                        // succeeded, so a channel that fails earlier leaves no partial entry.
                        channelList.add(channel);
                    } catch (Exception e) {
                        // Channel defines no toString, so the log shows the default
                        // class-name-and-hash form, not the field values.
                        Log.e(TAG, "Wrong channel ID or program start time format: " + rawChannel);
                    }
                }

                // Add channel list to the current category
                channelsInCategories.put(group.getId(), channelList);
            } catch (Exception e) {
                Log.e(TAG, "Wrong category/channel ID or program start time format: " + rawGroup);
            }
        }

        return new TvGuide(groups, channels, channelsInCategories);
    }

    /**
     * Refreshes the current program of each guide channel found in rawList. It calls setters on
     * the object returned by getCurrentProgram instead of building a new program. Only channels
     * whose start time changed are returned. A new title with the same start is written but not
     * reported: a previous start of 1000 and a new start of 1000 leave the channel out of the
     * list.
     */
    public static List<TvGuideChannel> updateCurrentChannelPrograms(ChannelList rawList,
            TvGuide tvGuide) {

        List<TvGuideChannel> changes = new ArrayList<>();

        // Collect running programs
        for (ChannelGroup group : rawList.getGroups()) {
            for (Channel rawChannel : group.getChannels()) {
                // A channel that is not in the guide, or has a wrong program time, is skipped.
                try {
                    TvGuideChannel channel =
                            tvGuide.getChannelById(Long.parseLong(rawChannel.getId()));

                    // Compose the program name and description
                    String progName = "", progDesc = "";
                    if (!TextUtils.isEmpty(rawChannel.getEpgProgname())) {
                        String[] epgData = rawChannel.getEpgProgname().split("\n");
                        if (epgData.length != 0) {
                            progName = epgData[0];
                            if (epgData.length > 1) {
                                progDesc = epgData[1];
                            }
                        }
                    }

                    // Update the running program
                    TvGuideProgram curProgram = channel.getCurrentProgram();
                    // The old start is read before any setter runs, so the comparison below sees
                    // the value from before this update.
                    long previousStart = curProgram.getTime().getStartUnixTimeMillis();
                    // Title and description are set before the new times are parsed. A bad
                    // epg_start or epg_end therefore leaves the new texts paired with the old
                    // interval, and the channel is not reported.
                    curProgram.setTitle(progName);
                    curProgram.setDescription(progDesc);
                    curProgram.setTime(new TvProgramTimeInterval(
                            Long.parseLong(rawChannel.getEpgStart()),
                            Long.parseLong(rawChannel.getEpgEnd()),
                            true));
                    if (curProgram.getTime().getStartUnixTimeMillis() != previousStart) {
                        changes.add(channel);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Wrong channel ID or program start time format: " + rawChannel);
                }
            }
        }

        // This list is empty when no start changed or when rawList has no groups.
        return changes;
    }

    /**
     * Builds one channel's schedule for the day containing timestamp. Joda's LocalDate(long) reads
     * that value as epoch milliseconds in the default time zone. Programs keep the server's order.
     * Only NumberFormatException is caught; any other exception while building an entry is not
     * caught here and ends the whole call.
     */
    public static TvGuideDaySchedule importTvGuideSchedule(long channelId, long timestamp,
            ProgramGuideDay rawSchedule) {

        List<TvGuideProgram> programs = new ArrayList<>();

        for (Epg rawProgram : rawSchedule.getEpg()) {
            try {
                // Long.parseLong throws NumberFormatException for a null or non-numeric id such as
                // "x12", so only that program is skipped.
                programs.add(new TvGuideProgram(
                        Long.parseLong(rawProgram.getId()),
                        channelId,
                        new TvProgramTimeInterval(
                                rawProgram.getUtStart(),
                                rawProgram.getUtEnd(),
                                true),
                        Utils.stripHtml(rawProgram.getTitle()),
                        Utils.stripHtml(rawProgram.getDescription())
                ));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Cannot parse program ID: " + rawProgram.getId());
            }
        }

        return new TvGuideDaySchedule(channelId, new LocalDate(timestamp), programs);
    }
}
