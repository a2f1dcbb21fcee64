/*
 * Keeps the account in a static cache backed by preferences. getAccount loads it lazily, save and
 * logout change the cache and storage together, and uid, token, login state and the cookie string
 * are all derived from it.
 */
package cn.galtadex.cupid.android.module.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.http.JsonUtils;
import cn.galtadex.cupid.android.module.account.model.UserAccount;

import java.io.File;

/**
 * 当前登录账号，以JSON保存在SharedPreferences中
 */
public class AccountManager {
    /**
     * Used both as the preferences file name and as the key inside that file.
     */
    private static final String KEY_ACCOUNT = "account";

    private static UserAccount account;

    private static SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences(KEY_ACCOUNT, Context.MODE_PRIVATE);
    }

    public static UserAccount getAccount() {
        // Loaded only once; when nothing is stored, the cache stays null and storage is read again
        // on the next call.
        if (account == null) {
            String json = getPreferences().getString(KEY_ACCOUNT, null);
            if (!TextUtils.isEmpty(json)) {
                account = JsonUtils.fromJson(json, UserAccount.class);
            }
        }
        return account;
    }

    public static String getUid() {
        UserAccount account = getAccount();
        return account != null ? account.uid : null;
    }

    public static String getToken() {
        UserAccount account = getAccount();
        return account != null ? account.token : null;
    }

    public static boolean isLoggedIn() {
        // Logged in means the token is non-empty, so a stored account without a token counts as
        // logged out.
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * 网页cookie，形如"uid=1&token=abc"；未登录时为空串
     */
    public static String getCookieString() {
        if (!isLoggedIn()) {
            return "";
        }
        // uid and token are joined as they are, without URL-encoding.
        return "uid=" + getUid() + "&token=" + getToken();
    }

    /**
     * 分享图片的本地路径
     */
    public static String getShareImagePath() {
        return new File(App.getInstance().getFilesDir(), "share.png").getPath();
    }

    public static void save(UserAccount data) {
        account = data;
        // apply writes in the background; the cache already holds the new value, so reads see it
        // at once.
        getPreferences().edit().putString(KEY_ACCOUNT, JsonUtils.toJson(data)).apply();
    }

    public static void logout() {
        account = null;
        getPreferences().edit().remove(KEY_ACCOUNT).apply();
    }
}
