/*
 * Holds a failure's message; toString returns it, so concatenating the error into a log prints the
 * text.
 */
package cn.galtadex.cupid.android.common.net;

/**
 * 请求失败：服务器返回的错误信息或网络错误的说明
 */
public class ResponseError {
    public String message;

    public ResponseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
