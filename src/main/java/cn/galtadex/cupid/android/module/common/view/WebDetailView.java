/*
 * Hosts a refreshable WebView that loads pages with extra request headers, keeps its own list of
 * visited URLs, and reports back requests, page titles and scheme actions to a WebDetailCallback.
 * Callers must run setupWebView before setUrl, refreshBridge or any link click, because the
 * WebViewClient and the SchemeHandler are created there. setUrl triggers reloadPage, which copies
 * the account cookie string into the CookieManager, loads the stored url and clears the WebView
 * history after a delay. Links the SchemeHandler does not consume are sent through
 * loadUrlWithHeaders instead of the default loader. The swipe-refresh control is disabled while
 * each page loads, and release tears down the WebView, the dialogs and any pending delayed work.
 */
package cn.galtadex.cupid.android.module.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.common.control.SwipeRefreshLayoutByVertical;
import cn.galtadex.cupid.android.common.control.WebViewRefresh;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.common.SchemeHandler;
import cn.galtadex.cupid.android.utils.DelayHandler;
import cn.galtadex.cupid.android.utils.DeviceUtils;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@ViewInject(value = R.layout.view_webdetail)
public class WebDetailView extends FrameLayout {

    @ViewInject(value = R.id.wv_container)
    WebViewRefresh webView;
    /**
     * Public, and returned by reference from getHistoryUrls; loadDefaultPage clears it and each
     * intercepted link appends the previous currentUrl, so it holds the pages that were left,
     * never the current one.
     */
    public List<String> historyUrls = new ArrayList<>();
    private String url;
    private SwipeRefreshLayoutByVertical swipeRefresh;
    private SchemeHandler urlHandler;
    private WebDetailCallback callback;
    /**
     * URL most recently sent to loadUrlWithHeaders; it stays empty until loadDefaultPage or an
     * intercepted link sets it.
     */
    private String currentUrl;
    private DelayHandler delayHandler = new DelayHandler();

    public WebDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewInjector.inject(this, this, true);
    }

    public void setCallback(WebDetailCallback callback) {
        this.callback = callback;
    }

    /**
     * Both this view and the WebView keep the swipe layout; this view toggles it on each page
     * start and finish in the client callbacks.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayoutByVertical swipe) {
        this.swipeRefresh = swipe;
        this.webView.setSwipeRefreshLayout(swipe);
    }

    public void setupWebView() {
        this.urlHandler = new SchemeHandler(this);
        this.urlHandler.setListener(new SchemeHandler.Listener() {
            @Override
            public void onAction(String action) {
                if (callback != null) {
                    callback.onJsMessage(action);
                }
            }
        });
        // Returning true from shouldOverrideUrlLoading for every non-empty URL means the WebView
        // never navigates on its own; each load goes through the SchemeHandler or
        // loadUrlWithHeaders.
        CommonHelper.setupWebView(getContext(), webView, null, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                // Empty URLs return false and are left to the WebView.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                // A link the SchemeHandler does not consume becomes a new load, and the page being
                // left is recorded first: on page A, clicking B adds A to historyUrls and sets
                // currentUrl to B.
                if (!urlHandler.handleUrl(url)) {
                    if (!TextUtils.isEmpty(currentUrl)) {
                        historyUrls.add(currentUrl);
                        LogUtils.log("添加历史记录：" + currentUrl);
                    }
                    currentUrl = url;
                    LogUtils.log("点击打开网页地址：" + url);
                    loadUrlWithHeaders(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Pull-to-refresh is switched off during the load and switched back on in
                // onPageFinished, so a refresh gesture cannot start mid-load.
                if (swipeRefresh != null) {
                    swipeRefresh.setEnabled(false);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (swipeRefresh != null) {
                    swipeRefresh.setEnabled(true);
                    swipeRefresh.setRefreshing(false);
                }
                if (callback != null) {
                    callback.onTitle(view.getTitle());
                }
            }
        },null);


        // Replaces the whole default user agent string instead of appending to it.
        webView.getSettings().setUserAgentString("HappyCatching/1.2.4");

    }

    /**
     * Only a non-empty url starts a load; an empty or null url is stored, but nothing is loaded.
     */
    public void setUrl(String url) {
        this.url = url;
        LogUtils.log("访问地址url:"+url);
        if (!TextUtils.isEmpty(url)) {
            reloadPage();
        }
    }




    /**
     * Wipes every WebView cookie, then, if the account has a cookie string, splits it on & and
     * sets each piece for EnvConfig.host, so a=1&b=2 gives two setCookie calls. With no account
     * cookies the store stays empty and nothing is flushed.
     */
    public void syncCookies(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, third-party cookies are allowed explicitly for this WebView.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager =CookieManager.getInstance();
        cookieManager.removeAllCookie();

        if(StringUtils.isNotEmpty(AccountManager.getCookieString())){
            String[] cookieItems = AccountManager.getCookieString().split("&");
            String host =  EnvConfig.host;
            cookieManager.setAcceptCookie(true);
            for( String item : cookieItems) {
                cookieManager.setCookie(host, item);
            }
            LogUtils.log("cookied值-"+cookieItems.length);
            // Writes cookies out with sync() before Lollipop and with flush() from Lollipop on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }
    }

    /**
     * Resets the local history and starts again at the stored url, which becomes currentUrl.
     */
    public void loadDefaultPage() {
        historyUrls.clear();
        if (!TextUtils.isEmpty(url)) {
            LogUtils.log("网页地址："+url);
            currentUrl = url;
            loadUrlWithHeaders(url);
        }
    }

    /**
     * Every load sends the from and caller headers and first stops any page already loading; the
     * IdentityHashMap matches keys by reference, and the two distinct literal keys fill it like an
     * ordinary map.
     */
    private void loadUrlWithHeaders(String url){
        Map<String,String> map=new IdentityHashMap<>();
        map.put("from", DeviceUtils.getFrom());
        map.put("caller","happycatching");
        webView.stopLoading();
        webView.loadUrl(url,map);
    }

    /**
     * Checks the WebView's own back stack, not historyUrls.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Order matters: cookies are written before the load so that the request carries them, and the
     * history clear is scheduled afterward.
     */
    public void reloadPage() {
        syncCookies();
        loadDefaultPage();
        clearHistoryDelayed();
    }

    public List<String> getHistoryUrls() {
        return historyUrls;
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getContext();
    }

    /**
     * Steps back inside the WebView while it can; otherwise it passes the back action to the
     * callback and does nothing if none is set.
     */
    public void goBackOrExit() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (callback != null) {
            callback.onBack();
        }
    }

    /**
     * Clears the WebView history one second after it is posted, so back navigation cannot return
     * to pages from before the reload.
     */
    public void clearHistoryDelayed() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        }, 1000);
    }

    /**
     * Pending delayed tasks are dropped as well, so the scheduled history clear cannot run on the
     * destroyed WebView.
     */
    public void release() {
        removeAllViews();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        if (urlHandler != null) {
            urlHandler.dismissAllDialogs();
        }
        delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * urlHandler is created only in setupWebView, so that method must have run first.
     */
    public void refreshBridge(){
        urlHandler.dismissPayDialog();
    }

    /**
     * Receives back requests the WebView cannot handle, the title of each finished page, and the
     * actions reported by the SchemeHandler.
     */
    public interface WebDetailCallback {

        void onBack();

        void onTitle(String title);

        void onJsMessage(String message);
    }
}
