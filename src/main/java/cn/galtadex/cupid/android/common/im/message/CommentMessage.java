package cn.galtadex.cupid.android.common.im.message;

/**
 * A comment someone sent to a room's chat.
 */
public class CommentMessage {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String roomId;
        public String nickname;
        public String content;
    }
}
