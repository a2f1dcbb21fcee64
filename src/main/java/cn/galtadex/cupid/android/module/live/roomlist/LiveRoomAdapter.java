/*
 * Feeds a two-column grid of product rooms from paged room-list requests, with an optional banner
 * header on top. onLoadPage asks for 20 rooms per page of the given category. On success a
 * RoomLoadListener may take over the data; otherwise applyPageData shows or removes the banner,
 * passes the rooms to onPageLoaded and reports empty pages. Results that arrive after the fragment
 * is detached are dropped. bannerShown is read by RoomItemDecoration to shift grid positions when
 * the banner takes position 0, and tapping a card opens the room, or the login screen when no one
 * is logged in.
 */
package cn.galtadex.cupid.android.module.live.roomlist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.common.control.ListAdapter;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.common.base.BaseFragment;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.data.LivePageData;
import cn.galtadex.cupid.android.module.live.data.ProductItem;
import cn.galtadex.cupid.android.module.live.data.RoomInfo2;
import cn.galtadex.cupid.android.module.live.view.BannerView;
import cn.galtadex.cupid.android.utils.ImageLoader;
import cn.galtadex.cupid.android.utils.ViewUtils;

/**
 * 直播房间列表适配器
 */
public class LiveRoomAdapter extends ListAdapter<ProductItem> {
    private BaseFragment page;
    private GaltadexRecyclerView recyclerView;
    /**
     * Passed with every cover image load.
     */
    private Object imageTag;
    private String category;
    private int itemWidth;
    private ApiRequest<LivePageData> request;

    private RoomLoadListener loadListener;
    private BannerView bannerView;
    private boolean bannerShown;//是否显示Banner

    /**
     * Starts true and is cleared by the first applyPageData; setFirstLoad can set it again, and
     * this class does nothing else with it.
     */
    private boolean firstLoad = true;

    public LiveRoomAdapter(BaseFragment page, GaltadexRecyclerView recyclerView, Object imageTag, String category) {
        this.page = page;
        this.recyclerView = recyclerView;
        this.imageTag = imageTag;
        this.category = category;
        // Screen width minus 1.5 × dp2px(15) minus 2 × dp2px(3), then halved per column. If
        // dp2px(15) is 45 and dp2px(3) is 9 on a 1080 px screen: 1080 − 67.5 − 18 = 994.5, half is
        // 497.25, truncated to 497. The fragment's activity is read here, so build the adapter
        // while the fragment is attached.
        float width = CommonHelper.getScreenSize(page.getActivity())[0] - ViewUtils.dp2px(15) * 3f / 2f - ViewUtils.dp2px(3) * 2f;
        itemWidth = (int) (width / 2);
    }

    /**
     * 添加分页加载监听器
     */
    public void setLoadListener(RoomLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    protected View onCreateItemView(int position) {
        ViewHolder holder = new ViewHolder();
        return holder.itemView;
    }

    public BannerView getBannerView() {
        return bannerView;
    }

    @Override
    protected void onBindItemView(final ProductItem item, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Width and height both get itemWidth, so each cover area is a square sized to one column.
        holder.imageContainer.getLayoutParams().width = itemWidth;
        holder.imageContainer.getLayoutParams().height = itemWidth;
        // The first picture is used; a null or empty list gives "" so the placeholder shows.
        String pic = item.productPicUrls != null && item.productPicUrls.size() > 0 ? item.productPicUrls.get(0) : "";
        ImageLoader.load(holder.coverImage, pic,
                R.drawable.placeholder_room, imageTag);
        holder.nameText.setText(item.productName);
        holder.priceText.setText(String.format("%d币/次", item.unitCoin));

        holder.statusText.setText(RoomInfo2.getStatusText(item.status));
        // Only status 2 gets the idle background; any other value, unknown ones included, gets the
        // playing background.
        if (item.status != 2) { // 非空闲
            holder.statusText.setBackgroundResource(R.drawable.toy_playing_bg);
        } else {
            holder.statusText.setBackgroundResource(R.drawable.toy_idel_bg);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检验登录
                if (!AccountManager.isLoggedIn()) { //没有登陆
                    // Without a login the room is never opened. If getTopActivity returns
                    // null, the click does nothing. The activity must be a BaseActivity or the
                    // cast throws.
                    final Activity topActivity = ActivityStack.getTopActivity();
                    if (topActivity != null) {
                        Intent intent = new Intent(topActivity, LoginActivity.class);
                        // The room item goes to LoginActivity under "data", along with type 6.
                        intent.putExtra("type", 6);
                        intent.putExtra("data", item); // 房间数据
                        ((BaseActivity) topActivity).startActivityByAnimBottom(intent);
                    }
                    return;
                }

                // Reached only when logged in.
                ActivityStack.startActivityWithExtras(LiveRoomActivity.class, "roomItem", item);
            }
        });
    }

    @Override
    protected void onLoadPage(final int pageNumber, final boolean refresh) {

        // Stored so onCancelLoad can cancel it. The page size 20 here is the same one
        // applyPageData receives on success.
        request = LiveApi.getRoomList(pageNumber, 20, category,
                new ResponseCallback<LivePageData>() {
                    @Override
                    public void onFailure(ApiRequest request, ResponseError error) {
                        // When page.isAdded() is false, the result is dropped and neither the list nor
                        // the banner changes.
                        if (!page.isAdded()) {
                            return;
                        }

                        // After a failure the banner header is removed and bannerShown cleared, so
                        // the decoration goes back to banner-free positions.
                        onLoadFailed(error);
                        if (bannerView != null) {
                            recyclerView.removeHeaderView(bannerView);
                            bannerShown = false;
                        }
                    }

                    @Override
                    public void onSuccess(ApiRequest request, LivePageData data) {
                        if (!page.isAdded()) {
                            return;
                        }

                        // If the listener returns true, loading is stopped and applyPageData is
                        // skipped, so this adapter neither updates the list nor calls onPageLoaded
                        // for this page.
                        boolean intercepted = false;
                        if (loadListener != null) {
                            intercepted = loadListener.interceptLoad(pageNumber, data,
                                    refresh);
                        }

                        if (intercepted) {
                            listView.stopLoading();
                        }

                        // When the listener is null, intercepted stays false, so this test reduces
                        // to !intercepted.
                        if (loadListener == null || !intercepted) {
                            applyPageData(pageNumber, 20, data);
                        }
                    }
                });
    }

    public boolean isBannerShown() {
        return bannerShown;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * data must be non-null, since its fields are read without a check. It is also public, so a
     * caller can apply data outside onLoadPage.
     */
    public void applyPageData(int pageIndex, int pageSize, LivePageData data) {
        if (firstLoad) {
            firstLoad = false;
        }

        // Checked on every page applied, not only the first. A later page with no banners
        // therefore removes the header and clears bannerShown.
        if (data.banners != null && data.banners.size() > 0) {
            // The banner view is created once, on first use, and kept even after it is removed
            // from the header.
            if (bannerView == null) {
                bannerView = new BannerView(page.getActivity());
            }

            recyclerView.addHeaderView(bannerView);

            bannerView.setBanners(data.banners);
            bannerShown = true;
        } else if (bannerView != null) {
            recyclerView.removeHeaderView(bannerView);
            bannerShown = false;
        }

        onPageLoaded(pageIndex, pageSize, data.hasMore, data.rooms);

        // Fires for any page index whose rooms list is null or empty. For example, an empty third
        // page calls onEmpty with that page's index.
        if ((data.rooms == null || data.rooms.size() == 0) && loadListener != null) {
            loadListener.onEmpty(pageIndex);
        }
    }

    public int getBannerHeight() {
        // Returns 0 until a banner has been created. After that it keeps returning the banner's
        // height even when the header has been removed, because bannerView is never cleared.
        return bannerView != null ? bannerView.getRealHeight() : 0;
    }

    @Override
    protected void onCancelLoad() {
        if (request != null) {
            request.cancel();
        }
    }

    public void cancelLoad() {
        // Public entry point for callers outside the adapter, which cannot reach the protected
        // onCancelLoad.
        onCancelLoad();
    }

    public interface RoomLoadListener {
        /**
         * 是否截获加载数据处理
         *
         * @param pageIndex 加载页面
         * @param data      服务器返回数据
         * @param isRefresh 是否是刷新操作
         * @return true表示不走通用加载流程
         */
        boolean interceptLoad(int pageIndex, LivePageData data, boolean isRefresh);

        /**
         * 显示空界面
         */
        void onEmpty(int pageIndex);
    }

    @ViewInject(R.layout.item_live_room)
    public static class ViewHolder {
        View itemView;
        @ViewInject(R.id.sfl_image)
        FrameLayout imageContainer;
        @ViewInject(R.id.iv_product)
        ImageView coverImage;
        @ViewInject(R.id.tv_product_name)
        TextView nameText;
        @ViewInject(R.id.tv_unit_coin)
        TextView priceText;
        @ViewInject(R.id.tv_status)
        TextView statusText;

        ViewHolder() {
            // Inflates the item_live_room layout named on the class and tags the view with this
            // holder for onBindItemView.
            itemView = ViewInjector.inject(this);
            itemView.setTag(this);
        }

    }
}
