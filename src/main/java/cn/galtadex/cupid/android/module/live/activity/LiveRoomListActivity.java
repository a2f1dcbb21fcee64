/*
 * Shows the live room lobby: a tab strip over a pager, a marquee of recent win records, and an ad
 * tip icon. fetchRoomList loads one page of room data, and onRoomListLoaded stores it and calls
 * renderTabs. renderTabs builds an "all rooms" tab plus one tab per special stage, each either a
 * room list or a web page, and on the first render it also seeds the marquee. After that,
 * showMarquee reschedules loadWinRecords every minute, with onResume, onPause and onDestroy
 * starting and stopping that loop. Sticky EventBus events drive navigation, ads and post-login
 * actions, and each one is removed only once it is handled.
 */
package cn.galtadex.cupid.android.module.live.activity;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.AppDataService;
import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.common.event.AccountEvent;
import cn.galtadex.cupid.android.common.event.MainEvent;
import cn.galtadex.cupid.android.common.inject.BindClick;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.common.base.BaseActivity2;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.module.common.ConfigCache;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.common.config.AppConfig;
import cn.galtadex.cupid.android.module.common.config.BannerInfo;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.data.LivePageData;
import cn.galtadex.cupid.android.module.live.data.ProductItem;
import cn.galtadex.cupid.android.module.live.data.RoomInfo;
import cn.galtadex.cupid.android.module.live.data.SpecialStage;
import cn.galtadex.cupid.android.module.live.dialog.AdDialog;
import cn.galtadex.cupid.android.module.live.fragment.LivePagerAdapter;
import cn.galtadex.cupid.android.module.live.fragment.LivePagerItem;
import cn.galtadex.cupid.android.module.live.fragment.LivePagerItems;
import cn.galtadex.cupid.android.module.live.fragment.RoomListFragment;
import cn.galtadex.cupid.android.module.live.fragment.WebDetailFragment;
import cn.galtadex.cupid.android.module.live.view.MarqueeView;
import cn.galtadex.cupid.android.utils.DelayHandler;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;
import cn.galtadex.cupid.android.utils.callback.ResultCallback;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onCreate passes this activity to ViewInjector.inject and sets the returned view as content, so
 * the annotated fields are read only after that call.
 */
@ViewInject(value = R.layout.activity_live_room_list)
public class LiveRoomListActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener{

    @ViewInject(value = R.id.viewpagertab)
    private SmartTabLayout tabLayout;

    @ViewInject(value = R.id.vp_container)
    private ViewPager viewPager;

    @ViewInject(value =R.id.marqueeView)
    private MarqueeView marqueeView;

    @ViewInject(value = R.id.vg_marquee)
    private ViewGroup marqueeContainer;

    @ViewInject(value = R.id.iv_adtip)
    private ImageView adTipIcon;

    /**
     * Maps each tab position to its title view. renderTabs rebuilds it, and the page callbacks use
     * it to scale and colour titles.
     */
    private SparseArray<TextView> tabTitleViews;

    /**
     * Updated together in onPageSelected. previousPage is -1 right after renderTabs, meaning no
     * earlier page.
     */
    private int currentPage;
    private int previousPage;
    /**
     * -1 marks a colour not yet resolved. onPageScrolled loads each colour from resources the
     * first time a drag moves.
     */
    private int whiteColor = -1;
    private int suffixColor = -1;

    private AdDialog adDialog;

    /**
     * Kept so onDestroy can cancel a room list fetch still in flight.
     */
    private ApiRequest<LivePageData> roomListCall;
    /**
     * Kept so onPause can cancel a win record fetch still in flight.
     */
    private ApiRequest<List<RoomInfo>> winRecordsRequest;
    /**
     * Stays null until the first successful fetch. onResume and onPause use that null to skip
     * marquee work before any tabs exist.
     */
    private LivePageData roomListData;
    private List<RoomInfo> winRecords;
    /**
     * Guards against overlapping marquee requests. Both callbacks and onPause's cancel clear it, so
     * a later attempt can run.
     */
    private boolean loadingWinRecords;

    private LivePagerAdapter pagerAdapter;

    /**
     * showMarquee posts refreshRunnable after 60 s, and run calls loadWinRecords, whose success
     * calls showMarquee again. The loop therefore continues only while each fetch succeeds with
     * non-null, non-empty data. A failure, an offline check or an empty list ends it until the
     * next onResume.
     */
    private DelayHandler scheduler = new DelayHandler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadWinRecords();
        }
    };

    /**
     * True until the first renderTabs. That render takes its win records from the page data
     * instead of a separate request.
     */
    private boolean firstLoad = true;
    /**
     * null means the config has not been read yet. Once read, missing texts (or a missing config)
     * become "", so the marquee concatenation never sees them as null.
     */
    private String winReasonText = null;
    private String winResultText = null;

    /**
     * Returns at once while a request is pending or when offline. In both cases nothing is
     * rescheduled.
     */
    private void loadWinRecords() {
        if (loadingWinRecords) {
            return;
        }
        if (NetworkUtils.isConnected(this)) {
            // Set before the request starts, so a second call made before either callback returns
            // is skipped.
            loadingWinRecords = true;
            winRecordsRequest = LiveApi.getLastWinRecords(new ResponseCallback<List<RoomInfo>>() {

                @Override
                public void onFailure(ApiRequest request, ResponseError error) {
                    loadingWinRecords = false;
                }

                @Override
                public void onSuccess(ApiRequest request, List<RoomInfo> data) {
                    loadingWinRecords = false;
                    // A null list keeps the previous records and posts no further refresh.
                    if (data != null) {
                        winRecords = data;
                        showMarquee();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inject(this));
        setLogo(R.drawable.galtadex_logo);
        setAccountIcon(R.drawable.icon_account);
        setWifeIcon(R.drawable.icon_mytoy);

        // Each tab is inflated from view_tab_item with tv_title as its title. renderTabs casts
        // every tab view to TextView for styling.
        tabLayout.setCustomTabView(R.layout.view_tab_item,R.id.tv_title);
        // Page events are registered on the tab layout, not the pager. renderTabs clears the
        // pager's own listeners and then hands the pager to the tab layout again.
        tabLayout.setOnPageChangeListener(this);
        fetchRoomList();
    }

    /**
     * Called only from onRoomListLoaded after a non-null check, so roomListData is set here. Each
     * call replaces the adapter and the tab title map.
     */
    private void renderTabs(){
        tabLayout.setVisibility(View.VISIBLE);

        LivePagerItems.Builder builder = LivePagerItems.builder(this);

        Bundle params = new Bundle();
        params.putSerializable("data", roomListData);
        // The first tab always lists all rooms, carries the whole page data and uses id 0. Stage
        // tabs use the stage id parsed as a long, so a non-numeric id throws
        // NumberFormatException.
        builder.add(LivePagerItem.of("\u5168\u90e8", RoomListFragment.class, params,0));

        if (roomListData.specialStageList != null) {

            int len = roomListData.specialStageList.size();
            for (int i = 0; i < len; i++) {

                SpecialStage stage = roomListData.specialStageList.get(i);

                params = new Bundle();
                params.putSerializable("specialStage", stage);
                // Stages without a url list rooms, the others show a web page
                if (TextUtils.isEmpty(stage.url)) {
                    builder.add(LivePagerItem.of(stage.name, RoomListFragment.class, params, Long.parseLong(stage.id)));
                } else {
                    builder.add(LivePagerItem.of(stage.name, WebDetailFragment.class, params, Long.parseLong(stage.id)));
                }
            }
        }
        if(pagerAdapter != null) {
            pagerAdapter.reloadPages(null);
        }
        // Every tab item built above goes into a new adapter. setAdapter and then setViewPager
        // must run in this order so the tab layout sees the new pages.
        pagerAdapter = new LivePagerAdapter(getSupportFragmentManager(), builder.build());
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        if (tabTitleViews != null) {
            tabTitleViews.clear();
            tabTitleViews = null;
        }
        // Filled after setViewPager so getTabAt returns the newly created tab views. Positions run
        // from 0 to count-1.
        tabTitleViews = new SparseArray<>(pagerAdapter.getCount());
        for(int i = 0; i< pagerAdapter.getCount(); i++) {
            tabTitleViews.put(i, (TextView)tabLayout.getTabAt(i));
        }

        currentPage = 0;
        // With previousPage at -1, the idle snap in onPageScrollStateChanged styles only the
        // current tab.
        previousPage = -1;
        viewPager.setCurrentItem(currentPage);

        // On the first render the marquee takes lastWinRecord from the page data. On later renders
        // the visible room list fragment is handed the fresh data, and a web tab is left as it is.
        if (firstLoad) {
            firstLoad = false;
            this.winRecords = roomListData.lastWinRecord;
            showMarquee();
        } else {
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment instanceof RoomListFragment) {
                ((RoomListFragment) fragment).setRoomData(roomListData);
            }
        }
    }

    /**
     * Each record becomes "nickname + win reason + prize + win result", with " extraText" appended
     * when present. The nickname and prize are coloured. Example: a nickname of length 3 and a
     * win reason of length 4 put a 5-char prize span at 7..12.
     */
    private void showMarquee() {

        // With no records the container is hidden and no refresh is posted.
        if (winRecords == null || winRecords.size() == 0) {
            marqueeContainer.setVisibility(View.GONE);
            return;
        }

        // The config is read only once. Afterwards both texts are non-null, even when the config
        // lacks them.
        if (winReasonText == null && winResultText == null) {
            AppConfig config = ConfigCache.getConfig();
            if (config != null && config.winDesc != null) {
                winReasonText = config.winDesc.winReason;
                winResultText = config.winDesc.winResult;
            }
            if (winReasonText == null)
                winReasonText = "";
            if (winResultText == null)
                winResultText = "";
        }

        List<CharSequence> dataList = new ArrayList<>();
        for (RoomInfo win : winRecords) {
            String prefix = "";
            if (win.nickName != null)
                prefix = win.nickName;
            String suffix = "";
            if (win.prizeName != null)
                suffix = win.prizeName;
            // A missing nickname or prize becomes "", so the text still joins and that part simply
            // gets no span.
            String content = prefix + winReasonText + suffix + winResultText;
            if (!TextUtils.isEmpty(win.extraText))
                content = content + " " + win.extraText;

            SpannableStringBuilder sp = new SpannableStringBuilder(content);
            // Any exception while colouring is swallowed, and the record is still added
            // uncoloured.
            try {
                if (!prefix.equals("")) {
                    ForegroundColorSpan foreSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
                    sp.setSpan(foreSpan, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (!suffix.equals("")) {
                    ForegroundColorSpan foreSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
                    // The prize span starts after the nickname and the win reason. With a nickname
                    // of 2 chars and a reason of 3, a 4-char prize covers 5..9.
                    sp.setSpan(foreSpan, prefix.length() + winReasonText.length(), prefix.length() + winReasonText.length() + suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
            }
            dataList.add(sp);
        }
        // Notices enter from the bottom and leave at the top.
        marqueeView.showNotices(dataList,R.anim.anim_bottom_in,R.anim.anim_top_out);

        marqueeContainer.setVisibility(View.VISIBLE);
        // Refresh the marquee once a minute
        scheduler.postDelayed(refreshRunnable, 60 * 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flipping only starts or stops when there is more than one notice to cycle through.
        if (marqueeView.hasMultipleNotices()) {
            marqueeView.startFlipping();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (marqueeView.hasMultipleNotices()) {
            marqueeView.stopFlipping();
        }
    }

    /**
     * When offline it only shows a toast and makes no retry. When online the loading dialog stays
     * up until one of the two callbacks dismisses it.
     */
    public void fetchRoomList() {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show(getString(R.string.error_unnet));
        } else {
            showLoadingDialog("");
            roomListCall = LiveApi.getRoomList(1, 20, "", new ResponseCallback<LivePageData>() {
                @Override
                public void onFailure(ApiRequest request, ResponseError error) {
                    dismissLoadingDialog();
                    // A null error dismisses the dialog without a message.
                    if (error != null) {
                        ToastUtils.show(error.toString());
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, LivePageData data) {
                    // Tabs are rendered before the dialog is dismissed.
                    onRoomListLoaded(data);
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * A null result leaves the current tabs and data unchanged.
     */
    public void onRoomListLoaded(LivePageData res) {
        if (res != null) {
            this.roomListData = res;
            renderTabs();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first page arrives, the marquee is seeded by renderTabs instead.
        if (roomListData != null) {
            loadWinRecords();
        }
        // No callback is passed. An ad list that arrives is handled through the type 3 MainEvent
        // below.
        AppDataService.getInstance().loadAdList(null);
    }

    @Override
    protected  void onPause() {
        super.onPause();
        if (roomListData != null) {
            // Clearing the flag after cancel lets the next onResume start a new request.
            if (loadingWinRecords && winRecordsRequest != null) {
                winRecordsRequest.cancel();
                loadingWinRecords = false;
            }
            // Drops the pending one-minute refresh, so no marquee request runs while paused.
            // onResume restarts the loop.
            scheduler.cancel(null);
        }
    }

    /**
     * Login type 4 comes back through the AccountEvent handler as loginType 4, which calls this
     * again once logged in.
     */
    @Override
    protected void openMineAccount() {
        if (!AccountManager.isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("type", 4);
            startActivityByAnimBottom(intent);
        } else {
            startActivity(new Intent(this, WebDetailActivity.class)
                    .putExtra("url", EnvConfig.userIndexUrl)
                    .putExtra("title", "\u6211\u7684"));
        }
    }

    @Override
    protected void openMineWife() {
        // Login type 5 returns as loginType 5 in the same way.
        if (!AccountManager.isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("type", 5);
            startActivityByAnimBottom(intent);
        } else {
            startActivity(new Intent(this, WebDetailActivity.class)
                    .putExtra("url", EnvConfig.productUrl)
                    .putExtra("title", "\u6211\u7684\u5a03\u5a03"));
        }
    }

    @Override
    protected void onBack() {
        super.onBack();
        // Besides the base back handling, it clears the activity back stack and marks the app as
        // no longer in the foreground.
        ActivityStack.clearBackStack();
        App.getInstance().setInForeground(false);
    }

    @Override
    protected void onDestroy() {
        // Sticky events still held would otherwise reach a later subscriber. Every sticky event is
        // cleared, including events of other types.
        EventBus.getDefault().removeAllStickyEvents();
        App.getInstance().mainActive = false;
        // A room list still on its way would render and start the marquee refresh again.
        if (roomListCall != null) {
            roomListCall.cancel();
        }
        scheduler.cancel(null);
        // The dialog is dismissed only if it is still showing, and the reference is dropped only
        // in that case.
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
            adDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Type 1 opens the data as a web url, type 2 opens a room by id, and type 3 carries the banner
     * list. Any other type, or type 3 with null data, returns early and leaves the sticky event in
     * place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(MainEvent event) {
        if (event.getType() == 1) {
            ActivityStack.startActivityWithExtras(WebDetailActivity.class, "url", event.getData().toString());

        } else if (event.getType() == 2) {
            ActivityStack.startActivityWithExtras(LiveRoomActivity.class, "roomId", event.getData().toString());

        } else if (event.getType() == 3 && event.getData() != null) {

            List<BannerInfo> bannerInfos = (List<BannerInfo>)event.getData();
            if (bannerInfos != null && bannerInfos.size() > 0) {

                // The dialog opens only when the ad service allows it, but the tip icon shows
                // whenever the list is non-empty, so the ads stay one tap away.
                if (AppDataService.getInstance().shouldShowAd()) {
                    showAdList(bannerInfos);
                }

                adTipIcon.setVisibility(View.VISIBLE);
            } else {
                adTipIcon.setVisibility(View.GONE);
            }
        } else {
            return;
        }

        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Type 2 is a login result given as a map with "type" and "success", plus "data" or "dataId"
     * for room launches. Type 3 resets every web tab and returns to the first tab. Other types
     * return without removing the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AccountEvent event) {
        int type = event.getType();
        LogUtils.log("EventBus-AccountDataEvent-"+event.getType());
        if (type == 2 && event.getData() != null) {
            Map<String, Object> map = (Map<String, Object>) event.getData();
            int loginType = (Integer)map.get("type");
            boolean success = (Boolean)map.get("success");

            if (success) {
                // On success, login types 6 and 7 open a room by item or by id, 4 and 5 reopen the
                // account and product pages, and 2 reloads the current web tab.
                if (loginType == 6) {
                    ActivityStack.startActivityWithExtras(LiveRoomActivity.class, "roomItem", (ProductItem)map.get("data"));
                } else if (loginType == 7) {
                    ActivityStack.startActivityWithExtras(LiveRoomActivity.class, "roomId", map.get("dataId").toString());
                } else if (loginType == 4) {
                    openMineAccount();
                } else if (loginType == 5) {
                    openMineWife();
                } else if (loginType == 2) {
                    Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                    if (fragment != null && fragment instanceof WebDetailFragment) {
                        WebDetailFragment webDetailFragment = (WebDetailFragment) fragment;
                        // Setting firstLoad before loadUrlIfNeeded is the order used each time a
                        // web tab must load again after a login.
                        webDetailFragment.firstLoad = true;
                        webDetailFragment.loadUrlIfNeeded();
                    }
                }
            } else {
                if (loginType == 2) {
                    // On a failed type 2 login every web tab gets firstLoad set, then a target
                    // page is chosen. Example: previousPage 3 is a web tab with openLoginPending,
                    // so the target is 0. previousPage 1 is a room list, so the target is 1.
                    // previousPage -1 always gives 0.
                    int targetPage = previousPage;
                    int pageCount = pagerAdapter.getCount();
                    for (int i = 0; i < pageCount; i++) {
                        Fragment fragment = pagerAdapter.getFragment(i);
                        if (fragment != null && fragment instanceof WebDetailFragment) {
                            WebDetailFragment webDetailFragment = (WebDetailFragment) fragment;
                            webDetailFragment.firstLoad = true;
                            if (previousPage == i && webDetailFragment.openLoginPending)
                                targetPage = 0;
                        }
                    }
                    if (previousPage == -1) {
                        targetPage = 0;
                    }
                    viewPager.setCurrentItem(targetPage);
                }
            }
        } else if (type == 3) {
            int pageCount = pagerAdapter.getCount();
            for (int i = 0; i < pageCount; i++) {
                Fragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null && fragment instanceof WebDetailFragment) {
                    WebDetailFragment webDetailFragment = (WebDetailFragment) fragment;
                    webDetailFragment.firstLoad = true;
                }
            }
            viewPager.setCurrentItem(0);
        } else {
            return;
        }
        // Only events handled above reach this point and are removed. The early returns keep
        // unhandled ones sticky.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * A drag from position towards position+1 with offset f shrinks the left title from 1.1 to 1.0
     * while its colour goes from the suffix colour to white. The right title grows from 1.0 to 1.1
     * while its colour goes from white to the suffix colour. At f = 0.5 both titles are 1.05 with
     * colours halfway. Only tabs that are the current or previous page are touched.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of 0 means the pager is settled on a page, and the idle callback sets the
        // final styles.
        if (positionOffset != 0) {
            if (suffixColor == -1) {
                suffixColor = App.getInstance().getResources().getColor(R.color.roomnotify_suffix);
            }
            if (whiteColor == -1) {
                whiteColor = App.getInstance().getResources().getColor(R.color.white);
            }
            ArgbEvaluator evaluator = new ArgbEvaluator();
            if (position == previousPage || currentPage == position) {
                applyTabStyle(tabTitleViews.get(position), 1.1f - 0.1f * positionOffset,
                        (Integer)evaluator.evaluate(positionOffset, suffixColor, whiteColor));
            }
            if (currentPage == position + 1 || previousPage == position + 1) {
                applyTabStyle(tabTitleViews.get(position + 1), 1 + 0.1f * positionOffset,
                        (Integer)evaluator.evaluate(positionOffset, whiteColor, suffixColor));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The previous page is recorded before the current one changes. onPageScrollStateChanged
        // relies on both values to reset and highlight titles.
        previousPage = currentPage;
        currentPage = position;

        WebDetailFragment webFragment = getCurrentWebFragment();
        if (webFragment != null) {
            // Web tabs load their page lazily, when first selected rather than when built.
            webFragment.loadUrlIfNeeded();
        }
    }

    /**
     * Returns null when the current page is a room list or its fragment is not yet available from
     * the adapter.
     */
    public WebDetailFragment getCurrentWebFragment() {
        Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment != null && fragment instanceof WebDetailFragment) {
            return (WebDetailFragment) fragment;
        } else
            return null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once idle, the final styles are snapped. With previousPage -1 the lookup returns null,
        // which applyTabStyle ignores.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            applyTabStyle(tabTitleViews.get(previousPage), 1, whiteColor);
            applyTabStyle(tabTitleViews.get(currentPage), 1.1f, suffixColor);
        }
    }

    @BindClick(value = R.id.iv_adtip)
    private void showAdTip() {
        // The cached list is cleared first so the tap always shows a freshly loaded list. An empty
        // result shows a toast instead.
        AppDataService.getInstance().clearAdList();
        AppDataService.getInstance().loadAdList(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean required) {

                List<BannerInfo> adItemInfos = AppDataService.getInstance().getAdList();
                if (adItemInfos != null && adItemInfos.size()>0) {
                    showAdList(adItemInfos);
                } else {
                    ToastUtils.show("\u6682\u65e0\u4f18\u60e0\u6d3b\u52a8");
                }
            }
        });
    }

    /**
     * One dialog is created and then reused, with its ads replaced on later calls. onDestroy
     * dismisses it.
     */
    private void showAdList(List<BannerInfo> adItemInfos) {
        if (adDialog == null) {
            adDialog = AdDialog.showAds(adItemInfos);
        } else {
            adDialog.updateAds(adItemInfos);
            adDialog.show();
        }
    }

    /**
     * A null view is ignored, which covers lookups for positions not in the map, such as -1.
     */
    private void applyTabStyle(TextView tv, float scale, int color) {
        if (tv != null) {
            tv.setScaleX(scale);
            tv.setScaleY(scale);
            tv.setTextColor(color);
        }
    }

}
