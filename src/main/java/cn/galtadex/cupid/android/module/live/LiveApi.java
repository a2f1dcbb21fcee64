/*
 * Static wrappers for the live-room and payment HTTP endpoints. Each method builds a parameter map
 * with buildParams and creates an ApiRequest for a path under cupid/. It starts that request as a
 * GET or a POST with the expected result type and returns it so the caller can keep it. Results
 * arrive through the supplied ResponseCallback. The methods hold no state of their own, so they
 * can be called in any order.
 */
package cn.galtadex.cupid.android.module.live;

import android.text.TextUtils;

import cn.galtadex.cupid.android.common.BaseApi;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.live.data.CatchLogPage;
import cn.galtadex.cupid.android.module.live.data.DynamicInfo;
import cn.galtadex.cupid.android.module.live.data.DynamicKey;
import cn.galtadex.cupid.android.module.live.data.LivePageData;
import cn.galtadex.cupid.android.module.live.data.PayStatus;
import cn.galtadex.cupid.android.module.live.data.PlaceholderBean;
import cn.galtadex.cupid.android.module.live.data.PrepayRequest;
import cn.galtadex.cupid.android.module.live.data.PrepayResult;
import cn.galtadex.cupid.android.module.live.data.ProductItem;
import cn.galtadex.cupid.android.module.live.data.RoomInfo;
import cn.galtadex.cupid.android.module.live.data.RoomInfo2;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 直播指令
 */

public class LiveApi extends BaseApi {


    /**
     * stageId is sent only when it is neither empty nor "0": stageId "0" sends just pageNum and
     * pageSize, while "3" also adds stageId=3.
     */
    public static ApiRequest<LivePageData> getRoomList(int pageNum, int pageSize, String stageId, ResponseCallback<LivePageData> callback) {
        HashMap<String, Object> hashMap = buildParams("pageNum", pageNum, "pageSize", pageSize);
        if (!TextUtils.isEmpty(stageId) && !stageId.equals("0")) hashMap.put("stageId", stageId);
        ApiRequest<LivePageData> request = new ApiRequest<>("cupid/room/list", hashMap);
        request.get(LivePageData.class, callback);
        return request;
    }

    /**
     * The key path data.status is passed so that only that field of the response is parsed, as an
     * Integer.
     */
    public static ApiRequest<Integer> checkRoom(String roomId, ResponseCallback<Integer> callback) {
        ApiRequest<Integer> request = new ApiRequest<>("cupid/room/check", buildParams("roomId", roomId));
        request.get("data.status", Integer.class, callback);
        return request;
    }

    /**
     * A TypeToken carries the generic List<RoomInfo> type, which a plain Class object cannot
     * express because of type erasure.
     */
    public static ApiRequest<List<RoomInfo>> getLastWinRecords(ResponseCallback<List<RoomInfo>> callback) {
        ApiRequest<List<RoomInfo>> request = new ApiRequest<>("cupid/room/lastWinRecord", buildParams());
        request.get(new TypeToken<List<RoomInfo>>() {
        }.getType(), callback);
        return request;
    }

    /**
     * The room_id argument is sent under the key roomId, the same as in the other room calls.
     */
    public static ApiRequest<DynamicKey> getDynamicKey(String room_id, ResponseCallback<DynamicKey> callback) {
        ApiRequest<DynamicKey> request = new ApiRequest<>("cupid/agora/getDynamicKey", buildParams("roomId", room_id));
        request.get(DynamicKey.class, callback);
        return request;
    }

    /**
     * Joining and leaving a room go out as POST; exitRoom parses its result as Void, so the
     * callback gets no data object.
     */
    public static ApiRequest<RoomInfo2> joinRoom(String roomId, ResponseCallback<RoomInfo2> callback) {
        ApiRequest<RoomInfo2> request = new ApiRequest<>("cupid/room/joinRoom", buildParams("roomId", roomId));
        request.post(RoomInfo2.class, callback);
        return request;
    }
    public static ApiRequest<Void> exitRoom(String roomId, ResponseCallback<Void> callback) {
        ApiRequest<Void> request = new ApiRequest<>("cupid/room/exitRoom", buildParams("roomId", roomId));
        request.post(Void.class, callback);
        return request;
    }

    public static ApiRequest<PlaceholderBean> getProduct(String roomId, ResponseCallback<PlaceholderBean> callback) {
        ApiRequest<PlaceholderBean> request = new ApiRequest<>("cupid/product/getProduct", buildParams("roomId", roomId));
        request.get(PlaceholderBean.class, callback);
        return request;
    }

    /**
     * Sends signKey together with roomId in the query parameters.
     */
    public static ApiRequest<DynamicInfo> getLiveData(String roomId, String signKey, ResponseCallback<DynamicInfo> callback) {
        ApiRequest<DynamicInfo> request = new ApiRequest<>("cupid/room/liveData", buildParams("roomId", roomId, "signKey", signKey));
        request.get(DynamicInfo.class, callback);
        return request;
    }

    /**
     * Paged like getRoomList, with pageNum and pageSize sent alongside roomId.
     */
    public static ApiRequest<CatchLogPage> getWinHistory(String roomId, int pageNum, int pageSize, ResponseCallback<CatchLogPage> callback) {
        ApiRequest<CatchLogPage> request = new ApiRequest<>("cupid/room/winHistory", buildParams("roomId", roomId, "pageNum", pageNum, "pageSize", pageSize));
        request.get(CatchLogPage.class, callback);
        return request;
    }

    /**
     * Every order sends the seven listed fields, and productId is added only when orderType equals
     * "4". Because equals is called on orderType, a null orderType throws a NullPointerException
     * before any request is built.
     */
    public static ApiRequest<PrepayResult> prepay(PrepayRequest params, ResponseCallback<PrepayResult> callback) {
        HashMap<String, Object> hashMap = buildParams("coinCount", params.coinCount,
                "giftCoinCount", params.giftCoinCount,
                "price", params.price,
                "shopId", params.shopId,
                "roomId", params.roomId,
                "orderType", params.orderType,
                "payType", params.payType);
        if (params.orderType.equals("4"))
            hashMap.put("productId", params.productId);
        ApiRequest<PrepayResult> request = new ApiRequest<>("cupid/pay/prepay", hashMap);
        request.post(PrepayResult.class, callback);
        return request;
    }

    /**
     * Reads the state of a single payment order by its orderId.
     */
    public static ApiRequest<PayStatus> getPayStatus(String orderId, ResponseCallback<PayStatus> callback) {
        ApiRequest<PayStatus> request = new ApiRequest<>("cupid/pay/status", buildParams("orderId", orderId));
        request.get(PayStatus.class, callback);
        return request;
    }

    /**
     * The room detail response is parsed as a ProductItem.
     */
    public static ApiRequest<ProductItem> getRoomDetail(String roomId, ResponseCallback<ProductItem> callback) {
        ApiRequest<ProductItem> request = new ApiRequest<>("cupid/room/detail", buildParams("roomId", roomId));
        request.get(ProductItem.class, callback);
        return request;
    }

}
