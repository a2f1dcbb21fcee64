package cn.galtadex.cupid.android.common.im.message;

/**
 * A notice to a room; type "1" says who won which prize.
 */
public class LiveNotifyMessage {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String roomId;
        public String type;
        public String nickname;
        public String prize;
    }
}
