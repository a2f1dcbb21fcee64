package cn.galtadex.cupid.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.AppDataService;
import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.model.UserAccount;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cupidstub.CupidStubData;
import cupidstub.CupidStubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Base of the tests that run the app against the stand-in server: starts it on 127.0.0.1 and points
 * the app at it through its server setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInTest.FlippingViewAnimator.class)
public abstract class StandInTest {
    protected CupidStubServer server;

    /**
     * Each test starts the app afresh: logged out, with no screens, event subscribers or app data
     * left by another test. Those are static, and outlive the application that Robolectric makes
     * anew for each test.
     */
    @Before
    public void startServer() throws Exception {
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(AppDataService.class, "instance");
        while (ActivityStack.size() > 0) {
            ActivityStack.remove(ActivityStack.getTopActivity());
        }
        AccountManager.logout();
        server = CupidStubServer.start(0);
        EnvConfig.setHost(server.getBaseUrl());
        EnvConfig.setSocketPort(server.getSocketPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * ViewAnimator as Android runs it, so the marquee flips with its animations where its window is
     * shown; Robolectric's own shadow flips without them. Every test has it: a view keeps the shadow
     * it was made with when another test's shadows differ.
     */
    @Implements(ViewAnimator.class)
    public static class FlippingViewAnimator extends ShadowViewGroup {
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** An account the stand-in knows, with its coins. */
    protected CupidStubData.User user(String uid, String nickName, int balance) {
        CupidStubData.User user = new CupidStubData.User();
        user.uid = uid;
        user.token = "token" + uid;
        user.nickName = nickName;
        user.balanceCoin = balance;
        server.data.usersByToken.put(user.token, user);
        return user;
    }

    /** Logs the app in as the stand-in's account. */
    protected static void logIn(CupidStubData.User user) {
        UserAccount account = new UserAccount();
        account.uid = user.uid;
        account.token = user.token;
        account.nickName = user.nickName;
        AccountManager.save(account);
    }

    /** Opens the live room and waits until it shows the balance. */
    protected static ActivityController<LiveRoomActivity> enterRoom(String roomId) throws Exception {
        ActivityController<LiveRoomActivity> controller = Robolectric.buildActivity(LiveRoomActivity.class,
                new Intent().putExtra("roomId", roomId)).setup();
        final LiveRoomActivity room = controller.get();
        waitFor(() -> room.<TextView>findViewById(R.id.tv_balance_coin).length() > 0 ? true : null);
        return controller;
    }

    /** What the activity's TextView of that id shows. */
    protected static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    /** The first cls under view, showing exactly this text when it is a TextView (null: any text). */
    protected static <T extends View> T find(View view, Class<T> cls, String text) {
        if (cls.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition gives a value: replies from the server reach the UI
     * through it.
     */
    protected static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("the app did not get there in time");
    }
}
