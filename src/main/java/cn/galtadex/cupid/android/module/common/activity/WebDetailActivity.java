/*
 * Shows a web page in a WebDetailView, taking the address and an optional title from the intent.
 * The view is set up and given its callback before the url is loaded, handles back presses, and is
 * released on destroy. EventBus subscriptions reload the page after account events of type 2 or 3
 * and refresh the bridge after a pay result with code 1.
 */
package cn.galtadex.cupid.android.module.common.activity;

import android.os.Bundle;
import android.text.TextUtils;

import cn.galtadex.cupid.android.common.base.BaseActivity2;
import cn.galtadex.cupid.android.common.event.AccountEvent;
import cn.galtadex.cupid.android.common.pay.PayResultEvent;
import cn.galtadex.cupid.android.module.common.view.WebDetailView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网页页面，intent带"url"和"title"
 */
public class WebDetailActivity extends BaseActivity2 {
    private WebDetailView webDetailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webDetailView = new WebDetailView(this, null);
        setContentView(webDetailView);

        // Kept final so the callback below can check whether a title was given before using the
        // page's own title.
        final String title = getIntent().getStringExtra("title");
        setTitle(title);

        webDetailView.setupWebView();
        webDetailView.setCallback(new WebDetailView.WebDetailCallback() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onTitle(String pageTitle) {
                // 没有指定标题时使用网页标题
                if (TextUtils.isEmpty(title)) {
                    setTitle(pageTitle);
                }
            }

            @Override
            public void onJsMessage(String message) {
            }
        });
        webDetailView.setUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onBack() {
        // Back is handed to the view instead of finishing here; the screen closes only through the
        // callback's onBack.
        webDetailView.goBackOrExit();
    }

    /**
     * 登录或退出后重新加载页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountEvent event) {
        if (event.getType() == 2 || event.getType() == 3) {
            webDetailView.reloadPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResultEvent event) {
        if (event.getResultCode() == 1) {
            webDetailView.refreshBridge();
        }
        // The pay result is removed as a sticky event whatever its code, so it is not delivered
        // again to a subscriber that registers later.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The view is released before super.onDestroy() tears down the activity.
        webDetailView.release();
        super.onDestroy();
    }
}
