package cn.galtadex.cupid.android.common;

import cn.galtadex.cupid.android.common.event.AccountEvent;
import cn.galtadex.cupid.android.common.event.MainEvent;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.module.account.AccountApi;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.model.UserAccount;
import cn.galtadex.cupid.android.module.common.CommonApi;
import cn.galtadex.cupid.android.module.common.config.BannerInfo;
import cn.galtadex.cupid.android.utils.callback.ResultCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号信息刷新和广告列表
 */
public class AppDataService {
    private static AppDataService instance;

    private List<BannerInfo> adList;
    private boolean adShown;

    public static synchronized AppDataService getInstance() {
        if (instance == null) {
            instance = new AppDataService();
        }
        return instance;
    }

    /**
     * 重新获取登录账号的信息，成功后发送AccountEvent 1
     */
    public void refresh() {
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        AccountApi.getUserInfo(new ResponseCallback<UserAccount>() {
            @Override
            public void onSuccess(ApiRequest request, UserAccount account) {
                if (account != null) {
                    if (account.token == null) {
                        account.token = AccountManager.getToken();
                    }
                    AccountManager.save(account);
                    EventBus.getDefault().post(new AccountEvent(1, account));
                }
            }

            @Override
            public void onFailure(ApiRequest request, ResponseError error) {
            }
        });
    }

    /**
     * 已有列表时发送粘性MainEvent 3并回调；否则加载后保存、发送并回调
     */
    public void loadAdList(final ResultCallback<Boolean> callback) {
        if (adList != null) {
            EventBus.getDefault().postSticky(new MainEvent(3, adList));
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        CommonApi.getAdvertiseList(new ResponseCallback<List<BannerInfo>>() {
            @Override
            public void onSuccess(ApiRequest request, List<BannerInfo> data) {
                adList = data != null ? data : new ArrayList<BannerInfo>();
                EventBus.getDefault().postSticky(new MainEvent(3, adList));
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(ApiRequest request, ResponseError error) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    public List<BannerInfo> getAdList() {
        return adList;
    }

    public void clearAdList() {
        adList = null;
    }

    /**
     * 每次启动只有第一次为true
     */
    public boolean shouldShowAd() {
        if (adShown) {
            return false;
        }
        adShown = true;
        return true;
    }
}
