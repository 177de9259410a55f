package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback server (part of the stand-in server), under /feedback/: each user's
 * feedback sessions kept in memory (seeded from the data file's "feedback" object), new sessions
 * and replies, and uploaded files stored in memory and served back by URL. The answers are the
 * JSON that FeedbackModule and FileUploader parse.
 * <ul>
 * <li>GetFeedbackSessionList.json (userId, token, offset, count): {result, list}, newest first</li>
 * <li>GetFeedbackSession.json (userId, token, feedbackSessionId): {result, feedbackSession}</li>
 * <li>CreateFeedbackSession.json (userId, token, content, additional, imageUrl): the new session</li>
 * <li>ReplyFeedbackSession.json (userId, token, feedbackSessionId, content): the session, reply last</li>
 * <li>UploadFile.json (multipart, the part with a file name): {result, aliyunUrl}</li>
 * <li>file/NAME: an uploaded file</li>
 * </ul>
 */
class FeedbackRoutes implements HttpHandler {
    private static final long HOUR = 60 * 60 * 1000L;
    private final Map<String, List<JsonObject>> sessionsByUser = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;

    /**
     * seed: userId to an array of sessions {content, additional, hoursAgo, messages: [{content,
     * from, jobTitle, hoursAgo}]}; may be null.
     */
    FeedbackRoutes(JsonObject seed) {
        if (seed == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> user : seed.entrySet()) {
            for (JsonElement element : user.getValue().getAsJsonArray()) {
                JsonObject given = element.getAsJsonObject();
                JsonObject session = newSession(str(given, "content"), str(given, "additional"), null,
                        now - given.get("hoursAgo").getAsLong() * HOUR);
                for (JsonElement m : given.getAsJsonArray("messages")) {
                    JsonObject message = m.getAsJsonObject().deepCopy();
                    message.addProperty("createTime", now - message.remove("hoursAgo").getAsLong() * HOUR);
                    session.getAsJsonArray("messages").add(message);
                    session.addProperty("updateTime", message.get("createTime").getAsLong());
                }
                sessions(user.getKey()).add(session);
            }
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/feedback/".length());
        if (api.startsWith("file/")) {
            byte[] file = files.get(api.substring("file/".length()));
            exchange.getResponseHeaders().set("Content-Type", api.endsWith(".png") ? "image/png"
                    : api.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        JsonObject answer;
        if (api.equals("UploadFile.json")) {
            answer = upload(exchange, body);
        } else {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String userId = query.get("userId");
            if (!api.matches("(Get|Create|Reply)FeedbackSession(List)?\\.json")) {
                send(exchange, 404, new byte[0]);
                return;
            }
            if (userId == null || userId.isEmpty() || query.get("token") == null) {
                answer = result(false, "未登录");
            } else {
                answer = sessionApi(api, sessions(userId), query);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject sessionApi(String api, List<JsonObject> sessions, Map<String, String> query) {
        long now = System.currentTimeMillis();
        String content = query.get("content");
        if (api.equals("GetFeedbackSessionList.json")) {
            List<JsonObject> sorted = new ArrayList<>(sessions);
            // Reversed first, so that of sessions with one time the newer comes first.
            Collections.reverse(sorted);
            sorted.sort((a, b) -> Long.compare(b.get("updateTime").getAsLong(), a.get("updateTime").getAsLong()));
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int count = Integer.parseInt(query.getOrDefault("count", "50"));
            JsonArray list = new JsonArray();
            for (int i = offset; i < sorted.size() && i < offset + count; i++) {
                list.add(sorted.get(i));
            }
            JsonObject answer = result(true, "");
            answer.add("list", list);
            return answer;
        }
        if (api.equals("CreateFeedbackSession.json")) {
            if (content == null || content.trim().isEmpty()) {
                return result(false, "内容为空");
            }
            JsonObject session = newSession(content, query.get("additional"), query.get("imageUrl"), now);
            sessions.add(session);
            return withSession(session);
        }
        JsonObject session = null;
        for (JsonObject s : sessions) {
            if (s.get("feedbackSessionId").getAsString().equals(query.get("feedbackSessionId"))) {
                session = s;
            }
        }
        if (session == null) {
            return result(false, "没有这条反馈");
        }
        if (api.equals("ReplyFeedbackSession.json")) {
            if (content == null || content.trim().isEmpty()) {
                return result(false, "内容为空");
            }
            JsonObject message = new JsonObject();
            message.addProperty("content", content);
            message.addProperty("from", 0);
            message.addProperty("createTime", now);
            session.getAsJsonArray("messages").add(message);
            session.addProperty("updateTime", now);
        }
        return withSession(session);
    }

    /**
     * Keeps the multipart part that has a file name, under a new name with its extension.
     */
    private JsonObject upload(HttpExchange exchange, byte[] body) {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return result(false, "不是文件上传");
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String fileName = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
            String data = part.substring(headerEnd + 4, part.length() - 2);
            String name = (nextId++) + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
            files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
            JsonObject answer = result(true, "");
            answer.addProperty("aliyunUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/feedback/file/" + name);
            return answer;
        }
        return result(false, "没有文件");
    }

    private JsonObject newSession(String content, String additional, String imageUrl, long time) {
        JsonObject session = new JsonObject();
        session.addProperty("feedbackSessionId", String.valueOf(nextId++));
        session.addProperty("content", content);
        session.addProperty("additional", additional);
        session.addProperty("imageUrl", imageUrl);
        session.addProperty("createTime", time);
        session.addProperty("updateTime", time);
        session.add("messages", new JsonArray());
        return session;
    }

    private List<JsonObject> sessions(String userId) {
        return sessionsByUser.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private static JsonObject withSession(JsonObject session) {
        JsonObject answer = result(true, "");
        answer.add("feedbackSession", session);
        return answer;
    }

    private static JsonObject result(boolean ok, String reason) {
        JsonObject result = new JsonObject();
        result.addProperty("result", ok);
        result.addProperty("reason", reason);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    private static String str(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
