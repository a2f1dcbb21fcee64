/*
 * BaseAdapter for lists with one row layout: getView reuses convertView when given, creates a row
 * only otherwise, and binds the item every time.
 */
package cn.galtadex.cupid.android.common.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with one kind of row: createView makes a row, bindView fills it.
 */
public abstract class SingleTypeAdapter<T> extends BaseAdapter {

    private List<T> data = new ArrayList<>();

    public void setData(List<T> data) {
        // Keeps the caller's list itself; later changes to it need notifyDataSetChanged, and it
        // must not be null since getCount reads its size.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View view = convertView;
        if (view == null) {
            view = createView(item);
        }
        bindView(view, item);
        return view;
    }

    protected abstract View createView(T item);

    protected abstract void bindView(View view, T item);
}
