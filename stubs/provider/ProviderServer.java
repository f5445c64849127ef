// Stand-in for the IPTV provider's servers, which can't be reached here: pl.streaming-provider.example
// (a subscriber's tv.m3u and vodall.m3u, the XMLTV EPG, the upgrade archive) and
// updates.streaming-provider.example (the upgrade info). It answers from the plain-text files in data/.
// The app's hosts reach it through the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=<its port>.
// Run from the project root: java stubs/provider/ProviderServer.java [port]   (default 8765)
// data/tvlab-540.apk was made from a manifest with package org.garrivel.android.tvlab,
// android:versionCode="540", android:versionName="2.0.540", and a throwaway key (keytool -genkeypair
// -keystore /tmp/k.p12 -storepass upgrade -alias upgrade -keyalg RSA -dname CN=upgrade):
//   aapt package -M AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F data/tvlab-540.apk
//   jarsigner -keystore /tmp/k.p12 -storepass upgrade data/tvlab-540.apk upgrade
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public final class ProviderServer {

    static final String PLAYLIST_HOST = "pl.streaming-provider.example";
    static final String UPDATES_HOST = "updates.streaming-provider.example";
    static final String EPG_URL = "http://" + PLAYLIST_HOST + "/epg.xml";
    private static final DateTimeFormatter XMLTV_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z");
    /** The EPG covers this many days before and after today. */
    private static final int EPG_DAYS = 7;

    private record Reply(int status, String type, byte[] body) {
        static Reply text(int status, String type, String body) {
            return new Reply(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    private final Path dataDir;

    private ProviderServer(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts serving the files of dataDir on 127.0.0.1; port 0 takes a free port. */
    public static ProviderServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ProviderServer provider = new ProviderServer(server, dataDir);
        server.createContext("/", provider::handle);
        server.start();
        return provider;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ProviderServer provider = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                Path.of("stubs/provider/data"));
        System.out.println("Provider stand-in listening on port " + provider.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Through a proxy the request target is the absolute URL; a direct request has only a path.
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        Reply reply;
        try {
            reply = route(host, uri.getPath());
        } catch (IOException | RuntimeException e) {
            reply = Reply.text(500, "text/plain", e.toString());
        }
        System.out.println("provider: " + exchange.getRequestMethod() + " " + uri + " -> " + reply.status());
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(String host, String path) throws IOException {
        // Hosts other than the provider's (e.g. 127.0.0.1) see both servers' paths.
        boolean anyHost = !host.endsWith(".streaming-provider.example");
        if ((anyHost || host.equals(UPDATES_HOST)) && path.equals("/androidupdt/apparm64.php")) {
            return Reply.text(200, "text/html", Files.readString(dataDir.resolve("upgrade")));
        }
        if (!anyHost && !host.equals(PLAYLIST_HOST)) {
            return Reply.text(404, "text/plain", "Unknown host " + host);
        }
        if (path.equals("/epg.xml")) {
            return Reply.text(200, "application/xml", epg(ZoneId.systemDefault()));
        }
        String[] parts = path.substring(1).split("/");
        boolean knownServer = parts[0].matches("[123]");
        if (knownServer && parts.length == 2 && parts[1].endsWith(".apk")
                && Files.isRegularFile(dataDir.resolve(parts[1]))) {
            return new Reply(200, "application/vnd.android.package-archive",
                    Files.readAllBytes(dataDir.resolve(parts[1])));
        }
        if (knownServer && parts.length == 5 && parts[1].matches("hi|lo")
                && (parts[4].equals("tv.m3u") || parts[4].equals("vodall.m3u"))) {
            if (!isUser(parts[2], parts[3])) {
                return Reply.text(403, "text/plain", "Wrong login or password");
            }
            String streamBase = "http://s" + parts[0] + ".streaming-provider.example/" + parts[1] + "/";
            return Reply.text(200, "audio/x-mpegurl",
                    parts[4].equals("tv.m3u") ? tvPlaylist(streamBase) : vodPlaylist(streamBase));
        }
        return Reply.text(404, "text/plain", "Not found: " + path);
    }

    /** The lines of a data file split at '|', without comments and blank lines. */
    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(file))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    private boolean isUser(String login, String password) throws IOException {
        for (String[] user : rows("users")) {
            if (user[0].equals(login) && user[1].equals(password)) {
                return true;
            }
        }
        return false;
    }

    /** Channels from data/channels (tvg-id|name|group|catchup-days|archive-hours|parent-code). */
    private String tvPlaylist(String streamBase) throws IOException {
        StringBuilder m3u = new StringBuilder("#EXTM3U url-tvg=\"" + EPG_URL + "\" x-tvg-url=\"" + EPG_URL + "\"\n");
        for (String[] ch : rows("channels")) {
            m3u.append("#EXTINF:-1 tvg-id=\"").append(ch[0]).append("\" tvg-name=\"").append(ch[1])
                    .append("\" tvg-logo=\"http://").append(PLAYLIST_HOST).append("/logos/").append(ch[0])
                    .append(".png\"");
            if (!ch[2].isEmpty()) m3u.append(" group-title=\"").append(ch[2]).append('"');
            if (!ch[3].isEmpty()) m3u.append(" catchup=\"shift\" catchup-days=\"").append(ch[3]).append('"');
            if (!ch[4].isEmpty()) m3u.append(" archive-hours=\"").append(ch[4]).append('"');
            if (!ch[5].isEmpty()) m3u.append(" parent-code=\"").append(ch[5]).append('"');
            m3u.append(',').append(ch[1]).append('\n')
                    .append(streamBase).append(ch[0]).append("/index.m3u8\n");
        }
        return m3u.toString();
    }

    /** Films from data/vod (genre|name|parent-code); the stream and poster are named by line number. */
    private String vodPlaylist(String streamBase) throws IOException {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        int number = 0;
        for (String[] film : rows("vod")) {
            number++;
            m3u.append("#EXTINF:-1 tvg-logo=\"http://").append(PLAYLIST_HOST).append("/posters/").append(number)
                    .append(".jpg\" group-title=\"").append(film[0]).append('"');
            if (!film[2].isEmpty()) m3u.append(" parent-code=\"").append(film[2]).append('"');
            m3u.append(',').append(film[1]).append('\n')
                    .append(streamBase).append("vod/").append(number).append("/index.m3u8\n");
        }
        return m3u.toString();
    }

    /**
     * XMLTV for every channel of data/channels, with the daily grid of data/programmes
     * (tvg-id|HH:mm|minutes|title|description) repeated from EPG_DAYS before to EPG_DAYS after today.
     */
    private String epg(ZoneId zone) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (String[] ch : rows("channels")) {
            xml.append("<channel id=\"").append(ch[0]).append("\"><display-name lang=\"en\">")
                    .append(escape(ch[1])).append("</display-name></channel>\n");
        }
        List<String[]> grid = rows("programmes");
        LocalDate today = LocalDate.now(zone);
        for (LocalDate day = today.minusDays(EPG_DAYS); !day.isAfter(today.plusDays(EPG_DAYS)); day = day.plusDays(1)) {
            for (String[] p : grid) {
                String[] hm = p[1].split(":");
                ZonedDateTime start = day.atStartOfDay(zone)
                        .plusMinutes(Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1]));
                xml.append("<programme start=\"").append(XMLTV_TIME.format(start))
                        .append("\" stop=\"").append(XMLTV_TIME.format(start.plusMinutes(Long.parseLong(p[2]))))
                        .append("\" channel=\"").append(p[0]).append("\"><title lang=\"en\">").append(escape(p[3]))
                        .append("</title><desc lang=\"en\">").append(escape(p[4])).append("</desc></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
