package cn.galtadex.cupid.android.module.live.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.module.common.config.BannerInfo;

import java.util.List;

/**
 * The banner header of the room list: AdView's endless pager of banner images, dots and links, at
 * the full width, turning a page every 3 seconds while started.
 */
public class BannerView extends AdView {

    private static final long PAGE_DELAY = 3000;

    private ViewPager viewPager;
    private List<BannerInfo> banners;
    private boolean started;

    private Runnable pageTask = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            postDelayed(this, PAGE_DELAY);
        }
    };

    public BannerView(Context context) {
        super(context);
        viewPager = findViewById(R.id.view_pager);
        viewPager.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager.getLayoutParams().height = getRealHeight();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getRealHeight()));
    }

    /**
     * The banner's height in pixels: 2/5 of the screen width (750 x 300 images).
     */
    public int getRealHeight() {
        return (int) (CommonHelper.getScreenSize(getContext())[0] * 0.4F);
    }

    /**
     * infos must be non-empty, as for AdView.
     */
    public void setBanners(List<BannerInfo> infos) {
        banners = infos;
        reload();
        if (started) {
            start();
        }
    }

    /**
     * Builds the pages again, so their images load again, from the first banner.
     */
    public void reload() {
        if (banners != null) {
            setAdInfos(banners);
        }
    }

    public void start() {
        started = true;
        removeCallbacks(pageTask);
        if (banners != null && banners.size() > 1) {
            postDelayed(pageTask, PAGE_DELAY);
        }
    }

    public void stop() {
        started = false;
        removeCallbacks(pageTask);
    }
}
