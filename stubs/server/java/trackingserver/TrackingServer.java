/*
 * A stand-in for the collar maker's tracking platform, which cannot be had here. It answers the
 * calls of shared/PROTOCOL.md (POST /<Method>, form fields in, the result string out) from its own
 * state, loaded from the seed file /trackingserver/seed.json on the class path, and changes that
 * state on the writing calls, so what the app sends is what it later reads back. Files named by
 * "Path" answers (voice clips, pictures, texts, the instructions page) are served by GET /files/.
 * In-process: TrackingServer.start(port) ... stop(). On its own: main [port], default 18080.
 */
package trackingserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class TrackingServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final int DAYS_OF_DATA = 30;

    // ---- the state, as the seed file spells it; transient fields are built when it loads ----
    static final class Seed { List<User> users = new ArrayList<>(); List<Collar> collars = new ArrayList<>(); }

    static final class User {
        int id, dataID;
        String name, pass, jwt = "", key2018 = "", warnStr = "1-1-1-0-0-0-0-0-0-0-1-1-1", timeZone = "0:00";
    }

    static final class Pt {
        double lat, lng, s;
        int c, g = 1, stop;
        String stm = "";
        transient LocalDateTime t;

        Pt at(LocalDateTime time) {
            Pt p = new Pt();
            p.lat = lat; p.lng = lng; p.s = s; p.c = c; p.g = g; p.stop = stop; p.stm = stm; p.t = time;
            return p;
        }
    }

    /** A seed alarm, chat item or command. */
    static final class Event { String warn, source = "1", type = "1", text = "", commandType, param = ""; int length = 3, minutesAgo; }

    static final class Fence {
        int id, daysAgo;
        String name, remark = "";
        List<double[]> points = new ArrayList<>();
        transient LocalDateTime created;
    }

    static final class Collar {
        int id, userId, status, stepMinutes = 6, yesterdayStartMinute = 540, olderChats;
        boolean avatar;
        String name, sn = "", model = "0", type = "", phone = "", ownerName = "", cellPhone = "", carNum = "",
                isLBS = "1", isWifi = "1", sendCommand = "1-1-1-1-1", showDw = "1", statusText = "",
                bmd = "", locateRate = "60", language = "en";
        List<Pt> today = new ArrayList<>(), yesterday = new ArrayList<>();
        List<Double> dailyDistance = new ArrayList<>();
        List<Integer> dailySteps = new ArrayList<>();
        List<Event> alarms = new ArrayList<>(), chats = new ArrayList<>(), commands = new ArrayList<>();
        List<Fence> fences = new ArrayList<>();
        transient String img = "";
        transient List<Pt> history = new ArrayList<>();
        transient List<Command> log = new ArrayList<>();
        transient boolean mute; // answers no command (GetResponse isResponse 0)
        transient Map<LocalDate, double[]> days = new TreeMap<>(); // day -> {distance, steps}

        Pt pos() { return history.get(history.size() - 1); }
        String statusString() { return status + (statusText == null || statusText.isEmpty() ? "" : "-" + statusText); }
    }

    static final class Alarm { int id, deviceId; String warn; LocalDateTime created, device; }
    static final class Chat { int id, deviceId, length; String source, type, path; LocalDateTime created; }
    static final class Command { int id; String type, param, response; LocalDateTime sent; }
    static final class FileEntry { final byte[] data; final String contentType; FileEntry(byte[] d, String c) { data = d; contentType = c; } }

    private final Object lock = new Object();
    private final int port;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<User> users = new ArrayList<>();
    private final List<Collar> collars = new ArrayList<>();
    private final List<Alarm> alarms = new ArrayList<>();
    private final List<Chat> chats = new ArrayList<>();
    private final Map<String, FileEntry> files = new HashMap<>();
    private int nextAlarm = 1, nextChat = 1, nextCommand = 1, nextFence = 1, nextFile = 1;

    // ---- start, stop, main ----

    /** Binds 127.0.0.1:port and serves a fresh copy of the seed state. */
    public static TrackingServer start(int port) throws IOException {
        TrackingServer s = new TrackingServer(port);
        s.http.start();
        return s;
    }

    /** Stops at once and frees the port. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        final TrackingServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() { public void run() { s.stop(); } }));
        System.out.println("Tracking server stand-in on http://127.0.0.1:" + port + "/ (accounts demo/123456, empty/123456)");
        Thread.currentThread().join();
    }

    private TrackingServer(int port) throws IOException {
        this.port = port;
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tracking-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    // ---- test and run hooks ----

    /** A collar reports an alarm: it becomes the newest alarm (highest id). */
    public void addAlarm(int deviceId, String warn) {
        synchronized (lock) {
            collar(deviceId, true);
            LocalDateTime now = now();
            newAlarm(deviceId, warn, now, now);
        }
    }

    /** The collar stops answering commands: GetResponse says isResponse 0 for its commands. */
    public void muteCollar(int deviceId) {
        synchronized (lock) { collar(deviceId, true).mute = true; }
    }

    /** The collar sends a voice message: Source "1", Type "1", with a small served AMR file. */
    public void addCollarVoice(int deviceId) {
        synchronized (lock) {
            collar(deviceId, true);
            newChat(deviceId, "1", "1", 3, now(), silentAmr());
        }
    }

    /** A new collar joins the account userName (still, online, a position near the account's others). */
    public void addCollar(String userName, String collarName) {
        synchronized (lock) {
            User u = null;
            for (User x : users) if (x.name.equals(userName)) u = x;
            if (u == null) throw new IllegalArgumentException("no account " + userName);
            Collar c = new Collar();
            int id = 1001;
            for (Collar x : collars) id = Math.max(id, x.id + 1);
            c.id = id; c.userId = u.id; c.name = collarName; c.status = 2;
            c.sn = "8612345000" + id; c.type = "PetTrack P1"; c.ownerName = u.name;
            Pt p = new Pt();
            p.lat = 37.7700 + 0.001 * (id % 10); p.lng = -122.4300; p.stop = 1; p.stm = "0";
            c.history.add(p.at(now()));
            for (int i = 0; i < DAYS_OF_DATA; i++) c.days.put(LocalDate.now().minusDays(i), new double[] {0, 0});
            collars.add(c);
        }
    }

    // ---- loading the seed ----

    private void load() throws IOException {
        InputStream in = TrackingServer.class.getResourceAsStream("/trackingserver/seed.json");
        if (in == null) throw new IOException("/trackingserver/seed.json not on the class path");
        Seed seed;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { seed = GSON.fromJson(r, Seed.class); }
        users.addAll(seed.users);
        LocalDateTime now = now();
        LocalDateTime midnight = LocalDate.now().atStartOfDay();
        List<Object[]> seedAlarms = new ArrayList<>(), seedChats = new ArrayList<>();
        for (Collar c : seed.collars) {
            // yesterday's walk from its start minute; today's ends just before now, all after midnight
            LocalDateTime y = midnight.minusDays(1).plusMinutes(c.yesterdayStartMinute);
            for (int i = 0; i < c.yesterday.size(); i++) c.history.add(c.yesterday.get(i).at(y.plusMinutes((long) i * c.stepMinutes)));
            int n = c.today.size();
            if (n > 0) {
                long since = ChronoUnit.SECONDS.between(midnight, now);
                LocalDateTime end = now.minusSeconds(Math.min(120, since / 2));
                long step = Math.min(c.stepMinutes * 60L, ChronoUnit.SECONDS.between(midnight, end) / n);
                for (int i = 0; i < n; i++) c.history.add(c.today.get(i).at(end.minusSeconds((n - 1 - i) * step)));
            }
            if (c.history.isEmpty()) {
                Pt p = new Pt();
                p.lat = 37.77; p.lng = -122.43; p.stop = 1;
                c.history.add(p.at(now));
            }
            for (int i = 0; i < DAYS_OF_DATA; i++) {
                double d = c.dailyDistance.isEmpty() ? 0 : c.dailyDistance.get(i % c.dailyDistance.size());
                double s = c.dailySteps.isEmpty() ? 0 : c.dailySteps.get(i % c.dailySteps.size());
                c.days.put(LocalDate.now().minusDays(i), new double[] {d, s});
            }
            for (Fence f : c.fences) { f.id = nextFence++; f.created = now.minusDays(f.daysAgo).withHour(10).withMinute(15).withSecond(0); }
            for (Event e : c.commands) {
                Command k = new Command();
                k.id = nextCommand++; k.type = e.commandType; k.param = e.param; k.sent = now.minusMinutes(e.minutesAgo);
                k.response = responseText(k.type, k.param);
                c.log.add(k);
            }
            Collections.sort(c.log, (a, b) -> b.sent.compareTo(a.sent)); // newest first
            if (c.avatar) c.img = putFile("avatar_" + c.id + ".png", png(0x8B5A2B), "image/png");
            for (Event e : c.alarms) seedAlarms.add(new Object[] {c, e});
            for (int k = 1; k <= c.olderChats; k++) {
                Event e = new Event();
                e.source = k % 3 == 0 ? "3" : "2"; e.type = k % 3 == 0 ? "3" : "1"; e.length = 2 + k % 5;
                e.text = "Older message " + k; e.minutesAgo = 2000 + 60 * k;
                seedChats.add(new Object[] {c, e});
            }
            for (Event e : c.chats) seedChats.add(new Object[] {c, e});
            collars.add(c);
        }
        // ids follow time: the oldest alarm or chat item gets the lowest id
        Comparator<Object[]> oldestFirst = (a, b) -> Integer.compare(((Event) b[1]).minutesAgo, ((Event) a[1]).minutesAgo);
        Collections.sort(seedAlarms, oldestFirst);
        Collections.sort(seedChats, oldestFirst);
        for (Object[] a : seedAlarms) {
            Event e = (Event) a[1];
            LocalDateTime t = now.minusMinutes(e.minutesAgo);
            newAlarm(((Collar) a[0]).id, e.warn, t, t.minusSeconds(20));
        }
        for (Object[] a : seedChats) {
            Event e = (Event) a[1];
            byte[] data = "1".equals(e.type) ? silentAmr() : "2".equals(e.type) ? png(0x3C78D8) : e.text.getBytes(StandardCharsets.UTF_8);
            newChat(((Collar) a[0]).id, e.source, e.type, "1".equals(e.type) ? e.length : 0, now.minusMinutes(e.minutesAgo), data);
        }
        putFile("instructions.html", ("<html><head><title>Collar instructions</title></head><body><h1>Collar instructions</h1>"
                + "<p>Charge the collar fully, switch it on and wait for the light to blink green.</p></body></html>")
                .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ---- the wire ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                FileEntry f;
                synchronized (lock) { f = files.get(path.substring("/files/".length())); }
                if (f == null) reply(ex, 404, new byte[0], TEXT);
                else reply(ex, 200, f.data, f.contentType);
                return;
            }
            Map<String, String> form = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
            String method = path.substring(path.lastIndexOf('/') + 1);
            String answer;
            synchronized (lock) { answer = call(method, form); }
            if (answer == null) reply(ex, 404, new byte[0], TEXT);
            else reply(ex, 200, answer.getBytes(StandardCharsets.UTF_8), TEXT);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, new byte[0], TEXT);
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** One case per call; null means no such method (404). Runs holding the state lock. */
    private String call(String m, Map<String, String> f) {
        switch (m) {
            case "Login2": return login(f);
            case "GetDeviceList2": return deviceList(f);
            case "GetMonitorByUserID": return monitor(f);
            case "GetTracking": return tracking(f);
            case "GetDeviceStatus": return deviceStatus(f);
            case "GetDevicesHistory": return history(f);
            case "GetReport": return report(f);
            case "GetSteps3": return steps(f);
            case "GetWarnList": return warnList(f);
            case "ClearExceptionMessageByID": return clearAlarm(f);
            case "GetNewWarn": return newWarn(f);
            case "GetVoiceNewAlter": return voiceNewAlter(f);
            case "SetWarn": return setWarn(f);
            case "SendCommandByAPP": return sendCommand(f);
            case "GetResponse": return response(f);
            case "GetCommandList": return commandList(f);
            case "GetDeviceSetInfo": return setInfo(f);
            case "GetDeviceDetail": return deviceDetail(f);
            case "UpdateDevice": return updateDevice(f);
            case "SetDeviceImg": return setDeviceImg(f);
            case "GetPolygonList": return polygonList(f);
            case "GetPolygonDetail": return polygonDetail(f);
            case "SavePolygon": return savePolygon(f);
            case "DelGeofence": return delGeofence(f);
            case "GetVoiceImgList": return voiceImgList(f);
            case "GetVoiceImgNew": return voiceImgNew(f);
            case "SendTxt": return sendTxt(f);
            case "SendVoice": return sendVoice(f);
            case "SendImg": return sendImg(f);
            case "DelDeviceVoice": return delVoice(f);
            case "DelVoiceImg": return delImg(f);
            default: return null;
        }
    }

    // ---- account and collars ----

    private String login(Map<String, String> f) {
        for (User u : users) {
            if (u.name.equals(str(f, "Name").trim()) && u.pass.equals(str(f, "Pass"))) {
                if (!str(f, "GMT").isEmpty()) u.timeZone = str(f, "GMT");
                JsonObject info = obj("userID", u.id, "timeZone", u.timeZone, "jwt", u.jwt, "dataID", u.dataID,
                        "key2018", u.key2018, "warnStr", u.warnStr);
                return json(obj("state", 0, "userInfo", info));
            }
        }
        return json(obj("state", 2001));
    }

    private String deviceList(Map<String, String> f) {
        User u = user(num(f, "ID"));
        if (u == null) return json(obj("state", 2001, "arr", new JsonArray()));
        List<Collar> mine = collarsOf(u.id);
        if (mine.isEmpty()) return json(obj("state", 2002, "arr", new JsonArray()));
        JsonArray arr = new JsonArray();
        for (Collar c : page(mine, num(f, "PageNo"), num(f, "PageCount"))) {
            arr.add(obj("id", String.valueOf(c.id), "name", c.name, "model", c.model, "sendCommand", c.sendCommand,
                    "showDw", c.showDw, "status", c.statusString(), "phoneNum", c.phone));
        }
        return json(obj("state", 0, "arr", arr));
    }

    private JsonObject position(Collar c, boolean withNameAndId) {
        Pt p = c.pos();
        JsonObject o = withNameAndId ? obj("id", c.id, "name", c.name) : obj("state", 0);
        add(o, "positionTime", p.t.format(TIME), "lng", dec(p.lng), "lat", dec(p.lat), "course", String.valueOf(p.c),
                "speed", dec(p.s), "isStop", p.stop, "isGPS", p.g, "stm", p.stm, "status", c.statusString());
        return o;
    }

    private String monitor(Map<String, String> f) {
        JsonArray devices = new JsonArray();
        for (Collar c : collarsOf(num(f, "UserID"))) devices.add(position(c, true));
        return json(obj("state", devices.size() > 0 ? 0 : 2002, "devices", devices));
    }

    private String tracking(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        return c == null ? json(obj("state", 2002)) : json(position(c, false));
    }

    private String deviceStatus(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        if (c == null) return json(obj("state", 2002));
        return json(obj("state", 0, "status", c.statusString(), "url", url("instructions.html")));
    }

    private String history(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        LocalDateTime from = time(str(f, "StartTime")), to = time(str(f, "EndTime"));
        boolean lbs = !"0".equals(str(f, "ShowLBS"));
        int max = num(f, "SelectCount") > 0 ? num(f, "SelectCount") : Integer.MAX_VALUE;
        JsonArray pts = new JsonArray();
        if (c != null && from != null && to != null) {
            for (Pt p : c.history) {
                if (p.t.isBefore(from) || p.t.isAfter(to) || (!lbs && p.g == 0) || pts.size() >= max) continue;
                pts.add(obj("pt", p.t.format(TIME), "lng", dec(p.lng), "lat", dec(p.lat), "c", String.valueOf(p.c),
                        "s", dec(p.s), "stop", p.stop, "g", p.g, "stm", p.stm));
            }
        }
        return json(obj("state", pts.size() > 0 ? 0 : 2002, "devices", pts));
    }

    /** The collar's days between StartDates and EndDates (their first ten characters, yyyy-MM-dd). */
    private List<Map.Entry<LocalDate, double[]>> days(Collar c, Map<String, String> f) {
        List<Map.Entry<LocalDate, double[]>> out = new ArrayList<>();
        LocalDate from = day(str(f, "StartDates")), to = day(str(f, "EndDates"));
        if (c == null || from == null || to == null) return out;
        for (Map.Entry<LocalDate, double[]> e : c.days.entrySet())
            if (!e.getKey().isBefore(from) && !e.getKey().isAfter(to)) out.add(e);
        return out;
    }

    private String report(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        JsonArray reports = new JsonArray();
        for (Map.Entry<LocalDate, double[]> e : days(c, f)) {
            int seq = (int) e.getKey().toEpochDay() % 100000;
            reports.add(obj("id", c.id * 100000 + seq, "name", c.name, "distance", String.format(Locale.US, "%.2f", e.getValue()[0]),
                    "warnCount", (seq % 3 == 0 ? 1 : 0), "stopCount", 1 + seq % 4, "speedLimitCount", 0,
                    "createDate", e.getKey().format(DAY)));
        }
        return json(obj("state", c == null ? 2002 : 0, "reports", reports));
    }

    private String steps(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        JsonArray reports = new JsonArray();
        List<Map.Entry<LocalDate, double[]>> days = days(c, f);
        Collections.reverse(days); // newest first: today on top
        for (Map.Entry<LocalDate, double[]> e : days)
            reports.add(obj("step", String.valueOf((long) e.getValue()[1]), "createDate", e.getKey().format(DAY)));
        return json(obj("state", c == null ? 2002 : 0, "reports", reports));
    }

    // ---- alarms ----

    private String warnList(Map<String, String> f) {
        Collar c = collar(num(f, "ID"), false);
        List<Alarm> list = new ArrayList<>();
        for (int i = alarms.size() - 1; i >= 0; i--) if (c != null && alarms.get(i).deviceId == c.id) list.add(alarms.get(i));
        JsonArray arr = new JsonArray();
        for (Alarm a : page(list, num(f, "PageNo"), num(f, "PageCount"))) {
            arr.add(obj("id", a.id, "createDate", a.created.format(TIME), "deviceDate", a.device.format(TIME), "name", c.name, "warn", a.warn));
        }
        return json(obj("state", arr.size() > 0 ? 0 : 2002, "resSize", list.size(), "arr", arr));
    }

    private String clearAlarm(Map<String, String> f) {
        int id = num(f, "ExceptionID");
        for (Alarm a : alarms) {
            if (a.id == id) { alarms.remove(a); return json(obj("state", 0)); }
        }
        return json(obj("state", 2002));
    }

    /** The collars that an Alert poll asks about: the user's (TypeID 0) or the one collar. */
    private List<Collar> polled(Map<String, String> f) {
        if (num(f, "TypeID") == 0) return collarsOf(num(f, "ID"));
        List<Collar> one = new ArrayList<>();
        Collar c = collar(num(f, "ID"), false);
        if (c != null) one.add(c);
        return one;
    }

    /** A user poll (TypeID 0) naming an account the server doesn't know: Alert's 3001. */
    private boolean unknownUser(Map<String, String> f) {
        return num(f, "TypeID") == 0 && user(num(f, "ID")) == null;
    }

    private String newWarn(Map<String, String> f) {
        if (unknownUser(f)) return json(obj("state", 3001));
        List<Collar> mine = polled(f);
        int last = num(f, "LastID");
        for (int i = alarms.size() - 1; i >= 0; i--) {
            Alarm a = alarms.get(i);
            if (a.id <= last) break;
            for (Collar c : mine) {
                if (c.id == a.deviceId)
                    return json(obj("state", 0, "id", a.id, "deviceID", a.deviceId, "warnTxt", a.warn, "warnTime", a.created.format(TIME)));
            }
        }
        return json(obj("state", 2002));
    }

    private String voiceNewAlter(Map<String, String> f) {
        if (unknownUser(f)) return json(obj("state", 3001, "arr", new JsonArray()));
        List<Collar> mine = polled(f);
        int last = num(f, "LastID");
        JsonArray arr = new JsonArray();
        for (Chat ch : chats) {
            if (ch.id <= last || !"1".equals(ch.source) || !"1".equals(ch.type)) continue;
            for (Collar c : mine) if (c.id == ch.deviceId) arr.add(obj("VoiceId", ch.id, "DeviceId", ch.deviceId));
        }
        return json(obj("state", 0, "arr", arr));
    }

    private String setWarn(Map<String, String> f) {
        User u = user(num(f, "ID"));
        if (u == null || str(f, "WarnStr").isEmpty()) return json(obj("state", 2002));
        u.warnStr = str(f, "WarnStr");
        return json(obj("state", 0));
    }

    // ---- commands and settings ----

    private static String commandName(String type) {
        switch (type) {
            case "CR": return "Locate now";
            case "POWEROFF": return "Shut down";
            case "RECORD": return "Record voice";
            case "WHITELIST": return "Whitelist";
            case "UPLOAD": return "Location update rate";
            case "LANGUAGE": return "Language";
            default: return type;
        }
    }

    private static String responseText(String type, String param) {
        switch (type) {
            case "CR": return "Position updated";
            case "POWEROFF": return "Collar shutting down";
            case "RECORD": return "Voice message recorded";
            case "WHITELIST": return "Whitelist set: " + param;
            case "UPLOAD": return "Location update every " + param + " s";
            case "LANGUAGE": return "Language set: " + param;
            default: return "OK";
        }
    }

    /** Plain text: a command id, or -1 no such collar, -2 collar offline, -4 invalid command. */
    private String sendCommand(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        if (c == null) return "-1";
        String type = str(f, "CommandType").trim().toUpperCase(Locale.US), param = str(f, "Paramter").trim();
        boolean valid;
        switch (type) {
            case "CR": case "POWEROFF": case "RECORD": valid = true; break;
            case "WHITELIST": valid = param.matches("[0-9+*#() -]*(,[0-9+*#() -]*)*"); break;
            case "UPLOAD": valid = param.matches("[0-9]{1,6}") && Integer.parseInt(param) > 0; break;
            case "LANGUAGE": valid = param.matches("[A-Za-z]{2,3}([-_][A-Za-z0-9]{2,4})?"); break;
            default: valid = false;
        }
        if (!valid) return "-4";
        if (c.status == 3 || c.status == 0 || c.status == 4) return "-2";
        LocalDateTime now = now();
        switch (type) {
            case "CR": c.history.add(c.pos().at(now)); break;          // a fresh fix where the collar is
            case "POWEROFF": c.status = 3; break;                       // the collar goes offline
            case "RECORD": newChat(c.id, "1", "1", 10, now, silentAmr()); break; // it sends a clip back
            case "WHITELIST": c.bmd = param; break;
            case "UPLOAD": c.locateRate = String.valueOf(Integer.parseInt(param)); break;
            case "LANGUAGE": c.language = param; break;
            default: break;
        }
        Command k = new Command();
        k.id = nextCommand++; k.type = type; k.param = param; k.sent = now; k.response = responseText(type, param);
        c.log.add(0, k);
        return String.valueOf(k.id);
    }

    private String response(Map<String, String> f) {
        int id = num(f, "CommandID");
        for (Collar c : collars) for (Command k : c.log) if (k.id == id) return json(obj("state", 0, "isResponse", c.mute ? 0 : 1));
        return json(obj("state", 2002, "isResponse", 0));
    }

    private String commandList(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        List<Command> log = c == null ? new ArrayList<Command>() : c.log;
        JsonArray arr = new JsonArray();
        for (Command k : page(log, num(f, "PageNo"), num(f, "PageCount"))) {
            arr.add(obj("commandName", commandName(k.type), "sendDate", k.sent.format(TIME),
                    "responseDate", k.sent.plusSeconds(3).format(TIME), "isResponse", 1, "isSend", 1, "responseText", k.response));
        }
        return json(obj("state", arr.size() > 0 ? 0 : 2002, "resSize", log.size(), "commandArr", arr));
    }

    private String setInfo(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        if (c == null) return json(obj("state", 2002));
        return json(obj("state", 0, "bmd", c.bmd, "locateRate", c.locateRate, "language", c.language));
    }

    private String deviceDetail(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        if (c == null) return json(obj("state", 2002));
        return json(obj("state", 0, "name", c.name, "sn", c.sn, "type", c.type, "phone", c.phone, "userName", c.ownerName,
                "cellPhone", c.cellPhone, "carNum", c.carNum, "isLBS", c.isLBS, "isWifi", c.isWifi, "img", c.img));
    }

    /** 2005 saved, 2003 the name is on another collar of the account, 2004 failed. */
    private String updateDevice(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        String name = str(f, "DeviceName").trim();
        if (c == null || name.isEmpty()) return json(obj("state", 2004));
        for (Collar o : collarsOf(c.userId)) if (o != c && o.name.equals(name)) return json(obj("state", 2003));
        c.name = name;
        c.phone = str(f, "PhoneNumbe"); c.carNum = str(f, "CarNum"); c.ownerName = str(f, "CarUserName");
        c.cellPhone = str(f, "CellPhone"); c.isLBS = str(f, "IsLBS"); c.isWifi = str(f, "IsWifi");
        return json(obj("state", 2005));
    }

    private String setDeviceImg(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        byte[] png = hex(str(f, "ImgHex"));
        if (c == null || png == null) return json(obj("state", 1002));
        c.img = putFile("avatar_" + c.id + "_" + nextFile++ + ".png", png, "image/png");
        return json(obj("state", 0, "Path", c.img));
    }

    // ---- geofences ----

    private Fence fence(Collar c, String id) {
        if (c != null) for (Fence x : c.fences) if (String.valueOf(x.id).equals(id.trim())) return x;
        return null;
    }

    private String polygonList(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        JsonArray arr = new JsonArray();
        if (c != null) for (Fence x : c.fences)
            arr.add(obj("geofenceID", x.id, "id", x.id, "fenceName", x.name, "createTime", x.created.format(TIME), "remark", x.remark));
        return json(obj("state", c == null ? 2002 : 0, "geofences", arr));
    }

    private String polygonDetail(Map<String, String> f) {
        Fence x = fence(collar(num(f, "DeviceID"), false), str(f, "GeofenceID"));
        if (x == null) return json(obj("state", 2002, "points", new JsonArray()));
        JsonArray pts = new JsonArray();
        for (double[] p : x.points) pts.add(obj("lat", dec(p[0]), "lng", dec(p[1])));
        return json(obj("state", 0, "geofenceID", x.id, "fenceName", x.name, "points", pts));
    }

    /** Plain text: the fence id when saved, else 0. */
    private String savePolygon(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        String name = str(f, "GeofenceName").trim(), id = str(f, "GeofenceID").trim();
        List<double[]> pts = new ArrayList<>();
        try {
            for (String pair : str(f, "LatLngs").split("\\|")) {
                if (pair.trim().isEmpty()) continue;
                String[] ll = pair.split(",");
                pts.add(new double[] {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())});
            }
        } catch (RuntimeException e) {
            return "0";
        }
        if (c == null || name.isEmpty() || pts.size() < 3) return "0";
        Fence x;
        if (id.isEmpty() || id.equals("0")) {
            x = new Fence();
            x.id = nextFence++; x.created = now();
            c.fences.add(x);
        } else if ((x = fence(c, id)) == null) {
            return "0";
        }
        x.name = name; x.remark = str(f, "Remark"); x.points = pts;
        return String.valueOf(x.id);
    }

    private String delGeofence(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        Fence x = fence(c, str(f, "GeofenceID"));
        if (x == null) return json(obj("state", 2002));
        c.fences.remove(x);
        return json(obj("state", 0));
    }

    // ---- voice, pictures and texts ----

    private JsonObject chatItem(Chat ch) {
        return obj("ID", String.valueOf(ch.id), "Path", ch.path, "CreateTime", ch.created.format(TIME),
                "Length", String.valueOf(ch.length), "Source", ch.source, "Type", ch.type);
    }

    private List<Chat> chatsOf(int deviceId) {
        List<Chat> out = new ArrayList<>();
        for (int i = chats.size() - 1; i >= 0; i--) if (chats.get(i).deviceId == deviceId) out.add(chats.get(i)); // newest first
        return out;
    }

    private String voiceImgList(Map<String, String> f) {
        List<Chat> all = chatsOf(num(f, "DeviceID"));
        int maxVoice = 0, maxImg = 0;
        for (Chat ch : all) {
            if ("1".equals(ch.type)) maxVoice = Math.max(maxVoice, ch.id);
            else maxImg = Math.max(maxImg, ch.id);
        }
        JsonArray arr = new JsonArray();
        for (Chat ch : page(all, num(f, "PageNo"), num(f, "PageCount"))) arr.add(chatItem(ch));
        return json(obj("state", arr.size() > 0 ? 0 : 2002, "arr", arr, "maxVoiceID", maxVoice, "maxImgID", maxImg));
    }

    /** Items from the collar (Source "1") newer than the marks: voice after VoiceId, others after ImgID, oldest first. */
    private String voiceImgNew(Map<String, String> f) {
        int voiceMark = num(f, "VoiceId"), imgMark = num(f, "ImgID");
        List<Chat> all = chatsOf(num(f, "DeviceID"));
        Collections.reverse(all);
        JsonArray arr = new JsonArray();
        for (Chat ch : all) {
            if (!"1".equals(ch.source)) continue; // the app adds what it sends itself
            if ("1".equals(ch.type) ? ch.id > voiceMark : ch.id > imgMark) arr.add(chatItem(ch));
        }
        return json(obj("state", 0, "arr", arr));
    }

    private String sendTxt(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        String msg = str(f, "Msg").trim();
        if (c == null || msg.isEmpty()) return json(obj("state", 1002));
        Chat ch = newChat(c.id, "3", "3", 0, now(), msg.getBytes(StandardCharsets.UTF_8));
        return json(obj("state", 0, "Path", ch.path));
    }

    private String sendVoice(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        byte[] amr = hex(str(f, "Voice"));
        if (c == null || amr == null) return json(obj("state", 1002));
        Chat ch = newChat(c.id, "2", "1", Math.max(0, num(f, "Length")), now(), amr);
        return json(obj("state", 0, "ID", String.valueOf(ch.id), "Path", ch.path));
    }

    private String sendImg(Map<String, String> f) {
        Collar c = collar(num(f, "DeviceID"), false);
        byte[] png = hex(str(f, "ImgHex"));
        if (c == null || png == null) return json(obj("state", 1002));
        Chat ch = newChat(c.id, "2", "2", 0, now(), png);
        return json(obj("state", 0, "imgID", String.valueOf(ch.id), "Path", ch.path));
    }

    /** Plain text "1" deleted, "0" not. Deletes a voice or text item. */
    private String delVoice(Map<String, String> f) {
        int dev = num(f, "DevieID"), id = num(f, "VoiceId");
        for (Chat ch : chats) {
            if (ch.id == id && ch.deviceId == dev && !"2".equals(ch.type)) { chats.remove(ch); return "1"; }
        }
        return "0";
    }

    /** Plain text "1" deleted, "0" not; ImgID 0 deletes all the collar's pictures. */
    private String delImg(Map<String, String> f) {
        int dev = num(f, "DevieID"), id = num(f, "ImgID");
        if (collar(dev, false) == null) return "0";
        boolean any = false;
        for (int i = chats.size() - 1; i >= 0; i--) {
            Chat ch = chats.get(i);
            if (ch.deviceId == dev && "2".equals(ch.type) && (id == 0 || ch.id == id)) { chats.remove(i); any = true; }
        }
        return any || id == 0 ? "1" : "0";
    }

    // ---- state helpers ----

    private static LocalDateTime now() { return LocalDateTime.now().withNano(0); }

    private User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    private Collar collar(int id, boolean required) {
        for (Collar c : collars) if (c.id == id) return c;
        if (required) throw new IllegalArgumentException("no collar " + id);
        return null;
    }

    private List<Collar> collarsOf(int userId) {
        List<Collar> out = new ArrayList<>();
        for (Collar c : collars) if (c.userId == userId) out.add(c);
        return out;
    }

    private void newAlarm(int deviceId, String warn, LocalDateTime created, LocalDateTime device) {
        Alarm a = new Alarm();
        a.id = nextAlarm++; a.deviceId = deviceId; a.warn = warn; a.created = created; a.device = device;
        alarms.add(a);
    }

    private Chat newChat(int deviceId, String source, String type, int length, LocalDateTime t, byte[] data) {
        Chat ch = new Chat();
        ch.id = nextChat++; ch.deviceId = deviceId; ch.source = source; ch.type = type; ch.length = length; ch.created = t;
        String ext = "1".equals(type) ? ".amr" : "2".equals(type) ? ".png" : ".txt";
        String ct = "1".equals(type) ? "audio/amr" : "2".equals(type) ? "image/png" : TEXT;
        ch.path = putFile("chat_" + deviceId + "_" + ch.id + ext, data, ct);
        chats.add(ch);
        return ch;
    }

    private String putFile(String name, byte[] data, String contentType) {
        files.put(name, new FileEntry(data, contentType));
        return url(name);
    }

    private String url(String name) { return "http://127.0.0.1:" + port + "/files/" + name; }

    /** Page pageNo (from 1) of pageCount rows; pageNo or pageCount below 1 mean the first page of all. */
    private static <T> List<T> page(List<T> all, int pageNo, int pageCount) {
        if (pageCount < 1) pageCount = Integer.MAX_VALUE;
        long from = (long) (Math.max(pageNo, 1) - 1) * pageCount;
        if (from >= all.size()) return new ArrayList<>();
        return all.subList((int) from, (int) Math.min(all.size(), from + pageCount));
    }

    // ---- value helpers ----

    private static String str(Map<String, String> f, String k) {
        String v = f.get(k);
        return v == null ? "" : v;
    }

    private static int num(Map<String, String> f, String k) {
        try {
            return (int) Double.parseDouble(str(f, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static LocalDateTime time(String s) {
        try {
            return LocalDateTime.parse(s.trim().replace('/', '-'), TIME);
        } catch (RuntimeException e) {
            LocalDate d = day(s);
            return d == null ? null : d.atStartOfDay();
        }
    }

    private static LocalDate day(String s) {
        try {
            return LocalDate.parse(s.trim().substring(0, 10).replace('/', '-'));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String dec(double d) {
        String s = String.format(Locale.US, "%.6f", d).replaceAll("0+$", "");
        return s.endsWith(".") ? s + "0" : s;
    }

    private static byte[] hex(String s) {
        s = s.trim();
        if (s.isEmpty() || s.length() % 2 != 0) return null;
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) return null;
            out[i] = (byte) (hi * 16 + lo);
        }
        return out;
    }

    private static JsonObject obj(Object... kv) { return add(new JsonObject(), kv); }

    private static JsonObject add(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    private static String json(JsonObject o) { return GSON.toJson(o); }

    // ---- small served files ----

    /** An AMR-NB file of three seconds of NO_DATA frames: the "#!AMR\n" header, then 0x7C per 20 ms frame. */
    static byte[] silentAmr() {
        byte[] head = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[head.length + 150];
        System.arraycopy(head, 0, out, 0, head.length);
        for (int i = head.length; i < out.length; i++) out[i] = 0x7C;
        return out;
    }

    /** A 16x16 PNG of one colour, built by hand (no ImageIO). */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0); // filter: none
                for (int x = 0; x < 16; x++) { raw.write(rgb >> 16 & 0xFF); raw.write(rgb >> 8 & 0xFF); raw.write(rgb & 0xFF); }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(16); h.writeInt(16); h.writeByte(8); h.writeByte(2); h.writeByte(0); h.writeByte(0); h.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
