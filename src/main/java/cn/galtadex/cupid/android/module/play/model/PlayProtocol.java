/*
 * Message types exchanged with the game server: a join request for a room, an operation request
 * within a game, and the Reply shared by both.
 */
package cn.galtadex.cupid.android.module.play.model;

/**
 * 与游戏服务器之间的请求和应答
 */
public class PlayProtocol {

    /**
     * 申请开始游戏
     */
    public static class JoinRequest {
        public String roomId;

        public JoinRequest(String roomId) {
            this.roomId = roomId;
        }
    }

    /**
     * 操作请求：type 0 移动，1 放爪
     */
    public static class OperationRequest {
        public String roomId;
        public String gameId;
        public int type;

        // 各方向：1 按下，0 抬起，-1 不变
        public byte left = -1;
        public byte top = -1;
        public byte right = -1;
        public byte bottom = -1;

        public OperationRequest(String roomId, String gameId) {
            this.roomId = roomId;
            this.gameId = gameId;
        }

        /**
         * Sets all four directions at once. For example, (1, -1, -1, -1) presses left and leaves
         * the other three as they were.
         */
        public void setDirections(byte left, byte top, byte right, byte bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * 应答：code 0 成功，开始游戏时带gameId
     */
    public static class Reply {
        public int code;
        public String gameId;
    }
}
