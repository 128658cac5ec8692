/*
 * Stand-in for the lock platform server: the HTTP back end the app logs in to, reads its areas,
 * locks and logs from, and sends open applications, approvals and account changes to. It also
 * stands in for the SMS gateway (/sms), reached directly or with this server as the HTTP proxy;
 * messages are only kept (sentSms()), nothing is sent anywhere.
 *
 * A small working replacement for runs and tests: plain Java 17 + Gson, state in memory, seeded
 * from the class-path resource /lockplatform/seed.json (logo.png and door.png lie beside it).
 * Requests are read from a plain socket because the app sends unencoded URLs (backslashes,
 * commas, raw or percent-encoded UTF-8 / GBK). JSON answers are GBK-encoded, as the app decodes.
 */
package lockplatform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class LockPlatformServer {

    private static final Charset GBK = Charset.forName("GBK");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String JSON = "application/json;charset=GBK";

    // Data shapes. Field names are the JSON keys the app's Gson classes read (case matters).
    static final class Account {
        String User = "", Pwd = "";
        int Authority;
        String CompanyName = "", CompanyLogo = "", Phone = "";
    }

    static final class Operator {
        String code = "", pwd = "";
    }

    static final class Area {
        int id, pid;
        String name = "";
    }

    /** A /getchan row: one lock, or one channel of a 4-channel key (own key code and name). */
    static final class Lock {
        String keycode = "", name = "";
        int earaid;
        String lat = "", lng = "";
        int keylevel;
        String nvrdns = "";
        int nvrport;
        String nvruser = "", nvrpass = "";
        int chan, nvrid;
    }

    /** A seeded log record; its time is computed at load from daysAgo and the time of day "at". */
    static final class SeedLog {
        int type;
        String keycode = "", channame = "", memo = "", keystate = "", executor = "", picdir = "";
        int daysAgo;
        String at = "00:00:00";
    }

    static final class Seed {
        List<Account> users = new ArrayList<>();
        List<Operator> operators = new ArrayList<>();
        List<Area> areas = new ArrayList<>();
        List<Lock> locks = new ArrayList<>();
        List<SeedLog> logs = new ArrayList<>();
    }

    /** One record (log, application or authorisation): the one shape of every record list. */
    static final class Alarm {
        int id, type, openre;
        String keycode = "", channame = "";
        int chan;
        String nvrid = "", applyuser = "", dealuser = "", executor = "", keystate = "", memo = "",
                picdir = "", time = "", starttime = "", timedeal = "", dealtime = "";
        int opentimelen;
    }

    private record Response(int status, String type, byte[] body) {
    }

    private static final Comparator<Alarm> NEWEST_FIRST =
            Comparator.comparing((Alarm a) -> a.time).thenComparingInt(a -> a.id).reversed();
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"?AlarmPic\"?(;|\\s|$)");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ServerSocket server;
    private final Seed seed;
    private final List<Alarm> alarms = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>(); // path with '/' -> bytes
    private final List<String[]> sms = new ArrayList<>();
    private int nextId = 1;

    private LockPlatformServer(int port) throws IOException {
        seed = gson.fromJson(new String(resource("seed.json"), UTF_8), Seed.class);
        LocalDate today = LocalDate.now();
        for (SeedLog l : seed.logs) {
            Alarm a = new Alarm();
            a.id = nextId++;
            a.type = l.type;
            a.openre = 3;
            a.keycode = l.keycode;
            a.channame = l.channame;
            Lock lock = lock(l.keycode);
            if (lock != null) {
                a.chan = lock.chan;
                a.nvrid = String.valueOf(lock.nvrid);
            }
            a.executor = l.executor;
            a.keystate = l.keystate;
            a.memo = l.memo;
            a.picdir = l.picdir;
            a.time = today.minusDays(l.daysAgo).atTime(LocalTime.parse(l.at)).format(TIME);
            alarms.add(a);
        }
        files.put("Logo/logo.png", resource("logo.png"));
        files.put("AlarmPic/door.png", resource("door.png"));
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port), seeded from seed.json. */
    public static LockPlatformServer start(int port) throws IOException {
        LockPlatformServer s = new LockPlatformServer(port);
        Thread t = new Thread(s::acceptLoop, "lockplatform-accept");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** The SMS messages received so far, each as {number, text}, in order. */
    public synchronized List<String[]> sentSms() {
        return new ArrayList<>(sms);
    }

    public static void main(String[] args) throws Exception {
        LockPlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9984);
        System.out.println("Lock platform stand-in at http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    // ---- HTTP -----------------------------------------------------------------------------

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "lockplatform-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop(), or one failed accept: the loop condition decides
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            // Request line as bytes (one char per byte): "GET <target> HTTP/1.1", target as sent.
            String target = readLine(in);
            target = target.substring(target.indexOf(' ') + 1);
            int last = target.lastIndexOf(' ');
            if (last >= 0 && target.startsWith("HTTP/", last + 1)) {
                target = target.substring(0, last);
            }
            Map<String, String> headers = new HashMap<>();
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            Response r;
            try {
                r = handle(target.trim(), headers.getOrDefault("content-type", ""), body);
            } catch (RuntimeException e) {
                r = new Response(500, "text/plain;charset=UTF-8", e.toString().getBytes(UTF_8));
            }
            String reason = r.status == 200 ? "OK" : r.status == 404 ? "Not Found" : "Internal Server Error";
            out.write(("HTTP/1.1 " + r.status + " " + reason + "\r\nContent-Type: " + r.type
                    + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
            out.write(r.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // client went away or sent garbage: drop the connection
        }
    }

    /** One line without its CR LF, one char per byte. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new EOFException();
            }
            b.write(c);
            if (b.size() > 1 << 16) {
                throw new IOException("line too long");
            }
        }
        String s = b.toString(ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if (headers.getOrDefault("transfer-encoding", "").toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
                b.write(in.readNBytes(n));
                readLine(in);
            }
            while (!readLine(in).isEmpty()) {
                // trailer lines
            }
            return b.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
    }

    private Response handle(String target, String contentType, byte[] body) {
        // Absolute form (a proxy request): keep only the path and query.
        if (target.regionMatches(true, 0, "http://", 0, 7) || target.regionMatches(true, 0, "https://", 0, 8)) {
            int end = target.indexOf("://") + 3;
            while (end < target.length() && target.charAt(end) != '/' && target.charAt(end) != '?') {
                end++;
            }
            target = "/" + target.substring(end);
        }
        int q = target.indexOf('?');
        String path = decode(q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
        Map<String, String> p = new HashMap<>();
        for (String pair : (q < 0 ? "" : target.substring(q + 1)).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        synchronized (this) {
            return route(path, p, contentType, body);
        }
    }

    /** Percent-decodes to bytes ('+' stays '+', raw bytes pass), then UTF-8 when valid, else GBK. */
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.write(c & 0xFF);
            }
        }
        byte[] bytes = b.toByteArray();
        try {
            return UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, GBK);
        }
    }

    // ---- the platform ---------------------------------------------------------------------

    private Response route(String path, Map<String, String> p, String contentType, byte[] body) {
        return switch (path) {
            case "/login" -> login(arg(p, "User"), arg(p, "Pwd"));
            case "/getarea" -> json("Msg", "成功", "info", seed.areas);
            case "/getchan" -> json("Msg", "成功", "info", seed.locks);
            case "/keypass" -> keypass(arg(p, "User"), arg(p, "Pwd"));
            case "/changekeypass" -> changeKeypass(arg(p, "User"), arg(p, "Pwd"));
            case "/changeplatpass" -> changePlatpass(arg(p, "User"), arg(p, "Pwd"));
            case "/getphone" -> getPhone(arg(p, "User"));
            case "/setphone" -> setPhone(arg(p, "User"), arg(p, "Phone"));
            case "/upload" -> upload(arg(p, "dir"), arg(p, "name"), contentType, body);
            case "/downfile" -> downfile(arg(p, "FileName"));
            case "/askkeyopen" -> askKeyOpen(p);
            case "/getnewalarm" -> list(a -> a.openre == -1, true);
            case "/keyopen" -> keyOpen(p);
            case "/findalarm" -> findAlarm(p);
            case "/keydeal" -> keyDeal(arg(p, "id"));
            case "/sms" -> sms(arg(p, "m"), arg(p, "c"));
            default -> new Response(404, "text/plain;charset=UTF-8", "Not Found".getBytes(UTF_8));
        };
    }

    private Response login(String user, String pwd) {
        Account a = account(user);
        if (a == null || !a.Pwd.equals(pwd)) {
            return json("Code", "1", "Msg", "用户名或密码错误");
        }
        return json("Code", "0", "Msg", "登录成功", "Authority", a.Authority,
                "CompanyName", a.CompanyName, "CompanyLogo", a.CompanyLogo);
    }

    private Response keypass(String code, String pwd) {
        Operator o = operator(code);
        if (o == null) {
            return json("Code", "1", "Msg", "工号不存在");
        }
        return o.pwd.equals(pwd) ? json("Code", "0", "Msg", "验证成功") : json("Code", "2", "Msg", "密码错误");
    }

    private Response changeKeypass(String code, String pwd) {
        Operator o = operator(code);
        if (o == null) {
            return json("Code", "1", "Msg", "工号不存在");
        }
        o.pwd = pwd;
        return json("Code", "0", "Msg", "修改成功");
    }

    private Response changePlatpass(String user, String pwd) {
        Account a = account(user);
        if (a == null) {
            return json("Code", "1", "Msg", "用户不存在");
        }
        a.Pwd = pwd;
        return json("Code", "0", "Msg", "修改成功");
    }

    private Response getPhone(String user) {
        Account a = account(user);
        return a == null ? json("Code", "1", "Msg", "用户不存在")
                : json("Code", "0", "Msg", "成功", "Phone", a.Phone);
    }

    /** Success answers an EMPTY Code: that is what the app's bind-phone screen checks. */
    private Response setPhone(String user, String phone) {
        Account a = account(user);
        if (a == null) {
            return json("Code", "1", "Msg", "用户不存在");
        }
        a.Phone = phone;
        return json("Code", "", "Msg", "绑定成功");
    }

    private Response upload(String dir, String name, String contentType, byte[] body) {
        byte[] picture = multipartPart(contentType, body);
        if (picture == null) {
            return json("Code", "1", "Msg", "没有收到图片");
        }
        files.put(slashes(dir + "/" + name), picture);
        return json("Code", "0", "Msg", "上传成功", "PicDir", dir + "\\" + name);
    }

    private Response downfile(String fileName) {
        byte[] b = files.get(slashes(fileName));
        return b == null ? new Response(404, "text/plain;charset=UTF-8", "Not Found".getBytes(UTF_8))
                : new Response(200, "application/octet-stream", b);
    }

    private Response askKeyOpen(Map<String, String> p) {
        Alarm a = new Alarm();
        a.id = nextId++;
        a.type = 11;
        a.openre = -1;
        a.keycode = arg(p, "Key");
        Lock lock = lock(a.keycode);
        a.channame = lock != null ? lock.name : a.keycode;
        a.chan = toInt(arg(p, "Chan"), 0);
        a.nvrid = arg(p, "Devid");
        a.applyuser = arg(p, "Apply");
        a.executor = arg(p, "User");
        a.picdir = arg(p, "PicDir");
        a.memo = "手机申请开锁";
        a.time = a.starttime = now();
        alarms.add(a);
        return json("Code", "0", "Msg", "申请成功");
    }

    private Response keyOpen(Map<String, String> p) {
        Alarm a = alarm(arg(p, "id"));
        if (a == null) {
            return json("Code", "1", "Msg", "记录不存在");
        }
        a.dealuser = arg(p, "User");
        a.timedeal = a.dealtime = now();
        if (arg(p, "Approved").equals("1")) {
            a.openre = 1;
            a.opentimelen = toInt(arg(p, "OpenTime"), 0);
            if (arg(p, "Type").equals("1")) {
                a.type = 14;
            }
            return json("Code", "0", "Msg", "授权成功");
        }
        a.openre = 0;
        return json("Code", "0", "Msg", "已拒绝");
    }

    private Response findAlarm(Map<String, String> p) {
        String user = arg(p, "User"), apply = arg(p, "Apply"), key = arg(p, "Key");
        String start = bound(arg(p, "Start")), stop = bound(arg(p, "Stop"));
        int type = toInt(arg(p, "Type"), 255), openre = toInt(arg(p, "Openre"), 255);
        return list(a -> (user.isEmpty() || a.dealuser.equals(user))
                && (apply.isEmpty() || a.applyuser.equals(apply))
                && a.keycode.startsWith(key)
                && (start == null || a.time.compareTo(start) >= 0)
                && (stop == null || a.time.compareTo(stop) <= 0)
                && (type == 255 || a.type == type)
                && (openre == 255 || a.openre == openre), false);
    }

    private Response keyDeal(String id) {
        Alarm a = alarm(id);
        if (a == null) {
            return json("Code", "1", "Msg", "记录不存在");
        }
        a.openre = 3;
        return json("Code", "0", "Msg", "成功");
    }

    private Response sms(String number, String text) {
        sms.add(new String[] {number, text});
        System.out.println("SMS to " + number + ": " + text);
        return new Response(200, "text/plain;charset=UTF-8", "0".getBytes(UTF_8));
    }

    /** Matching records, newest first; starttime only where asked (pending lists). */
    private Response list(Predicate<Alarm> filter, boolean withStartTime) {
        List<JsonObject> info = alarms.stream().filter(filter).sorted(NEWEST_FIRST).map(a -> {
            JsonObject o = gson.toJsonTree(a).getAsJsonObject();
            if (!withStartTime) {
                o.addProperty("starttime", "");
            }
            return o;
        }).collect(Collectors.toList());
        return json("Msg", "成功", "info", info);
    }

    // ---- helpers --------------------------------------------------------------------------

    private Response json(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new Response(200, JSON, gson.toJson(m).getBytes(GBK));
    }

    private Account account(String user) {
        return seed.users.stream().filter(a -> a.User.equals(user)).findFirst().orElse(null);
    }

    private Operator operator(String code) {
        return seed.operators.stream().filter(o -> o.code.equals(code)).findFirst().orElse(null);
    }

    private Lock lock(String keycode) {
        return seed.locks.stream().filter(l -> l.keycode.equals(keycode)).findFirst().orElse(null);
    }

    private Alarm alarm(String id) {
        int n = toInt(id, Integer.MIN_VALUE);
        return alarms.stream().filter(a -> a.id == n).findFirst().orElse(null);
    }

    /** The body of the multipart part named AlarmPic, or null. */
    private static byte[] multipartPart(String contentType, byte[] body) {
        int b = contentType.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String delimiter = "--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String s = new String(body, ISO_8859_1); // one char per byte, so indexes are byte offsets
        for (int at = s.indexOf(delimiter); at >= 0; ) {
            int headStart = at + delimiter.length();
            int headEnd = s.indexOf("\r\n\r\n", headStart);
            int next = s.indexOf("\r\n" + delimiter, headStart);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                return null;
            }
            if (PART_NAME.matcher(s.substring(headStart, headEnd)).find()) {
                return Arrays.copyOfRange(body, headEnd + 4, next);
            }
            at = next + 2;
        }
        return null;
    }

    /** A stored file's key: backslashes turned into slashes, no leading slash. */
    private static String slashes(String path) {
        return path.replace('\\', '/').replaceFirst("^/+", "");
    }

    /** yyyyMMddHHmmss -> "yyyy-MM-dd HH:mm:ss" (compared as text); null when not given. */
    private static String bound(String s) {
        if (!s.matches("\\d{14}")) {
            return null;
        }
        return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8) + " "
                + s.substring(8, 10) + ":" + s.substring(10, 12) + ":" + s.substring(12, 14);
    }

    private static String arg(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = LockPlatformServer.class.getResourceAsStream("/lockplatform/" + name)) {
            if (in == null) {
                throw new IOException("missing class-path resource /lockplatform/" + name);
            }
            return in.readAllBytes();
        }
    }
}
