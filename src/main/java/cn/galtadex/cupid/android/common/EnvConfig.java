package cn.galtadex.cupid.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import cn.galtadex.cupid.android.App;

/**
 * 服务器地址及其下的页面；游戏/聊天服务器与接口同主机
 */
public class EnvConfig {
    private static final String PREFS = "env_config";
    private static final String KEY_HOST = "host";
    private static final String KEY_SOCKET_PORT = "socketPort";
    public static final String DEFAULT_HOST = "http://api.app.example";
    private static final int DEFAULT_SOCKET_PORT = 9100;

    public static String host = DEFAULT_HOST;

    public static String rulesUrl;
    public static String consumeUrl;
    public static String productUrl;
    public static String inviteUrl;
    public static String userIndexUrl;
    public static String chargeUrl;

    public static String socketHost;
    public static int socketPort = DEFAULT_SOCKET_PORT;

    static {
        update();
    }

    /**
     * 切换并保存服务器地址
     */
    public static void setHost(String value) {
        host = value;
        update();
        getPreferences(App.getInstance()).edit().putString(KEY_HOST, value).commit();
    }

    /**
     * 切换并保存游戏/聊天服务器的端口（主机同接口）
     */
    public static void setSocketPort(int value) {
        socketPort = value;
        getPreferences(App.getInstance()).edit().putInt(KEY_SOCKET_PORT, value).commit();
    }

    /**
     * 读取保存的服务器地址
     */
    public static void load(Context context) {
        host = getPreferences(context).getString(KEY_HOST, DEFAULT_HOST);
        socketPort = getPreferences(context).getInt(KEY_SOCKET_PORT, DEFAULT_SOCKET_PORT);
        update();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void update() {
        rulesUrl = host + "/page/rules.html";
        consumeUrl = host + "/page/consume.html";
        productUrl = host + "/page/product.html";
        inviteUrl = host + "/page/invite.html";
        userIndexUrl = host + "/page/user.html";
        chargeUrl = host + "/page/charge.html";
        socketHost = Uri.parse(host).getHost();
    }
}
