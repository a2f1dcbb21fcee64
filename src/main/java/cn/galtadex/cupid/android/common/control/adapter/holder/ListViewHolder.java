/*
 * Caches findViewById results per id in a SparseArray, so repeated binds of the same row skip the
 * tree search.
 */
package cn.galtadex.cupid.android.common.control.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Row holder that looks child views up once and keeps them.
 */
public class ListViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public ListViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // An id that is not found caches null, so it is searched again next time.
            views.put(id, view);
        }
        return view;
    }
}
