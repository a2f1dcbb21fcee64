/*
 * Keeps a paged list for a RecyclerView and drives its loading. refresh asks for page 1 and
 * binding the footer asks for the next page; the subclass's answer (onPageLoaded or onLoadFailed)
 * clears the loading flag, stops the owning GaltadexRecyclerView's spinner, updates its empty view
 * and tells the optional state listener. The page, hasMore and loading fields are the shared state
 * that decide when the next page is asked for; refresh cancels a pending load and replaces it.
 */
package cn.galtadex.cupid.android.common.control;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged RecyclerView adapter. Positions: the header view at 0 when there is one, then the items,
 * then one load-more footer (position items + header count, as RoomItemDecoration counts). Page 1
 * starts with refresh(...); binding the footer while the last page said hasMore loads the next one.
 * Subclasses answer onLoadPage with onPageLoaded or onLoadFailed.
 */
public abstract class ListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items always get TYPE_ITEM, so onCreateItemView is always called with 0; header and footer
     * use negative values.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;

    /**
     * The view this adapter is set on (GaltadexRecyclerView.setAdapter sets it).
     */
    public GaltadexRecyclerView listView;

    private List<T> items = new ArrayList<>();
    private View headerView;
    /**
     * Number of the last page that loaded successfully; loadNextPage asks for page + 1.
     */
    private int page;
    /**
     * As reported by the last loaded page; the footer shows and pulls the next page only while it
     * is true.
     */
    private boolean hasMore;
    /**
     * True from a load request until onPageLoaded or onLoadFailed; stops repeated footer binds
     * from asking for the same next page twice.
     */
    private boolean loading;
    private RecyclerStateListener recyclerStateListener;

    protected abstract View onCreateItemView(int viewType);

    protected abstract void onBindItemView(T item, View view);

    /**
     * The subclass starts loading the 1-based page and must end by calling onPageLoaded or
     * onLoadFailed, otherwise loading stays true and no further page is requested.
     */
    protected abstract void onLoadPage(int page, boolean refresh);

    /**
     * Called by refresh when a load is still pending, so the subclass can drop it before page 1 is
     * asked for.
     */
    protected abstract void onCancelLoad();

    public void setRecyclerStateListener(RecyclerStateListener listener) {
        this.recyclerStateListener = listener;
    }

    /**
     * Returns the live list, not a copy; changes made through it are not notified to the
     * RecyclerView.
     */
    public List<T> getItems() {
        return items;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Loads page 1 again (a load in progress is cancelled first); the flag goes to onLoadPage.
     */
    public void refresh(boolean refresh) {
        if (loading) {
            onCancelLoad();
        }
        loading = true;
        // Only a page-1 load reports onStart, while every finished load reports onComplete, so
        // next-page loads give onComplete without a matching onStart.
        if (recyclerStateListener != null) {
            recyclerStateListener.onStart();
        }
        onLoadPage(1, refresh);
    }

    private void loadNextPage() {
        loading = true;
        onLoadPage(page + 1, false);
    }

    /**
     * Page 1 replaces the items, later pages are appended.
     */
    public void onPageLoaded(int page, int size, boolean hasMore, List<T> pageItems) {
        // Example: page 2 with 20 items after page 1 with 20 leaves 40 items and page = 2, so the
        // next footer bind with hasMore asks for page 3.
        loading = false;
        this.page = page;
        this.hasMore = hasMore;
        if (page == 1) {
            items.clear();
        }
        // A null page list counts as an empty page.
        if (pageItems != null) {
            items.addAll(pageItems);
        }
        notifyDataSetChanged();
        if (listView != null) {
            listView.stopLoading();
            // An empty result shows the "暂无数据" text through showRestocking; any items hide the
            // empty view again.
            if (items.isEmpty()) {
                listView.showRestocking();
            } else {
                listView.emptyView.setVisibility(View.GONE);
            }
        }
        if (recyclerStateListener != null) {
            recyclerStateListener.onComplete(items.isEmpty());
        }
    }

    public void onLoadFailed(ResponseError error) {
        LogUtils.log("列表加载失败:" + error);
        loading = false;
        if (listView != null) {
            listView.stopLoading();
            // On failure the items already listed stay on screen, and page and hasMore are
            // unchanged, so the next footer bind tries the same next page again.
            if (items.isEmpty()) {
                listView.showNoNetwork();
            }
        }
        if (recyclerStateListener != null) {
            recyclerStateListener.onComplete(items.isEmpty());
        }
    }

    public void addHeaderView(View view) {
        // Only one header is kept: adding a different view replaces it, adding the same one again
        // does nothing.
        if (headerView != view) {
            headerView = view;
            notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View view) {
        // Removing a view that is not the current header is ignored.
        if (headerView == view) {
            headerView = null;
            notifyDataSetChanged();
        }
    }

    private int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer, present even with no items. Example: with a header and 3 items the
        // count is 5: header at 0, items at 1 to 3, footer at 4.
        return getHeaderCount() + items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        }
        // With no header and no items the count is 1, so position 0 is the footer.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // In a grid the header and the footer take a whole row.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_ITEM ? 1 : manager.getSpanCount();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            // The header view itself is put into this frame when bound.
            view = new FrameLayout(parent.getContext());
        } else if (viewType == TYPE_FOOTER) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            TextView textView = new TextView(parent.getContext());
            textView.setText("加载中...");
            textView.setGravity(Gravity.CENTER);
            int padding = ViewUtils.dp2px(10);
            textView.setPadding(0, padding, 0, padding);
            footer.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view = footer;
        } else {
            view = onCreateItemView(viewType);
        }
        // Views without layout params get full width and wrapped height; params the subclass
        // already set are kept.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            FrameLayout container = (FrameLayout) holder.itemView;
            // The header is one shared View moved into whichever frame binds it; it is detached
            // from its old parent first because a View can have only one parent and addView throws
            // otherwise.
            if (headerView.getParent() != container) {
                if (headerView.getParent() != null) {
                    ((ViewGroup) headerView.getParent()).removeView(headerView);
                }
                container.removeAllViews();
                container.addView(headerView);
            }
        } else if (type == TYPE_FOOTER) {
            View textView = ((FrameLayout) holder.itemView).getChildAt(0);
            // The loading text shows only while more pages exist and something is listed.
            textView.setVisibility(hasMore && !items.isEmpty() ? View.VISIBLE : View.GONE);
            // Binding the footer, as when a scroll reaches the end, is what requests the next
            // page.
            if (hasMore && !loading && !items.isEmpty()) {
                loadNextPage();
            }
        } else {
            // Shift past the header: with a header, position 1 is items[0].
            onBindItemView(items.get(position - getHeaderCount()), holder.itemView);
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onStart comes when refresh starts page 1; onComplete comes after each load succeeds or
     * fails, with whether the list is empty.
     */
    public interface RecyclerStateListener {
        void onStart();

        void onComplete(boolean empty);
    }
}
