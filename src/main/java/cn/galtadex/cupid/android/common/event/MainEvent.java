/*
 * Event pairing a numeric type from the class comment with an untyped payload the receiver must
 * cast.
 */
package cn.galtadex.cupid.android.common.event;

/**
 * 首页事件：1 打开网页，2 打开房间，3 广告列表
 */
public class MainEvent {
    private int type;
    private Object data;

    public MainEvent(int type, Object data) {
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
