/*
 * Shows a paged list of recent catches for one room. onCreate reads the room id from the intent,
 * gives the recycler view a vertical layout and the adapter, then starts a refresh. The adapter's
 * onLoadPage fetches 20 records per page for that room and reports back through onPageLoaded or
 * onLoadFailed. Each row comes from a view holder that inflates its layout and stores itself as
 * the row view's tag, and onBindItemView reads that tag back. Rows whose record has a video URL
 * show an icon and open the video player when tapped.
 */
package cn.galtadex.cupid.android.module.live.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.common.control.ListAdapter;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.common.base.BaseActivity2;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.data.CatchLogItem;
import cn.galtadex.cupid.android.module.live.data.CatchLogPage;
import cn.galtadex.cupid.android.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 最近抓中记录
 */
@ViewInject(R.layout.activity_catch_records)
public class CatchRecordsActivity extends BaseActivity2 {
    @ViewInject(R.id.recycler_view)
    private GaltadexRecyclerView recyclerView;

    private CatchRecordAdapter adapter;
    /**
     * Read once in onCreate from the "roomId" extra and sent with every page request; it is null
     * when the intent lacks that extra.
     */
    private String roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inject(this));
        setTitle("最近抓中记录");
        // Set before startRefresh so the first page request already carries the room id.
        roomId = getIntent().getStringExtra("roomId");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getCurrentContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
        adapter = new CatchRecordAdapter();
        // The adapter is attached before startRefresh so the refresh has a page loader to call.
        recyclerView.setAdapter(adapter);
        recyclerView.startRefresh();
    }


    private class CatchRecordAdapter extends ListAdapter<CatchLogItem> {
        /**
         * Holds only the most recent page request, because each onLoadPage overwrites it;
         * onCancelLoad can cancel only that one.
         */
        ApiRequest<CatchLogPage> request;

        @Override
        protected View onCreateItemView(int position) {
            CatchRecordViewHolder holder = new CatchRecordViewHolder();
            return holder.itemView;
        }

        @Override
        protected void onBindItemView(final CatchLogItem item, View view) {
            // The tag is set in the holder's constructor, so this cast holds only for views built
            // by onCreateItemView.
            CatchRecordViewHolder holder = (CatchRecordViewHolder) view.getTag();
            ImageLoader.load(holder.avatarView, item.avatarUrl, R.drawable.placeholder_user);
            holder.nameView.setText(item.userName);
            holder.timeView.setText(item.catchTime);
            // TextUtils.isEmpty treats both null and "" as no video, so the icon is hidden in
            // either case.
            holder.videoIcon.setVisibility(!TextUtils.isEmpty(item.videoUrl)? View.VISIBLE:View.GONE);
            // A new listener is set on every bind so that a recycled view captures the item it now
            // shows, not an earlier one.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without a video still take the click but do nothing.
                    if(!TextUtils.isEmpty(item.videoUrl)){
                        ActivityStack.startActivityWithExtras(PlayVideoActivity.class, "data", item);
                    }
                }
            });
        }

        @Override
        protected void onLoadPage(final int pageNumber, final boolean refresh) {
            // The page size 20 here must match the 20 passed to onPageLoaded below, or paging gets
            // the wrong size.
            request = LiveApi.getWinHistory(roomId, pageNumber, 20,
                    new ResponseCallback<CatchLogPage>() {
                        @Override
                        public void onFailure(ApiRequest request, ResponseError error) {
                            onLoadFailed(error);
                        }

                        @Override
                        public void onSuccess(ApiRequest request, CatchLogPage result) {
                            // A null records list becomes an empty list, so onPageLoaded never
                            // receives null from this adapter.
                            if (result.records == null) {
                                result.records = new ArrayList<CatchLogItem>();
                            }
                            onPageLoaded(pageNumber, 20, result.hasMore, result.records);
                        }
                    });
        }

        @Override
        protected void onCancelLoad() {
            if (request != null) {
                request.cancel();
            }
        }
    }

    @ViewInject(R.layout.item_catchrecords)
    private class CatchRecordViewHolder {
        View itemView;
        @ViewInject(R.id.iv_image)
        ImageView avatarView;
        @ViewInject(R.id.tv_name)
        TextView nameView;
        @ViewInject(R.id.tv_time)
        TextView timeView;
        @ViewInject(R.id.iv_video)
        ImageView videoIcon;
        CatchRecordViewHolder() {
            // Inflates the item_catchrecords layout named on the class. The tag lets
            // onBindItemView find this holder again from the row view.
            itemView = ViewInjector.inject(this);
            itemView.setTag(this);
        }
    }

}
