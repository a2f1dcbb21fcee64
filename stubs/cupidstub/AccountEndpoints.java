package cupidstub;

import java.util.Map;

/**
 * The account part of the stand-in for the app's server (CupidStubServer): WeChat code login (one
 * account per code), phone login (a new phone makes its account; a known phone needs its password),
 * the login info (the inviter), adding another account's invite code, and the account's info. The
 * real server asks WeChat who the code belongs to; this one takes the code itself as the identity.
 * Accounts are CupidStubData.usersByToken; later calls name theirs by the uid and token params.
 */
class AccountEndpoints {

    static Object loginByWeixin(CupidStubData data, Map<String, String> params) {
        String code = required(params, "code", "缺少授权码");
        synchronized (data) {
            for (CupidStubData.User user : data.usersByToken.values()) {
                if (code.equals(user.wxCode)) {
                    return user;
                }
            }
            CupidStubData.User user = data.addUser(null);
            user.nickName = "微信用户" + user.uid;
            user.wxCode = code;
            return user;
        }
    }

    static Object loginByPhone(CupidStubData data, Map<String, String> params) {
        String phone = required(params, "phone", "请输入手机号");
        String password = required(params, "password", "请输入密码");
        synchronized (data) {
            for (CupidStubData.User user : data.usersByToken.values()) {
                if (phone.equals(user.phone)) {
                    if (!password.equals(user.password)) {
                        throw new CupidStubServer.ApiError(1, "手机号或密码错误");
                    }
                    return user;
                }
            }
            CupidStubData.User user = data.addUser("用户" + phone.substring(Math.max(0, phone.length() - 4)));
            user.phone = phone;
            user.password = password;
            return user;
        }
    }

    static Object loginInfo(CupidStubData data, Map<String, String> params) {
        return CupidStubServer.map("inviter", account(data, params).inviter);
    }

    static Object addInviteUser(CupidStubData data, Map<String, String> params) {
        CupidStubData.User user = account(data, params);
        String code = required(params, "code", "请输入邀请码");
        for (CupidStubData.User inviter : data.usersByToken.values()) {
            if (inviter != user && code.equalsIgnoreCase(inviter.inviteCode)) {
                user.inviter = inviter.uid;
                return null;
            }
        }
        throw new CupidStubServer.ApiError(1, "邀请码不存在");
    }

    static Object info(CupidStubData data, Map<String, String> params) {
        return account(data, params);
    }

    /** The account the uid and token params name; refused when they name none. */
    private static CupidStubData.User account(CupidStubData data, Map<String, String> params) {
        CupidStubData.User user = data.account(params.get("uid"), params.get("token"));
        if (user == null) {
            throw new CupidStubServer.ApiError(2, "请先登录");
        }
        return user;
    }

    private static String required(Map<String, String> params, String key, String message) {
        String value = params.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new CupidStubServer.ApiError(1, message);
        }
        return value.trim();
    }
}
