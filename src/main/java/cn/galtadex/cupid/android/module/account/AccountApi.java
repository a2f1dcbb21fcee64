/*
 * Each method builds an ApiRequest from an endpoint path and params, starts it and returns it so
 * the caller can cancel it. The two login methods send results through saveAccount, so the account
 * is stored before any caller callback runs.
 */
package cn.galtadex.cupid.android.module.account;

import cn.galtadex.cupid.android.common.BaseApi;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.module.account.model.LoginResult;
import cn.galtadex.cupid.android.module.account.model.UserAccount;

/**
 * 账号指令
 */
public class AccountApi extends BaseApi {

    /**
     * 微信授权码登录，成功后保存账号再通知回调
     */
    public static ApiRequest<UserAccount> loginByWeixin(String code, ResponseCallback<UserAccount>... callbacks) {
        // Sent as POST, so the code travels in the form body, not in the URL.
        ApiRequest<UserAccount> request = new ApiRequest<>("cupid/user/loginByWeixin", buildParams("code", code));
        request.post(UserAccount.class, saveAccount(callbacks));
        return request;
    }

    /**
     * 手机号密码登录，成功后保存账号再通知回调
     */
    public static ApiRequest<UserAccount> loginByPhone(String phone, String pwd, ResponseCallback<UserAccount>... callbacks) {
        ApiRequest<UserAccount> request = new ApiRequest<>("cupid/user/loginByPhone", buildParams("phone", phone, "password", pwd));
        request.post(UserAccount.class, saveAccount(callbacks));
        return request;
    }

    public static ApiRequest<LoginResult> fetchLoginInfo(ResponseCallback<LoginResult> callback) {
        ApiRequest<LoginResult> request = new ApiRequest<>("cupid/user/loginInfo", buildParams());
        // The result is not saved; the callback is passed straight through, unlike in the login
        // calls.
        request.get(LoginResult.class, callback);
        return request;
    }

    public static ApiRequest<Void> addInviteUser(String code, ResponseCallback<Void> callback) {
        ApiRequest<Void> request = new ApiRequest<>("cupid/user/addInviteUser", buildParams("code", code));
        // With Void.class the success callback receives null data.
        request.post(Void.class, callback);
        return request;
    }

    public static ApiRequest<UserAccount> getUserInfo(ResponseCallback<UserAccount> callback) {
        ApiRequest<UserAccount> request = new ApiRequest<>("cupid/user/info", buildParams());
        // The fetched account is not stored in AccountManager.
        request.get(UserAccount.class, callback);
        return request;
    }

    /**
     * Because saving comes first, the callbacks already see the new account through
     * AccountManager.getAccount(). Callbacks run in the order given, and with none passed the
     * account is only saved. On failure nothing is stored and every callback gets the same error.
     */
    private static ResponseCallback<UserAccount> saveAccount(final ResponseCallback<UserAccount>[] callbacks) {
        return new ResponseCallback<UserAccount>() {
            @Override
            public void onSuccess(ApiRequest request, UserAccount account) {
                AccountManager.save(account);
                for (ResponseCallback<UserAccount> callback : callbacks) {
                    callback.onSuccess(request, account);
                }
            }

            @Override
            public void onFailure(ApiRequest request, ResponseError error) {
                for (ResponseCallback<UserAccount> callback : callbacks) {
                    callback.onFailure(request, error);
                }
            }
        };
    }
}
