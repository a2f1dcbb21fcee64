/*
 * Hosts two tabbed pages, a product detail page and a catch log page, in a view pager driven by a
 * SmartTabLayout inside a vertical LinearLayout filled by view injection. onFinishInflate builds
 * the pager adapter, caches the tab title views and bolds the first one, then posts a lookup 500
 * ms later that stores the two fragments in fields. setProduct and setCatchLogRoomId pass data to
 * those stored fragments once they are found and added; setProduct waits out the lookup delay when
 * it is called early. onPageSelected moves the bold title to the selected tab and tags each page's
 * list view "1" or "0".
 */
package cn.galtadex.cupid.android.module.live.view;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.live.fragment.CatchLogFragment;
import cn.galtadex.cupid.android.module.live.fragment.LivePagerAdapter;
import cn.galtadex.cupid.android.module.live.fragment.LivePagerItem;
import cn.galtadex.cupid.android.module.live.fragment.LivePagerItems;
import cn.galtadex.cupid.android.module.live.fragment.ProductDetailFragment;
import cn.galtadex.cupid.android.utils.DelayHandler;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;

@ViewInject(value = R.layout.view_productdetail)
public class ProductDetailView extends LinearLayout implements ViewPager.OnPageChangeListener {

    @ViewInject(value = R.id.vp_container)
    private ViewPager viewPager;

    @ViewInject(value = R.id.viewpagertab)
    private SmartTabLayout tabLayout;

    /**
     * Tab views keyed by page position, read from the tab layout in onFinishInflate; the cast
     * requires every tab view to be a TextView, since onPageSelected sets fake bold through its
     * paint.
     */
    private SparseArray<TextView> tabTitles;

    private LivePagerAdapter pagerAdapter;

    /**
     * Both fragment fields stay null until the delayed lookup in onFinishInflate or the first
     * onPageSelected fills them, so each caller checks for null first.
     */
    private ProductDetailFragment productFragment;
    private CatchLogFragment catchLogFragment;

    private DelayHandler delayedExecutor;

    private long createTime;

    public ProductDetailView(Context context) {
        super(context);
        init(context);
    }

    public ProductDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ProductDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor runs this, so viewPager and tabLayout are filled from view_productdetail
     * before onFinishInflate reads them.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        ViewInjector.inject(this, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Page changes reach onPageSelected through the tab layout's listener, not one set on the
        // pager.
        tabLayout.setOnPageChangeListener(this);

        LivePagerItems.Builder builder = LivePagerItems.builder(getContext());
        // The same empty Bundle is passed to both pager items.
        Bundle bundle = new Bundle();
        builder.add(LivePagerItem.of("娃娃详情", ProductDetailFragment.class, bundle, 0L));
        builder.add(LivePagerItem.of("抓取记录", CatchLogFragment.class, bundle, 1L));
        // The context is cast to BaseActivity to reach its support fragment manager, so this view
        // can only be inflated inside a BaseActivity.
        pagerAdapter = new LivePagerAdapter(((BaseActivity) getContext()).getSupportFragmentManager(), builder.build());
        viewPager.setAdapter(pagerAdapter);

        // The tab layout builds its tab views from the pager's adapter here, so getTabAt below
        // must come after this call.
        tabLayout.setViewPager(viewPager);

        tabTitles = new SparseArray<>(pagerAdapter.getCount());
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TextView textView = (TextView) tabLayout.getTabAt(i);
            tabTitles.put(i, textView);
        }

        // A previousPage of -1 means no page has been left yet; onPageSelected skips un-bolding in
        // that case.
        currentPage = 0;
        previousPage = -1;
        tabTitles.get(currentPage).getPaint().setFakeBoldText(true);

        viewPager.setCurrentItem(currentPage);


        // createTime starts the 500 ms window that setProduct compares against the delayed
        // fragment lookup below, on the clock that handler runs by.
        createTime = SystemClock.uptimeMillis();
        delayedExecutor = new DelayHandler();
        // Fragments are looked up once the pager has had time to create them
        delayedExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the pager has not made a fragment yet, the instanceof check fails and the
                // field stays null.
                Fragment fragment = pagerAdapter.getFragment(0);
                if (fragment instanceof ProductDetailFragment) {
                    productFragment = (ProductDetailFragment) fragment;
                }
                fragment = pagerAdapter.getFragment(1);
                if (fragment instanceof CatchLogFragment) {
                    catchLogFragment = (CatchLogFragment) fragment;
                }
            }
        }, 500);
    }

    /**
     * Within 500 ms of creation the fragment may still be null, so the call is re-posted to run
     * 100 ms after the lookup. For example, at diff = 200 it waits 500 - 200 + 100 = 400 ms. After
     * that, the call is dropped if the fragment was never found or is not added.
     */
    public void setProduct(final String productName, final List<String> picUrls) {
        long diff = SystemClock.uptimeMillis() - createTime;
        if (diff > 500) {
            if (productFragment != null && productFragment.isAdded()) {
                productFragment.showProduct(productName, picUrls);
            }
        } else {
            // The runnable reads the fragment fields when it runs, not when it is posted, so it
            // sees what the lookup stored.
            delayedExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (productFragment != null && productFragment.isAdded()) {
                        productFragment.showProduct(productName, picUrls);
                    }
                }
            }, 500 - diff + 100);
        }
    }

    /**
     * Unlike setProduct, there is no retry here: a call made before the lookup has run or before
     * the fragment is added does nothing.
     */
    public void setCatchLogRoomId(String roomId) {
        if (catchLogFragment != null && catchLogFragment.isAdded()) {
            catchLogFragment.search(roomId);
        }
    }

    private int currentPage;
    private int previousPage;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // After the first selection previousPage always holds a real page, so the -1 check only
        // matters once.
        previousPage = currentPage;
        currentPage = position;

        if (previousPage != -1) {
            tabTitles.get(previousPage).getPaint().setFakeBoldText(false);
        }
        tabTitles.get(currentPage).getPaint().setFakeBoldText(true);

        // Exactly one list is tagged "1". SlideDetailsLayout uses that tag to pick which list
        // decides scrolling when open. A page selected before the delayed lookup has run looks the
        // fragments up here: the pager has made both by then.
        if (productFragment == null || catchLogFragment == null) {
            productFragment = (ProductDetailFragment) pagerAdapter.getFragment(0);
            catchLogFragment = (CatchLogFragment) pagerAdapter.getFragment(1);
        }
        if (currentPage == 0) {
            productFragment.listView.setTag("1");
            catchLogFragment.listView.setTag("0");
        } else if (currentPage == 1) {
            productFragment.listView.setTag("0");
            catchLogFragment.listView.setTag("1");
            // The catch log list refreshes every time its tab is selected, not just the first
            // time.
            catchLogFragment.refresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
