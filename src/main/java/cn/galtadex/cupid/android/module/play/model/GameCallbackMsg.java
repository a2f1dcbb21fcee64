/*
 * Game state pushed by the game server: the game's id with started, over and win flags, and a
 * result message.
 */
package cn.galtadex.cupid.android.module.play.model;

/**
 * 游戏服务器推送的游戏状态：开始、结束、输赢
 */
public class GameCallbackMsg {
    public State state;
    public Result result;

    public State getState() {
        return state;
    }

    /**
     * started、over、win为1表示是
     */
    public static class State {
        public String gameId;
        public byte started;
        public byte over;
        public byte win;
    }

    public static class Result {
        public String message;
    }
}
