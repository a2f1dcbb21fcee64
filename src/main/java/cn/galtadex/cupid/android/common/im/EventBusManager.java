package cn.galtadex.cupid.android.common.im;

import android.os.Handler;
import android.os.Looper;

import cn.galtadex.cupid.android.common.event.GameEvent;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.callback.ResultCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection to the game/chat server. Registered objects get its state as @GameEvent(type)
 * calls (0 connecting, 1 connected, 2 login ok, 3 login failed, 4 disconnected) and its messages as
 * @MessageHandler(class) calls, always on the main thread; private methods are called too.
 * <p>
 * The socket itself is not built yet: a connect attempt reports connecting, then disconnected, and
 * nothing can be sent.
 */
public class EventBusManager {

    private static EventBusManager instance;

    public static EventBusManager getInstance() {
        if (instance == null) {
            instance = new EventBusManager();
        }
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    /**
     * Set between start() and stop(): the live room wants the connection while it is open.
     */
    private boolean started;
    private boolean connecting;
    private boolean connected;
    private boolean loggedIn;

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
        if (connected) {
            if (!loggedIn) {
                login();
            }
            return;
        }
        if (connecting) {
            return;
        }
        connecting = true;
        postGameEvent(0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // No socket to open yet, so the attempt ends disconnected.
                if (connecting) {
                    connecting = false;
                    LogUtils.log("IM-connect failed");
                    postGameEvent(4);
                }
            }
        });
    }

    public void login() {
        Map<String, Object> request = new HashMap<>();
        request.put("type", "login");
        request.put("uid", AccountManager.getUid());
        request.put("token", AccountManager.getToken());
        boolean sent = send(request, Reply.class, new ResultCallback<Reply>() {
            @Override
            public void onResult(Reply reply) {
                loggedIn = reply != null && reply.code == 0;
                postGameEvent(loggedIn ? 2 : 3);
            }
        });
        if (!sent) {
            postGameEvent(3);
        }
    }

    public void disconnect() {
        boolean wasOpen = connected || connecting;
        connected = false;
        connecting = false;
        loggedIn = false;
        if (wasOpen) {
            postGameEvent(4);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * While started (the live room is open) the manager counts as connecting until it is connected.
     */
    public boolean isConnecting() {
        return !connected && (connecting || started);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Sends a request to the server; the callback gets its answer read as replyType (null when none
     * came) on the main thread. Returns false when nothing was sent: without a socket nothing ever is.
     */
    public <T> boolean send(Object request, Class<T> replyType, ResultCallback<T> callback) {
        return false;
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
                if (method.getParameterTypes().length == 0) {
                    method.invoke(target);
                } else {
                    method.invoke(target, arg);
                }
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
