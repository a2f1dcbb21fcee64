package cn.galtadex.cupid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.module.account.model.UserAccount;
import cn.galtadex.cupid.android.module.common.activity.SettingActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.common.view.WebDetailView;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Web pages and their karakuapp:// scheme, clicked as a page's links would be. */
public class WebPageTest extends StandInTest {

    /** Logged in, so pages get the account's cookies. */
    @Before
    public void loggedInWithNoScreensOpen() {
        // The uid and token set here reappear as the cookie string "uid=7; token=tok7" that the
        // first test expects.
        UserAccount account = new UserAccount();
        account.uid = "7";
        account.token = "tok7";
        AccountManager.save(account);
    }

    /**
     * setup() takes the activity through create, start and resume, so a caller can read the loaded
     * url at once. The page comes from the Intent's "url" extra.
     */
    static WebDetailActivity openPage(String url) {
        return Robolectric.buildActivity(WebDetailActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    /** Clicks a link of the page shown, as a user's tap on it would. */
    static void click(WebView webView, String url) {
        // The client's return value is ignored; whether the view then loads the url is left to the
        // client, as the later checks on getLastLoadedUrl show.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void pageOpensWithCookiesAndHeadersAndTheSchemeNavigates() {
        String page = server.getBaseUrl() + "/page/activity";
        WebDetailActivity activity = openPage(page);
        WebView webView = activity.findViewById(R.id.wv_container);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals("uid=7; token=tok7", CookieManager.getInstance().getCookie(server.getBaseUrl()));
        // The same two extra headers go with the first load and again with the link loaded
        // afterwards.
        Map<String, String> headers = new HashMap<>();
        headers.put("from", "official");
        headers.put("caller", "happycatching");
        assertEquals(headers, new HashMap<>(shadowOf(webView).getLastAdditionalHttpHeaders()));

        click(webView, server.getBaseUrl() + "/page/a");
        click(webView, server.getBaseUrl() + "/page/b");
        assertEquals(server.getBaseUrl() + "/page/b", shadowOf(webView).getLastLoadedUrl());
        assertEquals(headers, new HashMap<>(shadowOf(webView).getLastAdditionalHttpHeaders()));
        WebDetailView view = (WebDetailView) webView.getParent();
        // History holds the urls left behind, not the current one: after loading a and then b, it
        // lists the start page and a.
        assertEquals(Arrays.asList(page, server.getBaseUrl() + "/page/a"), view.getHistoryUrls());

        // count=1 drops the newest entry, so [page, a] becomes [page].
        click(webView, "karakuapp://?action=removeHistory&count=1");
        assertEquals(Arrays.asList(page), view.getHistoryUrls());

        // the WebView's own back stack, as its engine keeps it
        shadowOf(webView).pushEntryToHistory(server.getBaseUrl() + "/page/a");
        // With two entries in the engine's back stack, goBack steps back inside the view and
        // leaves the activity open.
        shadowOf(webView).pushEntryToHistory(server.getBaseUrl() + "/page/b");
        click(webView, "karakuapp://?action=goBack");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // scheme links are handled, never loaded as pages
        assertEquals(server.getBaseUrl() + "/page/b", shadowOf(webView).getLastLoadedUrl());

        click(webView, "karakuapp://?action=goBack");
        assertTrue("goBack on the first page leaves", activity.isFinishing());
    }

    @Test
    public void schemeActionsOpenTheirScreens() {
        WebDetailActivity activity = openPage(server.getBaseUrl() + "/page/activity");
        WebView webView = activity.findViewById(R.id.wv_container);

        // roomPage passes roomId through unchanged as a string extra of LiveRoomActivity.
        click(webView, "karakuapp://?action=roomPage&roomId=1003");
        // getNextStartedActivity takes the intent off the queue, so each later check sees only the
        // screen its own click started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1003", next.getStringExtra("roomId"));

        click(webView, "karakuapp://?action=setting");
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The url parameter is percent-encoded as a whole, and the started page gets it decoded,
        // with its own query a=1&b=2 intact.
        click(webView, "karakuapp://?action=openWindow&url=http%3A%2F%2F127.0.0.1%2Fpage%2Fx%3Fa%3D1%26b%3D2");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page/x?a=1&b=2", next.getStringExtra("url"));

        click(webView, "karakuapp://?action=openLogin");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Opened from a WebDetailActivity the login screen gets type 3, while the room list's web
        // tab gives 2 in a later test.
        assertEquals(3, next.getIntExtra("type", 0));

        for (String action : new String[]{"shareWxFriend", "shareWxMoments"}) {
            // Resetting keeps the toast of an earlier action from passing the check for this one.
            ShadowToast.reset();
            // Both share actions carry an encoded title and url, and without the share app
            // installed both end at the same toast.
            click(webView, "karakuapp://?action=" + action + "&title=%E6%8A%93%E5%A8%83%E5%A8%83&url=http%3A%2F%2Fa.b");
            assertEquals("请在安装微信后进行分享操作", ShadowToast.getTextOfLatestToast());
        }

        assertFalse(activity.isFinishing());
        // closeWindow finishes the page itself rather than starting another screen.
        click(webView, "karakuapp://?action=closeWindow");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openLoginFromTheRoomListsWebTabIsType2() throws Exception {
        final LiveRoomListActivity roomList = Robolectric.buildActivity(LiveRoomListActivity.class).setup().get();
        final ViewPager pager = roomList.findViewById(R.id.vp_container);
        // The web tab sits at index 3, so this waits until the adapter exists and holds more than
        // three pages; it may not be ready right after setup.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 3 ? true : null);
        pager.setCurrentItem(3);
        final String stagePage = server.getBaseUrl() + "/page/activity";
        // Returns null until the current fragment has a view whose web view has loaded the stage
        // page, so waitFor keeps running the looper until then.
        WebView webView = waitFor(() -> {
            WebView shown = roomList.getCurrentWebFragment() == null ? null
                    : roomList.getCurrentWebFragment().getView().findViewById(R.id.wv_container);
            return shown != null && stagePage.equals(shadowOf(shown).getLastLoadedUrl()) ? shown : null;
        });

        click(webView, "karakuapp://?action=openLogin");
        Intent next = shadowOf(roomList).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // It is the same action as on a WebDetailActivity, but hosted in the room list it gives
        // login type 2.
        assertEquals(2, next.getIntExtra("type", 0));
    }

    @Test
    public void parseQueryKeepsValuesEncoded() {
        Map<String, String> expected = new HashMap<>();
        expected.put("action", "pay");
        expected.put("productName", "%E9%87%91");
        expected.put("flag", "");
        expected.put("a", "b=c");
        // Values stay percent-encoded, and a key without '=' maps to an empty string. Splitting
        // stops at the first '=', so a=b=c gives a mapped to b=c, and the trailing '&' adds no
        // entry.
        assertEquals(expected, CommonHelper.parseQuery("karakuapp://?action=pay&productName=%E9%87%91&flag&a=b=c&"));
        // A url with no query yields an empty map rather than null.
        assertTrue(CommonHelper.parseQuery("http://127.0.0.1/page/a").isEmpty());
    }
}
