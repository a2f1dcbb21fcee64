/*
 * Event pairing a numeric type from the class comment with an untyped payload the receiver must
 * cast.
 */
package cn.galtadex.cupid.android.common.event;

/**
 * 账号事件：1 账号信息已刷新，2 登录结果，3 退出登录
 */
public class AccountEvent {
    private int type;
    private Object data;

    public AccountEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
