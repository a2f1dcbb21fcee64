/*
 * Runs one HTTP call against EnvConfig.host on a shared background pool and delivers the outcome
 * to a ResponseCallback on the main thread. Each public get or post hands send a JSON path and a
 * target type. send calls execute, which builds the URL or form body from params through
 * buildQuery; it then walks the path in the reply and deserializes with Gson, and deliver posts
 * the result to the main looper. The cancelled flag is the only state shared between threads, and
 * it is read at delivery time.
 */
package cn.galtadex.cupid.android.common.net;

import android.os.Handler;
import android.os.Looper;

import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.utils.LogUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 接口请求：在后台线程访问 EnvConfig.host + "/" + path，在主线程回调。
 * 回复为 {"code":0,"message":"","data":...}，code不为0或网络错误时回调onFailure。
 */
public class ApiRequest<T> {
    /**
     * A cached pool starts a new thread when all threads are busy and reuses idle ones, so
     * concurrent requests do not queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    /**
     * Ten seconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10 * 1000;

    private String path;
    private Map<String, ?> params;
    /**
     * Volatile because cancel runs on the caller's thread while deliver reads the flag on the main
     * thread.
     */
    private volatile boolean cancelled;

    public ApiRequest(String path, Map<String, ?> params) {
        this.path = path;
        this.params = params;
    }

    /**
     * @param type 可以是Class或TypeToken的Type；Void.class时data为null
     */
    public void get(Type type, ResponseCallback<T> callback) {
        send(false, "data", type, callback);
    }

    /**
     * @param jsonPath 回复中的取值路径，例如"data.status"
     */
    public void get(String jsonPath, Class<T> cls, ResponseCallback<T> callback) {
        // For "data.status" the reply is walked reply → data → status. If any step is missing or
        // is not an object, onSuccess gets null.
        send(false, jsonPath, cls, callback);
    }

    public void post(Type type, ResponseCallback<T> callback) {
        send(true, "data", type, callback);
    }

    /**
     * 取消后不再回调
     */
    public void cancel() {
        // The network call still runs to the end; only the callback is suppressed, including one
        // already posted but not yet run.
        cancelled = true;
    }

    private void send(final boolean post, final String jsonPath, final Type type, final ResponseCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T data = null;
                ResponseError error = null;
                try {
                    // A reply that is not a JSON object, or that has no code, throws here and is
                    // reported like a network failure.
                    JsonObject reply = JsonParser.parseString(execute(post)).getAsJsonObject();
                    if (reply.get("code").getAsInt() != 0) {
                        JsonElement message = reply.get("message");
                        // A missing or null message falls back to a fixed text.
                        error = new ResponseError(message == null || message.isJsonNull() ? "请求失败" : message.getAsString());
                    } else {
                        JsonElement value = reply;
                        for (String key : jsonPath.split("\\.")) {
                            value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(key) : null;
                        }
                        // Void.class skips parsing, so callers of Void endpoints get null data on
                        // success.
                        if (type != Void.class && value != null && !value.isJsonNull()) {
                            data = GSON.fromJson(value, type);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, from the network or from parsing, is logged with the path and
                    // turned into one fixed message for the user.
                    LogUtils.log("请求失败：" + path, e);
                    error = new ResponseError("网络请求失败，请稍后重试");
                }
                deliver(callback, data, error);
            }
        });
    }

    private void deliver(final ResponseCallback<T> callback, final T data, final ResponseError error) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled || callback == null) {
                    return;
                }
                // An error takes precedence over data; data is null whenever error is set.
                if (error != null) {
                    callback.onFailure(ApiRequest.this, error);
                } else {
                    callback.onSuccess(ApiRequest.this, data);
                }
            }
        });
    }

    private String execute(boolean post) throws Exception {
        String query = buildQuery();
        String url = EnvConfig.host + "/" + path;
        // GET puts the query in the URL; POST sends the same string as a form-encoded body below.
        if (!post && query.length() > 0) {
            url = url + "?" + query;
        }
        LogUtils.log("请求：" + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // Status 400 and above reads the error stream, so an error response carrying a JSON
            // envelope is still parsed for its code.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs even when reading throws, so the connection is always released.
            connection.disconnect();
        }
    }

    /**
     * Entries with null values are skipped; keys and values are URL-encoded in UTF-8 and joined
     * with & in the map's iteration order. Example: a="x y", b=null, c=3 gives a=x+y&c=3, and a
     * null or empty map gives an empty string.
     */
    private String buildQuery() throws Exception {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return builder.toString();
    }
}
