package cn.galtadex.cupid.android.common.im.message;

import cn.galtadex.cupid.android.common.im.EventBusManager;
import cn.galtadex.cupid.android.utils.callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class CommentSender {

    /**
     * Sends a comment to the room's chat; the callback gets true when the server took it. Returns
     * false when it could not be sent, and then the callback is not called.
     */
    public static boolean send(String roomId, String text, final ResultCallback<Boolean> callback) {
        Map<String, Object> message = new HashMap<>();
        message.put("type", "comment");
        message.put("roomId", roomId);
        message.put("content", text);
        return EventBusManager.getInstance().send(message, EventBusManager.Reply.class,
                new ResultCallback<EventBusManager.Reply>() {
                    @Override
                    public void onResult(EventBusManager.Reply reply) {
                        callback.onResult(reply != null && reply.code == 0);
                    }
                });
    }
}
