/*
 * Builds the app's shared GET requests: each static method creates an ApiRequest for one endpoint
 * with the common parameters from buildParams(), starts it with the given callback, and hands the
 * same request object back to the caller.
 */
package cn.galtadex.cupid.android.module.common;

import cn.galtadex.cupid.android.common.BaseApi;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.common.config.AppConfig;
import cn.galtadex.cupid.android.module.common.config.BannerInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CommonApi extends BaseApi {
    /**
     * 获取公共配置信息
     */
    public static ApiRequest<AppConfig> getConfigInfo(ResponseCallback<AppConfig> callback) {
        ApiRequest<AppConfig> request = new ApiRequest<>("cupid/config/getInfo", buildParams());
        request.get(AppConfig.class, callback);
        return request;
    }

    /**
     * 获取广告列表
     */
    public static ApiRequest<List<BannerInfo>> getAdvertiseList(ResponseCallback<List<BannerInfo>> callback) {
        ApiRequest<List<BannerInfo>> request = new ApiRequest<>("cupid/advertise/list", buildParams());
        // The anonymous TypeToken keeps the List<BannerInfo> element type, which a plain class
        // literal would lose to erasure, so the response can be parsed into a typed list.
        request.get(new TypeToken<List<BannerInfo>>() {
        }.getType(), callback);
        return request;
    }



}
