/*
 * Runs an in-memory HTTP server on the JDK HttpServer: start resets every map and loads the JSON
 * tables, then the root context reads each body as JSON or multipart and, under the class lock,
 * serves stored files and fixed pages first, else dispatches by path through route to handlers
 * that change the shared maps and one seq counter. Unknown paths give 404 and exceptions give 500
 * with code 99, while /api/v1/ goes to HyundaiStandIn and geocoding to geocode.
 */
package vojserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 앱 서버의 작은 대체 서버. 앱이 보낸 것을 메모리에 저장하고 저장한 것으로 답한다.
 * 답은 UTF-8 JSON, resultCode 0 = 성공, 거절은 0 이 아닌 코드와 한국어 resultMessage.
 * 차량번호 조회는 stubs/server/plates.json 의 자료로 답한다.
 * Google 역지오코딩 (maps.googleapis.com 의 /maps/api/geocode/xml) 은 stubs/server/places.json 의 곳으로 답한다.
 */
public class VojServer {
    static final String DATE = "yyyy-MM-dd HH:mm:ss";
    private static final String[] TIMES = {"startDate", "startTime", "stopTime"};
    private static final String[] TEXTS = {"department", "duty", "name", "startAddress", "startPlace", "stopAddress", "stopPlace", "purpose", "bigo"};
    private static final String[] EDIT = {"department", "duty", "name", "purpose", "startDate", "startTime", "stopTime", "startAddress", "stopAddress",
            "startDistance", "stopDistance", "distance", "bigo", "oilAmount", "tollAmount", "gitaAmount"};
    private static final String[] STOP = {"stopTime", "stopDistance", "stopAddress", "stopPlace", "stopLatitude", "stopLongitude"};
    private static final Map<String, String> PAGES = new LinkedHashMap<>();
    static {
        PAGES.put("/www/guide_app.html", "이용 안내");
        PAGES.put("/www/faq.html", "자주 묻는 질문");
        PAGES.put("/www/terms_service.html", "서비스 이용약관");
        PAGES.put("/www/privacy.html", "개인정보 처리방침");
        PAGES.put("/www/terms_location.html", "위치기반서비스 이용약관");
        PAGES.put("/password/password_lost.html", "비밀번호 찾기");
        PAGES.put("/autoDriveGuide.html", "자동 운행 기록 도움말");
    }
    private static final Gson GSON = new Gson();

    private static HttpServer http;
    private static long seq;
    private static Map<String, JsonObject> users, staffs, devices, plates, places;
    private static Map<String, List<JsonObject>> cars;
    private static Map<Long, JsonObject> journals, boards, comments;
    private static Map<Long, List<JsonObject>> images;
    private static Map<Long, Set<String>> goods, readers;
    private static Map<String, byte[]> files;
    private static List<JsonElement> debugLogs;

    static final class Upload {
        final String name;
        final byte[] data;
        Upload(String name, byte[] data) { this.name = name; this.data = data; }
    }

    public static synchronized void start(int port) throws IOException {
        if (http != null) return;
        seq = 0;
        users = new HashMap<>(); staffs = new HashMap<>(); devices = new HashMap<>(); cars = new HashMap<>();
        journals = new LinkedHashMap<>(); boards = new LinkedHashMap<>(); comments = new LinkedHashMap<>();
        images = new HashMap<>(); goods = new HashMap<>(); readers = new HashMap<>(); files = new HashMap<>(); debugLogs = new ArrayList<>();
        plates = table("plates.json");
        companies = table("companies.json");
        places = table("places.json");
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", VojServer::handle);
        http.createContext("/api/v1/", HyundaiStandIn::handle);
        http.createContext("/maps/api/geocode/xml", VojServer::geocode);
        http.start();
    }

    /** stubs/server/ 의 자료 파일: 키 → 항목. 파일이 없으면 비어 있다. */
    private static Map<String, JsonObject> table(String file) throws IOException {
        Map<String, JsonObject> m = new HashMap<>();
        if (Files.exists(Paths.get("stubs/server", file))) {
            try (Reader r = Files.newBufferedReader(Paths.get("stubs/server", file), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) m.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        return m;
    }

    public static String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** 테스트용: JVM 에 하나. voj.server 가 없으면 빈 포트에 띄우고 voj.server 로 알린다. 그 주소를 준다. */
    public static synchronized String shared() throws IOException {
        if (System.getProperty("voj.server") == null) {
            start(0);
            System.setProperty("voj.server", url());
        }
        return System.getProperty("voj.server");
    }

    /** 푸시를 보내는 쪽 (관리자) 이 DATA_SERVER 에 올리는 푸시 그림 (imgNotiUrl, imgPopupUrl) */
    public static synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("voj server: " + url() + "  (앱에 -Dvoj.server=" + url() + ")");
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String host = ex.getRequestHeaders().getFirst("Host");
            Object out;
            synchronized (VojServer.class) {
                byte[] file = files.get(path);
                if (file != null) {
                    String ct = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, path.endsWith(".xls") ? "application/vnd.ms-excel" : ct != null ? ct : "application/octet-stream", file);
                    return;
                }
                if (PAGES.containsKey(path)) {
                    String t = PAGES.get(path);
                    send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html lang=\"ko\"><head><meta charset=\"utf-8\"><title>" + t
                            + "</title></head><body><h1>" + t + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, Upload> uploads = new HashMap<>();
                JsonObject p = type != null && type.startsWith("multipart/") ? multipart(type, body, uploads) : json(body);
                out = route(path, p, uploads, host != null ? "http://" + host : url());
            }
            if (out == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(fail(99, "서버 오류입니다.")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static JsonObject json(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        return s.startsWith("{") ? JsonParser.parseString(s).getAsJsonObject() : new JsonObject();
    }

    /** multipart/form-data: 글자 부분은 JsonObject 로, 파일 부분은 uploads 로. */
    private static JsonObject multipart(String type, byte[] body, Map<String, Upload> uploads) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        JsonObject p = new JsonObject();
        if (!b.find()) return p;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            String name = h < 0 ? null : attr(part.substring(0, h), "name");
            if (name == null) continue;
            byte[] data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
            String file = attr(part.substring(0, h), "filename");
            if (file != null) uploads.put(name, new Upload(file, data));
            else p.addProperty(name, new String(data, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static Object route(String path, JsonObject p, Map<String, Upload> up, String base) throws Exception {
        switch (path) {
            case "/api/uidDuplicationCheck.php": return result(users.containsKey(s(p, "uid")) ? 1 : 0, "");
            case "/api/registUser.php": return regist(p);
            case "/api/login.php": return login(p);
            case "/api/getUser.php": return getUser(p);
            case "/api/setUser.php": return setUser(p);
            case "/api/setClientKey.php": return setClientKey(p);
            case "/api/unRegistUser.php": return unRegist(p);
            case "/api/changePassword.php": return changePassword(p);
            case "/api/setProfile.php": return setProfile(p, up);
            case "/api/getOperatingJournal.php": return getJournal(p);
            case "/api/getOperatingJournals.php": return getJournals(p);
            case "/api/setOperatingJournal.php": return setJournal(p);
            case "/api/removeOperatingJournal.php": return removeJournals(p);
            case "/api/mergeOperatingJournal.php": return mergeJournals(p);
            case "/api/dataSync.php": return dataSync(p);
            case "/api/serverCreateExcelFile.php": return excel(p, base, true);
            case "/api/serverCreateExcelFileListType.php": return excel(p, base, false);
            case "/api/board/getBoards.php": return getBoards(p);
            case "/api/board/getBoard.php": return getBoard(p);
            case "/api/board/setBoard.php": return setBoard(p, up);
            case "/api/board/removeBoard.php": return removeBoard(p);
            case "/api/board/setBoardGood.php": return boardGood(p);
            case "/api/board/setBoardComment.php": return setComment(p);
            case "/api/board/updateBoardComment.php": return updateComment(p);
            case "/api/board/removeBoardComment.php": return removeComment(p);
            case "/api/carNumberRequest.php": return carNumber(p);
            case "/api/getBanners.php": return with(with(ok(), "listBanners", new JsonArray()), "inBanners", new JsonArray());
            case "/api/getBanner.php":
            case "/api/getLeftBanner.php": return with(with(new JsonObject(), "banners", new JsonArray()), "leftBanner", new JsonArray());
            default: return null;
        }
    }

    // ---- 공통 ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long n(JsonObject o, String k) {
        String v = s(o, k);
        return v == null || v.isEmpty() ? 0 : (long) Double.parseDouble(v);
    }

    private static JsonObject o(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static JsonObject result(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("resultCode", code);
        r.addProperty("resultMessage", message);
        return r;
    }

    private static JsonObject ok() {
        return result(0, "");
    }

    private static JsonObject fail(int code, String message) {
        return result(code, message);
    }

    private static JsonObject with(JsonObject o, String k, JsonElement v) {
        o.add(k, v);
        return o;
    }

    static String format(long ms) {
        return new SimpleDateFormat(DATE).format(new Date(ms));
    }

    /** 요청의 시각: 밀리초 숫자 또는 "yyyy-MM-dd HH:mm:ss". */
    private static long time(JsonElement e) throws ParseException {
        if (e == null || e.isJsonNull()) return 0;
        String v = e.getAsString();
        return v.matches("-?\\d+") ? Long.parseLong(v) : new SimpleDateFormat(DATE).parse(v).getTime();
    }

    // ---- 회원 ----

    private static final JsonArray SETTINGS = new JsonArray();
    static {
        String[][] v = {{"updateVersion", "0"}, {"looseUpdateVersion", "0"}, {"updateUrl", ""}, {"updateMessage", ""}, {"debugLogInterval", "5"},
                {"locationAccuracy", "50"}, {"autoStartMessage", "운행 기록을 시작합니다."}, {"autoStopMessage", "운행 기록을 마쳤습니다."}};
        for (String[] e : v) {
            JsonObject o = new JsonObject();
            o.addProperty("name", e[0]);
            o.addProperty("value", e[1]);
            SETTINGS.add(o);
        }
    }

    private static JsonObject pub(JsonObject user) {
        JsonObject u = user.deepCopy();
        u.remove("password");
        return u;
    }

    private static boolean admin(String uid) {
        return users.containsKey(uid) && "Admin".equals(s(users.get(uid), "auth"));
    }

    private static String uidOf(JsonObject p) {
        String uid = s(o(p, "user"), "uid");
        if (uid == null) uid = s(p, "userUid");
        return uid != null ? uid : s(p, "uid");
    }

    private static JsonArray carsOf(String uid) {
        JsonArray a = new JsonArray();
        if (cars.containsKey(uid)) for (JsonObject c : cars.get(uid)) a.add(c);
        return a;
    }

    private static JsonObject account(String uid) {
        JsonObject r = ok();
        r.add("user", pub(users.get(uid)));
        r.add("staff", staffs.get(uid));
        r.add("settings", SETTINGS);
        r.add("cars", carsOf(uid));
        return r;
    }

    /** 보낸 값으로 회원을 고치고 (비밀번호 제외) 차량 정보가 있으면 그 차를 등록한다. */
    private static void update(JsonObject u, JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet()) if (!e.getValue().isJsonNull() && !e.getKey().equals("password")) u.add(e.getKey(), e.getValue());
        u.addProperty("carCC", s(u, "carCC") == null ? "" : s(u, "carCC").replaceAll("\\D", ""));
        if (empty(s(u, "autoCarApi"))) u.addProperty("autoCarApi", "N");
        if (s(u, "carNumber") == null) u.addProperty("carNumber", "");
        String number = s(u, "carNumber");
        if (number.isEmpty()) return;
        List<JsonObject> list = cars.computeIfAbsent(s(u, "uid"), k -> new ArrayList<>());
        JsonObject car = null;
        for (JsonObject c : list) if (number.equals(s(c, "number"))) car = c;
        if (car == null) {
            car = new JsonObject();
            car.addProperty("seq", ++seq);
            car.addProperty("number", number);
            car.addProperty("totalDistance", 0);
            list.add(car);
        }
        car.addProperty("model", s(u, "carModel"));
    }

    // ---- 초대 회사 ----

    /** stubs/server/companies.json: 초대 키 → {seq, companyName, corporateNumber, staff (미리 등록한 직원, 없을 수 있다)} */
    private static Map<String, JsonObject> companies;

    /** 초대 키의 회사: 직원은 그 회사 소속 (companySeq), 회원은 그 회사 이름과 사업자번호, 직원의 이름, 부서, 직책을 갖는다. */
    private static void join(JsonObject company, JsonObject user, JsonObject staff) {
        if (company == null) return;
        if (user != null) {
            user.addProperty("companyName", s(company, "companyName"));
            user.addProperty("corporateNumber", s(company, "corporateNumber"));
            if (staff != null) for (String k : new String[]{"name", "department", "duty"}) if (s(staff, k) != null) user.addProperty(k, s(staff, k));
        }
        if (staff != null) staff.addProperty("companySeq", n(company, "seq"));
    }

    private static final String UNKNOWN_IKEY = "유효하지 않은 초대 코드입니다.";

    private static JsonObject regist(JsonObject p) {
        JsonObject in = o(p, "user");
        String uid = s(in, "uid");
        if (empty(uid)) return fail(5, "아이디를 입력해 주세요.");
        JsonObject company = companies.get(s(p, "ikey"));
        if (!empty(s(p, "ikey")) && company == null) return fail(13, UNKNOWN_IKEY);
        JsonObject u = users.get(uid);
        if (u != null && !empty(s(u, "password")) && !s(u, "password").equals(s(in, "password"))) return fail(4, "이미 사용중인 아이디입니다.");
        if (u == null) {
            u = new JsonObject();
            u.addProperty("password", s(in, "password") == null ? "" : s(in, "password"));
            users.put(uid, u);
        }
        update(u, in);
        JsonObject staff = o(p, "staff");
        if (staff != null) {
            staff = staff.deepCopy();
            staff.addProperty("seq", ++seq);
            staff.addProperty("uid", uid);
            staffs.put(uid, staff);
        }
        join(company, u, staff);
        if (o(p, "device") != null) devices.put(uid, o(p, "device"));
        return account(uid);
    }

    private static JsonObject login(JsonObject p) {
        JsonObject in = o(p, "user");
        String uid = s(in, "uid");
        if (!users.containsKey(uid)) return fail(2, "등록되지 않은 아이디입니다.");
        String pw = s(in, "password");
        if (pw != null && !pw.equals(s(users.get(uid), "password"))) return fail(3, "비밀번호가 일치하지 않습니다.");
        if (o(p, "device") != null) devices.put(uid, o(p, "device"));
        return account(uid);
    }

    /** 초대 키가 있으면 회원은 그 회사로 채우고, 직원은 그 회사가 미리 등록한 직원 (없으면 null) 을 준다. */
    private static JsonObject getUser(JsonObject p) {
        JsonObject r = ok();
        String uid = s(p, "uid");
        JsonObject company = companies.get(s(p, "ikey"));
        if (!empty(s(p, "ikey")) && company == null) return fail(13, UNKNOWN_IKEY);
        JsonObject staff = company == null ? staffs.get(uid) : o(company, "staff") == null ? null : o(company, "staff").deepCopy();
        if (users.containsKey(uid)) r.add("user", pub(users.get(uid)));
        join(company, o(r, "user"), staff);
        r.add("staff", staff);
        return r;
    }

    private static JsonObject setUser(JsonObject p) {
        String uid = s(o(p, "user"), "uid");
        if (!users.containsKey(uid)) return fail(2, "등록되지 않은 아이디입니다.");
        update(users.get(uid), o(p, "user"));
        return with(with(ok(), "user", pub(users.get(uid))), "cars", carsOf(uid));
    }

    private static JsonObject setClientKey(JsonObject p) {
        String uid = s(p, "uid");
        if (!users.containsKey(uid)) return fail(2, "등록되지 않은 아이디입니다.");
        users.get(uid).addProperty("clientKey", s(p, "clientKey"));
        return with(with(ok(), "user", pub(users.get(uid))), "cars", carsOf(uid));
    }

    private static JsonObject unRegist(JsonObject p) {
        String uid = uidOf(p);
        if (users.remove(uid) == null) return fail(2, "등록되지 않은 아이디입니다.");
        staffs.remove(uid);
        devices.remove(uid);
        cars.remove(uid);
        journals.values().removeIf(j -> uid.equals(s(j, "uid")));
        return ok();
    }

    private static JsonObject changePassword(JsonObject p) {
        JsonObject u = users.get(s(p, "uid"));
        if (u == null) return fail(2, "등록되지 않은 아이디입니다.");
        if (!s(u, "password").equals(s(p, "oldPassword"))) return fail(3, "현재 비밀번호가 일치하지 않습니다.");
        u.addProperty("password", s(p, "newPassword"));
        return ok();
    }

    private static JsonObject setProfile(JsonObject p, Map<String, Upload> up) {
        String uid = s(p, "uid");
        JsonObject u = users.get(uid);
        if (u == null) return fail(2, "등록되지 않은 아이디입니다.");
        String nick = s(p, "nickname");
        if (!empty(nick)) for (JsonObject other : users.values()) if (other != u && nick.equals(s(other, "nickname"))) return fail(6, "이미 사용중인 닉네임입니다.");
        if (nick != null) u.addProperty("nickname", nick);
        if (s(p, "name") != null) u.addProperty("name", s(p, "name"));
        String file = store("/profile/", up.get("photo"));
        if (file != null) u.addProperty("profileThumbUrl", file);
        return with(ok(), "user", pub(u));
    }

    /** 올라온 파일을 저장하고 그 상대 주소 ('/'로 시작)를 준다. 파일이 없으면 null. */
    private static String store(String dir, Upload f) {
        if (f == null || f.data.length == 0) return null;
        String name = f.name.replaceAll(".*[/\\\\]", "");
        String path = dir + (++seq) + (name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg");
        files.put(path, f.data);
        return path;
    }

    // ---- 운행일지 ----

    private static void keep(JsonObject j) throws ParseException {
        for (String k : TIMES) j.addProperty(k, time(j.get(k)));
        for (String k : TEXTS) if (s(j, k) == null) j.addProperty(k, "");
        if (empty(s(j, "hyundaiSave"))) j.addProperty("hyundaiSave", "N");
    }

    private static JsonObject newJournal(JsonObject in, String uid, JsonObject staff) throws ParseException {
        JsonObject j = in.deepCopy();
        for (String k : new String[]{"user", "staff", "debugLogs", "modifyAfterDistance", "localDbSeq", "defaultPurpose", "userUid", "header", "thisMonth", "totalDistance", "isLocalData"}) j.remove(k);
        if (!j.has("saveMapPoint") || !j.get("saveMapPoint").getAsBoolean()) j.remove("mapPoints");
        j.addProperty("seq", ++seq);
        j.addProperty("uid", uid);
        if (staff != null) j.addProperty("staffSeq", n(staff, "seq"));
        keep(j);
        journals.put(seq, j);
        return j;
    }

    private static List<JsonObject> carJournals(String uid, long carSeq) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject j : journals.values()) if (uid.equals(s(j, "uid")) && n(j, "carSeq") == carSeq) list.add(j);
        list.sort(Comparator.comparingLong(j -> n(j, "startTime")));
        return list;
    }

    /** 차의 누적거리 = 그 차의 가장 늦은 운행일지의 도착 거리. */
    private static void total(String uid, long carSeq) {
        List<JsonObject> list = carJournals(uid, carSeq);
        if (list.isEmpty() || !cars.containsKey(uid)) return;
        for (JsonObject c : cars.get(uid)) if (n(c, "seq") == carSeq) c.addProperty("totalDistance", n(list.get(list.size() - 1), "stopDistance"));
    }

    private static JsonObject out(JsonObject j) {
        JsonObject r = j.deepCopy();
        for (String k : TIMES) r.addProperty(k, format(n(j, k)));
        List<JsonObject> same = carJournals(s(j, "uid"), n(j, "carSeq"));
        r.addProperty("lastRow", same.get(same.size() - 1) == j);
        return r;
    }

    private static JsonObject setJournal(JsonObject p) throws ParseException {
        String uid = uidOf(p);
        if (!users.containsKey(uid)) return fail(2, "등록되지 않은 아이디입니다.");
        if (p.has("debugLogs")) debugLogs.add(p.get("debugLogs"));
        JsonObject j = journals.get(n(p, "seq"));
        if (n(p, "seq") > 0) {
            if (j == null || !uid.equals(s(j, "uid"))) return fail(7, "수정할 수 없는 운행일지입니다.");
            long delta = n(p, "stopDistance") - n(j, "stopDistance"), from = n(j, "startTime");
            for (String k : EDIT) if (p.has(k)) j.add(k, p.get(k));
            keep(j);
            if (p.has("modifyAfterDistance") && p.get("modifyAfterDistance").getAsBoolean())
                for (JsonObject later : carJournals(uid, n(j, "carSeq")))
                    if (later != j && n(later, "startTime") > from) {
                        later.addProperty("startDistance", n(later, "startDistance") + delta);
                        later.addProperty("stopDistance", n(later, "stopDistance") + delta);
                    }
        } else {
            String uuid = s(p, "uuid");
            for (JsonObject old : journals.values()) if (!empty(uuid) && uuid.equals(s(old, "uuid")) && uid.equals(s(old, "uid"))) j = old;
            if (j == null) j = newJournal(p, uid, o(p, "staff"));
        }
        total(uid, n(j, "carSeq"));
        return with(ok(), "cars", carsOf(uid));
    }

    private static JsonObject getJournal(JsonObject p) {
        JsonObject j = journals.get(n(p, "seq"));
        return j == null ? fail(8, "운행일지를 찾을 수 없습니다.") : with(ok(), "operatingJournal", out(j));
    }

    /** 한 달 (year, month 1..12; year 0 = 전체) 의 운행일지, carSeq 0 = 모든 차. 늦은 것부터. */
    private static JsonObject getJournals(JsonObject p) {
        String uid = uidOf(p);
        long carSeq = n(p, "carSeq"), year = n(p, "year"), month = n(p, "month");
        List<JsonObject> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (JsonObject j : journals.values()) {
            c.setTimeInMillis(n(j, "startTime"));
            if (uid != null && uid.equals(s(j, "uid")) && (carSeq == 0 || n(j, "carSeq") == carSeq)
                    && (year == 0 || c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month)) list.add(j);
        }
        list.sort(Comparator.comparingLong((JsonObject j) -> n(j, "startTime")).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject j : list) a.add(out(j));
        int news = 0;
        for (JsonObject b : boards.values()) if (System.currentTimeMillis() - n(b, "createTime") < 2 * 86400000L) news++;
        JsonObject r = with(ok(), "operatingJournals", a);
        r.addProperty("newPostCount", news);
        return r;
    }

    /** 삭제할 seq 들: SetMultipleProcParam 의 checkableSeqList, 없으면 seq 하나. 모두 본인 것이어야 한다. */
    private static List<JsonObject> owned(JsonObject p, String uid) {
        List<JsonObject> list = new ArrayList<>();
        if (p.has("checkableSeqList")) for (JsonElement e : p.getAsJsonArray("checkableSeqList")) list.add(journals.get(e.getAsLong()));
        else list.add(journals.get(n(p, "seq")));
        for (JsonObject j : list) if (j == null || !s(j, "uid").equals(uid)) return null;
        return list;
    }

    private static JsonObject removeJournals(JsonObject p) {
        String uid = uidOf(p);
        List<JsonObject> list = owned(p, uid);
        if (list == null) return fail(7, "삭제할 수 없는 운행일지입니다.");
        for (JsonObject j : list) journals.remove(n(j, "seq"));
        for (JsonObject j : list) total(uid, n(j, "carSeq"));
        return with(ok(), "cars", carsOf(uid));
    }

    /** 한 차의 이어진 운행일지들을 가장 이른 것 하나로 합친다. */
    private static JsonObject mergeJournals(JsonObject p) {
        String uid = uidOf(p);
        List<JsonObject> list = owned(p, uid);
        if (list == null || list.size() < 2) return fail(7, "합칠 수 없는 운행일지입니다.");
        List<JsonObject> car = carJournals(uid, n(list.get(0), "carSeq"));
        int first = car.size(), last = -1;
        for (JsonObject j : list) {
            first = Math.min(first, car.indexOf(j));
            last = Math.max(last, car.indexOf(j));
        }
        if (first < 0 || last - first + 1 != new HashSet<>(list).size()) return fail(12, "연속된 운행일지만 합칠 수 있습니다.");
        JsonObject keep = car.get(first), end = car.get(last);
        JsonArray points = new JsonArray();
        for (JsonObject j : car.subList(first, last + 1)) {
            if (j.has("mapPoints")) points.addAll(j.getAsJsonArray("mapPoints"));
            if (j == keep) continue;
            for (String k : new String[]{"oilAmount", "tollAmount", "gitaAmount"}) keep.addProperty(k, n(keep, k) + n(j, k));
            journals.remove(n(j, "seq"));
        }
        for (String k : STOP) if (end.has(k)) keep.add(k, end.get(k));
        keep.addProperty("distance", n(keep, "stopDistance") - n(keep, "startDistance"));
        if (points.size() > 0) keep.add("mapPoints", points);
        return with(ok(), "cars", carsOf(uid));
    }

    /** 기기에 있던 운행일지를 uuid 로 넣거나 고치고, 서버 seq 를 붙여 돌려준다. */
    private static JsonObject dataSync(JsonObject p) throws ParseException {
        String uid = uidOf(p);
        if (!users.containsKey(uid)) return fail(2, "등록되지 않은 아이디입니다.");
        JsonArray a = new JsonArray();
        if (p.has("operatingJournals")) for (JsonElement e : p.getAsJsonArray("operatingJournals")) {
            JsonObject in = e.getAsJsonObject(), j = null;
            for (JsonObject old : journals.values()) if (!empty(s(in, "uuid")) && s(in, "uuid").equals(s(old, "uuid")) && uid.equals(s(old, "uid"))) j = old;
            if (j != null) journals.remove(n(j, "seq"));
            j = newJournal(in, uid, staffs.get(uid));
            total(uid, n(j, "carSeq"));
            a.add(out(j));
        }
        return with(ok(), "operatingJournals", a);
    }

    private static JsonObject excel(JsonObject p, String base, boolean form) throws Exception {
        String uid = uidOf(p);
        if (!users.containsKey(uid)) return fail(2, "등록되지 않은 아이디입니다.");
        Set<String> purposes = new HashSet<>();
        if (p.has("purposeList")) for (JsonElement e : p.getAsJsonArray("purposeList")) purposes.add(e.getAsString().toUpperCase());
        String begin = s(p, "beginDate"), end = s(p, "endDate");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject j : journals.values()) {
            String day = format(n(j, "startTime")).substring(0, 10);
            if (uid.equals(s(j, "uid")) && day.compareTo(begin) >= 0 && day.compareTo(end) <= 0 && purposes.contains(s(j, "purpose").toUpperCase())) rows.add(j);
        }
        rows.sort(Comparator.comparingLong(j -> n(j, "startTime")));
        String path = "/excel/" + (++seq) + ".xls";
        files.put(path, Excel.build(users.get(uid), rows, form));
        JsonObject r = ok();
        r.addProperty("fileUrl", base + path);
        return r;
    }

    // ---- 게시판 ----

    private static String nickname(String uid) {
        String nick = s(users.get(uid), "nickname");
        return !empty(nick) ? nick : uid.replaceAll("@.*", "");
    }

    private static boolean mine(String uid, JsonObject o) {
        return uid != null && (uid.equals(s(o, "uid")) || admin(uid));
    }

    private static String dateText(long ms) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(ms));
    }

    private static JsonObject outBoard(JsonObject b, String uid) {
        JsonObject r = b.deepCopy();
        long seq = n(b, "seq");
        r.addProperty("createTime", format(n(b, "createTime")));
        r.addProperty("createDateText", dateText(n(b, "createTime")));
        r.addProperty("type", "Y".equals(s(b, "notice")) ? 0 : 1);
        r.addProperty("myGood", goods.get(seq).contains(uid) ? "Y" : "N");
        r.addProperty("goodCount", goods.get(seq).size());
        r.addProperty("writeAuthAvailable", mine(uid, b));
        return r;
    }

    private static JsonObject getBoards(JsonObject p) {
        long lastSeq = n(p, "lastSeq");
        String keyword = s(p, "keyword"), category = s(p, "category");
        List<JsonObject> notices = new ArrayList<>(), posts = new ArrayList<>();
        for (JsonObject b : boards.values()) {
            if (!empty(category) && !category.equals(s(b, "category"))) continue;
            if (!empty(keyword) && !(s(b, "title") + " " + s(b, "contents") + " " + s(b, "nickname")).contains(keyword)) continue;
            if ("Y".equals(s(b, "notice"))) { if (lastSeq == 0) notices.add(b); }
            else if (lastSeq == 0 || n(b, "seq") < lastSeq) posts.add(b);
        }
        posts.sort(Comparator.comparingLong((JsonObject b) -> n(b, "seq")).reversed());
        notices.addAll(posts.subList(0, Math.min(20, posts.size())));
        JsonArray a = new JsonArray();
        for (JsonObject b : notices) a.add(outBoard(b, s(p, "uid")));
        return with(ok(), "boards", a);
    }

    /** 지운 글 (enabled N) 은 목록에만 남고 없는 글처럼 거절된다. */
    private static JsonObject board(long seq) {
        JsonObject b = boards.get(seq);
        return b == null || "N".equals(s(b, "enabled")) ? null : b;
    }

    private static JsonObject getBoard(JsonObject p) {
        JsonObject b = board(n(p, "seq"));
        if (b == null) return fail(9, "삭제된 게시물입니다.");
        String uid = s(p, "uid");
        // 읽은 수는 사람마다 한 번 (댓글 뒤 다시 읽어도 늘지 않는다)
        if (p.has("readAccess") && p.get("readAccess").getAsBoolean() && readers.get(n(b, "seq")).add(uid)) b.addProperty("readCount", n(b, "readCount") + 1);
        JsonArray imgs = new JsonArray(), list = new JsonArray();
        for (JsonObject i : images.get(n(b, "seq"))) imgs.add(i);
        List<JsonObject> cs = new ArrayList<>();
        for (JsonObject c : comments.values()) if (n(c, "boardSeq") == n(b, "seq")) cs.add(c);
        cs.sort(Comparator.comparingLong((JsonObject c) -> n(c, "parentSeq")).thenComparingLong(c -> n(c, "seq")));
        for (JsonObject c : cs) {
            JsonObject r = c.deepCopy();
            r.addProperty("createTime", format(n(c, "createTime")));
            r.addProperty("createDateText", dateText(n(c, "createTime")));
            r.addProperty("writeAuthAvailable", mine(uid, c));
            list.add(r);
        }
        return with(with(with(ok(), "board", outBoard(b, uid)), "boardImages", imgs), "boardComments", list);
    }

    /** 글쓰기/고치기 (multipart). 그림 자리 i: LOCAL = 새 파일 photo_i, HTTP = 주소가 fileUrl_i 인 지금의 그림, EMPTY = 없음. */
    private static JsonObject setBoard(JsonObject p, Map<String, Upload> up) {
        String uid = s(p, "uid");
        if (!users.containsKey(uid)) return fail(2, "등록되지 않은 아이디입니다.");
        JsonObject b = board(n(p, "seq"));
        if (n(p, "seq") > 0 && b == null) return fail(9, "삭제된 게시물입니다.");
        if (b != null && !mine(uid, b)) return fail(10, "수정 권한이 없습니다.");
        if (b == null) {
            b = new JsonObject();
            b.addProperty("seq", ++seq);
            b.addProperty("uid", uid);
            b.addProperty("readCount", 0);
            b.addProperty("commentCount", 0);
            b.addProperty("enabled", "Y");
            b.addProperty("createTime", System.currentTimeMillis());
            boards.put(seq, b);
            goods.put(seq, new HashSet<>());
            readers.put(seq, new HashSet<>());
            images.put(seq, new ArrayList<>());
        }
        for (String k : new String[]{"title", "contents", "category"}) b.addProperty(k, s(p, k) == null ? "" : s(p, k));
        b.addProperty("notice", "Y".equals(s(p, "notice")) ? "Y" : "N");
        b.addProperty("nickname", !empty(s(p, "nickName")) ? s(p, "nickName") : nickname(uid));
        List<JsonObject> old = images.get(n(b, "seq")), now = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            String type = s(p, "fileType_" + i), file = store("/board/", up.get("photo_" + i));
            if ("HTTP".equals(type)) for (JsonObject o : old) if (s(p, "fileUrl_" + i).endsWith(s(o, "thumbUrl"))) now.add(o);
            if ("LOCAL".equals(type) && file != null) {
                JsonObject img = new JsonObject();
                img.addProperty("fileUrl", file);
                img.addProperty("thumbUrl", file);
                now.add(img);
            }
        }
        images.put(n(b, "seq"), now);
        b.addProperty("thumbUrl", now.isEmpty() ? "" : s(now.get(0), "thumbUrl"));
        return ok();
    }

    private static JsonObject removeBoard(JsonObject p) {
        JsonObject b = board(n(p, "seq"));
        if (b == null) return fail(9, "삭제된 게시물입니다.");
        if (!mine(s(p, "userUid"), b)) return fail(10, "삭제 권한이 없습니다.");
        b.addProperty("enabled", "N");
        return ok();
    }

    private static JsonObject boardGood(JsonObject p) {
        JsonObject b = board(n(p, "boardSeq"));
        String uid = s(p, "uid");
        if (b == null) return fail(9, "삭제된 게시물입니다.");
        if (!users.containsKey(uid)) return fail(2, "등록되지 않은 아이디입니다.");
        Set<String> set = goods.get(n(b, "seq"));
        boolean liked = set.add(uid) || !set.remove(uid);
        b.addProperty("goodCount", set.size());
        JsonObject r = ok();
        r.addProperty("state", liked ? "Y" : "N");
        r.addProperty("count", set.size());
        return r;
    }

    private static JsonObject setComment(JsonObject p) {
        JsonObject b = board(n(p, "boardSeq"));
        String uid = s(p, "userUid");
        if (b == null) return fail(9, "삭제된 게시물입니다.");
        if (!users.containsKey(uid)) return fail(2, "등록되지 않은 아이디입니다.");
        JsonObject c = new JsonObject();
        c.addProperty("seq", ++seq);
        c.addProperty("boardSeq", n(b, "seq"));
        c.addProperty("parentSeq", n(p, "parentSeq") > 0 ? n(p, "parentSeq") : seq);
        c.addProperty("uid", uid);
        c.addProperty("nickname", nickname(uid));
        c.addProperty("contents", s(p, "contents"));
        c.addProperty("createTime", System.currentTimeMillis());
        comments.put(seq, c);
        b.addProperty("commentCount", n(b, "commentCount") + 1);
        JsonObject r = ok();
        r.addProperty("insertSeq", seq);
        return r;
    }

    private static JsonObject updateComment(JsonObject p) {
        JsonObject c = comments.get(n(p, "commentSeq"));
        if (c == null) return fail(11, "삭제된 댓글입니다.");
        if (!mine(s(p, "userUid"), c)) return fail(10, "수정 권한이 없습니다.");
        c.addProperty("contents", s(p, "contents"));
        JsonObject r = ok();
        r.addProperty("insertSeq", n(c, "seq"));
        return r;
    }

    /** 댓글을 지우면 그 답글들도 지운다. */
    private static JsonObject removeComment(JsonObject p) {
        JsonObject c = comments.get(n(p, "seq"));
        if (c == null) return fail(11, "삭제된 댓글입니다.");
        if (!mine(s(p, "userUid"), c)) return fail(10, "삭제 권한이 없습니다.");
        int before = comments.size();
        comments.values().removeIf(x -> x == c || n(c, "parentSeq") == n(c, "seq") && n(x, "parentSeq") == n(c, "seq"));
        JsonObject b = boards.get(n(c, "boardSeq"));
        if (b != null) b.addProperty("commentCount", n(b, "commentCount") - (before - comments.size()));
        JsonObject r = ok();
        r.addProperty("insertSeq", 0);
        return r;
    }

    // ---- 차량번호 조회 ----

    private static JsonObject carNumber(JsonObject p) {
        String no = s(p, "car_no") == null ? "" : s(p, "car_no").replaceAll("\\s", "");
        JsonObject info = plates.containsKey(no) ? plates.get(no).deepCopy() : new JsonObject();
        info.addProperty("return_code", plates.containsKey(no) ? 1 : 0);
        return with(ok(), "carInfo", info);
    }

    // ---- 역지오코딩 (Google Geocoding API 의 대체) ----

    /**
     * GET ?latlng=위도,경도: places.json 의 곳 (이름 → 주소, 위도, 경도) 가운데 1km 안에서 가장 가까운 곳의 주소를 Google 의 XML 꼴로 준다
     * (한국어 formatted_address 는 나라 이름부터). 가까운 곳이 없으면 ZERO_RESULTS.
     */
    private static void geocode(HttpExchange ex) throws IOException {
        // Only latlng is read: key, language and result_type are ignored, whereas Google answers
        // REQUEST_DENIED without a key, and a missing or malformed latlng gives ZERO_RESULTS here
        // where Google answers INVALID_REQUEST.
        Matcher m = Pattern.compile("latlng=([-0-9.]+),([-0-9.]+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
        JsonObject near = null;
        double best = 1000;
        if (m.find()) {
            for (JsonObject place : places.values()) {
                double d = meters(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
                if (d <= best) {
                    best = d;
                    near = place;
                }
            }
        }
        // Google returns several result elements, each with type, address_component, geometry and
        // place_id, while this returns at most one result holding only formatted_address, in
        // Korean whatever language was asked for.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n <status>" + (near == null ? "ZERO_RESULTS</status>\n"
                : "OK</status>\n <result>\n  <formatted_address>대한민국 " + s(near, "address") + "</formatted_address>\n </result>\n") + "</GeocodeResponse>\n";
        send(ex, 200, "application/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** 두 점 사이의 거리 (m, haversine) */
    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
