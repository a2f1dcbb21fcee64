/*
 * Binds each element of a caller-supplied list to a row inflated from one layout resource;
 * bindItem fills the row, using ListViewHolder for cached child lookups.
 */
package cn.galtadex.cupid.android.common.control.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galtadex.cupid.android.common.control.adapter.holder.ListViewHolder;

import java.util.List;

/**
 * RecyclerView adapter over a list the caller owns, every row inflated from one layout. The caller
 * changes the list and reports the change (notifyItemInserted, notifyItemRemoved...).
 */
public abstract class CommonListAdapter<T> extends RecyclerView.Adapter<ListViewHolder> {

    protected Context context;
    /**
     * The caller's list itself, not a copy.
     */
    protected List<T> list;
    private int layoutId;

    public CommonListAdapter(Context context, int layoutId, List<T> list) {
        this.context = context;
        this.layoutId = layoutId;
        this.list = list;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false gives the row the layout's own params from parent without adding it;
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        bindItem(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return list != null ? list.size() : 0;
    }

    protected abstract void bindItem(ListViewHolder holder, T item, int position);
}
