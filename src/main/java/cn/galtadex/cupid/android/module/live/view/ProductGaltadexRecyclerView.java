/*
 * A recycler view that changes the empty view for two cases: no network and restocking. Each case
 * puts an icon above a text and shows the empty view. The restocking case pushes the empty view
 * down by the banner's height when the adapter shows a banner.
 */
package cn.galtadex.cupid.android.module.live.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.module.live.roomlist.LiveRoomAdapter;

public class ProductGaltadexRecyclerView extends GaltadexRecyclerView {

    public ProductGaltadexRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showNoNetwork() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.nonetwork);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first; with empty bounds the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        emptyTextView.setCompoundDrawables(null, drawable, null, null);
        emptyTextView.setText("网络不给力呢");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        // The top margin is cleared because showRestocking may have left a banner-height margin on
        // the same view.
        params.setMargins(0, 0, 0, 0);
        emptyView.setVisibility(VISIBLE);
    }

    @Override
    public void showRestocking() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.nodata_product);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        emptyTextView.setCompoundDrawables(null, drawable, null, null);
        emptyTextView.setText("正在补货中...");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        // The cast requires this view's adapter to be a LiveRoomAdapter.
        LiveRoomAdapter adapter = (LiveRoomAdapter) getAdapter();
        if (adapter.isBannerShown()) {
            params.setMargins(0, adapter.getBannerHeight(), 0, 0);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        emptyView.setVisibility(VISIBLE);
    }
}
