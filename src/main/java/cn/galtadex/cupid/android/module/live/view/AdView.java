/*
 * Card showing banners in a ViewPager that seems endless, with a row of dots marking the current
 * banner. setAdInfos stores the list, sizes the dots, attaches the shared adapter and jumps to a
 * page far from zero; the adapter reports Integer.MAX_VALUE pages and maps each page to a banner
 * by taking it modulo the list size. Tapping a banner opens a web page or a live room, sending
 * logged-out users to login first, then notifies the optional OnAdClickListener.
 */
package cn.galtadex.cupid.android.module.live.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.common.config.BannerInfo;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.utils.ImageLoader;
import cn.galtadex.cupid.android.utils.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

@ViewInject(R.layout.view_ad)
public class AdView extends CardView {

    /**
     * Optional; called after every banner tap, whatever the link type.
     */
    private OnAdClickListener adClickListener;

    public void setCallback(OnAdClickListener callback) {
        this.adClickListener = callback;
    }

    public interface OnAdClickListener {
        void onAdClick();
    }

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    @ViewInject(R.id.dots_container)
    private LinearLayout dotsContainer;

    public AdView(Context context) {
        super(context);
        init(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Injection must come first: viewPager is null until ViewInjector fills it from the
        // view_ad layout.
        ViewInjector.inject(this, this, true);
        float[] screenSizes = CommonHelper.getScreenSize(context);
        // For a 1080-pixel screen width the pager is 864 wide and (int)(1080 × 762 / 613) = 1342
        // high.
        viewPager.getLayoutParams().width = (int) (screenSizes[0] * 0.8F);
        viewPager.getLayoutParams().height = (int) (screenSizes[0] * 762.0F / 613.0F);
    }

    private List<BannerInfo> adInfos;
    /**
     * Raw pager position, not a banner index; take it modulo the list size to get one.
     */
    private int currentPosition = 0;

    /**
     * infos must hold at least one banner, since every page and dot index is taken modulo its
     * size.
     */
    public void setAdInfos(final List<BannerInfo> infos) {
        adInfos = infos;

        indicator.setCount(infos.size());

        viewPager.setAdapter(pagerAdapter);
        // 从靠中间的位置开始，以便左右无限滑动
        currentPosition = infos.size() * 100000;
        // Example with 3 banners: 300000 % 3 = 0, so the first banner shows with about 300000
        // pages on each side.
        viewPager.setCurrentItem(currentPosition, false);
        // Old listeners are cleared so repeated calls do not stack, and the new one captures this
        // call's list.
        viewPager.clearOnPageChangeListeners();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // E.g. page 300004 with 3 banners lights dot 1.
                indicator.setCurrent(position % infos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private DotIndicator indicator = new DotIndicator();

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
            int realPosition = getRealPosition(position);
            // Each page gets a fresh view; none are recycled, and destroyItem just removes it from
            // the container.
            View view = createView(adInfos.get(realPosition));
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final BannerInfo bannerInfo = adInfos.get(realPosition);

            ImageView imageView = (ImageView) view;
            imageView.setBackgroundResource(R.color.transparentDark);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.load(imageView, bannerInfo.imageUrl, null, null);

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // linkType "1" opens linkTarget as a web page titled with the banner title;
                    // "2" treats linkTarget as a room id; other values navigate nowhere but still
                    // reach the listener.
                    if (bannerInfo.linkType.equals("1")) {

                        ActivityStack.startActivityWithExtras(WebDetailActivity.class, "url", bannerInfo.linkTarget, "title", bannerInfo.title);

                    } else if (bannerInfo.linkType.equals("2")) {

                        if (!AccountManager.isLoggedIn()) {
                            // Login is launched from the top activity, which is cast to
                            // BaseActivity and so must be one; with no top activity nothing opens.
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
                    if (adClickListener != null) {
                        adClickListener.onAdClick();
                    }
                }
            });

            return view;
        }

        private View createView(BannerInfo bannerInfo) {
            RoundedImageView view = new RoundedImageView(getContext());
            // mutateBackground lets the corner radius also shape the background set in
            // instantiateItem.
            view.mutateBackground(true);
            view.setCornerRadius(ViewUtils.dp2px(8.0F));
            view.setBorderColor(getResources().getColor(R.color.transparentDark));
            view.setBorderWidth((float) ViewUtils.dp2px(0.5F));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return view;
        }

        private int getRealPosition(int position) {
            return position % adInfos.size();
        }

    };

    /**
     * Keeps one dot view per banner in dotsContainer and swaps backgrounds to mark the selected
     * one.
     */
    private class DotIndicator {

        private int dotMargin = ViewUtils.dp2px(5.0F);
        private int dotSize = ViewUtils.dp2px(8.0F);
        private int count;

        public void setCount(int count) {

            // Only the difference changes: 2 dots and count 5 adds 3; 5 dots and count 2 removes 3
            // from the front.
            int diff = count - dotsContainer.getChildCount();
            if (diff > 0) {
                for (int i = 0; i < diff; i++) {
                    addDot();
                }
            } else if (diff < 0) {
                removeDots(-diff);
            }

            this.count = count;
            setCurrent(0);
        }

        public void setCurrent(int position) {
            // A position outside 0 to count-1 leaves every dot unhighlighted.
            for (int i=0; i < dotsContainer.getChildCount(); i++) {
                dotsContainer.getChildAt(i).setBackgroundResource((i == position) ? R.drawable.dot_current : R.drawable.dot);
            }
        }

        private void addDot() {
            View view = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.leftMargin = params.rightMargin = dotMargin;

            dotsContainer.addView(view, params);
        }

        private void removeDots(int diff) {
            for (int i = 0; i < diff && dotsContainer.getChildCount() != 0; i++) {
                dotsContainer.removeViewAt(0);
            }
        }

    }

}
