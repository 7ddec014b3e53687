// Stand-in for the content API servers that the app's URLs name (api.*, player.*, cdn.*, livedata.*,
// and the static files under the data_url setting): a JDK HttpServer on 127.0.0.1:80, and an
// HttpsServer on 443 for the hosts reached over HTTPS, serving the data of Catalog. The paths of those
// hosts do not collide, so one server routes on the path; stubs/hosts points the host names here.
// The start command and the tests run it in-process.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import ru.synovia.fragments.MainFragment;
import standin.Catalog.Brand;
import standin.Catalog.Video;

import static standin.Catalog.CDN;
import static standin.Catalog.CHANNEL;
import static standin.Catalog.MSK;

public final class ApiServer {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter TV_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    private static final DateTimeFormatter LIVE_TIME = DateTimeFormatter.ofPattern("EEE, d MMM yyyy HH:mm:ss", Locale.US);
    private static final String[] PRESETS = {"lw", "xw", "prm", "hd"};
    /** The schedule is published from two weeks back to six days ahead. */
    private static final int PAST_DAYS = 14, NEXT_DAYS = 6;

    private interface Handler {
        Reply handle(Matcher path, Map<String, String> query, HttpExchange exchange) throws IOException;
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        String lastModified;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final Instant started = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    private final Catalog catalog = new Catalog(started);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<Pattern, Handler> routes = new LinkedHashMap<>();
    private final HttpServer server;
    private final HttpsServer https;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-api");
        t.setDaemon(true);
        return t;
    });

    private ApiServer() throws IOException {
        route("/r1_main\\.json", (p, q, x) -> staticFile(x, this::main));
        route("/r1_cat(?:_([0-9-]+))?\\.json", (p, q, x) -> staticFile(x, () -> obj("metadata", meta(),
                "brands", map(first(catalog.brands(CHANNEL, p.group(1) == null ? null : Catalog.ids(p.group(1), "-"), true, true), 100),
                        b -> brand(b, true)))));
        route("/api/v1/brands/channels/(\\d+)(?:/tags/([0-9:]+))?/?", this::brands);
        route("/api/v1/brands/(\\d+)/?", (p, q, x) -> {
            Brand b = catalog.brandById.get(Integer.parseInt(p.group(1)));
            return b == null ? error(404, "Brand not found") : json(obj("metadata", meta(), "data", brand(b, false)));
        });
        route("/api/v1/videos/channels/(\\d+)/episodes/(\\d+)/?", (p, q, x) -> {
            List<Video> list = catalog.episode(Integer.parseInt(p.group(2)));
            list.removeIf(v -> v.brand.channel != Integer.parseInt(p.group(1)));
            return list.isEmpty() ? error(404, "Episode not found") : json(page(list, q, 20, this::video));
        });
        route("/api/v1/videos/(?:acceptors/\\d+/)?brands/(\\d+)/channels/(\\d+)/?", this::brandVideos);
        route("/api/v1/videos/channels/(\\d+)/?", (p, q, x) -> {
            List<Video> list = new ArrayList<>();
            for (Video v : catalog.videoById.values())
                if (v.brand.channel == Integer.parseInt(p.group(1)) && (!flag(q, "hasEpisode") || v.episodeId > 0))
                    list.add(v);
            list.sort((a, b) -> b.date.compareTo(a.date));
            return json(page(list, q, 15, this::video));
        });
        route("/api/v1/menu/channels/(\\d+)/?", (p, q, x) -> json(page(channel(p) ? list(Catalog.MENU) : list(), q, 50,
                m -> obj("id", m[0], "title", m[1], "tags", tags((int[]) m[2])))));
        route("/api/v1/promoblocks/channels/(\\d+)/?", (p, q, x) -> json(page(channel(p) ? promos() : list(), q, 20,
                i -> obj("id", i + 1, "pictures", obj("sizes", obj("promo", obj("url", picture("p" + (i + 1), "promo"))))))));
        route("/api/v1/doubles/channels/(\\d+)/?", (p, q, x) -> json(page(channel(p) ? doubles() : list(), q, 20,
                i -> obj("id", i + 1, "title", Catalog.LIVES[i][1], "default_double", i == 0 ? 1 : 0, "live_id", Catalog.LIVES[i][0]))));
        route("/api/v1/tvps/events/channels/(\\d+)/doubles/(\\d+)/?", (p, q, x) -> !channel(p) || shift(p) < 0
                ? error(404, "Double not found")
                : json(obj("metadata", meta(), "data", dates(q.containsKey("from") ? LocalDate.parse(q.get("from"), DAY) : today(),
                num(q, "depth", 8)))));
        route("/api/v1/tvps/channels/(\\d+)/doubles/(\\d+)/?", this::schedule);
        route("/iframe/datalive/id/(\\d+)/?", this::live);
        route("/iframe/datavideo/id/\\d+/(\\d+)/?", (p, q, x) -> {
            Video v = catalog.videoById.get(Integer.parseInt(p.group(1)));
            return v == null ? error(404, "Video not found") : json(player(v.id, v.episodeTitle, master(v),
                    obj("tnsAccount", "standin", "tmsec", "r1_vod", "catid", v.brand.id, "vcid", v.id)));
        });
        route("/fifa2018livedata\\.json", this::fifaBroadcasts);
        route("/hls/(v|live)/(\\d+)/(master|\\d+p)\\.m3u8", (p, q, x) -> Media.playlist(catalog, p, q, now()));
        route("/hls/(v|live)/(\\d+)/(\\d+)p_(\\d+)\\.ts", (p, q, x) -> Media.segment(catalog, p, now()));
        route("/pic/([a-z]+)(\\d*)_([a-z]+)\\.png", (p, q, x) -> Media.picture(catalog, p));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()) {
            // Ion's TLS code (AndroidAsync 2.2.1) stalls in a TLS 1.3 handshake
            @Override
            public void configure(HttpsParameters params) {
                params.setProtocols(new String[]{"TLSv1.2"});
            }
        });
        https.createContext("/", this::serve);
        https.setExecutor(executor);
    }

    private static final char[] TLS_PASSWORD = "standin".toCharArray();
    private static File keyStore;

    /**
     * A self-signed certificate for the hosts that the app reaches over HTTPS, made by keytool once
     * per JVM; it also becomes the JVM's trust store (javax.net.ssl.trustStore, read when TLS is
     * first used), so the app's clients trust it as they would a real server's.
     */
    private static synchronized SSLContext tls() throws IOException {
        try {
            if (keyStore == null) {
                File dir = Files.createTempDirectory("standin-tls").toFile();
                File file = new File(dir, "standin.p12");
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(TLS_PASSWORD),
                        "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=api.torrovia.com", "-ext", "SAN=dns:api.torrovia.com,dns:player.torrovia.com")
                        .inheritIO().start();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
                file.deleteOnExit();
                dir.deleteOnExit();
                keyStore = file;
            }
            System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(TLS_PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keyStore)) {
                keys.load(in, TLS_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, TLS_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Starts the server on 127.0.0.1:80 and 443. */
    public static ApiServer start() {
        try {
            ApiServer api = new ApiServer();
            api.server.start();
            api.https.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    private void route(String regex, Handler handler) {
        routes.put(Pattern.compile(regex), handler);
    }

    private void serve(HttpExchange x) {
        try {
            Reply reply = null;
            try {
                Map<String, String> query = query(x.getRequestURI().getRawQuery());
                for (Map.Entry<Pattern, Handler> route : routes.entrySet()) {
                    Matcher m = route.getKey().matcher(x.getRequestURI().getPath());
                    if (m.matches()) {
                        reply = route.getValue().handle(m, query, x);
                        break;
                    }
                }
                if (reply == null) reply = error(404, "Not found");
            } catch (IllegalArgumentException | DateTimeParseException e) {
                reply = error(400, "Bad request: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = error(500, e.toString());
            }
            x.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.lastModified != null) x.getResponseHeaders().set("Last-Modified", reply.lastModified);
            boolean empty = reply.code == 304 || reply.body.length == 0;
            x.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
            if (!empty) x.getResponseBody().write(reply.body);
        } catch (IOException ignored) {
            // the client went away
        } finally {
            x.close();
        }
    }

    // ---- static files (r1_*.json): Last-Modified, and 304 when If-Modified-Since is not older

    private Reply staticFile(HttpExchange x, java.util.function.Supplier<Object> content) {
        Instant modified = lastModified();
        String since = x.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                Instant known = DateTimeFormatter.RFC_1123_DATE_TIME.parse(since, Instant::from);
                if (!modified.isAfter(known)) return new Reply(304, "application/json; charset=utf-8", new byte[0]);
            } catch (DateTimeParseException ignored) {
                // an unreadable date counts as stale
            }
        }
        Reply reply = json(content.get());
        reply.lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(modified.atOffset(ZoneOffset.UTC));
        return reply;
    }

    /** The files change when the server starts and when the day (and so the schedule dates) changes. */
    private Instant lastModified() {
        Instant midnight = today().atStartOfDay().toInstant(MSK);
        return midnight.isAfter(started) ? midnight : started;
    }

    private Map<String, Object> main() {
        List<Object> categories = new ArrayList<>();
        for (Object[] m : Catalog.MENU)
            categories.add(obj("title", m[1], "tags", tags((int[]) m[2]), "brands",
                    map(first(catalog.brands(CHANNEL, (int[]) m[2], true, true), 20), b -> brand(b, true))));
        List<Object> promoblocks = map(promos(), i -> obj("picturesUrl", picture("p" + (i + 1), "promo"),
                "brand", Catalog.PROMO[i] == 0 ? null : brand(catalog.brandById.get(Catalog.PROMO[i]), true)));
        Object[] live = Catalog.LIVES[0];
        return obj("metadata", obj("code", 200, "time", lastModified().getEpochSecond(), "server_status", 1,
                        "error_code", 0, "update_period", 600, "fifaMode", MainFragment.FIFA_MODE_BROADCASTS,
                        "fifaIsOn", 1, "buffering_time_error_report", 10),
                "channel", obj("title", "Телеканал", "logoUrl", picture("logo", "logo"), "liveId", live[0],
                        "live_stream_type", 2, "request_period", 600, "direct_stream", CDN + "/hls/live/" + live[0] + "/master.m3u8"),
                "promoblocks", promoblocks,
                "categories", categories,
                "tvprogramm", obj("doubles", 1, "dates", dates(today(), 8)),
                "ad", obj("google", obj("preroll", obj("section_id1_android", "http://ads.tvchannel.example/preroll/1",
                        "section_id2_android", "http://ads.tvchannel.example/preroll/2"))));
    }

    // ---- brands and videos

    private Reply brands(Matcher p, Map<String, String> q, HttpExchange x) {
        List<Brand> list = catalog.brands(Integer.parseInt(p.group(1)), p.group(2) == null ? null : Catalog.ids(p.group(2), ":"),
                flag(q, "hasFullVideos"), flag(q, "hasVideos"));
        String suggest = q.get("titleSuggest"), search = q.get("search");
        if (suggest != null) list.removeIf(b -> !contains(b.title, suggest));
        if (search != null)
            list.removeIf(b -> !contains(b.title + " " + b.anons + " " + b.body().replaceAll("<[^>]*>", " "), search));
        return json(page(list, q, 20, b -> brand(b, false)));
    }

    private Reply brandVideos(Matcher p, Map<String, String> q, HttpExchange x) {
        Brand b = catalog.brandById.get(Integer.parseInt(p.group(1)));
        if (b == null || b.channel != Integer.parseInt(p.group(2))) return error(404, "Brand not found");
        List<Video> list = new ArrayList<>(b.videos);
        if (q.containsKey("type")) list.removeIf(v -> v.type != num(q, "type", 0));
        list.sort(b.order());
        return json(page(list, q, 15, this::video));
    }

    private Map<String, Object> brand(Brand b, boolean staticFile) {
        Map<String, Object> json = obj("id", b.id, "title", b.title, "anons", b.anons, "body", b.body(),
                "countFullVideos", b.countFull(), "countVideos", b.videos.size(), "sortBy", b.sortBy,
                "shareURL", "http://media.example/brand/" + b.id, "tags", tags(b.tags));
        if (staticFile) {
            List<Object> pictures = new ArrayList<>();
            for (int i = 0; i < 3; i++) pictures.add(obj(PRESETS[i], picture("b" + b.id, PRESETS[i])));
            json.put("picturesUrl", pictures);
        } else {
            json.put("pictures", Collections.singletonList(obj("sizes", sizes("b" + b.id))));
        }
        return json;
    }

    private Map<String, Object> video(Video v) {
        Brand b = v.brand;
        return obj("id", v.id, "episodeId", v.episodeId, "brandId", b.id, "videoType", v.type, "anons", b.anons,
                "episodeTitle", v.episodeTitle, "brandTitle", b.title,
                "combinedTitle", v.episodeTitle.equals(b.title) ? b.title : b.title + ". " + v.episodeTitle,
                "duration", v.duration, "durationHF", String.format(Locale.US, "%02d:%02d:%02d", v.duration / 3600, v.duration / 60 % 60, v.duration % 60),
                "dateRec", TV_TIME.format(v.date.atOffset(MSK)), "shareURL", "http://media.example/video/" + v.id,
                "tags", tags(b.tags), "pictures", obj("sizes", sizes("v" + v.id)),
                "sources", obj("m3u8", obj("auto", master(v))));
    }

    private static String master(Video v) {
        return CDN + "/hls/v/" + v.id + "/master.m3u8";
    }

    // ---- TV schedule, live streams, FIFA

    /** Days around a date with the number of programmes each has; days outside the published range have 0. */
    private List<Object> dates(LocalDate from, int depth) {
        List<Object> list = new ArrayList<>();
        for (LocalDate d = from.minusDays(depth); !d.isAfter(from.plusDays(NEXT_DAYS)); d = d.plusDays(1))
            list.add(obj("date", DAY.format(d), "count", published(d) ? Catalog.GRID.length : 0));
        return list;
    }

    private boolean published(LocalDate day) {
        return !day.isBefore(today().minusDays(PAST_DAYS)) && !day.isAfter(today().plusDays(NEXT_DAYS));
    }

    /** One broadcast day (05:00 to 05:00) in the local time of the double; the programme running now is inAir. */
    private Reply schedule(Matcher p, Map<String, String> q, HttpExchange x) {
        int shift = shift(p);
        if (!channel(p) || shift < 0) return error(404, "Double not found");
        if (!q.containsKey("from")) throw new IllegalArgumentException("from");
        LocalDate day = LocalDate.parse(q.get("from"), DAY);
        ZoneOffset zone = ZoneOffset.ofHours(3 + shift);
        Instant now = now();
        List<Object> list = new ArrayList<>();
        for (int i = 0; published(day) && i < Catalog.GRID.length; i++) {
            Brand b = catalog.brandById.get(Catalog.GRID[i][day.getDayOfWeek().getValue() >= 6 ? 2 : 1]);
            List<Video> full = new ArrayList<>(b.videos);
            full.removeIf(v -> v.type != 1);
            full.sort(b.order());
            Video v = full.get((int) ((day.toEpochDay() + i) % full.size()));
            LocalDateTime start = day.atStartOfDay().plusMinutes(Catalog.GRID[i][0]);
            LocalDateTime end = day.atStartOfDay().plusMinutes(i + 1 < Catalog.GRID.length ? Catalog.GRID[i + 1][0] : Catalog.GRID[0][0] + 1440);
            boolean begun = !now.isBefore(start.toInstant(zone));
            list.add(obj("id", day.toEpochDay() * 100 + i, "title", b.title, "tvDateStart", TV_TIME.format(start),
                    "tvDateEnd", TV_TIME.format(end), "inAir", begun && now.isBefore(end.toInstant(zone)),
                    "brand", obj("id", b.id, "title", b.title, "anons", b.anons, "hasManySeries", b.countFull() > 1),
                    // a programme that has begun has its recording
                    "episode", obj("id", v.episodeId, "title", v.episodeTitle, "countFullVideos", begun ? 1 : 0),
                    "pictures", Collections.singletonList(obj("sizes", sizes("v" + v.id)))));
        }
        return json(page(list, q, 100, o -> o));
    }

    private Reply live(Matcher p, Map<String, String> q, HttpExchange x) {
        int id = Integer.parseInt(p.group(1));
        for (Object[] live : Catalog.LIVES)
            if (live[0].equals(id)) {
                // the stream address expires ("e", epoch seconds) four hours from now
                String url = CDN + "/hls/live/" + id + "/master.m3u8?e=" + (now().getEpochSecond() + 4 * 3600);
                return json(player(id, (String) live[1], url,
                        obj("tnsAccount", "standin", "tmsec", "r1_live", "catid", CHANNEL, "vcid", id)));
            }
        return error(404, "Live not found");
    }

    /** The player's data: server time (UTC, as DoublesApi reads it), the doubles, the media and the counter parameters. */
    private Map<String, Object> player(int id, String title, String url, Map<String, Object> bigtv) {
        List<Object> doubles = map(doubles(), i -> obj("title", Catalog.LIVES[i][1], "live_id", Catalog.LIVES[i][0]));
        return obj("status", 200, "time", LIVE_TIME.format(now().atOffset(ZoneOffset.UTC)), "data", obj(
                "doubles", doubles,
                "playlist", obj("medialist", Collections.singletonList(obj("id", id, "title", title,
                        "sources", obj("m3u8", obj("auto", url))))),
                "plugins", Collections.singletonList(obj("name", "bigtv", "params", bigtv))));
    }

    /** Three matches a day at 15:00, 18:00 and 21:00 Moscow time, yesterday to tomorrow: a record once over, the live stream while on. */
    private Reply fifaBroadcasts(Matcher p, Map<String, String> q, HttpExchange x) {
        List<Video> reviews = catalog.brandById.get(900).videos;
        Instant now = now();
        List<Object> list = new ArrayList<>();
        for (int d = -1; d < 2; d++)
            for (int k = 0; k < 3; k++) {
                LocalDateTime start = today().plusDays(d).atTime(15 + 3 * k, 0);
                int n = (int) ((start.toLocalDate().toEpochDay() * 3 + k) % Catalog.TEAMS.length);
                Map<String, Object> item = obj("time", DateTimeFormatter.ofPattern("dd.MM HH:mm").format(start),
                        "title", Catalog.TEAMS[n] + " — " + Catalog.TEAMS[(n + 5) % Catalog.TEAMS.length]);
                Instant begin = start.toInstant(MSK);
                if (now.isBefore(begin)) {
                    item.put("label", "Скоро");
                } else if (now.isBefore(begin.plus(Duration.ofHours(2)))) {
                    item.put("label", "Прямой эфир");
                    item.put("liveDataUrl", "https://player.tvchannel.example/iframe/datalive/id/2965");
                } else {
                    item.put("label", "Запись");
                    item.put("directStream", master(reviews.get(n % reviews.size())));
                }
                list.add(item);
            }
        return json(obj("metadata", meta(), "data", list));
    }

    // ---- helpers

    private Map<String, Object> meta() {
        return obj("code", 200, "serverTime", now().getEpochSecond());
    }

    private <T> Map<String, Object> page(List<T> items, Map<String, String> q, int defaultLimit, Function<T, Object> json) {
        int limit = num(q, "limit", defaultLimit), offset = num(q, "offset", 0);
        if (limit <= 0 || offset < 0) throw new IllegalArgumentException("limit/offset");
        // offset is a page number
        List<T> slice = items.subList(Math.min(items.size(), offset * limit), Math.min(items.size(), offset * limit + limit));
        return obj("metadata", meta(), "pagination", obj("totalCount", items.size(), "limit", limit, "offset", offset,
                "pages", (items.size() + limit - 1) / limit), "data", map(slice, json));
    }

    private static <T> List<Object> map(List<T> items, Function<T, Object> f) {
        List<Object> list = new ArrayList<>();
        for (T t : items) list.add(f.apply(t));
        return list;
    }

    private static <T> List<T> first(List<T> items, int n) {
        return items.subList(0, Math.min(n, items.size()));
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    private static List<Integer> promos() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < Catalog.PROMO.length; i++) list.add(i);
        return list;
    }

    /** Indexes of the channel's doubles in LIVES (all but the football stream). */
    private static List<Integer> doubles() {
        return list(0, 1, 2, 3);
    }

    /** Hours ahead of Moscow of the double named in the path, -1 if there is none. */
    private static int shift(Matcher p) {
        int d = Integer.parseInt(p.group(2));
        return d >= 1 && d <= doubles().size() ? (Integer) Catalog.LIVES[d - 1][2] : -1;
    }

    private static boolean channel(Matcher p) {
        return Integer.parseInt(p.group(1)) == CHANNEL;
    }

    private static List<Object> tags(int[] ids) {
        List<Object> list = new ArrayList<>();
        for (int id : ids) list.add(obj("id", id, "title", Catalog.TAGS[id]));
        return list;
    }

    private static List<Object> sizes(String key) {
        List<Object> list = new ArrayList<>();
        for (String preset : PRESETS) list.add(obj("preset", preset, "url", picture(key, preset)));
        return list;
    }

    static String picture(String key, String preset) {
        return CDN + "/pic/" + key + "_" + preset + ".png";
    }

    private static boolean contains(String text, String query) {
        return text.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT));
    }

    static Instant now() {
        return Instant.now();
    }

    private static LocalDate today() {
        return now().atOffset(MSK).toLocalDate();
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static int num(Map<String, String> q, String name, int defaultValue) {
        return q.containsKey(name) ? Integer.parseInt(q.get(name)) : defaultValue;
    }

    private static boolean flag(Map<String, String> q, String name) {
        return "true".equals(q.get(name)) || "1".equals(q.get(name));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        return q;
    }

    private Reply json(Object content) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(content).getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int code, String message) {
        String body = "{\"metadata\":{\"code\":" + code + ",\"errorType\":\"" + message.replace("\"", "'") + "\"}}";
        return new Reply(code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
