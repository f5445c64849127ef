/*
 * Reads an M3U video-on-demand playlist and saves it in ObjectBox. The M3U parser calls
 * ParsingHandler for each EXTINF line. The handler splits the channel name into title, country and
 * year with parseItemTitle and adds an entry to the in-memory playlist. If any entries result,
 * loadPlaylist clears the stored VOD playlist, groups and items, stores the new playlist, and then
 * stores one item per entry, sorted into groups by group title.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod;

import android.content.Context;
import android.util.Log;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMVodGroup;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMVodItem;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMVodPlaylist;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMVodPlaylistEntry;
import org.garrivel.android.tvlab.data.source.DataSourceException;
import org.garrivel.android.tvlab.framework.m3u.M3UHandler;
import org.garrivel.android.tvlab.framework.m3u.M3UHead;
import org.garrivel.android.tvlab.framework.m3u.M3UItem;
import org.garrivel.android.tvlab.framework.m3u.M3UParser;

import rx.functions.Action1;

public class KingmodVodPlaylistLoader {

    public static final String TAG = KingmodVodPlaylistLoader.class.getSimpleName();

    private final Context context;
    private final BoxStore boxStore;

    private KMVodPlaylist playlist;

    public KingmodVodPlaylistLoader(Context context, BoxStore boxStore) {
        this.context = context;
        this.boxStore = boxStore;
    }

    /**
     * Returns false, after passing an error to onErrorConsumer, only when no entries were parsed;
     * in that case the store is not touched.
     */
    public boolean loadPlaylist(InputStream data, String streamServerId,
                                int bitrateId, Action1<Throwable> onErrorConsumer) {
        Log.d(TAG, "loadPlaylist: started");
        playlist = new KMVodPlaylist();
        M3UParser.getInstance().parseStream(data, new ParsingHandler());
        if(playlist.getEntries().isEmpty()) {
            onErrorConsumer.call(new DataSourceException(context, R.string.error_message_cannot_load_playlist));
            return false;
        }
        playlist.setStreamServerId(streamServerId);
        playlist.setBitrateId(bitrateId);
        Box<KMVodPlaylist> playlistBox = boxStore.boxFor(KMVodPlaylist.class);
        playlistBox.removeAll();
        boxStore.boxFor(KMVodGroup.class).removeAll();
        boxStore.boxFor(KMVodItem.class).removeAll();
        playlistBox.put(playlist);
        collectVodGroupsAndItems();
        Log.d(TAG, "loadPlaylist: finished");
        return true;
    }

    /**
     * Groups are kept in a TreeMap keyed by title, so they are stored in natural string order.
     * Entries with no group title go into the group named by the substitution string. Items are
     * put before the groups that refer to them.
     */
    private void collectVodGroupsAndItems() {
        Map<String, KMVodGroup> groupsMap = new TreeMap<>();
        List<KMVodItem> items = new ArrayList<>(playlist.getEntries().size());
        KMVodGroup vodGroup;
        final String unknownGroupTitle = context.getString(R.string.category_unknown_substitution);
        for (KMVodPlaylistEntry entry: playlist.getEntries()) {
            String groupTitle = entry.getGroupTitle() != null ?
                    entry.getGroupTitle() : unknownGroupTitle;
            vodGroup = groupsMap.get(groupTitle);
            if (vodGroup == null) {
                vodGroup = new KMVodGroup(groupTitle);
                groupsMap.put(groupTitle, vodGroup);
            }
            KMVodItem item = new KMVodItem();
            item.setDisplayName(entry.getTitle());
            item.setStreamUri(entry.getStreamUrlString());
            item.setPosterUri(entry.getPosterUrlString());
            item.setTitle(entry.getTitle());
            item.setCountry(entry.getCountry());
            item.setYear(entry.getYear());
            item.setParentCode(entry.getParentCode());
            vodGroup.getItems().add(item);
            items.add(item);
        }
        boxStore.boxFor(KMVodItem.class).put(items);
        boxStore.boxFor(KMVodGroup.class).put(groupsMap.values());
    }

    /**
     * Splits a title of the form "Name (Country Year)". For example, "Movie (USA 2010)": the '('
     * stores "Movie" and moves to the country state, and "USA " is buffered. The first digit
     * stores "USA" as the country, and "2010" is buffered. The final ')' is dropped, and the
     * remaining "2010" becomes the year. "Movie (2010)" gives an empty country string. The title
     * must not be null.
     */
    private String[] parseItemTitle(String title) {
        String[] parts = new String[3]; // index 0 - title, 1 - country, 2 - year;
        final int STATE_MACHINE_SEEK_TITLE = 0;
        final int STATE_MACHINE_SEEK_COUNTRY = STATE_MACHINE_SEEK_TITLE + 1;
        int stateMachine = STATE_MACHINE_SEEK_TITLE;
        String trimmedTitle = title.trim();
        StringBuilder buffer = new StringBuilder();
        int i = 0, count = trimmedTitle.length();
        while (i < count) {
            char c = trimmedTitle.charAt(i);
            // Each '(' stores the buffer as the title and advances the state, so a second '('
            // overwrites the title.
            if (c=='(') {
                parts[0] = buffer.toString().trim();
                buffer.delete(0,buffer.length());
                stateMachine++;
            } else if(Character.isDigit(c)) {
                // Only the first digit after the '(' closes the country; later digits are just
                // appended.
                if (stateMachine==STATE_MACHINE_SEEK_COUNTRY) {
                    parts[1] = buffer.toString().trim();
                    buffer.delete(0,buffer.length());
                    stateMachine++;
                }
                buffer.append(c);
            } else if (c==')') {
                // A ')' is kept only if it is not the last character, so a closing parenthesis at
                // the end is dropped.
                if (i<(count-1)) {
                    buffer.append(c);
                }
            } else {
                buffer.append(c);
            }
            i++;
        }
        // A title with no parentheses is all title; parts[1] and parts[2] stay null.
        if (parts[0] == null) {
            parts[0] = trimmedTitle;
            return parts;
        }
        // The year is set only if what is left starts with a digit. Otherwise parts[2] stays null.
        if (buffer.length()>0 && Character.isDigit(buffer.charAt(0))) {
            parts[2] = buffer.toString();
        }
        return parts;
    }

    /**
     * The header line is ignored. An EXTINF with no channel name is logged and skipped, because
     * parseItemTitle needs a non-null title.
     */
    private class ParsingHandler implements M3UHandler {

        @Override
        public void onReadEXTM3U(M3UHead head) {}

        @Override
        public void onReadEXTINF(M3UItem item) {
            if (item.getChannelName() == null) {
                Log.e(TAG, "No \"channel name\" in EXTINF");
                return;
            }
            String[] info = parseItemTitle(item.getChannelName());
            KMVodPlaylistEntry entry = new KMVodPlaylistEntry(
                    item.getGroupTitle(),
                    item.getChannelName(),
                    item.getStreamURL(),
                    item.getLogoURL(),
                    info[0], // title
                    info[1], // country
                    info[2], // year
                    item.getParentCode()
            );
            playlist.getEntries().add(entry);
        }
    }
}
