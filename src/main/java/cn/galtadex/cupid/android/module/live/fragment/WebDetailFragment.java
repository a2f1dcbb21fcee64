/*
 * Hosts one special stage's web page inside a pull-to-refresh layout. The stage comes from the
 * "specialStage" argument; on becoming visible the web view is set up and wired to the refresh
 * layout, and loadUrlIfNeeded then loads the stage URL once. Each resume reloads the page if the
 * user logged in or out since the last check, and the web view is released on destroy.
 */
package cn.galtadex.cupid.android.module.live.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.base.BaseFragment;
import cn.galtadex.cupid.android.common.control.SwipeRefreshLayoutByVertical;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.common.SchemeHandler;
import cn.galtadex.cupid.android.module.common.view.WebDetailView;
import cn.galtadex.cupid.android.module.live.data.SpecialStage;
import cn.galtadex.cupid.android.utils.LogUtils;

public class WebDetailFragment extends BaseFragment {

    @ViewInject(R.id.v_webdetail)
    WebDetailView webView;

    @ViewInject(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutByVertical refreshLayout;

    public boolean firstLoad = true;
    public boolean openLoginPending;

    private SpecialStage specialStage;
    /**
     * Token seen at the last login-state change; it starts null, so the first resume with a
     * logged-in user counts as a change.
     */
    private String lastUserToken;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_webdetail;
    }

    @Override
    protected void onResumeRefresh() {
        String token = AccountManager.getToken();
        // Only a switch between empty and non-empty reloads: null to "t1" reloads and "t1" to
        // empty reloads, but "t1" to "t2" does not.
        if ((TextUtils.isEmpty(lastUserToken) && !TextUtils.isEmpty(token))
                || (!TextUtils.isEmpty(lastUserToken) && TextUtils.isEmpty(token))) {
            // 保存新Token
            lastUserToken = token;
            // 重新加载页面
            webView.reloadPage();
        }
    }

    /**
     * 若从未加载过则加载
     */
    public void loadUrlIfNeeded() {
        // The web view is set up in onVisibilityChanged(true), so this must run after the
        // fragment has become visible once.
        if (firstLoad) {
            webView.setUrl(specialStage.url);
            // Clearing the flag turns later calls into no-ops, even when the visibility setup runs
            // again.
            firstLoad = false;
        }
    }

    @Override
    protected void onCreateData() {
        // A page the pager made beside the shown one may be destroyed without being shown.
        specialStage = (SpecialStage) getArguments().getSerializable("specialStage");
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            // This block runs on every visible transition, so the refresh listener is replaced
            // each time rather than stacked.
            specialStage = (SpecialStage) getArguments().getSerializable("specialStage");
            webView.setupWebView();
            webView.setCallback(new WebDetailView.WebDetailCallback() {

                @Override
                public void onBack() {

                }

                @Override
                public void onTitle(String title) {

                }

                @Override
                public void onJsMessage(String message) {
                    // Only the OPENLOGIN action is acted on, and it only sets openLoginPending;
                    // other messages are ignored.
                    if (message.equals(SchemeHandler.SchemeAction.OPENLOGIN.toString())) {
                        // 页面请求打开登录
                        openLoginPending = true;
                    }
                }
            });
            webView.setSwipeRefreshLayout(refreshLayout);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh loads the default page only when the web content is at its
                    // top; otherwise the gesture does nothing here.
                    if (!refreshLayout.canChildScrollUp()) {
                        webView.loadDefaultPage();
                    }
                }
            });
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both log lines read specialStage.name, which onCreateData has set.
        LogUtils.log("fragment-onDestroyView-" + specialStage.name);
    }

    @Override
    public void onDestroy() {
        // The web view is released before the base class tears the fragment down.
        webView.release();
        super.onDestroy();
        LogUtils.log("fragment-onDestroy-" + specialStage.name);
    }
}
