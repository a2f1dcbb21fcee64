package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A RecyclerView (vertical list unless the caller sets another layout manager) inside a pull to
 * refresh layout, with an empty view behind it. Pulling, or startRefresh, asks the callback first:
 * the adapter reloads page 1 unless the callback returns false.
 */
public class GaltadexRecyclerView extends FrameLayout {

    public View emptyView;
    public TextView emptyTextView;

    private SwipeRefreshLayoutByVertical refreshLayout;
    private RecyclerView recyclerView;
    private ListAdapter<?> adapter;
    private RefreshCallback callback;

    public GaltadexRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public GaltadexRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The empty view sits behind the list, so pulling to refresh still works over it.
        FrameLayout emptyLayout = new FrameLayout(context);
        emptyTextView = new TextView(context);
        emptyTextView.setGravity(Gravity.CENTER);
        emptyLayout.addView(emptyTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = emptyLayout;
        emptyView.setVisibility(GONE);
        addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        refreshLayout = new SwipeRefreshLayoutByVertical(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });
        addView(refreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(ListAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.listView = this;
        recyclerView.setAdapter(adapter);
    }

    public ListAdapter<?> getAdapter() {
        return adapter;
    }

    public void setCallback(RefreshCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the refresh spinner and refreshes as a pull would.
     */
    public void startRefresh() {
        refreshLayout.setRefreshing(true);
        doRefresh();
    }

    private void doRefresh() {
        if ((callback == null || callback.onRefresh()) && adapter != null) {
            adapter.refresh(true);
        }
    }

    public void stopLoading() {
        refreshLayout.setRefreshing(false);
    }

    public void addHeaderView(View view) {
        adapter.addHeaderView(view);
    }

    public void removeHeaderView(View view) {
        adapter.removeHeaderView(view);
    }

    public void showNoNetwork() {
        emptyTextView.setText("网络不给力呢");
        emptyView.setVisibility(VISIBLE);
    }

    public void showRestocking() {
        emptyTextView.setText("暂无数据");
        emptyView.setVisibility(VISIBLE);
    }

    public interface RefreshCallback {
        /**
         * Called when a refresh starts; false keeps the adapter from reloading.
         */
        boolean onRefresh();
    }
}
