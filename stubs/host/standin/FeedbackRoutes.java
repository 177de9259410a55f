package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The feedback server's part of the stand-in server, under /feedback/, as FeedbackModule and
 * FileUploader call it: each user's feedback sessions kept in memory from start (seeded from the
 * data file's "feedback", times in hours ago), new sessions and replies, and uploaded files kept
 * in memory and served back by URL. Session calls need the user's token, as the reminder calls do.
 * <ul>
 * <li>GetFeedbackSessionList.json (userId, token, offset, count): {result, list}, latest first</li>
 * <li>GetFeedbackSession.json (userId, token, feedbackSessionId): {result, feedbackSession}</li>
 * <li>CreateFeedbackSession.json (userId, token, content, additional, imageUrl): the new session</li>
 * <li>ReplyFeedbackSession.json (userId, token, feedbackSessionId, content): the session, reply last</li>
 * <li>UploadFile.json (multipart; the part with a file name): {result, aliyunUrl}</li>
 * <li>file/NAME: an uploaded file</li>
 * </ul>
 */
class FeedbackRoutes implements StandInServer.Route {
    private static final long HOUR = 60 * 60 * 1000L;
    private StandInServer.Data data;
    private Map<String, List<Session>> sessions;
    private Map<String, byte[]> files;
    private int nextId;

    /** Sets up the state kept in memory afresh from the data file. */
    void reset(StandInServer.Data data) {
        this.data = data;
        sessions = new HashMap<>();
        files = new HashMap<>();
        nextId = 1;
        long now = System.currentTimeMillis();
        if (data.feedback == null) {
            return;
        }
        for (Map.Entry<String, List<Seed>> user : data.feedback.entrySet()) {
            sessions.put(user.getKey(), new ArrayList<Session>());
            for (Seed seed : user.getValue()) {
                Session session = newSession(seed.content, seed.additional, null, now - seed.hoursAgo * HOUR);
                for (Seed given : seed.messages) {
                    session.messages.add(new Message(given.content, given.from, given.jobTitle, now - given.hoursAgo * HOUR));
                    session.updateTime = now - given.hoursAgo * HOUR;
                }
                sessions.get(user.getKey()).add(session);
            }
        }
    }

    @Override
    public synchronized void handle(StandInServer.Call call) throws IOException {
        String api = call.path.substring("/feedback/".length());
        if (api.startsWith("file/")) {
            byte[] file = files.get(api.substring("file/".length()));
            call.send(file == null ? 404 : 200, api.endsWith(".png") ? "image/png"
                    : api.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", file == null ? new byte[0] : file);
        } else if (api.equals("UploadFile.json")) {
            call.json(upload(call));
        } else if (!api.matches("(Get|Create|Reply)FeedbackSession(List)?\\.json")) {
            call.send(404, "text/plain", ("no route " + call.path).getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.User user = StandInServer.user(data, call);
            call.json(user == null ? StandInServer.answer("token错误")
                    : sessionCall(api, sessions.computeIfAbsent(user.userId, k -> new ArrayList<Session>()), call));
        }
    }

    private Map<String, Object> sessionCall(String api, List<Session> mine, StandInServer.Call call) {
        String content = call.param("content");
        boolean blank = content == null || content.trim().isEmpty();
        if (api.equals("GetFeedbackSessionList.json")) {
            List<Session> sorted = new ArrayList<>(mine);
            // Reversed first, so that of sessions with one time the newer comes first.
            Collections.reverse(sorted);
            sorted.sort((a, b) -> Long.compare(b.updateTime, a.updateTime));
            int offset = (int) call.longParam("offset", 0);
            int end = (int) Math.min(sorted.size(), offset + call.longParam("count", 50));
            Map<String, Object> answer = StandInServer.answer(null);
            answer.put("list", offset < end ? sorted.subList(offset, end) : new ArrayList<Session>());
            return answer;
        }
        if (api.equals("CreateFeedbackSession.json")) {
            if (blank) {
                return StandInServer.answer("内容为空");
            }
            Session session = newSession(content, call.param("additional"), call.param("imageUrl"), System.currentTimeMillis());
            mine.add(session);
            return withSession(session);
        }
        Session session = null;
        for (Session s : mine) {
            if (s.feedbackSessionId.equals(call.param("feedbackSessionId"))) {
                session = s;
            }
        }
        if (session == null) {
            return StandInServer.answer("没有这条反馈");
        }
        if (api.equals("ReplyFeedbackSession.json")) {
            if (blank) {
                return StandInServer.answer("内容为空");
            }
            session.updateTime = System.currentTimeMillis();
            session.messages.add(new Message(content, 0, null, session.updateTime));
        }
        return withSession(session);
    }

    /** Keeps the multipart part that has a file name, under a new name with its extension. */
    private Map<String, Object> upload(StandInServer.Call call) {
        String type = String.valueOf(call.exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return StandInServer.answer("没有文件");
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        // ISO-8859-1 maps bytes to chars one to one, so the file's bytes come back unchanged.
        for (String part : new String(call.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String fileName = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
            String name = (nextId++) + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
            files.put(name, part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            Map<String, Object> answer = StandInServer.answer(null);
            answer.put("aliyunUrl", "http://" + call.exchange.getRequestHeaders().getFirst("Host") + "/feedback/file/" + name);
            return answer;
        }
        return StandInServer.answer("没有文件");
    }

    private Session newSession(String content, String additional, String imageUrl, long time) {
        Session session = new Session();
        session.feedbackSessionId = String.valueOf(nextId++);
        session.content = content;
        session.additional = additional;
        session.imageUrl = imageUrl;
        session.createTime = time;
        session.updateTime = time;
        return session;
    }

    private static Map<String, Object> withSession(Session session) {
        Map<String, Object> answer = StandInServer.answer(null);
        answer.put("feedbackSession", session);
        return answer;
    }

    /** A session or a message of the data file: times in hours before start. */
    static class Seed {
        String content;
        String additional;
        int from;
        String jobTitle;
        long hoursAgo;
        List<Seed> messages = new ArrayList<>();
    }

    static class Session {
        String feedbackSessionId;
        String content;
        String additional;
        String imageUrl;
        long createTime;
        long updateTime;
        List<Message> messages = new ArrayList<>();
    }

    static class Message {
        String content;
        int from;
        String jobTitle;
        long createTime;

        Message(String content, int from, String jobTitle, long createTime) {
            this.content = content;
            this.from = from;
            this.jobTitle = jobTitle;
            this.createTime = createTime;
        }
    }
}
