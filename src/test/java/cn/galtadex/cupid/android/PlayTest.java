/*
 * Plays claw-machine rounds from a live room against the game and chat of the test server. @Before
 * logs in a user with 100 coins and enters room 1002, and @After tears down the round screen and
 * the room, stops EventBusManager and logs out. A round runs clickStart, then open, which builds
 * PlayActivity, then startRound, which waits for the countdown to go from 30s to 29s; closeRound
 * then checks the screen finished and resumes the room. The tests check the screen, the server's
 * round and machine records, and the balance, with each round costing 20 coins.
 */
package cn.galtadex.cupid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.common.im.EventBusManager;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.play.activity.PlayActivity;
import cn.galtadex.cupid.android.module.play.dialog.GameOverDialog;
import cupidstub.ClawGame;
import cupidstub.CupidStubData;
import cupidstub.GameChatServer;

import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Rounds on the claw machine, from the live room, against the stand-in's game (prize one cell
 * right of the claw's start and one down).
 */
public class PlayTest extends StandInTest {
    /**
     * The logged-in player, whose balanceCoin the server changes as rounds are paid.
     */
    private CupidStubData.User me;
    /**
     * The server's record for the machine behind room 1002: its status, current player and
     * catches.
     */
    private CupidStubData.Room machine;
    /**
     * The live room stays open across rounds and is paused and resumed around each one.
     */
    private ActivityController<LiveRoomActivity> room;
    /**
     * Null whenever no round screen exists; closeRound clears it and leave checks it.
     */
    private ActivityController<PlayActivity> play;

    @Before
    public void enter() throws Exception {
        me = user("9001", "小红", 100);
        logIn(me);
        machine = server.data.rooms.get(1);
        room = enterRoom("1002");
    }

    @After
    public void leave() {
        // The field is null when a test already closed its last round with closeRound.
        if (play != null) {
            play.pause().stop().destroy();
        }
        room.pause().stop().destroy();
        EventBusManager.getInstance().stop();
        AccountManager.logout();
    }

    /** The room's start button, as far as the PlayActivity it opens. */
    private Intent clickStart() throws Exception {
        final LiveRoomActivity live = room.get();
        live.findViewById(R.id.tv_btn_start_game).performClick();
        // Robolectric only records the start, so this returns the intent without creating the
        // activity; open builds it.
        return waitFor(() -> shadowOf(live).getNextStartedActivity());
    }

    private PlayActivity open(Intent intent) {
        // Paused first, as a covering activity would pause it; closeRound resumes it.
        room.pause();
        play = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        return play.get();
    }

    /** Opens a round and waits for the machine's start: the countdown runs. */
    private PlayActivity startRound() throws Exception {
        final PlayActivity game = open(clickStart());
        assertEquals("30s", text(game, R.id.view_countdown));
        // The drop from 30s to 29s shows the machine has answered the start and the timer is
        // running.
        waitFor(() -> text(game, R.id.view_countdown).equals("29s") ? true : null);
        return game;
    }

    /** Back in the live room once the round's screen has gone. */
    private void closeRound() {
        // Requires the round screen to have finished itself before it is torn down.
        assertTrue(play.get().isFinishing());
        play.pause().stop().destroy();
        play = null;
        room.resume();
    }

    private static void press(PlayActivity game, int id) {
        View view = game.findViewById(id);
        // A press is a down then an up; the operation handler receives 1 for the down and 0 for
        // the up on the pressed direction (see the sent list in the lost-round test).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void click(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, and the first
        // match is clicked; no match throws on get(0).
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private ClawGame.Round lastRound() {
        // Rounds are keyed G1, G2 and so on in order, so after two rounds this reads "G2".
        return server.game.rounds.get("G" + server.game.rounds.size());
    }

    @Test
    public void wonRoundShowsTheDialogWhoseButtonsShareSettleOrClose() throws Exception {
        String[] buttons = {"分享", "结算", "关闭"};
        // One full winning round for each of the three buttons of the game-over dialog.
        for (String button : buttons) {
            final PlayActivity game = startRound();
            // One step right and one down puts the claw over the prize before the drop.
            press(game, R.id.right_s);
            press(game, R.id.bottom_s);
            game.findViewById(R.id.btn_down).performClick();
            // The waiting view is up between the drop and the server's result.
            assertEquals(View.VISIBLE, game.findViewById(R.id.view_waiting).getVisibility());
            Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameOverDialog ? ShadowDialog.getLatestDialog() : null);
            // The catch is recorded under the player's nickname, and index 0 is read in every
            // pass.
            assertEquals(me.nickName, machine.catches.get(0).nickname);

            // Clears earlier toasts so the check below sees only toasts raised by this click.
            ShadowToast.reset();
            click(dialog, button);
            // quitting settles first, and closes the screen after
            assertEquals(!button.equals("结算"), game.isFinishing());
            // Status 2 is the free machine, the same value the busy-machine test sets to free it.
            waitFor(() -> machine.status == 2 ? true : null);
            if (!button.equals("关闭")) {
                // Share and settle both end in this same toast; close raises none.
                assertEquals("请在安装微信后进行操作", waitFor(ShadowToast::getTextOfLatestToast));
            }
            // Only the settle button marks the round as settled on the server.
            assertEquals(button.equals("结算"), lastRound().settled);
            closeRound();
        }
        // Three rounds at 20 coins each: 100 - 60 = 40.
        assertEquals(100 - 3 * 20, me.balanceCoin);

        // a server that tells the win and the end in one message
        server.chat.handlers.put("operation", (session, data) -> {
            session.push("game", JsonParser.parseString("{\"state\":{\"gameId\":\"" + data.get("gameId").getAsString()
                    + "\",\"over\":1,\"win\":1},\"result\":{\"message\":\"\"}}"));
            return null;
        });
        startRound().findViewById(R.id.btn_down).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameOverDialog && ShadowDialog.getLatestDialog().isShowing() ? true : null);
    }

    @Test
    public void lostRoundTakesAnAppealAndOffersAReplayForEightSeconds() throws Exception {
        final List<String> sent = new CopyOnWriteArrayList<>();
        // Kept so the wrapper below can forward each operation to the normal game.
        final GameChatServer.Handler operation = server.chat.handlers.get("operation");
        server.chat.handlers.put("operation", (session, data) -> {
            // Records the left, top, right and bottom values of each operation, where -1 marks a
            // direction not used.
            sent.add(data.get("left") + " " + data.get("top") + " " + data.get("right") + " " + data.get("bottom"));
            return operation.handle(session, data);
        });
        final PlayActivity game = startRound();
        press(game, R.id.left_s);
        // Switching the camera turns the controls, so the same left button then drives the bottom
        // direction.
        game.findViewById(R.id.btn_switch_camera).performClick();
        press(game, R.id.left_s);
        waitFor(() -> sent.size() == 4 ? true : null);
        // Two presses make four messages: a left down and up (1, then 0), then after the switch a
        // bottom down and up.
        assertEquals(Arrays.asList("1 -1 -1 -1", "0 -1 -1 -1", "-1 -1 -1 1", "-1 -1 -1 0"), sent);

        game.findViewById(R.id.btn_down).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.view_waiting).getVisibility());
        // A lost round starts an 8-second replay countdown.
        waitFor(() -> text(game, R.id.tv_again_time).equals("(8s)") ? true : null);
        assertEquals("差一点就抓到了！", text(game, R.id.tv_gamefailed));
        // Three and a half seconds take the countdown from 8s to 5s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("(5s)", text(game, R.id.tv_again_time));

        TextView appeal = game.findViewById(R.id.tv_page_right_btn);
        assertEquals("申诉", appeal.getText().toString());
        ShadowToast.reset();
        appeal.performClick();
        // The appeal dialog lists reasons; the one clicked is stored as the round's appeal.
        click(ShadowDialog.getLatestDialog(), "娃娃出货未识别");
        assertEquals("申诉成功", waitFor(ShadowToast::getTextOfLatestToast));
        assertEquals("娃娃出货未识别", lastRound().appeal);

        // During the replay countdown, the drop button starts a new round.
        game.findViewById(R.id.btn_down).performClick();
        waitFor(() -> text(game, R.id.view_countdown).equals("29s") ? true : null);
        assertEquals(2, server.game.rounds.size());
        // The timer runs out without a drop, which ends the round with a different failure text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        waitFor(() -> text(game, R.id.tv_again_time).equals("(8s)") ? true : null);
        assertEquals("没抓到，哼！", text(game, R.id.tv_gamefailed));
        assertTrue(lastRound().over);
        // The machine stays busy (status 1) while the replay offer runs.
        assertEquals(1, machine.status);

        // Seven seconds bring the countdown to its last second; the screen finishes only after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(game.isFinishing());
        waitFor(() -> game.isFinishing() ? true : null);
        waitFor(() -> machine.status == 2 ? true : null);
        // Two rounds were paid: 100 - 40 = 60.
        assertEquals(100 - 2 * 20, me.balanceCoin);
    }

    @Test
    public void tooFewCoinsOrABusyMachineEndTheStartAndBackEndsTheRound() throws Exception {
        // The intent is taken before the balance drops, so the room lets the start through and the
        // round screen refuses it.
        Intent intent = clickStart();
        // 19 coins is one short of a round's 20.
        me.balanceCoin = 19;
        PlayActivity game = open(intent);
        waitFor(() -> play.get().isFinishing() ? true : null);
        assertEquals("余币不足，请充值", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(game).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), back.getComponent().getClassName());
        closeRound();
        // The room receives the intent the round screen sent back and opens the charge page from
        // it.
        room.newIntent(back);
        Intent recharge = waitFor(() -> shadowOf(room.get()).getNextStartedActivity());
        assertEquals(EnvConfig.chargeUrl, recharge.getStringExtra("url"));

        me.balanceCoin = 100;
        // Pausing and resuming makes the room reload the balance it shows.
        room.pause().resume();
        final TextView balance = room.get().findViewById(R.id.tv_balance_coin);
        waitFor(() -> balance.getText().toString().equals("余额:100") ? true : null);
        intent = clickStart();
        // Status 1 with another player is the busy machine the round screen refuses.
        machine.status = 1;
        machine.player = user("9002", "阿强", 50);
        open(intent);
        waitFor(() -> play.get().isFinishing() ? true : null);
        assertEquals("正在游戏中，请稍后重试", ShadowToast.getTextOfLatestToast());
        closeRound();

        machine.status = 2;
        machine.player = null;
        game = startRound();
        // Back during a round asks for confirmation before leaving.
        game.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认离开", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> machine.status == 2 ? true : null);
        assertTrue(game.isFinishing());
        assertTrue(lastRound().over);
        // The round that was left is still paid: 100 - 20 = 80.
        assertEquals(80, me.balanceCoin);
    }
}
