/*
 * Reads an M3U TV playlist and an XMLTV-style EPG document and saves the result in ObjectBox.
 * loadPlaylist parses the stream through ParsingHandler into an in-memory KMTvPlaylist, then
 * replaces every stored playlist, channel, group and program with the new data. updatePlaylist
 * parses the stream the same way but only rewrites the stream URI of stored channels whose id
 * equals an entry's order. loadEpg pull-parses the XML into xmlChannels and xmlPrograms, then
 * marks matching stored channels as scheduled and stores their programs. The parse state lives in
 * instance fields that each call resets and the callbacks share, so calls on one instance must not
 * overlap, and loadEpg needs a playlist already stored.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod;

import android.content.Context;
import android.util.Log;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvChannel;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvChannelGroup;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvPlaylist;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvPlaylistEntry;
import org.garrivel.android.tvlab.app.data.source.local.kingmod.model.KMTvProgram;
import org.garrivel.android.tvlab.data.source.DataSourceException;
import org.garrivel.android.tvlab.framework.m3u.M3UHandler;
import org.garrivel.android.tvlab.framework.m3u.M3UHead;
import org.garrivel.android.tvlab.framework.m3u.M3UItem;
import org.garrivel.android.tvlab.framework.m3u.M3UParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import rx.functions.Action1;

public class KingmodTvPlaylistLoader {

    public static final String TAG = KingmodTvPlaylistLoader.class.getSimpleName();

    private final Context context;
    private final BoxStore boxStore;

    private KMTvPlaylist playlist;
    /**
     * Counter handed to each EXTINF entry as its order, then incremented. It starts at 1 because
     * the order later becomes the stored channel id, and ObjectBox treats id 0 as a request for a
     * new id.
     */
    private int playlistEntryOrdinal = 1;
    /**
     * EPG channels keyed by ext id; a later channel element with the same id replaces the earlier
     * one.
     */
    private Map<String, KMTvChannel> xmlChannels;
    private List<KMTvProgram> xmlPrograms;
    /**
     * The channel and programme elements currently open in the XML; each is null between its end
     * tag and the next matching start tag.
     */
    private KMTvChannel xmlChannel;
    private KMTvProgram xmlProgram;
    /**
     * Last recognised start tag. onText uses it to route text, and onTagEnd clears it, so
     * whitespace after a closing tag is not taken as a value.
     */
    KingmodTvPlaylistLoader.EpgXmlTag lastEpgXmlTag;
    private XmlPullParser xpp;

    public KingmodTvPlaylistLoader(Context context, BoxStore boxStore) {
        this.context = context;
        this.boxStore = boxStore;
    }

    /**
     * Returns false, after passing an error to onErrorConsumer, only when parsing yields no
     * entries; in that case the store is not touched.
     */
    public boolean loadPlaylist(InputStream data, String streamServerId,
                                int bitrateId, Action1<Throwable> onErrorConsumer) {
        Log.d(TAG, "loadPlaylist: started");
        playlist = new KMTvPlaylist();
        playlistEntryOrdinal = 1;
        M3UParser.getInstance().parseStream(data, new ParsingHandler());
        if(playlist.getEntries().isEmpty()) {
            onErrorConsumer.call(new DataSourceException(context, R.string.error_message_cannot_load_playlist));
            return false;
        }
        playlist.setStreamServerId(streamServerId);
        playlist.setBitrateId(bitrateId);
        Box<KMTvPlaylist> playlistBox = boxStore.boxFor(KMTvPlaylist.class);
        // Programs and groups are cleared together with channels because channel ids are
        // reassigned from the new entry order, so old rows could point at the wrong channel.
        playlistBox.removeAll();
        boxStore.boxFor(KMTvChannel.class).removeAll();
        boxStore.boxFor(KMTvChannelGroup.class).removeAll();
        boxStore.boxFor(KMTvProgram.class).removeAll();
        // The playlist is stored before channels and groups are built from its entries.
        playlistBox.put(playlist);
        collectPlaylistCategoriesAndChannels();
        Log.d(TAG, "loadPlaylist: finished");
        return true;
    }

    /**
     * Updates existing Playlist and Channels with new values from m3u playlist data.
     * Channels are matched by their playlist order. Only changeable parts of Channel (URL) are updated.
     */
    boolean updatePlaylist(InputStream data, String streamServerId,
                           Integer bitrateId, Action1<Throwable> onErrorConsumer) {
        Log.d(TAG, "updatePlaylist: started");
        playlist = new KMTvPlaylist();
        playlistEntryOrdinal = 1;
        M3UParser.getInstance().parseStream(data, new ParsingHandler());
        if(playlist.getEntries().isEmpty()) {
            onErrorConsumer.call(new DataSourceException(context, R.string.error_message_cannot_update_playlist));
            return false;
        }
        playlist.setStreamServerId(streamServerId);
        playlist.setBitrateId(bitrateId);
        // Programs are not removed here and the stored playlist is replaced, so the flag is kept
        // set for the EPG data that stays in the store.
        playlist.setEpgPreloaded(true);
        int index = 0;
        int channelsMatched = 0;
        Box<KMTvChannel> channelBox = boxStore.boxFor(KMTvChannel.class);
        for (KMTvPlaylistEntry entry: playlist.getEntries()) {
            // Lookup by id relies on collectPlaylistCategoriesAndChannels having used the entry
            // order as the id. For example, the third EXTINF has order 3 and updates the stored
            // channel with id 3.
            KMTvChannel channel = channelBox.get(entry.getOrder());
            if (channel != null) {
                channel.setStreamUri(entry.getLiveStreamUrlString());
                channelBox.put(channel);
                channelsMatched++;
            }
            // Counts every parsed entry, matched or not; it is used only in the log message.
            index++;
        }
        // When no stored channel matched, nothing has been written and the old playlist stays in
        // place.
        if(channelsMatched == 0) {
            onErrorConsumer.call(new DataSourceException(context, R.string.error_message_cannot_load_playlist));
            return false;
        } else {
            Box<KMTvPlaylist> playlistBox = boxStore.boxFor(KMTvPlaylist.class);
            playlistBox.removeAll();
            playlistBox.put(playlist);
            Log.d(TAG, "updatePlaylist: updated URL for " + channelsMatched
                    + " channels of " + index);
            return true;
        }
    }

    /**
     * On a parse failure the store is left unchanged and the error uses the load-playlist message.
     */
    boolean loadEpg(InputStream data, Action1<Throwable> onErrorConsumer) {
        Log.d(TAG, "loadEpg: started");
        boolean parsed = parseEpgXml(data);
        if(!parsed) {
            onErrorConsumer.call(new DataSourceException(context, R.string.error_message_cannot_load_playlist));
            return false;
        } else {
            collectEpgChannelsAndPrograms();
            Log.d(TAG, "loadEpg: finished");
            return true;
        }
    }

    /**
     * Groups live in a TreeMap, so they are stored in natural string order of their titles.
     * Entries with no group title all share one group named by the substitution string. Each
     * channel is added both to its group's relation list and to a flat list. Channels are put
     * before groups.
     */
    private void collectPlaylistCategoriesAndChannels() {
        Map<String, KMTvChannelGroup> groupsMap = new TreeMap<>();
        List<KMTvChannel> channels = new ArrayList<>(playlist.getEntries().size());
        KMTvChannelGroup channelGroup;
        final String unknownGroupTitle = context.getString(R.string.category_unknown_substitution);
        for (KMTvPlaylistEntry entry : playlist.getEntries()) {
            String groupTitle = entry.getGroupTitle() != null ?
                    entry.getGroupTitle() : unknownGroupTitle;
            channelGroup = groupsMap.get(groupTitle);
            if (channelGroup == null) {
                channelGroup = new KMTvChannelGroup(groupTitle);
                groupsMap.put(groupTitle, channelGroup);
                Log.d(TAG, "collectPlaylistCategoriesAndChannels: NO GROUP TITLE @ channel "
                        + entry.getChannelName() + " # " + entry.getOrder());
            }
            KMTvChannel channel = new KMTvChannel(getPlaylistEntryExtId(entry));
            // Using the order as the id is what lets updatePlaylist find the same channel again.
            channel.setId(entry.getOrder());
            channel.setOrder(entry.getOrder());
            // Stays false until loadEpg finds this channel's ext id in the EPG.
            channel.setHasSchedule(false); // Default
            channel.setDisplayName(entry.getChannelName());
            channel.setArchiveStorageHours(entry.getArchiveStorageHours());
            channel.setCatchupType(entry.getCatchupType());
            channel.setCatchupDays(entry.getCatchupDays());
            channel.setLogoUri(entry.getChannelLogoUrlString());
            channel.setStreamUri(entry.getLiveStreamUrlString());
            channel.setParentCode(entry.getParentCode());
            channelGroup.getChannels().add(channel);
            channels.add(channel);
        }
        boxStore.boxFor(KMTvChannel.class).put(channels);
        boxStore.boxFor(KMTvChannelGroup.class).put(groupsMap.values());
    }

    /**
     * Uses the playlist ext id if present. Otherwise it adds the prefix to the channel name, or to
     * the order when the name is also missing. For example, an entry named News gives the prefix
     * plus "News", and an unnamed entry with order 7 gives the prefix plus "7".
     */
    private String getPlaylistEntryExtId(KMTvPlaylistEntry entry) {
        String extId = entry.getExtId();
        if (extId == null) {
            // Derived id assumes that channel names of playlist entries are unique
            extId = KingmodDataSource.KINGMOD_DERIVED_EXT_ID_PREFIX
                    + (entry.getChannelName() != null ? entry.getChannelName() : entry.getOrder());
            Log.d(TAG, "collectPlaylistCategoriesAndChannels: NO EXT ID @ channel "
                    + entry.getChannelName() + " # " + entry.getOrder());
        }
        return extId;
    }

    private void collectEpgChannelsAndPrograms() {
        Box<KMTvChannel> channelBox = boxStore.boxFor(KMTvChannel.class);
        Box<KMTvProgram> programBox = boxStore.boxFor(KMTvProgram.class);

        int index = 0;
        int channelsMatched = 0;
        // Each stored channel is indexed by ext id, and if a channel with that id appears in the
        // EPG it is marked as scheduled and saved. When two channels share an ext id, the map
        // keeps the last one.
        List<KMTvChannel> allChannels = channelBox.getAll();
        Map<String, KMTvChannel> allChannelsByExtIdMap = new LinkedHashMap<>();
        for (KMTvChannel channel : allChannels) {
            allChannelsByExtIdMap.put(channel.getExtId(), channel);
            KMTvChannel xmlChannel = xmlChannels.get(channel.getExtId());
            if (xmlChannel != null) {
                channel.setHasSchedule(true);
                // The EPG display name only fills a gap; a name from the playlist is never
                // overwritten.
                if (channel.getDisplayName() == null) {
                    channel.setDisplayName(xmlChannel.getDisplayName());
                }
                channelBox.put(channel);
                channelsMatched++;
            }
        }
        Log.d(TAG,
                "collectEpgChannelsAndPrograms: channels w/ programs " + channelsMatched
                        + " of " + allChannels.size() + " defined in the playlist m3u, and "
                        + xmlChannels.size() + " defined in EPG XML");
        // All stored programs are dropped before the new set is inserted, including when none of
        // them will match.
        programBox.removeAll();
        List<KMTvProgram> epgPrograms = new ArrayList<>();
        for (KMTvProgram epgProgram : xmlPrograms) {
            String extId = epgProgram.getChannelId();
            // A programme is kept only if its channel attribute equals the ext id of some stored
            // channel, whether or not the EPG also defined that channel.
            if(extId != null && allChannelsByExtIdMap.get(extId) != null) {
                index++;
                epgPrograms.add(epgProgram);
            }
        }
        if(epgPrograms.size() > 0) {
            programBox.put(epgPrograms);
        }
        Log.d(TAG, "collectEpgChannelsAndPrograms: collected programs " + index
                + " of " + xmlPrograms.size());
        Box<KMTvPlaylist> playlistBox = boxStore.boxFor(KMTvPlaylist.class);
        // Takes the first stored playlist; List.get throws if none is stored, so this must run
        // after loadPlaylist or updatePlaylist.
        KMTvPlaylist playlist = playlistBox.getAll().get(0);
        playlist.setEpgPreloaded(true);
        playlistBox.put(playlist);
    }

    /**
     * Resets all collected EPG state, then drives a pull-parser event loop that dispatches start,
     * end and text events to the handlers. It returns false on an IO or XML error; whatever was
     * collected up to then stays in the fields but loadEpg does not use it.
     */
    private boolean parseEpgXml(InputStream data) {
        xmlChannels = new LinkedHashMap<>();
        xmlPrograms = new ArrayList<>();
        xmlChannel = null;
        xmlProgram = null;
        try {
            XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
            xpp = xmlFactory.newPullParser();
            xpp.setInput(new BufferedReader(new InputStreamReader(data)));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Log.d(TAG, "loadEpg: Start document");
                } else if (eventType == XmlPullParser.START_TAG) {
                    onTagStart();
                } else if (eventType == XmlPullParser.END_TAG) {
                    onTagEnd();
                } else if (eventType == XmlPullParser.TEXT) {
                    onText();
                }
                // The next() call advances past the current event; the loop ends only at
                // END_DOCUMENT or when an exception is thrown.
                eventType = xpp.next();
            }
            Log.d(TAG, "loadEpg: End document, xmlChannels - " + xmlChannels.size()
                    + ", programmes - " + xmlPrograms.size());
        } catch (IOException ex) {
            Log.d(TAG, "loadEpg: IOException when reading document"
                    + ", xmlChannels - " + xmlChannels.size()
                    + ", programmes - " + xmlPrograms.size());
            Log.e(TAG, "loadEpg: IOException ", ex);
            return false;
        } catch(XmlPullParserException ex) {
            Log.d(TAG, "loadEpg: XmlPullParserException when reading document"
                    + ", xmlChannels - " + xmlChannels.size()
                    + ", programmes - " + xmlPrograms.size());
            Log.e(TAG, "loadEpg: XmlPullParserException ", ex);
            return false;
        }
        return true;
    }

    private void onTagStart() {
        // An unrecognised tag sets the field to null, so text inside unknown elements is ignored.
        lastEpgXmlTag = EpgXmlTag.find(xpp.getName());
        if (lastEpgXmlTag == null) {
            return;
        }
        switch(lastEpgXmlTag) {
            case CHANNEL:
                if (xpp.getAttributeCount() > 0) {
                    // The channel id is read from the first attribute by position, not by its
                    // name.
                    xmlChannel = new KMTvChannel(xpp.getAttributeValue(0));
                }
                break;
            case CHANNEL_DISPLAY_NAME:
                if (xmlChannel != null && xpp.getAttributeCount() > 0) {
                    xmlChannel.setDisplayNameLanguage(xpp.getAttributeValue(0));
                }
                break;
            case PROGRAM:
                // Programme attributes are read by name, with no namespace; a missing one is
                // passed on as null.
                xmlProgram = new KMTvProgram(
                        xpp.getAttributeValue(null, XmlAttr.PROGRAM_CHANNEL.attrName()),
                        xpp.getAttributeValue(null, XmlAttr.PROGRAM_START.attrName()),
                        xpp.getAttributeValue(null, XmlAttr.PROGRAM_STOP.attrName())
                );
                break;
            case PROGRAM_TITLE:
                if (xmlProgram != null && xpp.getAttributeCount() > 0) {
                    xmlProgram.setTitleLanguage(xpp.getAttributeValue(0));
                }
                break;
            case PROGRAM_DESCRIPTION:
                if (xmlProgram != null && xpp.getAttributeCount() > 0) {
                    xmlProgram.setDescriptionLanguage(xpp.getAttributeValue(0));
                }
                break;
        }
    }

    private void onText() {
        if(lastEpgXmlTag == null) {
            return;
        }
        // The text is assigned to whichever open channel or programme matches the last start tag;
        // it is dropped if that element is missing.
        switch(lastEpgXmlTag) {
            case CHANNEL_DISPLAY_NAME:
                if (xmlChannel != null) {
                    xmlChannel.setDisplayName(xpp.getText());
                }
                break;
            case PROGRAM_TITLE:
                if (xmlProgram != null) {
                    xmlProgram.setTitle(xpp.getText());
                }
                break;
            case PROGRAM_DESCRIPTION:
                if (xmlProgram != null) {
                    xmlProgram.setDescription(xpp.getText());
                }
                break;
        }
    }

    /**
     * A programme is committed at its end tag. A channel is committed only if it has an ext id.
     * Any recognised end tag clears lastEpgXmlTag.
     */
    private void onTagEnd() {
        EpgXmlTag tag = EpgXmlTag.find(xpp.getName());
        if (tag == null) {
            return;
        }
        switch(tag) {
            case PROGRAM:
                if (xmlProgram != null) {
                    xmlPrograms.add(xmlProgram);
                }
                xmlProgram = null;
                break;
            case CHANNEL:
                if (xmlChannel != null && xmlChannel.getExtId() != null) {
                    xmlChannels.put(xmlChannel.getExtId(), xmlChannel);
                }
                xmlChannel = null;
                break;
        }
        lastEpgXmlTag = null;
    }

    /**
     * Maps XMLTV element names to tags; find matches names exactly and returns null for null or
     * unknown names.
     */
    private enum EpgXmlTag {
        CHANNEL("channel"),
        CHANNEL_DISPLAY_NAME("display-name"),
        PROGRAM("programme"),
        PROGRAM_TITLE("title"),
        PROGRAM_DESCRIPTION("desc");

        final private String tagName;

        EpgXmlTag(String tagName) {
            this.tagName = tagName;
        }

        public static EpgXmlTag find(String name) {
            return name!=null ? search.get(name) : null;
        }

        /**
         * Filled in the static block, which runs after the enum constants exist, so values() is
         * complete at that point.
         */
        static Map<String, EpgXmlTag> search = new TreeMap<>();
        static {
            for (EpgXmlTag tag : values()) {
                search.put(tag.tagName, tag);
            }
        }
    }

    /**
     * Attribute names looked up by name; several constants share the name "lang".
     */
    private enum XmlAttr {
        CHANNEL_ID("id"),
        CHANNEL_LANG("lang"),
        PROGRAM_CHANNEL("channel"),
        PROGRAM_START("start"),
        PROGRAM_STOP("stop"),
        PROGRAM_TITLE_LANG("lang"),
        PROGRAM_DESCRIPTION_LANG("lang");

        private final String attrName;

        XmlAttr(String attrName) {
            this.attrName = attrName;
        }

        public String attrName() {
            return attrName;
        }
    }

    /**
     * Fills the shared playlist field during parseStream. The header supplies the EPG full and
     * lite URIs, and each EXTINF becomes an entry with the next ordinal.
     */
    private class ParsingHandler implements M3UHandler {

        @Override
        public void onReadEXTM3U(M3UHead head) {
            playlist.setEpgFullUri(head.getTvgUrl());
            playlist.setEpgLiteUri(head.getXTvgUrl());
        }

        @Override
        public void onReadEXTINF(M3UItem item) {
            KMTvPlaylistEntry entry = new KMTvPlaylistEntry(
                    playlistEntryOrdinal++, item.getId(), item.getName(), item.getGroupTitle(),
                    item.getChannelName(), item.getLogoURL(), item.getStreamURL(), item.getParentCode());
            entry.setArchiveStorageHours(item.getArchiveStorageHours());
            entry.setCatchupType(item.getCatchupType());
            entry.setCatchupDays(item.getCatchupDays());
            playlist.getEntries().add(entry);
        }
    }
}
