/*
 * Holds an in-memory TV lineup built from maps of categories and channels, plus two synthetic
 * categories with fixed ids 0 (all) and 1000 (favorites). The constructor fills ordered lists and
 * a by-number index, and registers the full channel list under the all id in the shared
 * category-to-channels map. It then loads favorites from Hawk storage into that same map. Favorite
 * ids live in a synchronized sorted set that add, remove and toggle write back to Hawk, and the
 * favorites channel list is rebuilt from storage whenever it is requested. The class also keeps
 * string-keyed caches for day schedules and stream URIs.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.content.Context;
import android.net.Uri;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.app.App;

public class TvGuide {

    public static final String TAG = TvGuide.class.getSimpleName();

    public static final long ALL_CATEGORY_ID = 0;
    public static final long FAVORITES_CATEGORY_ID = 1000;

    private Map<Long, TvGuideCategory> categoryById;
    private Map<Long, TvGuideChannel> channelById;

    private TvGuideCategory categoryFavorites;
    private TvGuideCategory categoryAll;

    private List<TvGuideCategory> categories = new ArrayList<>();
    private Map<Long, TvGuideChannel> channelByNumber = new LinkedHashMap<>();
    private List<TvGuideChannel> channels = new ArrayList<>();

    /**
     * The constructor replaces this initial map with the caller's map, so the ALL and FAVORITES
     * entries are put into the caller's own object.
     */
    private Map<Long, List<TvGuideChannel>> categoryChannels = new LinkedHashMap<>();

    private Map<Integer, Map<Long, Integer>> channelIndexCache = new HashMap<>();
    private Map<String, TvGuideDaySchedule> scheduleCache = new LinkedHashMap<>();
    private Map<String, Uri> videoStreamUriCache = new LinkedHashMap<>();

    private static final String FAVORITES_FIELD = "FAVORITES_FIELD";
    private SortedSet<Long> favoriteChannelIds = Collections.synchronizedSortedSet(new TreeSet<Long>());

    private long[] naturalCategoriesOrder;

    public TvGuide(Map<Long, TvGuideCategory> categoryById, Map<Long, TvGuideChannel> channelById, Map<Long, List<TvGuideChannel>> categoryChannels) {

        this.categoryById = categoryById;
        this.channelById = channelById;
        this.categoryChannels = categoryChannels;

        Context context = App.getComponent().getContext();

        categoryAll = new TvGuideCategory(ALL_CATEGORY_ID, context.getString(R.string.tv_category_item_title_all));
        categoryFavorites = new TvGuideCategory(FAVORITES_CATEGORY_ID, context.getString(R.string.tv_category_item_title_favorites));

        categories.addAll(categoryById.values());

        channels.addAll(channelById.values());
        // The all category shares the very list returned by getChannels, so a change made through
        // one shows in the other.
        categoryChannels.put(ALL_CATEGORY_ID, channels);

        for (TvGuideChannel channel : channels) {
            // If two channels share a number, the one seen later in iteration wins; channels with
            // no number all land under a null key.
            channelByNumber.put(channel.getNumber(), channel);
        }

        // load db favorites
        loadFavorites();
    }

    public TvGuideCategory getCategoryById(long categoryId) {

        // The synthetic ids are checked first, so a real category with id 0 or 1000 in
        // categoryById can never be returned.
        if (categoryId == ALL_CATEGORY_ID) return categoryAll;
        else if (categoryId == FAVORITES_CATEGORY_ID) return categoryFavorites;
        else return categoryById.get(categoryId);
    }

    public List<TvGuideCategory> getCategories() {
        return categories;
    }

    public List<TvGuideChannel> getChannels() {
        return channels;
    }

    public TvGuideChannel getChannelByNumber(long channelNumber) {
        return channelByNumber.get(channelNumber);
    }

    public Map<Integer, Map<Long, Integer>> getChannelIndexCache() {
        return channelIndexCache;
    }

    public List<TvGuideChannel> getCategoryChannels(long categoryId) {
        // Each favorites request rebuilds the list from storage, so a favorites list returned
        // earlier stops being updated. Ids with no entry return null.
        if (categoryId == FAVORITES_CATEGORY_ID) {
            loadFavorites();
        }
        return categoryChannels.get(categoryId);
    }

    public void cacheSchedule(TvGuideDaySchedule daySchedule) {
        scheduleCache.put(getScheduleCacheKey(daySchedule), daySchedule);
    }

    public TvGuideDaySchedule getCachedSchedule(Long channelId) {
        // now() takes the date in the device's default time zone.
        return scheduleCache.get(getScheduleCacheKey(channelId, org.joda.time.LocalDate.now()));
    }

    public TvGuideDaySchedule getCachedSchedule(Long channelId, org.joda.time.LocalDate scheduleDate) {
        return scheduleCache.get(getScheduleCacheKey(channelId, scheduleDate));
    }

    private String getScheduleCacheKey(TvGuideDaySchedule daySchedule) {
        return getScheduleCacheKey(daySchedule.getChannelId(), daySchedule.getDate());
    }

    private String getScheduleCacheKey(Long channelId, org.joda.time.LocalDate scheduleDate) {
        // The key is channelId:year:dayOfYear, so channel 42 on the 32nd day of year Y gives
        // "42:Y:32". Storing and lookup both format through the default locale, so their keys only
        // match while that locale's digits stay the same.
        return String.format(Locale.getDefault(), "%d:%d:%d", channelId, scheduleDate.year().get(), scheduleDate.dayOfYear().get());
    }

    private String getScheduleCacheKey(Long channelId, Date scheduleDate) {
        org.joda.time.LocalDate scheduleLocalDate = new org.joda.time.LocalDate(scheduleDate.getTime());
        return String.format(Locale.getDefault(), "%d:%d:%d", channelId, scheduleLocalDate.year().get(), scheduleLocalDate.dayOfYear().get());
    }

    public void cacheVideoStreamUri(long channelId, long programId, Uri videoStreamUri) {
        videoStreamUriCache.put(getVideoStreamCacheKey(channelId, programId), videoStreamUri);
    }

    public Uri getCachedVideoStreamUri(long channelId, long programId) {
        return videoStreamUriCache.get(getVideoStreamCacheKey(channelId, programId));
    }

    public Uri getCachedVideoStreamUri(long channelId) {
        // Reads the entry stored with programId 0, that is the key "channelId:0".
        return videoStreamUriCache.get(getVideoStreamCacheKey(channelId, 0));
    }

    private String getVideoStreamCacheKey(long channelId, long programId) {
        // For example, channel 7 with program 15 gives the key "7:15".
        return String.valueOf(channelId) + ":" + String.valueOf(programId);
    }

    private void loadFavorites() {
        // When nothing is stored yet, the empty default set is used, so favorites come out empty.
        Set<Long> dbFavoriteChannelIds = Hawk.get(FAVORITES_FIELD, new TreeSet<Long>());
        // Clearing first makes the stored ids replace the in-memory ones rather than merge with
        // them.
        favoriteChannelIds.clear();
        favoriteChannelIds.addAll(dbFavoriteChannelIds);

        List<TvGuideChannel> channelList = new ArrayList<>();

        // The set is sorted, so a freshly loaded favorites list is ordered by channel id.
        for (Long channelId : favoriteChannelIds) {
            // An id with no matching channel in the lineup is left out of the favorites list.
            TvGuideChannel channel = channelById.get(channelId);
            if (channel != null) channelList.add(channel);
        }

        categoryChannels.put(FAVORITES_CATEGORY_ID, channelList);
    }

    public static Set<Long> getFavoriteChannelIds() {
        // Reads storage directly and needs no guide instance, so it reflects only what was last
        // persisted.
        return Hawk.get(FAVORITES_FIELD, new TreeSet<Long>());
    }

    public void addFavoriteChannels(List<Long> dbFavoriteChannelIds ) {
        // Only the in-memory set changes: nothing is written to Hawk and the favorites list is not
        // rebuilt. The next loadFavorites therefore replaces these ids with the stored ones.
        favoriteChannelIds.addAll(dbFavoriteChannelIds);
    }

    public void addFavoriteChannel(long channelId) {
        TvGuideChannel channel = channelById.get(channelId);
        // Appends to the current favorites list, which keeps append order until the next reload
        // sorts it by id again. This relies on the constructor having created the favorites entry.
        categoryChannels.get(FAVORITES_CATEGORY_ID).add(channel);
        favoriteChannelIds.add(channelId);
        Hawk.put(FAVORITES_FIELD, favoriteChannelIds);
    }

    public void removeFavoriteChannel(long channelId) {
        TvGuideChannel channel = channelById.get(channelId);
        // List.remove drops only the first matching occurrence.
        categoryChannels.get(FAVORITES_CATEGORY_ID).remove(channel);
        favoriteChannelIds.remove(channelId);
        Hawk.put(FAVORITES_FIELD, favoriteChannelIds);
    }

    public boolean toggleFavoriteChannel(long channelId) {
        TvGuideChannel channel = channelById.get(channelId);
        // Only the set and storage are updated, not the favorites list; the list catches up on the
        // next getCategoryChannels(FAVORITES_CATEGORY_ID). The return value is the new state, true
        // meaning the channel is now a favorite.
        if (favoriteChannelIds.contains(channelId)) {
            favoriteChannelIds.remove(channelId);
            Hawk.put(FAVORITES_FIELD, favoriteChannelIds);
            return false;
        } else {
            favoriteChannelIds.add(channelId);
            Hawk.put(FAVORITES_FIELD, favoriteChannelIds);
            return true;
        }
    }

    public boolean isFavoriteChannel(long channelId) {
        return favoriteChannelIds.contains(channelId);
    }

    public TvGuideChannel getChannelById(Long channelId) {
        return channelById.get(channelId);
    }

    // get current natural order of categories
    public long[] getNaturalCategoriesOrder() {
        // Built once from the categories list, which leaves out the synthetic all and favorites
        // categories. It is cached until resetNaturalCategoriesOrder, and every call returns the
        // same array, so a caller's edits to it persist.
        if (naturalCategoriesOrder == null) {
            naturalCategoriesOrder = new long[categories.size()];
            int i = 0;
            for (TvGuideCategory category : categories) {
                naturalCategoriesOrder[i] = category.getId();
                i++;
            }
        }
        return naturalCategoriesOrder;
    }

    public void resetNaturalCategoriesOrder() {
        naturalCategoriesOrder = null;
    }

    public boolean isInvalid() {
        // True when there are no real categories or no channels.
        return categories == null || categories.size() == 0 || channels == null || channels.size() == 0;
    }
}
