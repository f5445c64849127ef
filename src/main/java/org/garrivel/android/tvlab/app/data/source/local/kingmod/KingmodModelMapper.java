/*
 * Maps the channel groups, channels, programs and VOD groups held in an ObjectBox store into the
 * TV guide and VOD genre domain models. importTvGuide builds categories and channels, and gives
 * each channel its current live program. It also rewrites the KMTvChannelExtId box, which links
 * channel numbers to the external ids that programs are stored under. updateCurrentChannelPrograms
 * later reads that box to refresh live programs, so it finds nothing until importTvGuide has run.
 * Favorites survive a re-import because their numbers are translated through the previous mapping
 * before the box is replaced.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod;

import android.content.Context;
import android.util.Log;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvChannel;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvChannelExtId;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvChannelGroup;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvChannel_;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvProgram;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvProgram_;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMVodGroup;
import org.garrivel.android.tvlab.data.source.remote.model.vod.GenreInfo;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodGenres;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideDaySchedule;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramTimeInterval;
import org.joda.time.LocalDate;

class KingmodModelMapper {

    public static final String TAG = KingmodModelMapper.class.getSimpleName();

    /**
     * Each channel's order value becomes both its guide id and its number. The group whose title
     * equals the localized unknown-category string is held back so it can be appended after
     * sorting. An exception inside a group is logged, and the rest of that group is skipped.
     */
    static TvGuide importTvGuide(final Context context, final BoxStore boxStore) {

        Log.d(TAG, "importTvGuide: start");

        Map<Long, TvGuideCategory> categories = new LinkedHashMap<>();
        String unknownCategory = context.getString(R.string.category_unknown_substitution);

        // A TreeMap, so channels iterate in ascending number order when current programs are
        // attached below.
        Map<Long, TvGuideChannel> channels = new TreeMap<>();
        Map<Long, KMTvChannelExtId> channelIds = new LinkedHashMap<>();
        Map<Long, List<TvGuideChannel>> channelsByCategory = new TreeMap<>();
        TvGuideCategory unknownCategoryMapped = null;

        // Must run before the box is cleared below, because it resolves favorite numbers through
        // the previous import's ext ids.
        Set<String> favoriteIds = getFavoriteChannelExtIds(boxStore);
        // Filled in group order, then in channel order within each group, not in the order the
        // favorites were saved.
        List<Long> favoriteNumbers = new ArrayList<>();

        for (KMTvChannelGroup group: boxStore.boxFor(KMTvChannelGroup.class).getAll()) {
            try {
                TvGuideCategory category = new TvGuideCategory(
                        group.getId(), group.getTitle(), null, null);
                // A null title throws here, and the catch below then skips the whole group.
                if (!group.getTitle().equals(unknownCategory)) {
                    categories.put(category.getId(), category);
                } else {
                    unknownCategoryMapped = category;
                }
                List<TvGuideChannel> mappedChannels = new ArrayList<>();
                for (KMTvChannel channel: group.getChannels()) {
                    // If two groups hold channels with the same order, the later one replaces the
                    // earlier in channels and channelIds, but both stay in their own category
                    // lists.
                    long channelId = channel.getOrder();
                    TvGuideChannel mappedChannel = new TvGuideChannel(
                            channelId, category.getId(), channel.getLogoUri(), channel.getDisplayName());
                    mappedChannel.setNumber(channelId);
                    mappedChannel.setSeekable(false);
                    // Any non-null parent code, even an empty one, marks the channel as password
                    // protected.
                    if (channel.getParentCode() != null) {
                        mappedChannel.setIsPasswordProtected(true);
                        mappedChannel.setParentControlCode(channel.getParentCode());
                    }
                    // Store cross relations between channel Id and external Id.
                    channelIds.put(channelId, new KMTvChannelExtId(channelId, channel.getExtId()));
                    // Capture order of favorite channel ids.
                    if (favoriteIds != null && favoriteIds.contains(channel.getExtId())) {
                        favoriteNumbers.add(channelId);
                    }
                    // For channels without a schedule, the archive flag keeps whatever value
                    // TvGuideChannel starts with.
                    if (channel.getHasSchedule()) {
                        mappedChannel.setHasArchive(
                                channel.getArchiveStorageHours() != null || channel.getCatchupDays() != null);
                    }
                    channels.put(channelId, mappedChannel);
                    mappedChannels.add(mappedChannel);
                }
                channelsByCategory.put(category.getId(), mappedChannels);
            } catch (Exception e) {
                Log.e(TAG, "Wrong category/channel ID or program start time format: " + group);
            }
        }

        // The unknown category is put after sorting, so it always ends up last in the
        // LinkedHashMap.
        categories = sortCategories(categories);

        if (unknownCategoryMapped != null) {
            categories.put(unknownCategoryMapped.getId(), unknownCategoryMapped);
        }

        // Replacing the whole box drops numbers left over from an earlier import, which later
        // lookups would otherwise resolve.
        Box<KMTvChannelExtId> channelIdsBox = boxStore.boxFor(KMTvChannelExtId.class);
        channelIdsBox.removeAll();
        channelIdsBox.put(channelIds.values());

        Log.d(TAG, "importTvGuide: set current programs ...");

        // Keyed by external channel id; if two programs of one channel are current at once, the
        // later one in the query result wins.
        List<KMTvProgram> kmCurrentPrograms = getAllCurrentPrograms(boxStore);
        Map<String, KMTvProgram> kmProgramMap = new LinkedHashMap<>(kmCurrentPrograms.size());
        for (KMTvProgram p: kmCurrentPrograms) {
            kmProgramMap.put(p.getChannelId(), p);
        }

        // One shared timestamp, so every placeholder program is a zero-length interval at the
        // moment of import.
        long currentTime = System.currentTimeMillis();
        String channelExtId;
        for (TvGuideChannel channel: channels.values()) {
            KMTvChannelExtId entry = channelIds.get(channel.getId());
            if (entry == null) continue;
            channelExtId = entry.getExtId();
            KMTvProgram p = kmProgramMap.get(channelExtId);
            if (p != null) {
                TvGuideProgram currentProgram = new TvGuideProgram(null, channel.getId(),
                        new TvProgramTimeInterval(p.getStartTimeMillis(), p.getStopTimeMillis(), false),
                        p.getTitle(), p.getDescription());
                currentProgram.setDisposition(TvProgramDisposition.LIVE);
                channel.setCurrentProgram(currentProgram);
                channel.setHasSchedule(true);
            } else {
                // Create dummy program entries for channels without a current program.
                TvGuideProgram noCurrentProgram = new TvGuideProgram(null, channel.getId(),
                        new TvProgramTimeInterval(currentTime, currentTime, false),null, null);
                // The placeholder also clears the schedule and archive flags, overriding any
                // archive value set in the first loop.
                noCurrentProgram.setDisposition(TvProgramDisposition.LIVE);
                noCurrentProgram.setIsTitleAvailable(false);
                channel.setCurrentProgram(noCurrentProgram);
                channel.setHasSchedule(false);
                channel.setHasArchive(false);
            }
        }

        TvGuide mappedTvGuide = new TvGuide(categories, channels, channelsByCategory);
        // Favorites are handed over as channel numbers, the same ids used as keys in channels.
        mappedTvGuide.addFavoriteChannels(favoriteNumbers);

        Log.d(TAG, "importTvGuide: end");

        return mappedTvGuide;
    }

    /**
     * Both bounds are strict: with start 1000 and stop 2000, a program is current for times 1001
     * to 1999, but not at exactly 1000 or 2000.
     */
    private static List<KMTvProgram> getAllCurrentPrograms(BoxStore boxStore) {
        long currentTime = System.currentTimeMillis();
        return boxStore.boxFor(KMTvProgram.class).query()
                .less(KMTvProgram_.startTimeMillis, currentTime)
                .greater(KMTvProgram_.stopTimeMillis, currentTime)
                .build().find();
    }

    /**
     * Unlike importTvGuide, a channel with no current program keeps the program it already had,
     * and no placeholder is created.
     */
    static void updateCurrentChannelPrograms(BoxStore boxStore, TvGuide tvGuide) {
        Log.d(TAG, "updateCurrentChannelPrograms: start");

        Map<Long, String> channelIdMap = new HashMap<>();
        Box<KMTvChannelExtId> box = boxStore.boxFor(KMTvChannelExtId.class);

        for (KMTvChannelExtId entry: box.getAll()) {
            // The key is the channel number that importTvGuide stored with each ext id.
            channelIdMap.put(entry.getId(), entry.getExtId());
        }

        List<KMTvProgram> kmCurrentPrograms = getAllCurrentPrograms(boxStore);
        Map<String, KMTvProgram> kmProgramMap = new LinkedHashMap<>(kmCurrentPrograms.size());
        for (KMTvProgram p: kmCurrentPrograms) {
            kmProgramMap.put(p.getChannelId(), p);
        }

        Collection<TvGuideChannel> allChannels = tvGuide.getChannels();

        for (TvGuideChannel channel: allChannels) {
            String channelExtId = channelIdMap.get(channel.getId());
            if (channelExtId == null) continue;
            KMTvProgram p = kmProgramMap.get(channelExtId);
            if (p != null) {
                TvGuideProgram currentProgram = new TvGuideProgram(null, channel.getId(),
                        new TvProgramTimeInterval(p.getStartTimeMillis(), p.getStopTimeMillis(), false),
                        p.getTitle(), p.getDescription());
                currentProgram.setDisposition(TvProgramDisposition.LIVE);
                channel.setCurrentProgram(currentProgram);
                channel.setHasSchedule(true);
            }
        }

        Log.d(TAG, "updateCurrentChannelPrograms: end");
    }

    /**
     * Weights are 0 for a Cyrillic first letter, 1 for "(DE)" in the title and 2 otherwise. For
     * example, "Кино", "Sport (DE)" and "Kids" sort in that order. Within one weight,
     * String.compareTo orders by UTF-16 code unit, so "Zoo" comes before "abc".
     */
    private static Map<Long, TvGuideCategory> sortCategories(Map<Long, TvGuideCategory> unsorted) {
        // Ordering: 1/ Cyrillic, 2/ German, 3/ Other.
        List<TvGuideCategory> list = new ArrayList<>(unsorted.values());
        Collections.sort (list, (c1, c2) -> {
            String t1 = c1.getTitle();
            String t2 = c2.getTitle();
            // The Cyrillic test comes first, so a Cyrillic title that also contains "(DE)" gets
            // weight 0.
            int w1 = isCyrillic(t1) ? 0 : (isGerman(t1) ? 1 : 2);
            int w2 = isCyrillic(t2) ? 0 : (isGerman(t2) ? 1 : 2);
            if (w1 == w2) {
                return t1.compareTo(t2);
            } else if (w1 < w2) {
                return -1;
            } else {
                return 1;
            }
        });
        LinkedHashMap<Long, TvGuideCategory> sorted = new LinkedHashMap<>(list.size());
        for (TvGuideCategory t: list) {
            sorted.put(t.getId(), t);
        }
        return sorted;
    }

    /**
     * Only the first character is checked; an empty title is never Cyrillic.
     */
    private static boolean isCyrillic(String title) {
        return !title.isEmpty()
                && Character.UnicodeBlock.of(title.charAt(0)).
                        equals(Character.UnicodeBlock.CYRILLIC);
    }

    private static boolean isGerman(String title) {
        // A case-sensitive substring test, so "(de)" does not match.
        return title.contains("(DE)");
    }

    /**
     * Returns null when no KMTvChannel has this entity id. Programs are then found through the
     * channel's external id.
     */
    static TvGuideDaySchedule importTvGuideSchedule(BoxStore boxStore, long channelId, LocalDate day) {

        KMTvChannel channel = boxStore.boxFor(KMTvChannel.class).query()
                .equal(KMTvChannel_.id, channelId)
                .build().findFirst();

        if (channel == null) {
            return null;
        }

        // Day boundaries come from Joda-Time's default time zone. Programs are chosen by start
        // time only, so one running from 23:30 to 01:00 appears only on the day it started.
        Long startOfDayMillis = day.toDateTimeAtStartOfDay().getMillis();
        Long startOfNextDayMillis = day.plusDays(1).toDateTimeAtStartOfDay().getMillis();

        List<KMTvProgram> dayPrograms = boxStore.boxFor(KMTvProgram.class).query()
                .equal(KMTvProgram_.channelId, channel.getExtId())
                .between(KMTvProgram_.startTimeMillis, startOfDayMillis, startOfNextDayMillis)
                .build().find();

        List<TvGuideProgram> mappedPrograms = new ArrayList<>();
        for (KMTvProgram p: dayPrograms) {
            // Title and description are stripped of HTML here, which the current-program mapping
            // does not do. The stored program id is kept.
            TvGuideProgram tvProgram = new TvGuideProgram(p.getId(), channelId,
                    new TvProgramTimeInterval(p.getStartTimeMillis(), p.getStopTimeMillis(), false),
                        Utils.stripHtml(p.getTitle()), Utils.stripHtml(p.getDescription()));
            mappedPrograms.add(tvProgram);
        }

        return new TvGuideDaySchedule(channelId, day, mappedPrograms);
    }

    /**
     * Returns null rather than an empty set when there are no favorites, which importTvGuide
     * checks for. Favorite numbers with no stored ext id are silently dropped.
     */
    private static Set<String> getFavoriteChannelExtIds(BoxStore boxStore) {
        Set<String> favoriteIds = null;
        Set<Long> favoriteChannelIds = TvGuide.getFavoriteChannelIds();
        if (favoriteChannelIds != null && favoriteChannelIds.size() != 0) {
            Box<KMTvChannelExtId> box = boxStore.boxFor(KMTvChannelExtId.class);
            favoriteIds = new TreeSet<>();
            for (Long favoriteChannelId: favoriteChannelIds) {
                KMTvChannelExtId id = box.get(favoriteChannelId);
                if (id != null) {
                    favoriteIds.add(id.getExtId());
                }
            }
        }
        return favoriteIds;
    }

    /**
     * Each genre's id is the group id as text, and its count is the number of items in the group;
     * the context is not read.
     */
    public static VodGenres importVodDirectory(final Context context, final BoxStore boxStore) {

        VodGenres movieGenres = new VodGenres();
        List<GenreInfo> mappedGenreInfo = new ArrayList<>();
        movieGenres.setGenres(mappedGenreInfo);

        for (KMVodGroup group: boxStore.boxFor(KMVodGroup.class).getAll()) {
            mappedGenreInfo.add(new GenreInfo(String.valueOf(group.getId()), group.getTitle(), group.getItems().size()));
        }
        return movieGenres;
    }
}
