/*
 * Start screen that forwards a url or roomId from its intent as a sticky MainEvent, then fetches
 * the common config and opens the room list. The event is sticky because the room list does not
 * exist yet, and its subscriber can still receive it after registering. The config request ends in
 * openRoomList whether it succeeds or fails; only success saves the new config to ConfigCache.
 */
package cn.galtadex.cupid.android.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.common.event.MainEvent;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.module.common.CommonApi;
import cn.galtadex.cupid.android.module.common.ConfigCache;
import cn.galtadex.cupid.android.module.common.config.AppConfig;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动页：加载公共配置后进入房间列表
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通知或链接带来的网页地址、房间号交给房间列表打开
        String url = getIntent().getStringExtra("url");
        String roomId = getIntent().getStringExtra("roomId");
        // A url wins: when both extras are present, only the type 1 event with the url is posted;
        // type 2 carries the room id.
        if (!TextUtils.isEmpty(url)) {
            EventBus.getDefault().postSticky(new MainEvent(1, url));
        } else if (!TextUtils.isEmpty(roomId)) {
            EventBus.getDefault().postSticky(new MainEvent(2, roomId));
        }

        CommonApi.getConfigInfo(new ResponseCallback<AppConfig>() {
            @Override
            public void onSuccess(ApiRequest request, AppConfig config) {
                ConfigCache.save(config);
                openRoomList();
            }

            @Override
            public void onFailure(ApiRequest request, ResponseError error) {
                // 加载失败时使用缓存的配置
                LogUtils.log("加载配置失败：" + error);
                openRoomList();
            }
        });
    }

    /**
     * finish() removes the launcher, so going back from the room list does not return here.
     */
    private void openRoomList() {
        startActivity(new Intent(this, LiveRoomListActivity.class));
        finish();
    }
}
