/*
 * WebView that enables its linked SwipeRefreshLayout only at vertical scroll 0, so pulling down
 * inside a scrolled page scrolls the page instead of refreshing.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that lets its pull-to-refresh layout work only while the page is scrolled to the top.
 */
public class WebViewRefresh extends WebView {

    private SwipeRefreshLayout swipeRefreshLayout;

    public WebViewRefresh(Context context) {
        super(context);
    }

    public WebViewRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipeRefreshLayout != null) {
            // t is the new vertical offset; until the first scroll the layout keeps whatever
            // enabled state it had.
            swipeRefreshLayout.setEnabled(t == 0);
        }
    }
}
