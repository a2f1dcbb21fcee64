package cupidstub;

import static cupidstub.CupidStubServer.map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in, on 127.0.0.1, for the game/chat server the app keeps a socket to (the real one
 * commands the claw machines). Started by CupidStubServer with the HTTP server, it shares its data.
 * <p>
 * Protocol: line-delimited JSON over TCP, UTF-8, one object a line.
 * <ul>
 * <li>Request: {"type": T, "seq": n, "data": {...}}. The reply carries the same seq:
 * {"seq": n, "code": 0, "message": "", ...fields}; code != 0 is an error with its message.</li>
 * <li>Push (no seq): {"type": "comment"|"notify"|"game", ...the message's own fields}.</li>
 * </ul>
 * Requests are handled by type through {@link #handlers}, where further types are registered (the
 * app names a request class's type after it: JoinRequest "join"): "login" {uid, token} (the account must
 * exist; everything else needs it), "comment" {roomId, content} (pushed as "comment"
 * {data: {roomId, nickname, content}} to everyone in the room). A win is pushed as "notify"
 * {data: {roomId, type: "1", nickname, prize}} by {@link #roomWon}.
 */
public class GameChatServer {

    /** Handles one request of the session; returns the reply's fields (null: none) or throws ApiError. */
    public interface Handler {
        Object handle(Session session, JsonObject data);
    }

    /** One connected app. */
    public class Session {
        /** The logged-in account; null before login. */
        public volatile CupidStubData.User user;
        private final Socket socket;

        Session(Socket socket) {
            this.socket = socket;
        }

        /** Pushes a message: its JSON with the given type. */
        public void push(String type, Object message) {
            JsonObject json = gson.toJsonTree(message).getAsJsonObject();
            json.addProperty("type", type);
            write(json);
        }

        synchronized void write(JsonObject json) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final CupidStubData data;
    private final Gson gson = new Gson();
    private final ServerSocket serverSocket;

    GameChatServer(CupidStubData data, int port) {
        this.data = data;
        try {
            serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        handlers.put("login", this::login);
        handlers.put("comment", this::comment);
        startThread("cupidstub-socket", this::accept);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session session : sessions) {
            session.close();
        }
    }

    /**
     * Someone won in the room: the catch goes into its history and the recent wins, and everyone in
     * the room gets the notice.
     */
    public void roomWon(String roomId, CupidStubData.User winner) {
        CupidStubData.Room room = data.room(roomId);
        CupidStubData.Catch record = new CupidStubData.Catch();
        record.avatar = winner.headimgurl;
        record.nickname = winner.nickName;
        record.catchTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        record.videoUrl = "";
        record.title = room.productName;
        room.catches.add(0, record);
        CupidStubData.Win win = new CupidStubData.Win();
        win.nickName = winner.nickName;
        win.prizeName = room.productName;
        win.extraText = "";
        data.wins.add(0, win);
        pushToRoom(room, "notify", map("data", map("roomId", roomId, "type", "1",
                "nickname", winner.nickName, "prize", room.productName)));
    }

    private Object login(Session session, JsonObject request) {
        CupidStubData.User user = data.account(string(request, "uid"), string(request, "token"));
        if (user == null) {
            throw new CupidStubServer.ApiError(401, "登录失败");
        }
        session.user = user;
        return null;
    }

    private Object comment(Session session, JsonObject request) {
        CupidStubData.Room room = data.room(string(request, "roomId"));
        String content = string(request, "content");
        if (content == null || content.trim().isEmpty()) {
            throw new CupidStubServer.ApiError(1, "评论内容为空");
        }
        pushToRoom(room, "comment", map("data", map("roomId", room.roomId,
                "nickname", session.user.nickName, "content", content)));
        return null;
    }

    /** To every logged-in session whose account is in the room. */
    private void pushToRoom(CupidStubData.Room room, String type, Object message) {
        for (Session session : sessions) {
            if (session.user != null && room.members.contains(session.user)) {
                session.push(type, message);
            }
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Session session = new Session(serverSocket.accept());
                sessions.add(session);
                startThread("cupidstub-session", () -> read(session));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Session session) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(session.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty()) {
                    session.write(answer(session, line));
                }
            }
        } catch (IOException ignored) {
        } finally {
            session.close();
        }
    }

    /** The reply to one request line. */
    private JsonObject answer(Session session, String line) {
        JsonObject reply = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(line).getAsJsonObject();
            reply.add("seq", request.get("seq"));
            String type = string(request, "type");
            Handler handler = type == null ? null : handlers.get(type);
            if (handler == null) {
                throw new CupidStubServer.ApiError(404, "no such type: " + type);
            }
            if (session.user == null && !type.equals("login")) {
                throw new CupidStubServer.ApiError(401, "请先登录");
            }
            JsonElement data = request.get("data");
            Object fields = handler.handle(session, data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
            reply.addProperty("code", 0);
            reply.addProperty("message", "");
            if (fields != null) {
                for (Map.Entry<String, JsonElement> field : gson.toJsonTree(fields).getAsJsonObject().entrySet()) {
                    reply.add(field.getKey(), field.getValue());
                }
            }
        } catch (CupidStubServer.ApiError e) {
            reply.addProperty("code", e.code);
            reply.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            reply.addProperty("code", 500);
            reply.addProperty("message", String.valueOf(e));
        }
        return reply;
    }

    /** The string at key; null when it is missing or null. */
    static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }
}
