/*
 * Singleton parser that reads a stream line by line as UTF-8 and calls the handler as it goes:
 * once for each #EXTM3U line with its attributes, and once for each #EXTINF entry, but only when a
 * URL line completes it. Comment lines and blank lines between an entry and its URL are skipped,
 * and an entry with no URL before the next #EXTINF is dropped. A read error is logged and ends
 * parsing without reaching the handler, and the caller keeps ownership of the stream, which is not
 * closed here.
 */
package org.garrivel.android.tvlab.framework.m3u;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an extended M3U playlist synchronously and hands its header and entries to a handler.
 * An entry is an "#EXTINF:duration key="value" ...,Title" line and the URL line that follows it.
 */
public class M3UParser {

    private static final String TAG = M3UParser.class.getSimpleName();
    private static final String EXTM3U = "#EXTM3U";
    private static final String EXTINF = "#EXTINF:";

    private static final M3UParser instance = new M3UParser();

    public static M3UParser getInstance() {
        return instance;
    }

    public void parseStream(InputStream stream, M3UHandler handler) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        M3UItem item = null;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith(EXTM3U)) {
                    handler.onReadEXTM3U(new M3UHead(parseAttributes(line, EXTM3U.length(), line.length())));
                } else if (line.startsWith(EXTINF)) {
                    // For "#EXTINF:-1 tvg-id="a,b",News" the comma inside quotes is skipped and
                    // the comma before News is returned, so attributes are read from after
                    // "#EXTINF:" up to it and the title is "News"; with no such comma the title is
                    // null.
                    int comma = findTitleComma(line);
                    item = new M3UItem(parseAttributes(line, EXTINF.length(), comma),
                            comma < line.length() ? line.substring(comma + 1).trim() : null);
                } else if (item != null && !line.isEmpty() && !line.startsWith("#")) {
                    item.setStreamURL(line);
                    handler.onReadEXTINF(item);
                    item = null;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "parseStream: ", e);
        }
    }

    /** The comma that ends the attributes: the first one outside quotes. */
    private static int findTitleComma(String line) {
        boolean quoted = false;
        for (int i = EXTINF.length(); i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                return i;
            }
        }
        // No unquoted comma: the length makes the caller read attributes to the end and set no
        // title.
        return line.length();
    }

    /** Reads key="value" pairs (or key=value) between the two positions; other words are skipped. */
    private static Map<String, String> parseAttributes(String line, int start, int end) {
        Map<String, String> attributes = new HashMap<>();
        int i = start;
        while (i < end) {
            int eq = line.indexOf('=', i);
            if (eq < 0 || eq >= end) {
                break;
            }
            String key = line.substring(i, eq).trim();
            // Keeps only the last word before '=', which drops the duration: for "-1 tvg-id" the
            // key is "tvg-id".
            key = key.substring(key.lastIndexOf(' ') + 1);
            int valueEnd;
            String value;
            if (eq + 1 < end && line.charAt(eq + 1) == '"') {
                valueEnd = line.indexOf('"', eq + 2);
                if (valueEnd < 0 || valueEnd > end) {
                    valueEnd = end;
                }
                value = line.substring(eq + 2, valueEnd);
                // Steps past the closing quote so the next search starts after this value.
                valueEnd++;
            } else {
                valueEnd = line.indexOf(' ', eq + 1);
                if (valueEnd < 0 || valueEnd > end) {
                    valueEnd = end;
                }
                value = line.substring(eq + 1, valueEnd);
            }
            attributes.put(key, value);
            i = valueEnd;
        }
        return attributes;
    }
}
