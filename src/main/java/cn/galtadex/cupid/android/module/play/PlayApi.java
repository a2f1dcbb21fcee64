/*
 * Static wrappers for the game's HTTP endpoints. Each builds an ApiRequest from an endpoint path
 * and name-value params, posts it with the expected response class and returns the request. The
 * appeal and end-game calls expect no body (Void); settle answers with ShareInfo.
 */
package cn.galtadex.cupid.android.module.play;

import cn.galtadex.cupid.android.common.BaseApi;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.play.model.ShareInfo;

/**
 * 游戏指令
 */
public class PlayApi extends BaseApi {

    /**
     * 申诉
     */
    public static ApiRequest<Void> report(String recordId, String reason, ResponseCallback<Void> callback) {
        ApiRequest<Void> request = new ApiRequest<>("cupid/game/report", buildParams("recordId", recordId, "reason", reason));
        // The request is returned after posting, so the caller keeps a handle on the request in
        // flight.
        request.post(Void.class, callback);
        return request;
    }

    /**
     * 结算，返回分享信息
     */
    public static ApiRequest<ShareInfo> settle(String type, String recordId, ResponseCallback<ShareInfo> callback) {
        ApiRequest<ShareInfo> request = new ApiRequest<>("cupid/game/settle", buildParams("type", type, "recordId", recordId));
        request.post(ShareInfo.class, callback);
        return request;
    }

    /**
     * 结束游戏，callback可以为空
     */
    public static ApiRequest<Void> endGame(String roomId, String recordId, ResponseCallback<Void> callback) {
        // The callback is passed to post exactly as given, which may be null here.
        ApiRequest<Void> request = new ApiRequest<>("cupid/game/endGame", buildParams("roomId", roomId, "recordId", recordId));
        request.post(Void.class, callback);
        return request;
    }
}
