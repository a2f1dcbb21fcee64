/*
 * Drives the account pages under Robolectric against the stub server held by the base class,
 * checking toasts, started pages, the logged-in account and the sticky AccountEvent. Each page is
 * created through build, which runs its lifecycle up to visible and records it so closePages can
 * destroy it after the test. Page changes are read with next, which waits for the app's next
 * started activity and checks its class; loginByPhone chains the phone page into that. A login is
 * checked as a sticky event of type 2 carrying the page's type extra, and a logout as type 3.
 */
package cn.galtadex.cupid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.common.event.AccountEvent;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.activity.AddInviteUserActivity;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.module.account.activity.LoginPhoneActivity;
import cn.galtadex.cupid.android.module.account.activity.UserDetailActivity;
import cn.galtadex.cupid.android.module.common.activity.DebugEnvConfigActivity;
import cn.galtadex.cupid.android.module.common.activity.LauncherActivity;
import cn.galtadex.cupid.android.module.common.activity.SettingActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs against the stand-in: WeChat login, phone login, the invite code step, the user
 * detail page, log out and the server switch.
 */
public class AccountJobsTest extends StandInTest {
    /**
     * build fills this list, so every page a test opened is destroyed even when an assertion fails
     * part way.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void closePages() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    @Test
    public void weixinLoginWithTheCodeHandedBack() throws Exception {
        // Turning phone login off on the server is what makes the login page hide its phone entry
        // below.
        server.data.phoneLogin = false;
        // The app is started first so the launcher reads the server config, including that flag,
        // before the login page is built.
        startApp();
        // The type extra 4 is carried along and shows up again in the login event and on the
        // invite page.
        ActivityController<LoginActivity> login = build(LoginActivity.class, new Intent().putExtra("type", 4));
        assertEquals(View.INVISIBLE, login.get().findViewById(R.id.tv_loginphone).getVisibility());

        login.get().findViewById(R.id.btn_login).performClick();
        // Robolectric has no WeChat installed, so the login button only gives the not-installed
        // toast; the auth result is then delivered by hand.
        assertEquals(login.get().getString(R.string.weixin_noinstall), ShadowToast.getTextOfLatestToast());

        // WeChat hands the auth result to WXEntryActivity, as its SDK sends it
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        Bundle bundle = new Bundle();
        // toBundle writes the response fields, including the code, into the bundle the SDK channel
        // carries.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=" + App.APP_ID;
        args.bundle = bundle;
        // send returns true once it has started an activity in this app's package; next then picks
        // up that start as WXEntryActivity.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        // The login page is paused while WXEntryActivity runs and is resumed after it, so the
        // page's onResume sees the params the response set.
        login.pause();
        // onResp always finishes the entry page, so it is already finishing right after setup.
        assertTrue(build(WXEntryActivity.class, next(WXEntryActivity.class)).get().isFinishing());
        login.resume();

        // With the code in hand the login completes, and a new account is sent to the invite page.
        next(AddInviteUserActivity.class);
        assertTrue(AccountManager.getAccount().nickName.startsWith("微信用户"));
    }

    @Test
    public void phoneLoginFromTheLoginPage() throws Exception {
        startApp();
        LoginActivity login = build(LoginActivity.class, new Intent().putExtra("type", 4)).get();
        // With the default server data the phone entry stays visible, unlike the first test.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_loginphone).getVisibility());
        login.findViewById(R.id.tv_loginphone).performClick();
        Intent phonePage = next(LoginPhoneActivity.class);

        Intent invitePage = loginByPhone(phonePage, "13912345678", "pwd1");
        assertEquals(AddInviteUserActivity.class.getName(), invitePage.getComponent().getClassName());
        // The type extra given to the login page survives through the phone page to the invite
        // page.
        assertEquals(4, invitePage.getIntExtra("type", 0));
        // The account's nickname ends with the phone's last four digits, 5678.
        assertEquals("用户5678", AccountManager.getAccount().nickName);
    }

    @Test
    public void loginPageOpensItsRulesAndItsCloseIconCloses() throws Exception {
        LoginActivity login = build(LoginActivity.class, new Intent().putExtra("type", 4)).get();
        login.findViewById(R.id.tv_protocol).performClick();
        // The rules link opens a web page on EnvConfig.rulesUrl.
        assertEquals(EnvConfig.rulesUrl, next(WebDetailActivity.class).getStringExtra("url"));
        login.findViewById(R.id.iv_close).performClick();
        assertTrue(login.isFinishing());
        // Closing starts no other page.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void phoneLoginRefusals() throws Exception {
        LoginPhoneActivity screen = build(LoginPhoneActivity.class, new Intent()).get();
        // With an empty phone field the page refuses before any request is made.
        screen.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Three digits fail the format check, so a different toast follows.
        screen.<EditText>findViewById(R.id.et_phone).setText("123");
        screen.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        // a known phone with another password
        screen.<EditText>findViewById(R.id.et_phone).setText("13800000001");
        screen.<EditText>findViewById(R.id.et_pwd).setText("wrong");
        screen.findViewById(R.id.btn_login).performClick();
        // The wrong-password answer comes back from the server asynchronously, so the test polls
        // until that toast appears.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertFalse(AccountManager.isLoggedIn());
        assertFalse(screen.isFinishing());
        // On refusal the user stays on the phone page and nothing new is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void inviteCodeAfterFirstLogin() throws Exception {
        // The phone page is opened with type 5, and the new account lands on the invite page with
        // that type.
        Intent invitePage = loginByPhone(new Intent().putExtra("type", 5), "13900000002", "pwd2");
        AddInviteUserActivity screen = build(AddInviteUserActivity.class, invitePage).get();
        EditText code = screen.findViewById(R.id.et_content);

        code.setText("NOSUCH");
        screen.findViewById(R.id.btn_ok).performClick();
        // An unknown code is refused by the server, and the page stays open for another try.
        waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertFalse(screen.isFinishing());

        code.setText("INV10001");
        screen.findViewById(R.id.btn_ok).performClick();
        // A known code moves on to the room list, marks the invite step done and posts a login
        // event with type 5.
        next(LiveRoomListActivity.class);
        assertTrue(CommonHelper.isInviteStepDone());
        assertLoginEvent(5);
    }

    @Test
    public void skippedInviteStepStaysDone() throws Exception {
        Intent invitePage = loginByPhone(new Intent(), "13900000003", "pwd3");
        // Skipping also leads to the room list.
        build(AddInviteUserActivity.class, invitePage).get().findViewById(R.id.tv_skip).performClick();
        next(LiveRoomListActivity.class);

        // another account without an inviter now goes straight to the room list
        assertEquals(LiveRoomListActivity.class.getName(),
                loginByPhone(new Intent().putExtra("type", 4), "13900000004", "pwd4").getComponent().getClassName());
        // The sticky event now reflects the latest login, with type 4.
        assertLoginEvent(4);
    }

    @Test
    public void userDetailShowsTheServersAccount() throws Exception {
        loginByPhone(new Intent(), "13800000001", "123456");
        // The balance is changed on the server after login, so the 300 shown below must come from
        // the page's own request.
        server.data.usersByToken.get(AccountManager.getToken()).balanceCoin = 300;
        UserDetailActivity page = build(UserDetailActivity.class, new Intent()).get();
        waitFor(() -> "300".equals(text(page, R.id.tv_coin)) ? true : null);
        assertEquals("小明", text(page, R.id.tv_name));
        assertEquals("10001", text(page, R.id.tv_uid));

        // The two arrays are parallel: button i must open a web page on urls[i].
        int[] buttons = {R.id.btn_consumeList, R.id.btn_mytoy, R.id.btn_addInviteUser};
        String[] urls = {EnvConfig.consumeUrl, EnvConfig.productUrl, EnvConfig.inviteUrl};
        for (int i = 0; i < buttons.length; i++) {
            page.findViewById(buttons[i]).performClick();
            assertEquals(urls[i], next(WebDetailActivity.class).getStringExtra("url"));
        }
        page.findViewById(R.id.btn_setting).performClick();
        next(SettingActivity.class);
        // The left view in the title bar closes the page.
        page.findViewById(R.id.v_left).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void settingsLogOut() throws Exception {
        loginByPhone(new Intent(), "13900000005", "pwd5");
        SettingActivity page = build(SettingActivity.class, new Intent()).get();
        // The button is found by its text within the page's view tree.
        find(page.getWindow().getDecorView(), Button.class, "退出登录").performClick();
        assertFalse(AccountManager.isLoggedIn());
        // A logout leaves a sticky AccountEvent of type 3.
        assertEquals(3, EventBus.getDefault().getStickyEvent(AccountEvent.class).getType());
        assertTrue(page.isFinishing());
    }

    @Test
    public void debugServerSwitchIsKept() throws Exception {
        LoginActivity login = build(LoginActivity.class, new Intent()).get();
        // The server switch entry is visible on the login page in this build.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_switch).getVisibility());
        login.findViewById(R.id.tv_switch).performClick();
        DebugEnvConfigActivity page = build(DebugEnvConfigActivity.class, next(DebugEnvConfigActivity.class)).get();

        // The host points at the stub server's own port, so later requests in the test still reach
        // it.
        String host = "http://localhost:" + server.getPort();
        find(page.getWindow().getDecorView(), EditText.class, null).setText(host);
        find(page.getWindow().getDecorView(), Button.class, "切换").performClick();
        // EnvConfig.host changes at once, and the config page closes.
        assertEquals(host, EnvConfig.host);
        assertTrue(page.isFinishing());

        // a restart reads the kept setting
        EnvConfig.host = "http://other.example";
        EnvConfig.load(RuntimeEnvironment.getApplication());
        assertEquals(host, EnvConfig.host);
    }

    /** Starts the app from its launcher until it opens the room list: the config is loaded then. */
    private void startApp() throws Exception {
        // The launcher loads the config and then opens the room list; waiting for that start means
        // the config is in place.
        build(LauncherActivity.class, new Intent());
        next(LiveRoomListActivity.class);
    }

    /** Logs in on the phone page opened with the given extras; gives the page it opens next. */
    private Intent loginByPhone(Intent intent, String phone, String pwd) throws Exception {
        LoginPhoneActivity screen = build(LoginPhoneActivity.class, intent).get();
        screen.<EditText>findViewById(R.id.et_phone).setText(phone);
        screen.<EditText>findViewById(R.id.et_pwd).setText(pwd);
        screen.findViewById(R.id.btn_login).performClick();
        // Any activity is accepted, because a login can lead to the invite page or straight to the
        // room list.
        Intent next = next(Activity.class);
        assertTrue(AccountManager.isLoggedIn());
        return next;
    }

    private void assertLoginEvent(int type) {
        // The event is sticky, so it can still be read after it was posted.
        AccountEvent event = EventBus.getDefault().getStickyEvent(AccountEvent.class);
        assertEquals(2, event.getType());
        // The data map must hold the same Integer type the login page was given; a value of
        // another numeric type would fail the check.
        assertEquals(type, ((Map<?, ?>) event.getData()).get("type"));
    }

    private <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        // setup runs create, start, resume and visible, so the page is interactive once this
        // returns.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** Waits for the next activity the app starts; it must be a cls. */
    private static Intent next(Class<? extends Activity> cls) throws Exception {
        // The shadow application hands each started intent out once, so successive calls see
        // successive starts.
        Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // isAssignableFrom also accepts subclasses, and the failure message is the class that
        // actually started.
        assertTrue(intent.getComponent().getClassName(), cls.isAssignableFrom(Class.forName(intent.getComponent().getClassName())));
        return intent;
    }
}
