package cn.galtadex.cupid.android.module.live.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.common.config.BannerInfo;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.utils.ImageLoader;
import cn.galtadex.cupid.android.utils.ViewUtils;

import java.util.List;

/**
 * The banner header of the room list: an endless pager of banner images with a row of dots,
 * turning a page every 3 seconds while started. A click opens the banner's link like AdView does.
 */
public class BannerView extends FrameLayout {

    private static final long PAGE_DELAY = 3000;

    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    private List<BannerInfo> banners;
    private int currentPosition = 0;
    private boolean started;

    private Runnable pageTask = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(currentPosition + 1, true);
            postDelayed(this, PAGE_DELAY);
        }
    };

    public BannerView(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotsContainer = new LinearLayout(context);
        dotsContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = ViewUtils.dp2px(8.0F);
        addView(dotsContainer, dotsParams);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getRealHeight()));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                setCurrentDot(position % banners.size());
            }
        });
    }

    /**
     * The banner's height in pixels: 2/5 of the screen width (750 x 300 images).
     */
    public int getRealHeight() {
        return (int) (CommonHelper.getScreenSize(getContext())[0] * 0.4F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getRealHeight(), MeasureSpec.EXACTLY));
    }

    /**
     * infos must be non-empty. Paging starts in the middle of a huge count so that it runs endlessly
     * both ways, on the first banner.
     */
    public void setBanners(List<BannerInfo> infos) {
        banners = infos;
        dotsContainer.removeAllViews();
        int dotSize = ViewUtils.dp2px(8.0F);
        for (int i = 0; i < infos.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.leftMargin = params.rightMargin = ViewUtils.dp2px(5.0F);
            dotsContainer.addView(new View(getContext()), params);
        }
        // One banner needs no dots.
        dotsContainer.setVisibility(infos.size() > 1 ? View.VISIBLE : View.GONE);
        currentPosition = infos.size() * 100000;
        reload();
        if (started) {
            start();
        }
    }

    /**
     * Builds the pages again, so their images load again, at the page shown.
     */
    public void reload() {
        if (banners == null) {
            return;
        }
        int position = currentPosition;
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position, false);
        currentPosition = position;
        setCurrentDot(position % banners.size());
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

    private void setCurrentDot(int index) {
        for (int i = 0; i < dotsContainer.getChildCount(); i++) {
            dotsContainer.getChildAt(i).setBackgroundResource(i == index ? R.drawable.dot_current : R.drawable.dot);
        }
    }

    private void openBanner(BannerInfo bannerInfo) {
        // "1" opens a web page, "2" a live room (login first when logged out); other types nothing.
        if ("1".equals(bannerInfo.linkType)) {
            ActivityStack.startActivityWithExtras(WebDetailActivity.class, "url", bannerInfo.linkTarget, "title", bannerInfo.title);
        } else if ("2".equals(bannerInfo.linkType)) {
            if (!AccountManager.isLoggedIn()) {
                Activity topActivity = ActivityStack.getTopActivity();
                if (topActivity != null) {
                    Intent intent = new Intent(topActivity, LoginActivity.class);
                    intent.putExtra("type", 7);
                    intent.putExtra("dataId", bannerInfo.linkTarget);
                    ((BaseActivity) topActivity).startActivityByAnimBottom(intent);
                }
            } else {
                ActivityStack.startActivityWithExtras(LiveRoomActivity.class, "roomId", bannerInfo.linkTarget);
            }
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final BannerInfo bannerInfo = banners.get(position % banners.size());
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.color.transparentDark);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.load(imageView, bannerInfo.imageUrl, null, null);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBanner(bannerInfo);
                }
            });
            return imageView;
        }
    };
}
