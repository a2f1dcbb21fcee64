package cn.galtadex.cupid.android.common.im;

import android.os.Handler;
import android.os.Looper;

import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.common.event.GameEvent;
import cn.galtadex.cupid.android.common.im.message.CommentMessage;
import cn.galtadex.cupid.android.common.im.message.LiveNotifyMessage;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.play.model.GameCallbackMsg;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.callback.ResultCallback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection to the game/chat server (EnvConfig.socketHost:socketPort). Registered objects get
 * its state as @GameEvent(type) calls (0 connecting, 1 connected, 2 login ok, 3 login failed, 4
 * disconnected) and its messages as @MessageHandler(class) calls, always on the main thread;
 * private methods are called too.
 * <p>
 * Protocol: line-delimited JSON over TCP. A request goes as {"type", "seq", "data": the request};
 * its reply comes back with the same seq: {"seq", "code", "message", ...}, read as the caller's
 * reply class. Lines without a seq are pushed messages, read whole as the class of their "type"
 * ("comment" CommentMessage, "notify" LiveNotifyMessage, "game" GameCallbackMsg).
 */
public class EventBusManager {

    private static EventBusManager instance;

    public static EventBusManager getInstance() {
        if (instance == null) {
            instance = new EventBusManager();
        }
        return instance;
    }

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final long RECONNECT_DELAY = 3000;
    private static final Map<String, Class<?>> MESSAGE_TYPES = new HashMap<>();

    static {
        MESSAGE_TYPES.put("comment", CommentMessage.class);
        MESSAGE_TYPES.put("notify", LiveNotifyMessage.class);
        MESSAGE_TYPES.put("game", GameCallbackMsg.class);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();
    /**
     * Writes to the socket, one line at a time, off the main thread.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Requests sent and not answered yet, by seq.
     */
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();

    /**
     * Set between start() and stop(): the live room wants the connection while it is open.
     */
    private boolean started;
    private boolean loggedIn;
    private boolean loggingIn;
    private int lastSeq;
    /**
     * The open connection; null while connecting or closed.
     */
    private Socket socket;
    /**
     * The connection attempt in progress or open (null: none); what an older one reports is ignored.
     */
    private Object attempt;
    /**
     * While started, a lost or failed connection is tried again after a while.
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    public void start() {
        started = true;
        connect();
    }

    public void stop() {
        started = false;
        disconnect();
    }

    /**
     * Once connected it logs in by itself. Already connected but not logged in, it logs in again.
     */
    public void connect() {
        if (socket != null) {
            if (!loggedIn && !loggingIn) {
                login();
            }
            return;
        }
        if (attempt != null) {
            return;
        }
        handler.removeCallbacks(reconnectTask);
        postGameEvent(0);
        final Object attempt = this.attempt = new Object();
        final String host = EnvConfig.socketHost;
        final int port = EnvConfig.socketPort;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onOpened(attempt, socket);
                        }
                    });
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        onLine(line);
                    }
                } catch (IOException e) {
                    LogUtils.log("IM-connection ended", e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onClosed(attempt, socket);
                    }
                });
            }
        }, "im-socket").start();
    }

    public void login() {
        Map<String, Object> request = new HashMap<>();
        request.put("type", "login");
        request.put("uid", AccountManager.getUid());
        request.put("token", AccountManager.getToken());
        final Object attempt = this.attempt;
        loggingIn = send(request, Reply.class, new ResultCallback<Reply>() {
            @Override
            public void onResult(Reply reply) {
                // A connection dropped meanwhile has already been reported as such.
                if (attempt != EventBusManager.this.attempt) {
                    return;
                }
                loggingIn = false;
                loggedIn = reply != null && reply.code == 0;
                postGameEvent(loggedIn ? 2 : 3);
            }
        });
        if (!loggingIn) {
            postGameEvent(3);
        }
    }

    public void disconnect() {
        boolean wasOpen = attempt != null;
        handler.removeCallbacks(reconnectTask);
        close();
        if (wasOpen) {
            postGameEvent(4);
        }
    }

    public boolean isConnected() {
        return socket != null;
    }

    /**
     * A connection attempt is under way and not open yet.
     */
    public boolean isConnecting() {
        return socket == null && attempt != null;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Sends a request to the server; the callback gets its answer read as replyType (null when none
     * came) on the main thread. The request's type is its "type" entry when it is a Map, else its
     * class's name without "Request" (JoinRequest: "join"). Returns false when nothing was sent.
     */
    public <T> boolean send(Object request, Class<T> replyType, ResultCallback<T> callback) {
        if (socket == null) {
            return false;
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", typeOf(request));
        json.addProperty("seq", ++lastSeq);
        json.add("data", gson.toJsonTree(request));
        pending.put(lastSeq, new Pending(replyType, callback));
        final Socket socket = this.socket;
        final byte[] line = (json + "\n").getBytes(StandardCharsets.UTF_8);
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(line);
                    out.flush();
                } catch (IOException e) {
                    // The reading thread then ends and reports the connection closed.
                    LogUtils.log("IM-send failed", e);
                    closeQuietly(socket);
                }
            }
        });
        return true;
    }

    private static String typeOf(Object request) {
        if (request instanceof Map && ((Map<?, ?>) request).get("type") instanceof String) {
            return (String) ((Map<?, ?>) request).get("type");
        }
        String name = request.getClass().getSimpleName();
        if (name.endsWith("Request")) {
            name = name.substring(0, name.length() - "Request".length());
        }
        return name.substring(0, 1).toLowerCase(Locale.ROOT) + name.substring(1);
    }

    private void onOpened(Object attempt, Socket socket) {
        if (attempt != this.attempt) {
            closeQuietly(socket);
            return;
        }
        this.socket = socket;
        postGameEvent(1);
        login();
    }

    private void onClosed(Object attempt, Socket socket) {
        closeQuietly(socket);
        if (attempt != this.attempt) {
            return;
        }
        close();
        postGameEvent(4);
        if (started) {
            handler.postDelayed(reconnectTask, RECONNECT_DELAY);
        }
    }

    /**
     * A line read from the server (on the socket's thread): a reply to a request, or a message.
     */
    private void onLine(String line) {
        try {
            JsonObject json = JsonParser.parseString(line).getAsJsonObject();
            JsonElement seq = json.get("seq");
            if (seq != null && !seq.isJsonNull()) {
                Pending request = pending.remove(seq.getAsInt());
                if (request != null) {
                    request.answer(gson.fromJson(json, request.replyType));
                }
            } else {
                Class<?> type = MESSAGE_TYPES.get(json.get("type").getAsString());
                if (type != null) {
                    dispatch(gson.fromJson(json, type));
                }
            }
        } catch (RuntimeException e) {
            LogUtils.log("IM-bad line: " + line, e);
        }
    }

    /**
     * Drops the connection; requests still waiting get null.
     */
    private void close() {
        attempt = null;
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
        }
        loggedIn = false;
        loggingIn = false;
        for (Integer seq : pending.keySet()) {
            Pending request = pending.remove(seq);
            if (request != null) {
                request.answer(null);
            }
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Adds the object's @MessageHandler and @GameEvent methods, those of its app superclasses too.
     */
    public void register(Object target) {
        unregister(target);
        for (Class<?> c = target.getClass(); c != null && c.getName().startsWith("cn.galtadex.cupid.android."); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                MessageHandler messageHandler = method.getAnnotation(MessageHandler.class);
                GameEvent gameEvent = method.getAnnotation(GameEvent.class);
                if (messageHandler != null || gameEvent != null) {
                    method.setAccessible(true);
                    subscribers.add(new Subscriber(target, method,
                            messageHandler != null ? messageHandler.value() : null,
                            gameEvent != null ? gameEvent.value() : -1));
                }
            }
        }
    }

    public void unregister(Object target) {
        for (Subscriber subscriber : subscribers) {
            if (subscriber.target == target) {
                subscribers.remove(subscriber);
            }
        }
    }

    private void postGameEvent(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Subscriber subscriber : subscribers) {
                    if (subscriber.gameEvent == type && subscribers.contains(subscriber)) {
                        subscriber.invoke(type);
                    }
                }
            }
        });
    }

    /**
     * Hands a message read from the server to the methods that take its class.
     */
    void dispatch(final Object message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Subscriber subscriber : subscribers) {
                    if (subscriber.messageType != null && subscriber.messageType.isInstance(message)
                            && subscribers.contains(subscriber)) {
                        subscriber.invoke(message);
                    }
                }
            }
        });
    }

    /**
     * The server's answer to a login or a comment: code 0 is success.
     */
    public static class Reply {
        public int code;
    }

    private class Pending {
        final Class<?> replyType;
        final ResultCallback<Object> callback;

        @SuppressWarnings("unchecked")
        Pending(Class<?> replyType, ResultCallback<?> callback) {
            this.replyType = replyType;
            this.callback = (ResultCallback<Object>) callback;
        }

        void answer(final Object reply) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(reply);
                }
            });
        }
    }

    private static class Subscriber {
        final Object target;
        final Method method;
        final Class<?> messageType;
        final int gameEvent;

        Subscriber(Object target, Method method, Class<?> messageType, int gameEvent) {
            this.target = target;
            this.method = method;
            this.messageType = messageType;
            this.gameEvent = gameEvent;
        }

        void invoke(Object arg) {
            try {
                method.invoke(target, arg);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
