/*
 * Starts the app through LauncherActivity, takes the intent it starts, and builds
 * LiveRoomListActivity from it. The list screen is then checked against the test server's data:
 * paged room grids and stage tabs, the load-more footer and refresh, item offsets, the wins
 * marquee and its minute refresh, the ad dialog and tip icon, banners, taps that need login, and
 * the web tab. The helpers read the screen as it binds it. rooms waits for a tab's load to end,
 * shown binds every position to read name, price and status, and started pops the next activity
 * the list started. Timers are moved forward with idle on the main looper, and waitFor polls for
 * replies from the network.
 */
package cn.galtadex.cupid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.common.control.ListAdapter;
import cn.galtadex.cupid.android.common.event.AccountEvent;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.module.account.model.UserAccount;
import cn.galtadex.cupid.android.module.common.activity.LauncherActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.module.live.data.LivePageData;
import cn.galtadex.cupid.android.module.live.data.ProductItem;
import cn.galtadex.cupid.android.module.live.dialog.AdDialog;
import cn.galtadex.cupid.android.module.live.fragment.LivePagerAdapter;
import cn.galtadex.cupid.android.module.live.view.MarqueeView;
import cn.galtadex.cupid.android.utils.ViewUtils;
import cupidstub.CupidStubData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The room list's jobs, from the app's start against the stand-in. */
public class RoomListTest extends StandInTest {

    @Test
    public void roomGridPagesStageTabsAndRoomTap() throws Exception {
        LiveRoomListActivity list = launch(new Intent()).get();
        GaltadexRecyclerView all = rooms(list, 0);
        // Each room reads name, price per try and status, in the server's order.
        assertEquals(Arrays.asList("粉红小熊 1号机|10币/次|游戏中", "海豚抱枕 1号机|20币/次|空闲中",
                "兔子挂件 1号机|15币/次|补货中", "机甲手办 1号机|30币/次|离线中"), shown(all).subList(0, 4));
        // Scrolling to the last position, the footer, loads the next page, which takes the grid
        // from its first 20 rooms to all 25.
        all.getRecyclerView().scrollToPosition(all.getAdapter().getItemCount() - 1);
        waitFor(() -> all.getAdapter().getItems().size() == 25 ? true : null);
        assertEquals("星空台灯 5号机|25币/次|游戏中", shown(all).get(24));

        // Tab 2 is a stage tab, holding only the rooms of two products.
        pager(list).setCurrentItem(2);
        List<String> stage = shown(rooms(list, 2));
        assertEquals(10, stage.size());
        for (String room : stage) {
            assertTrue(room, room.startsWith("机甲手办") || room.startsWith("星空台灯"));
        }

        // With an account saved, a room tap opens the room directly instead of login.
        AccountManager.save(account());
        // The stage tab has no banner, so child 0 is its first room.
        rooms(list, 2).getRecyclerView().getChildAt(0).performClick();
        Intent room = started(list, LiveRoomActivity.class);
        assertEquals("机甲手办 1号机", ((ProductItem) room.getSerializableExtra("roomItem")).productName);

        pager(list).setCurrentItem(0); // drops the web tab made beside the stage tab, never shown
        pager(list).setCurrentItem(3);
        // Tab 3 is a web tab that loads the server's activity page.
        assertEquals(server.getBaseUrl() + "/page/activity", shadowOf(webTab(list)).getLastLoadedUrl());
    }

    @Test
    public void pagingFooterRefreshAndNoNetworkView() throws Exception {
        LiveRoomListActivity list = launch(new Intent()).get();
        GaltadexRecyclerView all = rooms(list, 0);
        TextView footer = footer(all);
        // The footer shows its loading text while the next page is on its way.
        assertEquals("加载中...", footer.getText().toString());
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> all.getAdapter().getItems().size() == 25 ? true : null);
        // Once all 25 rooms are in, the footer is hidden.
        assertEquals(View.GONE, footer(all).getVisibility());

        server.data.rooms.get(0).productName = "新到 1号机";
        all.startRefresh(); // as a pull does
        // A refresh reloads only the first page, 20 rooms, with the renamed room read fresh from
        // the server.
        GaltadexRecyclerView refreshed = rooms(list, 0);
        assertEquals(20, refreshed.getAdapter().getItems().size());
        assertEquals("新到 1号机|10币/次|游戏中", shown(refreshed).get(0));

        // With the server down, tab 1's first load fails and shows the empty view with the network
        // message.
        server.stop();
        pager(list).setCurrentItem(1);
        GaltadexRecyclerView stage = rooms(list, 1);
        assertEquals(View.VISIBLE, stage.emptyView.getVisibility());
        assertEquals("网络不给力呢", stage.emptyTextView.getText().toString());
    }

    @Test
    public void roomItemDecorationOffsets() throws Exception {
        LiveRoomListActivity list = launch(new Intent()).get();
        // If dp2px(15) is 15 and dp2px(3) is 3, outer is 12 and inner is 15 / 2 - 3 = 4 by integer
        // division.
        int outer = ViewUtils.dp2px(15) - ViewUtils.dp2px(3);
        int inner = ViewUtils.dp2px(15) / 2 - ViewUtils.dp2px(3);
        GaltadexRecyclerView grid = rooms(list, 0);
        RecyclerView all = grid.getRecyclerView();
        // Position 0, the banner, gets 15 dp on both sides and no top offset.
        assertEquals(new Rect(ViewUtils.dp2px(15), 0, ViewUtils.dp2px(15), 0), offsets(all, 0));
        // In tab 0 the left column gets the outer offset on its left and the right column gets it
        // on its right; both get outer above.
        assertEquals(new Rect(outer, outer, inner, 0), offsets(all, 1));
        assertEquals(new Rect(inner, outer, outer, 0), offsets(all, 2));

        pager(list).setCurrentItem(1);
        RecyclerView stage = rooms(list, 1).getRecyclerView();
        // In the stage tab the first row has no top offset.
        assertEquals(new Rect(outer, 0, inner, 0), offsets(stage, 0));
        assertEquals(new Rect(outer, outer, inner, 0), offsets(stage, 2));
        stage.scrollToPosition(15);
        idle(Duration.ofMillis(100));
        // Item 15 is laid out only after the scroll and the idle, and gets no offsets at all.
        assertEquals(new Rect(), offsets(stage, 15));

        // a page shown again keeps its adapter and one decoration
        ListAdapter<?> adapter = grid.getAdapter();
        pager(list).setCurrentItem(0);
        // The same adapter object is kept when the tab is shown again.
        assertSame(adapter, rooms(list, 0).getAdapter());
        // The offsets match the first check; the layout manager sums every decoration, so a second
        // decoration would enlarge them.
        assertEquals(new Rect(outer, outer, inner, 0), offsets(rooms(list, 0).getRecyclerView(), 1));
    }

    @Test
    public void stageRuleOfTheRoomListRequest() throws Exception {
        // An empty stage id and "0" both return all 25 rooms; "2" filters them to 10.
        assertEquals(25, roomList("").rooms.size());
        assertEquals(25, roomList("0").rooms.size());
        assertEquals(10, roomList("2").rooms.size());
    }

    @Test
    public void marqueeShowsRecentWinsAndRefreshesEachMinuteWhileResumed() throws Exception {
        ActivityController<LiveRoomListActivity> controller = launch(new Intent());
        MarqueeView marquee = controller.get().findViewById(R.id.marqueeView);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.vg_marquee).getVisibility());
        assertEquals("小明刚刚抓中了粉红小熊，好运爆棚！", ((TextView) marquee.getCurrentView()).getText().toString());
        // Every win becomes one notice; the second carries an extra suffix.
        assertEquals(Arrays.asList("小明刚刚抓中了粉红小熊，好运爆棚！", "阿花刚刚抓中了机甲手办，好运爆棚！ 连中两次",
                "大卫刚刚抓中了海豚抱枕，好运爆棚！", "露露刚刚抓中了星空台灯，好运爆棚！"), notices(marquee));

        // addWin puts the win first, as the newest.
        addWin("新人", "兔子挂件");
        // A minute of idling fires the marquee's refresh.
        idle(Duration.ofSeconds(60));
        waitFor(() -> notices(marquee).contains("新人刚刚抓中了兔子挂件，好运爆棚！") ? true : null);

        // a refresh on its way when the screen pauses is dropped; resuming starts the cycle again
        controller.pause().resume().pause();
        addWin("阿杰", "海豚抱枕");
        // While paused, no refresh reaches the marquee, even past the minute.
        idle(Duration.ofSeconds(61));
        assertFalse(notices(marquee).contains("阿杰刚刚抓中了海豚抱枕，好运爆棚！"));
        controller.resume();
        // Resuming fetches again at once, without waiting for the next minute.
        waitFor(() -> notices(marquee).contains("阿杰刚刚抓中了海豚抱枕，好运爆棚！") ? true : null);
    }

    @Test
    public void marqueeShowsEachWinOfARefreshNewestFirst() throws Exception {
        server.data.wins.clear();
        addWin("小美", "海豚抱枕");
        MarqueeView marquee = launch(new Intent()).get().findViewById(R.id.marqueeView);
        // Reports the window as visible so the marquee can start flipping its lines.
        marquee.getRootView().dispatchWindowVisibilityChanged(View.VISIBLE);

        // the first list held one win; then the marquee has paused on its last line
        addWin("阿强", "粉红小熊");
        // The refresh brings the new win first and the old one after it, so the lines go: old,
        // new, old.
        assertEquals(Arrays.asList("小美", "阿强", "小美"), shownAcrossRefresh(marquee, 3));
        addWin("大壮", "兔子挂件");
        addWin("老李", "星空台灯");
        // The two newer wins come first, newest first, then the earlier ones.
        assertEquals(Arrays.asList("小美", "老李", "大壮", "阿强", "小美"), shownAcrossRefresh(marquee, 5));
        // a refresh of one win, after the others have gone
        server.data.wins.clear();
        addWin("阿明", "粉红小熊");
        // A refresh holding one win shows it right after the line left from before.
        assertEquals(Arrays.asList("小美", "阿明"), shownAcrossRefresh(marquee, 2));
    }

    @Test
    public void marqueeRefreshEndsWithAListLeftBeforeItsFirstRooms() throws Exception {
        // The normal room-list route, kept so the gated route below can still answer.
        Function<Map<String, String>, Object> rooms = server.routes.get("cupid/room/list");
        for (boolean pausedFirst : new boolean[]{true, false}) {
            CountDownLatch reply = new CountDownLatch(1);
            // Holds the room-list reply until the latch opens, so the screen can be left before
            // its first rooms arrive.
            server.routes.put("cupid/room/list", params -> {
                try {
                    reply.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return rooms.apply(params);
            });
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent()).setup().get();
            Intent next = waitFor(() -> shadowOf(launcher).getNextStartedActivity());
            // The screen is set up and paused while its room list is still held.
            ActivityController<LiveRoomListActivity> controller = Robolectric.buildActivity(LiveRoomListActivity.class, next).setup().pause();
            MarqueeView marquee = controller.get().findViewById(R.id.marqueeView);
            if (!pausedFirst) {
                // In the second pass the screen is destroyed before the reply comes.
                controller.stop().destroy();
            }
            reply.countDown();
            // The real-time sleep lets the network thread deliver; the idle then runs the
            // main-thread callbacks.
            Thread.sleep(500);
            idle(Duration.ofSeconds(1));
            if (pausedFirst) {
                // In the first pass the first marquee list arrives before the screen is destroyed.
                waitFor(() -> marquee.getNotices().isEmpty() ? null : true);
                controller.stop().destroy();
            }
            addWin("阿杰" + pausedFirst, "海豚抱枕");
            idle(Duration.ofSeconds(61));
            Thread.sleep(500);
            idle(Duration.ofSeconds(1));
            // In both orders, no refresh runs for a screen that is gone.
            assertFalse(notices(marquee).contains("阿杰" + pausedFirst + "刚刚抓中了海豚抱枕，好运爆棚！"));
        }
    }

    @Test
    public void adDialogOncePerStartTipIconReloadsAds() throws Exception {
        ActivityController<LiveRoomListActivity> controller = launch(new Intent());
        LiveRoomListActivity list = controller.get();
        // The ad dialog appears once the list has started.
        Dialog ads = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdDialog ? ShadowDialog.getLatestDialog() : null);
        assertTrue(ads.isShowing());
        // Tapping the shown ad closes the dialog and opens its page.
        shownPage(ads.findViewById(R.id.view_pager)).performClick();
        assertFalse(ads.isShowing());
        assertEquals(server.getBaseUrl() + "/page/charge", started(list, WebDetailActivity.class).getStringExtra("url"));

        controller.pause().resume();
        idle(Duration.ofSeconds(1));
        // Resuming does not show the dialog again; it shows once per start.
        assertFalse(ads.isShowing());

        View tip = list.findViewById(R.id.iv_adtip);
        // The tip icon shows while ads exist.
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        // The tip reloads the ads and shows the same dialog again.
        waitFor(() -> ads.isShowing() ? true : null);
        ads.dismiss();

        server.data.ads.clear();
        tip.performClick();
        // With no ads, the tip shows a toast instead of the dialog and then hides itself.
        waitFor(() -> "暂无优惠活动".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertFalse(ads.isShowing());
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void bannerOpensItsPageOrItsRoom() throws Exception {
        LiveRoomListActivity list = launch(new Intent()).get();
        // The banner pager is nested two groups deep in the item at position 0.
        ViewPager banners = (ViewPager) ((ViewGroup) ((ViewGroup) rooms(list, 0).getRecyclerView()
                .findViewHolderForAdapterPosition(0).itemView).getChildAt(0)).getChildAt(0);
        shownPage(banners).performClick();
        assertEquals(server.getBaseUrl() + "/page/welcome", started(list, WebDetailActivity.class).getStringExtra("url"));

        banners.setCurrentItem(banners.getCurrentItem() + 1, false); // a page laid out already
        shownPage(banners).performClick();
        // This banner needs a room, so when logged out it opens login with type 7 first.
        Intent login = started(list, LoginActivity.class);
        assertEquals(7, login.getIntExtra("type", 0));
        logInFrom(login);
        // Finishing that login opens the banner's room, 1001.
        Intent room = started(list, LiveRoomActivity.class);
        assertEquals("1001", room.getStringExtra("roomId"));
    }

    @Test
    public void roomTapLoggedOutOpensTheRoomAfterLogin() throws Exception {
        ActivityController<LiveRoomListActivity> controller = launch(new Intent());
        LiveRoomListActivity list = controller.get();
        // Position 2 is a room, since position 0 is the banner.
        rooms(list, 0).getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent login = started(list, LoginActivity.class);
        // A room tap asks for login with type 6; the login's end opens room 1002.
        assertEquals(6, login.getIntExtra("type", 0));
        logInFrom(login);
        Intent room = started(list, LiveRoomActivity.class);
        assertEquals("1002", ((ProductItem) room.getSerializableExtra("roomItem")).roomId);

        // the phone login closes the list and opens a new one: it shows the ads' tip icon too
        waitFor(() -> list.findViewById(R.id.iv_adtip).getVisibility() == View.VISIBLE ? true : null);
        controller.pause().stop().destroy();
        LiveRoomListActivity next = Robolectric.buildActivity(LiveRoomListActivity.class).setup().get();
        // A list built after the login shows the tip icon too.
        waitFor(() -> next.findViewById(R.id.iv_adtip).getVisibility() == View.VISIBLE ? true : null);
    }

    @Test
    public void accountAndToyIconsOpenLoginThenTheirPages() throws Exception {
        LiveRoomListActivity list = launch(new Intent()).get();
        // Each pair is the login type and the page URL for one icon: left, then right.
        String[][] icons = {{"4", EnvConfig.userIndexUrl}, {"5", EnvConfig.productUrl}};
        int[] ids = {R.id.tv_page_left_btn, R.id.tv_page_right_btn};
        for (int i = 0; i < 2; i++) {
            // Logged out before each icon, so its first click goes to login.
            AccountManager.logout();
            list.findViewById(ids[i]).performClick();
            Intent login = started(list, LoginActivity.class);
            assertEquals(icons[i][0], String.valueOf(login.getIntExtra("type", 0)));
            logInFrom(login);
            // The end of the login opens the icon's page.
            assertEquals(icons[i][1], started(list, WebDetailActivity.class).getStringExtra("url"));
            list.findViewById(ids[i]).performClick();
            // Now logged in, the same icon opens its page directly.
            Intent page = started(list, WebDetailActivity.class);
            assertEquals(icons[i][1], page.getStringExtra("url"));
        }
    }

    @Test
    public void webTabReloadsAfterLoginAndLeavesOnFailureOrLogout() throws Exception {
        LiveRoomListActivity list = launch(new Intent()).get();
        pager(list).setCurrentItem(1);
        // Visiting tab 1 and then tab 3 creates the web tab.
        pager(list).setCurrentItem(3);
        WebView web = webTab(list);
        // Replaces the loaded URL, so the reload after login shows in getLastLoadedUrl.
        web.loadUrl("about:blank");
        logInFrom(new Intent().putExtra("type", 2));
        assertEquals(server.getBaseUrl() + "/page/activity", shadowOf(web).getLastLoadedUrl());

        Map<String, Object> failed = new HashMap<>();
        failed.put("type", 2);
        failed.put("success", false);
        EventBus.getDefault().postSticky(new AccountEvent(2, failed));
        // A failed login of type 2 moves the pager from the web tab to tab 1.
        assertEquals(1, pager(list).getCurrentItem());

        pager(list).setCurrentItem(3);
        EventBus.getDefault().postSticky(new AccountEvent(3, null));
        // A type 3 event, the logout, moves the pager to tab 0.
        assertEquals(0, pager(list).getCurrentItem());
    }

    @Test
    public void launcherHandsOnAUrlOrARoom() throws Exception {
        ActivityController<LiveRoomListActivity> first = launch(new Intent().putExtra("url", server.getBaseUrl() + "/page/news"));
        // A url extra on the launch opens that page over the list.
        Intent page = started(first.get(), WebDetailActivity.class);
        assertEquals(server.getBaseUrl() + "/page/news", page.getStringExtra("url"));
        first.pause().stop().destroy();

        LiveRoomListActivity list = launch(new Intent().putExtra("roomId", "1003")).get();
        // A roomId extra opens that room over the list.
        Intent room = started(list, LiveRoomActivity.class);
        assertEquals("1003", room.getStringExtra("roomId"));
    }

    // ---- helpers ----

    private ActivityController<LiveRoomListActivity> launch(Intent intent) throws Exception {
        // The list is built from the launcher's intent, so launch extras reach it.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        Intent next = waitFor(() -> shadowOf(launcher).getNextStartedActivity());
        ActivityController<LiveRoomListActivity> controller = Robolectric.buildActivity(LiveRoomListActivity.class, next).setup();
        // Waits for tab 0 to load, so every test starts from a loaded grid.
        rooms(controller.get(), 0);
        return controller;
    }

    private static Intent started(Activity from, Class<?> type) {
        // Each call takes one started intent, so repeated calls read the starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ViewPager pager(LiveRoomListActivity list) {
        return list.findViewById(R.id.vp_container);
    }

    /** The tab's grid once its load has ended (rooms or an empty view). */
    private static GaltadexRecyclerView rooms(LiveRoomListActivity list, int tab) throws Exception {
        // Idles first so the pager's fragments are created and their loads begun.
        idle(Duration.ofSeconds(1));
        return waitFor(() -> {
            LivePagerAdapter pages = (LivePagerAdapter) pager(list).getAdapter();
            Fragment page = pages == null ? null : pages.getFragment(tab);
            GaltadexRecyclerView grid = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recycler_view);
            // Ready once the adapter is not loading and either has items or shows its empty view.
            return grid == null || grid.getAdapter() == null || grid.getAdapter().isLoading()
                    || grid.getAdapter().getItems().isEmpty() && grid.emptyView.getVisibility() != View.VISIBLE ? null : grid;
        });
    }

    /** Each room as the grid binds it: name|price|status. */
    private static List<String> shown(GaltadexRecyclerView grid) {
        RecyclerView.Adapter adapter = grid.getRecyclerView().getAdapter();
        List<String> shown = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // A new holder is made and bound for each position, so rooms off screen are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid.getRecyclerView(), adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            TextView name = holder.itemView.findViewById(R.id.tv_product_name);
            // Views without a product name, such as the banner and the footer, are skipped.
            if (name != null) {
                shown.add(name.getText() + "|" + ((TextView) holder.itemView.findViewById(R.id.tv_unit_coin)).getText()
                        + "|" + ((TextView) holder.itemView.findViewById(R.id.tv_status)).getText());
            }
        }
        return shown;
    }

    /** Binds the grid's last position, the load-more footer, as scrolling to the bottom does. */
    private static TextView footer(GaltadexRecyclerView grid) {
        RecyclerView.Adapter adapter = grid.getRecyclerView().getAdapter();
        // The last position is the load-more footer.
        int end = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid.getRecyclerView(), adapter.getItemViewType(end));
        adapter.bindViewHolder(holder, end);
        // The footer's text is the first child of its item view.
        return (TextView) ((ViewGroup) holder.itemView).getChildAt(0);
    }

    /** The offsets the grid's layout gave the item at position. */
    private static Rect offsets(RecyclerView grid, int position) {
        View view = grid.findViewHolderForAdapterPosition(position).itemView;
        RecyclerView.LayoutManager layout = grid.getLayoutManager();
        // The layout manager reports the sum of every decoration's offsets for the view.
        return new Rect(layout.getLeftDecorationWidth(view), layout.getTopDecorationHeight(view),
                layout.getRightDecorationWidth(view), layout.getBottomDecorationHeight(view));
    }

    private static WebView webTab(LiveRoomListActivity list) throws Exception {
        return waitFor(() -> {
            // Takes the fragment of the current tab and finds its WebView.
            Fragment page = ((LivePagerAdapter) pager(list).getAdapter()).getFragment(pager(list).getCurrentItem());
            return page == null || page.getView() == null ? null : find(page.getView(), WebView.class, null);
        });
    }

    /** The page a pager shows. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll position.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static List<String> notices(MarqueeView marquee) {
        List<String> texts = new ArrayList<>();
        for (CharSequence notice : marquee.getNotices()) {
            texts.add(notice.toString());
        }
        return texts;
    }

    /**
     * The winners the marquee shows in turn, from the line it shows now, over its next refresh (due
     * within 60 s of the last, watched in small steps from 55 s on), until count lines have been shown.
     */
    private static List<String> shownAcrossRefresh(MarqueeView marquee, int count) throws Exception {
        // Starts with the line shown now, then skips to 55 s so the refresh is watched as it
        // comes.
        List<String> shown = new ArrayList<>(Arrays.asList(winner(marquee)));
        idle(Duration.ofSeconds(55));
        return waitFor(() -> {
            // A line is added only when it differs from the last one added, so the same winner
            // twice in a row counts once.
            if (!winner(marquee).equals(shown.get(shown.size() - 1))) {
                shown.add(winner(marquee));
            }
            return shown.size() == count ? shown : null;
        });
    }

    private static String winner(MarqueeView marquee) {
        // The text before the separator is the winner's nickname.
        return ((TextView) marquee.getCurrentView()).getText().toString().split("刚刚")[0];
    }

    private void addWin(String nickName, String prizeName) {
        CupidStubData.Win win = new CupidStubData.Win();
        win.nickName = nickName;
        win.prizeName = prizeName;
        // Inserted at index 0, where the server's list keeps the newest win.
        server.data.wins.add(0, win);
    }

    private LivePageData roomList(String stageId) throws Exception {
        LivePageData[] page = new LivePageData[1];
        // Asks for page 1 with up to 30 rooms, more than the 25 there are.
        LiveApi.getRoomList(1, 30, stageId, new ResponseCallback<LivePageData>() {
            @Override
            public void onSuccess(ApiRequest request, LivePageData data) {
                page[0] = data;
            }

            @Override
            public void onFailure(ApiRequest request, ResponseError error) {
            }
        });
        return waitFor(() -> page[0]);
    }

    private static UserAccount account() {
        UserAccount account = new UserAccount();
        account.uid = "1";
        account.token = "token-1";
        return account;
    }

    /** A login ends as the login flow ends it: the account saved, AccountEvent 2 posted. */
    private static void logInFrom(Intent login) {
        AccountManager.save(account());
        // Posts the login's end for the given login intent, as the login flow does after saving.
        LoginActivity.postLoginEvent(login);
    }

    private static void idle(Duration duration) {
        // Runs the main looper's tasks due within the duration, firing timers that fall inside it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
