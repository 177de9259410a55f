/*
 * Serves sports data for tests over HTTP and HTTPS. start() loads the data file, rebuilds the
 * reminder maps and the feedback state, then opens an HTTP server, a loopback HTTPS server and a
 * loopback CONNECT listener that gives each client its own piping thread. Both servers pass every
 * exchange to dispatch, which wraps it in a Call and picks the exact route, or else the first
 * prefix route in registration order; it answers 404 when no route fits and 500 when a handler
 * throws. Match lists are rebuilt on every call, so their statuses follow the clock. Only the
 * reminder routes change state, and the next start() discards it; tunnelPort() needs start() to
 * have run first.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's servers, which cannot be had: api.sports.example (match lists, search,
 * adverts, a user's reminders) and m.sportsapp.example (the publish switch, images, tournament
 * pages); the feedback and upgrade servers of the app belong here too. It does the real work on
 * each request from its data file (data.json beside this file), whose match times are a day
 * offset and a time of day, so lists are always current. It routes by path whatever host a
 * request names, so it also serves as the HTTP proxy that the app's settings point at. HTTPS
 * requests reach the same routes through its CONNECT tunnel (tunnelPort), which joins them to an
 * HTTPS server with the certificate of tls.p12 (CN and name api.sports.example; password
 * "standin"); a client trusts it through trust().
 * Run alone: java standin.StandInServer [port] [data file]. Tests: TestServer.
 * A new endpoint is one route(path, handler) line in the constructor and its handler method.
 */
public class StandInServer {

    /** The work of one route: read the call's parameters, answer through it. */
    public interface Route {
        void handle(Call call) throws Exception;
    }

    /** One request: its parameters (query string and form body) and the answer. */
    public static class Call {
        public final HttpExchange exchange;
        public final String path;
        public final byte[] body;
        private final Map<String, String> params = new HashMap<>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.body = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public long longParam(String name, long otherwise) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? otherwise : Long.parseLong(value);
        }

        public void json(Object answer) throws IOException {
            send(200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            // Clients keep no socket of a server that tests stop and start again.
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The password of tls.p12 and of its key. */
    private static final char[] PASSWORD = "standin".toCharArray();

    private final File dataFile;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer server;
    private HttpsServer tlsServer;
    private ServerSocket tunnel;
    /** The data file as read at start. */
    private Data data;
    /** Each user's reminders by match id, kept in memory from start. */
    private Map<String, Map<String, Reminder>> reminders;
    /** The feedback server's routes and the state they keep. */
    private final FeedbackRoutes feedback = new FeedbackRoutes();

    public StandInServer(File dataFile) {
        this.dataFile = dataFile;
        route("/d/easySports/GetMainMatchList.json", this::mainMatchList);
        route("/d/easySports/GetSpecialMatchList.json", this::specialMatchList);
        route("/d/easySports/SearchMatch.json", this::searchMatch);
        route("/d/easySports/GetAdvertList.json", this::advertList);
        route("/d/easySports/GetUserReminderList.json", this::userReminderList);
        route("/d/easySports/CreateUserReminderList.json", this::createUserReminderList);
        route("/d/easySports/DeleteUserReminderList.json", this::deleteUserReminderList);
        route("/d/easySports/proofreadAppVersionForAndroid.json", this::proofreadAppVersion);
        route("/img/", call -> file(call, "img", "image/png"));
        route("/desc/", this::tournamentPage);
        route("/d/upgrade/GetLatestVersion.json", this::latestVersion);
        route("/d/upgrade/pkg/", call -> file(call, "pkg", "application/vnd.android.package-archive"));
        route("/feedback/", feedback);
    }

    /** Registers a route: an exact path, or every path under a prefix that ends with "/". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * Reads the data file, sets up the state kept in memory afresh and serves on the port (0: a
     * free one); answers the port.
     */
    public int start(int port) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        reminders = new HashMap<>();
        for (User user : data.users) {
            Map<String, Reminder> mine = new LinkedHashMap<>();
            for (Reminder reminder : user.reminders) {
                mine.put(reminder.matchId, reminder);
            }
            reminders.put(user.userId, mine);
        }
        feedback.reset(data);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::dispatch);
        server.start();
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore(), PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        tlsServer.createContext("/", this::dispatch);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final ServerSocket accepting = tunnel;
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = accepting.accept();
                    new Thread(() -> connect(client)).start();
                }
            } catch (IOException e) {
                // stopped
            }
        }).start();
        return server.getAddress().getPort();
    }

    /** The port of the CONNECT tunnel to the HTTPS side: an HTTPS proxy for the app's clients. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** Trusts this server's certificate: for a client that takes the place of a device's CA store. */
    public TrustManagerFactory trust() throws IOException {
        try {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("standin", keyStore().getCertificate("standin"));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            return trust;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private KeyStore keyStore() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataFile.getParentFile(), "tls.p12"))) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    /**
     * One tunnelled connection: the CONNECT request's head is answered with 200, whatever host it
     * names, then the bytes go both ways between the client and the HTTPS side.
     */
    private void connect(Socket client) {
        try (Socket from = client; Socket https = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            // the head ends with an empty line
            for (int c, ends = 0; ends < 2 && (c = in.read()) >= 0; ) {
                ends = c == '\n' ? ends + 1 : c == '\r' ? ends : 0;
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> copy(in, https));
            up.start();
            copy(https.getInputStream(), from);
            up.join();
        } catch (IOException | InterruptedException e) {
            // the client or the server went away
        }
    }

    /** Copies until the end of in, then ends the output of to. */
    private static void copy(InputStream in, Socket to) {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed first
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            tlsServer.stop(0);
            try {
                tunnel.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            Route route = routes.get(call.path);
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                if (route == null && entry.getKey().endsWith("/") && call.path.startsWith(entry.getKey())) {
                    route = entry.getValue();
                }
            }
            if (route == null) {
                call.send(404, "text/plain", ("no route " + call.path).getBytes(StandardCharsets.UTF_8));
            } else {
                route.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * A file of the folder beside the data file (img: logos and banners; pkg: app packages), named
     * by the path's last part.
     */
    private void file(Call call, String folder, String type) throws IOException {
        File file = new File(new File(dataFile.getParentFile(), folder), new File(call.path).getName());
        if (file.isFile()) {
            call.send(200, type, Files.readAllBytes(file.toPath()));
        } else {
            call.send(404, "text/plain", new byte[0]);
        }
    }

    // ---- the app's servers ----

    private void mainMatchList(Call call) throws IOException {
        long begin = call.longParam("startTime", 0);
        long end = call.longParam("endTime", Long.MAX_VALUE);
        boolean finishedOnly = call.longParam("matchStatus", 0) == 2;
        List<Match> list = new ArrayList<>();
        for (Match match : matches()) {
            if (match.startTime >= begin && match.startTime < end && (!finishedOnly || match.statusCode == 3)) {
                list.add(match);
            }
        }
        call.json(matchAnswer(list, list.size()));
    }

    private void specialMatchList(Call call) throws IOException {
        List<String> ids = Arrays.asList(GSON.fromJson(call.param("matchIdList"), String[].class));
        List<Match> list = new ArrayList<>();
        for (Match match : matches()) {
            if (ids.contains(match.matchId)) {
                list.add(match);
            }
        }
        call.json(matchAnswer(list, list.size()));
    }

    private void searchMatch(Call call) throws IOException {
        String keyword = call.param("keyword").toLowerCase(Locale.ROOT);
        List<Match> hits = new ArrayList<>();
        for (Match match : matches()) {
            String names = match.hostTeamName + "\n" + match.guestTeamName + "\n" + match.tournamentName + "\n"
                    + match.tournamentBriefName + "\n" + match.sportName;
            if (!keyword.isEmpty() && names.toLowerCase(Locale.ROOT).contains(keyword)) {
                hits.add(match);
            }
        }
        int from = (int) Math.min(call.longParam("offset", 0), hits.size());
        int to = (int) Math.min(from + call.longParam("count", hits.size()), hits.size());
        call.json(matchAnswer(hits.subList(from, to), hits.size()));
    }

    private void advertList(Call call) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Advert advert : data.adverts) {
            Map<String, Object> net = new LinkedHashMap<>();
            net.put("advertUrl", advert.page == null ? null : data.pageBase + advert.page + ".html");
            net.put("bannerUrl", data.imageBase + advert.banner + ".png");
            net.put("matchId", advert.matchId);
            net.put("type", advert.type);
            net.put("brief", advert.brief);
            list.add(net);
        }
        Map<String, Object> answer = answer(null);
        answer.put("advertList", list);
        call.json(answer);
    }

    private void userReminderList(Call call) throws IOException {
        Map<String, Reminder> mine = reminders(call);
        if (mine != null) {
            call.json(reminderAnswer(null, new ArrayList<>(mine.values())));
        }
    }

    private void createUserReminderList(Call call) throws IOException {
        Map<String, Reminder> mine = reminders(call);
        if (mine != null) {
            List<Reminder> stored = new ArrayList<>();
            for (Reminder reminder : GSON.fromJson(call.param("reminderList"), Reminder[].class)) {
                mine.put(reminder.matchId, reminder);
                stored.add(reminder);
            }
            call.json(reminderAnswer(null, stored));
        }
    }

    private void deleteUserReminderList(Call call) throws IOException {
        Map<String, Reminder> mine = reminders(call);
        if (mine != null) {
            List<Reminder> removed = new ArrayList<>();
            for (Reminder reminder : GSON.fromJson(call.param("reminderList"), Reminder[].class)) {
                if (mine.remove(reminder.matchId) != null) {
                    removed.add(reminder);
                }
            }
            call.json(reminderAnswer(null, removed));
        }
    }

    /**
     * The caller's reminders when its token is the user's and came over HTTPS, else null with a
     * failure answered.
     */
    private Map<String, Reminder> reminders(Call call) throws IOException {
        if (!(call.exchange instanceof HttpsExchange)) {
            call.json(reminderAnswer("请使用https", new ArrayList<Reminder>()));
            return null;
        }
        User user = user(data, call);
        if (user == null) {
            call.json(reminderAnswer("token错误", new ArrayList<Reminder>()));
            return null;
        }
        return reminders.get(user.userId);
    }

    /** The user of the data file that the call names by userId, when its token is that user's. */
    static User user(Data data, Call call) {
        for (User user : data.users) {
            if (user.userId.equals(call.param("userId")) && user.token.equals(call.param("token"))) {
                return user;
            }
        }
        return null;
    }

    private void proofreadAppVersion(Call call) throws IOException {
        String version = call.param("version");
        call.json(result(data.publishedVersions.contains(version) ? null : "版本" + version + "未发布"));
    }

    /** A tournament's description page, /desc/<tournament key>.html. */
    private void tournamentPage(Call call) throws IOException {
        Tournament t = data.tournaments.get(new File(call.path).getName().replace(".html", ""));
        if (t == null) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + t.name + "</title></head><body><h1>"
                + t.name + "</h1><p>" + data.sports.get(t.sport).name + " · " + t.brief + "</p><p>" + t.desc
                + "</p></body></html>";
        call.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- the upgrade server ----

    /** The newest version of the app named by appId, and where its package is. */
    private void latestVersion(Call call) throws IOException {
        Upgrade upgrade = data.upgrades.get(call.param("appId"));
        Map<String, Object> answer = answer(upgrade == null ? "应用" + call.param("appId") + "不存在" : null);
        if (upgrade != null) {
            answer.put("versionCode", upgrade.versionCode);
            answer.put("versionName", upgrade.versionName);
            answer.put("message", upgrade.message);
            answer.put("url", data.packageBase + upgrade.file);
        }
        call.json(answer);
    }

    // ---- answers ----

    /** The NetResult: result true when reason is null. */
    public static Map<String, Object> result(String reason) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("result", reason == null);
        result.put("reason", reason == null ? "" : reason);
        return result;
    }

    /** An answer holding the NetResult under "result"; callers add their lists. */
    public static Map<String, Object> answer(String reason) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result(reason));
        return answer;
    }

    private static Map<String, Object> matchAnswer(List<Match> list, int amount) {
        Map<String, Object> answer = answer(null);
        answer.put("matchList", list);
        answer.put("amount", amount);
        return answer;
    }

    private static Map<String, Object> reminderAnswer(String reason, List<Reminder> list) {
        Map<String, Object> answer = answer(reason);
        answer.put("reminderList", list);
        return answer;
    }

    /**
     * Every match of the data file as the app reads it (NetMatch), by start time. The status
     * follows the clock: 1 before the start, 2 while the sport's playing time runs, 3 after;
     * scores only once started.
     */
    private List<Match> matches() {
        long now = System.currentTimeMillis();
        List<Match> list = new ArrayList<>();
        for (Row row : data.matches) {
            Tournament t = data.tournaments.get(row.tournament);
            Sport sport = data.sports.get(t.sport);
            Match m = new Match();
            m.matchId = row.id;
            m.sportIconUrl = data.imageBase + t.sport + ".png";
            m.sportName = sport.name;
            m.hostTeamIconUrl = data.imageBase + row.host + ".png";
            m.hostTeamName = data.teams.get(row.host);
            m.guestTeamIconUrl = data.imageBase + row.guest + ".png";
            m.guestTeamName = data.teams.get(row.guest);
            m.startTime = LocalDate.now().plusDays(row.day).atTime(LocalTime.parse(row.time))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            m.statusCode = now < m.startTime ? 1 : now < m.startTime + sport.minutes * 60000L ? 2 : 3;
            if (m.statusCode != 1) {
                m.hostTeamScore = row.hostScore;
                m.guestTeamScore = row.guestScore;
            }
            m.stageName = row.stage;
            m.tournamentId = row.tournament;
            m.tournamentName = t.name;
            m.tournamentIconUrl = data.imageBase + row.tournament + ".png";
            m.tournamentDescUrl = data.pageBase + row.tournament + ".html";
            m.tournamentBriefName = t.brief;
            m.gender = t.gender;
            list.add(m);
        }
        Collections.sort(list, new Comparator<Match>() {
            @Override
            public int compare(Match a, Match b) {
                return Long.compare(a.startTime, b.startTime);
            }
        });
        return list;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- the data file, and the app's objects ----

    static class Data {
        String imageBase;
        String pageBase;
        Map<String, Sport> sports;
        Map<String, Tournament> tournaments;
        Map<String, String> teams;
        List<Row> matches;
        List<Advert> adverts;
        List<User> users;
        List<String> publishedVersions;
        String packageBase;
        Map<String, Upgrade> upgrades;
        Map<String, List<FeedbackRoutes.Seed>> feedback;
    }

    /** The newest version of one app on the upgrade server, and its package file in pkg/. */
    static class Upgrade {
        int versionCode;
        String versionName;
        String message;
        String file;
    }

    static class Sport {
        String name;
        int minutes;
    }

    static class Tournament {
        String name;
        String brief;
        String sport;
        int gender;
        String desc;
    }

    /** A match of the data file: day offset from today and time of day "HH:mm", local time. */
    static class Row {
        String id;
        String tournament;
        String stage;
        int day;
        String time;
        String host;
        String guest;
        String hostScore;
        String guestScore;
    }

    static class Advert {
        int type;
        String matchId;
        String page;
        String banner;
        String brief;
    }

    static class User {
        String userId;
        String token;
        List<Reminder> reminders;
    }

    static class Reminder {
        String matchId;
        long advanceTime;
        long settingTime;
    }

    static class Match {
        String matchId;
        String sportIconUrl;
        String sportName;
        String hostTeamIconUrl;
        String hostTeamName;
        String hostTeamScore;
        String guestTeamIconUrl;
        String guestTeamName;
        String guestTeamScore;
        int statusCode;
        String stageName;
        long startTime;
        String tournamentId;
        String tournamentName;
        String tournamentIconUrl;
        String tournamentDescUrl;
        String tournamentBriefName;
        int gender;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/host/standin/data.json");
        StandInServer server = new StandInServer(data);
        port = server.start(port);
        System.out.println("StandInServer: port " + port + ", HTTPS tunnel " + server.tunnelPort() + ", data " + data);
    }
}
