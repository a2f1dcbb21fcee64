/*
 * Lists a room's catch records from LiveApi.getWinHistory in a ListView. search supplies the room
 * id and triggers the first load once, refresh restarts at page 1, and a scroll listener set when
 * the fragment becomes visible asks for the next page. loadPage is the single path for requests:
 * the loading flag allows one request at a time, and the success callback either replaces the item
 * list (page 1) or appends to it before updating the adapter. Tapping a record opens
 * PlayVideoActivity with that record when it has a video.
 */
package cn.galtadex.cupid.android.module.live.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.common.base.BaseFragment;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.activity.PlayVideoActivity;
import cn.galtadex.cupid.android.module.live.data.CatchLogItem;
import cn.galtadex.cupid.android.module.live.data.CatchLogPage;
import cn.galtadex.cupid.android.utils.ImageLoader;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged catch history of one room, 20 records per page. The next page loads when the list
 * rests at its bottom.
 */
public class CatchLogFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_catchlog;
    }

    @ViewInject(value = R.id.lv_container_2)
    public ListView listView;
    @ViewInject(value = R.id.aiv_loading)
    private AVLoadingIndicatorView loadingView;
    private String roomId;
    /**
     * Last page loaded successfully; only onSuccess and refresh change it.
     */
    private int page = 1;
    private boolean roomIdApplied;
    /**
     * The server's hasMore flag from the last page; onScroll combines it with the list position
     * into hasMore.
     */
    private boolean hasNextPage = true;
    private boolean hasMore;
    /**
     * True while a request is in flight; loadPage returns at once while it is set.
     */
    private boolean loading;
    private CatchLogAdapter adapter;
    private ApiRequest<CatchLogPage> request;
    /**
     * Shared with the adapter: later pages are added to this same list, and page 1 replaces it
     * with the response's list.
     */
    private List<CatchLogItem> items;

    @Override
    protected void onStartShowing() {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // Both listeners are set again on each change to visible, replacing the earlier ones.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (hasMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        loadPage(page + 1);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // hasMore is true only when the last row is on screen and the server reported
                    // more. Example: 20 rows, first visible 12 and 8 visible gives 20 == 20, so
                    // when scrolling stops, page + 1 is loaded.
                    hasMore = (firstVisibleItem + visibleItemCount == totalItemCount && hasNextPage);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position indexes the fragment's items, which the adapter shows in the same
                    // order.
                    CatchLogItem item = items.get(position);
                    if (!TextUtils.isEmpty(item.videoUrl)) {
                        ActivityStack.startActivityWithExtras(PlayVideoActivity.class, "data", item);
                    } else {
                        ToastUtils.show("暂无视频");
                    }

                }
            });
        }
    }

    @Override
    protected void onStopShowing() {
    }

    /**
     * Only the first call starts a load. Later calls just store the room id, which the next
     * refresh or next-page load uses.
     */
    public void search(String roomId) {
        this.roomId = roomId;
        if (!roomIdApplied) {
            roomIdApplied = true;
            loadPage(page);
        }
    }

    public void refresh() {
        // Cancelling the request and clearing loading lets the page 1 load below start, even if
        // another page was in flight.
        if (request != null) request.cancel();
        page = 1;
        hasMore = false;
        hasNextPage = true;
        loading = false;
        loadPage(page);
    }

    private void loadPage(final int targetPage) {
        // Without a network connection nothing is requested, and page stays as it was.
        if (loading || !NetworkUtils.isConnected(getActivity())) {
            return;
        }
        // The spinner shows only for a first page with nothing yet displayed, so a refresh over
        // existing rows keeps them visible without it.
        if (targetPage == 1 && (items == null || items.size() == 0)) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loading = true;
        request = LiveApi.getWinHistory(roomId, targetPage, 20, new ResponseCallback<CatchLogPage>() {

            @Override
            public void onFailure(ApiRequest request, ResponseError error) {
                // After an error, page is unchanged, so the next scroll to the bottom retries the
                // same page. A first page's spinner is hidden.
                if (isAdded()) {
                    loading = false;
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, CatchLogPage response) {
                // isAdded guards the view and activity calls once the fragment has left its
                // activity.
                if (isAdded()) {
                    loading = false;
                    // A null record list is treated as empty, so a page with no records still
                    // updates hasNextPage and the adapter.
                    if (response.records == null) {
                        response.records = new ArrayList<>();
                    }
                    // page moves only on success, so the next scroll asks for targetPage + 1.
                    page = targetPage;
                    if (page == 1) {
                        items = response.records;
                        loadingView.setVisibility(View.GONE);
                    } else {
                        items.addAll(response.records);
                    }
                    hasNextPage = response.hasMore;
                    updateAdapter();
                }
            }
        });
    }

    /**
     * Creates and attaches the adapter on the first result; afterwards hands it the current list
     * and redraws.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new CatchLogAdapter(getActivity(), items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each row shows the catch time, user name and avatar of one record.
     */
    private class CatchLogAdapter extends BaseAdapter {

        private Context context;
        private List<CatchLogItem> items;

        public CatchLogAdapter(Context context, List<CatchLogItem> items) {
            this.items = items;
            this.context = context;
        }

        public void setItems(List<CatchLogItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is given; the ViewHolder kept in the
            // tag saves the view lookups on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_catchlog, parent, false);
                holder.imageView = convertView.findViewById(R.id.iv_image);
                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.timeView = convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            CatchLogItem item = items.get(position);

            holder.timeView.setText(item.catchTime);
            holder.nameView.setText(item.userName);
            ImageLoader.load(holder.imageView, item.avatarUrl, R.drawable.placeholder_user);


            return convertView;
        }

        public class ViewHolder {
            public ImageView imageView;
            public TextView nameView;
            public TextView timeView;
        }
    }
}
