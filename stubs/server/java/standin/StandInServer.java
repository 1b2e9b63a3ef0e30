/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server (JDK httpserver) on a
 * loopback port that keeps what is posted in memory (uploaded files in a temp folder) and answers
 * from it, with the JSON shapes the app parses. Seed data: seed.json beside this class.
 * Run: see the README (prints its address); tests start it in-process with start(0).
 */
package standin;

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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {
    private final HttpServer server;
    private final Path fileDir;
    public final JsonObject seed;
    private final JsonObject student;
    private final JsonArray tasks;
    private final JsonArray skillExams;
    private final Map<String, String> tokens = new LinkedHashMap<>();
    /** Everything posted, by endpoint name: taskcommits, certificates, skillExamUploads, spaceFiles. */
    public final Map<String, JsonArray> posted = new LinkedHashMap<>();

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        student = seed.getAsJsonObject("student");
        tasks = seed.getAsJsonArray("tasks");
        skillExams = seed.getAsJsonArray("skillExams");
        fileDir = Files.createTempDirectory("standin-files");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on the given port (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public JsonArray posted(String name) {
        return posted.computeIfAbsent(name, k -> new JsonArray());
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 0));
        System.out.println("stand-in server at " + s.baseUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/files/") || path.startsWith("/space/download/")) {
                serveFile(ex, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.startsWith("/h5-students") || path.startsWith("/wechat-students")) {
                String page = ex.getRequestURI().toString();
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + page + "</title></head><body><h1>"
                        + page + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v1/choir/version")) {
                JsonObject version = seed.getAsJsonObject("version").deepCopy();
                version.addProperty("downloadUrl", baseUrl() + version.get("downloadUrl").getAsString());
                json(ex, 200, wrap(version));
            } else if (path.equals("/v2/login") && method.equals("POST")) {
                login(ex);
            } else if (path.equals("/v2/wechat/bind") && method.equals("POST")) {
                JsonObject req = body(ex);
                boolean known = student.get("sn").getAsString().equals(req.has("login_name") ? req.get("login_name").getAsString() : "")
                        && student.get("password").getAsString().equals(req.has("password") ? req.get("password").getAsString() : "");
                if (!known || !req.has("unionid")) {
                    json(ex, 401, message(401, "用户名或密码错误"));
                    return;
                }
                student.addProperty("unionid", req.get("unionid").getAsString());
                json(ex, 200, message(200, "ok"));
            } else if (path.equals("/v1/assets") && method.equals("POST")) {
                assets(ex);
            } else if (!authorized(ex)) {
                json(ex, 401, message(401, "请重新登录"));
            } else if (path.equals("/space/upload") && method.equals("POST")) {
                spaceUpload(ex);
            } else if (path.equals("/v2/lessons")) {
                JsonArray out = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("lessons")) {
                    if (e.getAsJsonObject().get("textbook").getAsString().equals(query.get("textbook"))) out.add(e);
                }
                json(ex, 200, out);
            } else if (path.equals("/v2/taskspublish") && method.equals("GET")) {
                json(ex, 200, tasksFor(query));
            } else if (path.matches("/v2/taskspublish/[^/]+/marked") && method.equals("POST")) {
                JsonObject task = byId(tasks, "id", path.split("/")[3]);
                if (task == null) {
                    json(ex, 404, message(404, "no such task"));
                    return;
                }
                task.getAsJsonArray("markedBy").add(currentStudent(ex));
                json(ex, 200, message(200, "ok"));
            } else if (path.equals("/v2/taskcommits")) {
                if (method.equals("POST")) {
                    JsonObject commit = body(ex);
                    commit.addProperty("createdAt", System.currentTimeMillis());
                    posted("taskcommits").add(commit);
                    json(ex, 200, message(200, "ok"));
                } else {
                    JsonArray out = new JsonArray();
                    for (JsonElement e : posted("taskcommits")) {
                        if (matches(e.getAsJsonObject(), query, "sId") && ofSubject(e.getAsJsonObject(), query.get("subject"))) out.add(e);
                    }
                    json(ex, 200, wrap(out));
                }
            } else if (path.matches("/v2/achievements/[^/]+/newest") && method.equals("PUT")) {
                for (JsonElement e : student.getAsJsonArray("achievement")) {
                    JsonObject a = e.getAsJsonObject();
                    a.addProperty("newest", 0);
                    for (Map.Entry<String, JsonElement> kind : a.getAsJsonObject("achievements").entrySet()) {
                        kind.getValue().getAsJsonObject().addProperty("newest", 0);
                    }
                }
                json(ex, 200, message(200, "ok"));
            } else if (path.matches("/v2/achievements/[^/]+") && method.equals("GET")) {
                json(ex, 200, wrap(student.get("achievement")));
            } else if (path.equals("/v2/association/posts") && method.equals("POST")) {
                posted("associationPosts").add(body(ex));
                json(ex, 200, message(200, "ok"));
            } else if (path.equals("/v2/extra/students/certificate/settings") && method.equals("GET")) {
                json(ex, 200, wrap(seed.get("bonusSettings")));
            } else if (path.equals("/v2/extra/students/certificate") && method.equals("POST")) {
                posted("certificates").add(body(ex));
                json(ex, 200, message(200, "ok"));
            } else if (path.equals("/v2/skillExams")) {
                if (method.equals("POST")) {
                    JsonObject upload = body(ex);
                    JsonObject exam = upload.has("eId") ? byId(skillExams, "_id", upload.get("eId").getAsString()) : null;
                    if (exam == null) {
                        json(ex, 404, message(404, "no such exam"));
                        return;
                    }
                    JsonObject done = exam.deepCopy();
                    for (Map.Entry<String, JsonElement> e : upload.entrySet()) done.add(e.getKey(), e.getValue());
                    done.addProperty("_id", UUID.randomUUID().toString());
                    done.addProperty("exam", "history");
                    done.addProperty("t0", System.currentTimeMillis());
                    done.addProperty("t1", System.currentTimeMillis());
                    skillExams.add(done);
                    json(ex, 200, message(200, "ok"));
                } else {
                    json(ex, 200, wrap(skillExamsFor(query)));
                }
            } else {
                json(ex, 404, message(404, "not found: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            json(ex, 400, message(400, String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- endpoints

    private void login(HttpExchange ex) throws IOException {
        JsonObject req = body(ex);
        String name = req.has("login_name") ? req.get("login_name").getAsString() : "";
        String password = req.has("password") ? req.get("password").getAsString() : "";
        if (!name.equals(student.get("sn").getAsString()) || !password.equals(student.get("password").getAsString())) {
            json(ex, 401, message(401, "用户名或密码错误"));
            return;
        }
        String token = "Bearer " + UUID.randomUUID();
        tokens.put(token, student.get("_id").getAsString());
        JsonObject user = student.deepCopy();
        user.remove("password");
        user.addProperty("Authorization", token);
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.add("schedule", seed.get("schedule"));
        data.add("teachingMaterial", seed.get("teachingMaterial"));
        json(ex, 200, wrap(data));
    }

    /** Multipart upload: keeps each file, answers url, url1… (and cover for a video, type 3). */
    private void assets(HttpExchange ex) throws IOException {
        Multipart form = Multipart.parse(ex);
        if (form.files.isEmpty()) {
            json(ex, 400, message(400, "no file"));
            return;
        }
        JsonObject out = new JsonObject();
        int i = 0;
        for (Map.Entry<String, byte[]> f : form.files) {
            String url = keep(f.getKey(), f.getValue());
            out.addProperty(i == 0 ? "url" : "url" + i, url);
            if (i == 0 && "3".equals(form.fields.get("type"))) out.addProperty("cover", url);
            i++;
        }
        json(ex, 200, out);
    }

    /** Cloud-space upload: keeps the file under its parent folder id. */
    private void spaceUpload(HttpExchange ex) throws IOException {
        Multipart form = Multipart.parse(ex);
        if (form.files.isEmpty()) {
            json(ex, 400, message(400, "no file"));
            return;
        }
        Map.Entry<String, byte[]> f = form.files.get(0);
        String url = keep(f.getKey(), f.getValue());
        JsonObject record = new JsonObject();
        record.addProperty("id", url.substring(url.lastIndexOf('/') + 1));
        record.addProperty("name", f.getKey());
        record.addProperty("parentId", form.fields.get("parentId"));
        record.addProperty("size", f.getValue().length);
        record.addProperty("url", url);
        posted("spaceFiles").add(record);
        JsonObject out = message(200, "ok");
        out.add("data", record);
        json(ex, 200, out);
    }

    private String keep(String fileName, byte[] data) throws IOException {
        String dot = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String id = UUID.randomUUID().toString().replace("-", "") + dot;
        Files.write(fileDir.resolve(id), data);
        return baseUrl() + "/files/" + id;
    }

    private void serveFile(HttpExchange ex, String id) throws IOException {
        Path p = fileDir.resolve(id).normalize();
        if (!p.startsWith(fileDir) || !Files.isRegularFile(p)) {
            json(ex, 404, message(404, "no such file"));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(p));
    }

    private JsonArray tasksFor(Map<String, String> query) {
        JsonArray out = new JsonArray();
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            if (!matches(t, query, "grade", "term", "aId", "year", "klass", "textbook")) continue;
            JsonObject copy = t.deepCopy();
            copy.remove("markedBy");
            copy.addProperty("marked", t.getAsJsonArray("markedBy").size() > 0);
            out.add(copy);
        }
        return out;
    }

    private JsonArray skillExamsFor(Map<String, String> query) {
        List<JsonElement> hits = new ArrayList<>();
        for (JsonElement e : skillExams) {
            JsonObject x = e.getAsJsonObject();
            boolean history = "history".equals(query.get("exam"));
            boolean isHistory = x.has("exam") && "history".equals(x.get("exam").getAsString());
            if (history != isHistory) continue;
            if (!"all".equals(query.getOrDefault("type", "all")) && !matches(x, query, "type")) continue;
            if (history && !matches(x, query, "sId")) continue;
            if (matches(x, query, "aId", "grade", "klass")) hits.add(e);
        }
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(hits.size(), offset + limit); i++) page.add(hits.get(i));
        return page;
    }

    /** Whether a task commit is for a task of the subject (through the task's textbook). */
    private boolean ofSubject(JsonObject commit, String subject) {
        if (subject == null) return true;
        JsonObject task = commit.has("tId") ? byId(tasks, "tId", commit.get("tId").getAsString()) : null;
        if (task == null) return false;
        for (JsonElement schedule : student.getAsJsonArray("schedules")) {
            JsonObject textbook = schedule.getAsJsonObject().getAsJsonObject("textbook");
            if (textbook.get("_id").getAsString().equals(task.get("textbook").getAsString())) {
                return textbook.get("subject").getAsString().equals(subject);
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    private boolean authorized(HttpExchange ex) {
        return tokens.containsKey(ex.getRequestHeaders().getFirst("Authorization"));
    }

    private String currentStudent(HttpExchange ex) {
        return tokens.get(ex.getRequestHeaders().getFirst("Authorization"));
    }

    /** Whether every named query value that is given equals the object's value. */
    private static boolean matches(JsonObject o, Map<String, String> query, String... keys) {
        for (String k : keys) {
            String want = query.get(k);
            if (want == null) continue;
            if (!o.has(k) || !o.get(k).getAsString().equals(want)) return false;
        }
        return true;
    }

    private static JsonObject byId(JsonArray array, String key, String id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("data", data);
        return o;
    }

    private static JsonObject message(int code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", text);
        return o;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A multipart/form-data body: its text fields and its files (file name → bytes), in order. */
    static final class Multipart {
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<Map.Entry<String, byte[]>> files = new ArrayList<>();

        static Multipart parse(HttpExchange ex) throws IOException {
            Multipart form = new Multipart();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.contains("boundary=")) return form;
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            byte[] body = readAll(ex.getRequestBody());
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF
                int next = indexOf(body, delimiter, start);
                if (next < 0) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) form.files.add(new java.util.AbstractMap.SimpleEntry<>(fileName, content));
                else if (name != null) form.fields.put(name, new String(content, StandardCharsets.UTF_8));
                pos = next;
            }
            return form;
        }

        private static String attribute(String headers, String key) {
            String marker = " " + key + "=\"";
            int i = headers.indexOf(marker);
            if (i < 0) i = headers.indexOf(";" + key + "=\"");
            if (i < 0) return null;
            int s = headers.indexOf('"', i) + 1;
            return headers.substring(s, headers.indexOf('"', s));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
