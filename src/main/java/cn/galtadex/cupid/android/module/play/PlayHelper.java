/*
 * Sends game requests over the game-server connection held by EventBusManager and turns its Reply
 * into simpler callbacks. Both methods return false without sending when that connection is not
 * logged in, and the callback is then never called; otherwise they return the result of send.
 * joinGame passes on the reply's code and gameId, while sendOperation reduces the reply to a
 * success flag.
 */
package cn.galtadex.cupid.android.module.play;

import cn.galtadex.cupid.android.common.im.EventBusManager;
import cn.galtadex.cupid.android.module.play.model.PlayProtocol;
import cn.galtadex.cupid.android.utils.callback.BiCallback;
import cn.galtadex.cupid.android.utils.callback.ResultCallback;

/**
 * 通过游戏服务器的连接发送游戏请求
 */
public class PlayHelper {

    /**
     * 申请开始游戏，回调错误码和gameId（成功时gameId不为空）
     *
     * @return false表示没有发出请求，不会有回调
     */
    public static boolean joinGame(String roomId, final BiCallback<Integer, String> callback) {
        if (!EventBusManager.getInstance().isLoggedIn()) {
            return false;
        }
        return EventBusManager.getInstance().send(new PlayProtocol.JoinRequest(roomId), PlayProtocol.Reply.class,
                new ResultCallback<PlayProtocol.Reply>() {
                    @Override
                    public void onResult(PlayProtocol.Reply reply) {
                        // A missing reply is reported as code -1 with no gameId, so callers see a
                        // failure instead of a null reply.
                        if (reply == null) {
                            callback.onResult(-1, null);
                        } else {
                            callback.onResult(reply.code, reply.gameId);
                        }
                    }
                });
    }

    /**
     * 发送移动或放爪操作，回调是否成功
     *
     * @return false表示没有发出请求，不会有回调
     */
    public static boolean sendOperation(PlayProtocol.OperationRequest request, final ResultCallback<Boolean> callback) {
        if (!EventBusManager.getInstance().isLoggedIn()) {
            return false;
        }
        return EventBusManager.getInstance().send(request, PlayProtocol.Reply.class,
                new ResultCallback<PlayProtocol.Reply>() {
                    @Override
                    public void onResult(PlayProtocol.Reply reply) {
                        // Success only when a reply arrived and its code is 0; a null reply counts
                        // as failure.
                        callback.onResult(reply != null && reply.code == 0);
                    }
                });
    }
}
