/*
 * Enters live rooms on the stub server as a known account and checks the room page, its chat, the
 * game start, the comment limit, the sliding detail pane and the catch records. Before each test a
 * user with 100 coins is logged in. After each test the open room is driven to destroyed, the chat
 * client is stopped and the account logged out, so tests share no session. Chat is checked from
 * both ends: the app's own client, and a raw socket that logs in as a second user and writes one
 * JSON object per line. Room 1002 is the second room in the stub's data, and room 1001 is busy.
 */
package cn.galtadex.cupid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.common.control.ListAdapter;
import cn.galtadex.cupid.android.common.im.EventBusManager;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.activity.CatchRecordsActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.activity.PlayVideoActivity;
import cn.galtadex.cupid.android.module.live.data.CatchLogItem;
import cn.galtadex.cupid.android.module.live.fragment.CatchLogFragment;
import cn.galtadex.cupid.android.module.live.fragment.ProductDetailFragment;
import cn.galtadex.cupid.android.module.live.data.DynamicInfo;
import cn.galtadex.cupid.android.module.live.data.RoomData;
import cn.galtadex.cupid.android.module.live.view.RoomMemberView;
import cn.galtadex.cupid.android.module.live.view.SlideDetailsLayout;
import cn.galtadex.cupid.android.module.play.activity.PlayActivity;
import cn.galtadex.cupid.android.utils.ViewUtils;
import cupidstub.CupidStubData;
import cupidstub.CupidStubServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The live room, its chat and the start of a game against the stand-in, logged in as an account
 * the stand-in knows.
 */
public class LiveRoomTest extends StandInTest {
    /**
     * Tests may change this user's balance before entering a room, since the room reads it from
     * the server.
     */
    private CupidStubData.User me;
    /**
     * Holds the room page that is open, or null when none is, so leave only tears down a live
     * page.
     */
    private ActivityController<LiveRoomActivity> controller;

    @Before
    public void logIn() {
        me = user("9001", "小红", 100);
        logIn(me);
    }

    @After
    public void leave() {
        if (controller != null) {
            // The full lifecycle down to destroy makes the room leave, which the server sees as
            // the member going away.
            controller.pause().stop().destroy();
        }
        // The app's chat client is stopped so the next test starts with a fresh connection.
        EventBusManager.getInstance().stop();
        AccountManager.logout();
    }

    private LiveRoomActivity enter(String roomId) throws Exception {
        controller = enterRoom(roomId);
        return controller.get();
    }

    @Test
    public void chatCommentsAndWinNoticesReachEveryoneInTheRoom() throws Exception {
        final LiveRoomActivity room = enter("1002");
        // The second user speaks only once the app's own chat client has logged in, or the pushes
        // could be missed.
        waitFor(() -> EventBusManager.getInstance().isLoggedIn() ? true : null);
        CupidStubData.User other = user("9002", "阿强", 50);
        // The second user is added to the room's member list on the server before joining the
        // chat.
        server.data.rooms.get(1).members.add(other);
        final RecyclerView comments = room.findViewById(R.id.rlv_container_comment);
        try (Socket socket = new Socket("127.0.0.1", server.getSocketPort())) {
            // A ten-second read timeout turns a missing push into a test failure rather than a
            // hang.
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            write(socket, "{\"type\":\"login\",\"seq\":1,\"data\":{\"uid\":\"9002\",\"token\":\"token9002\"}}");
            // A login reply with code 0 means the socket is now a session for the second user.
            assertEquals(0, JsonParser.parseString(in.readLine()).getAsJsonObject().get("code").getAsInt());

            room.findViewById(R.id.btn_danmaku).performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            final EditText edit = dialog.findViewById(R.id.et_content);
            // The text is padded with spaces; the push below carries it trimmed, so the app trims
            // before sending.
            edit.setText(" 你好 ");
            dialog.findViewById(R.id.btn_send).performClick();
            // The second user receives the app's comment with the room id and the sender's
            // nickname.
            JsonObject pushed = JsonParser.parseString(in.readLine()).getAsJsonObject();
            assertEquals("comment", pushed.get("type").getAsString());
            assertEquals("{\"roomId\":\"1002\",\"nickname\":\"小红\",\"content\":\"你好\"}", pushed.get("data").toString());
            // The input box is emptied once the send completes.
            waitFor(() -> edit.length() == 0 ? true : null);

            for (int i = 1; i <= 6; i++) {
                // Six comments are sent with seq 2 to 7, each in the form "第i条".
                write(socket, "{\"type\":\"comment\",\"seq\":" + (i + 1) + ",\"data\":{\"roomId\":\"1002\",\"content\":\"第" + i + "条\"}}");
            }
            // The newest comment lands at position 4 once all six arrive.
            waitFor(() -> "阿强:第6条".equals(commentAt(comments, 4)) ? true : null);
        }
        assertEquals(5, comments.getAdapter().getItemCount());
        // Only five rows are kept, with the oldest dropped: after six comments the first row shows
        // comment 2.
        assertEquals("阿强:第2条", commentAt(comments, 0));
        assertEquals(View.GONE, room.findViewById(R.id.tv_notify).getVisibility());

        // The server pushes a win by the second user, and the notice bar shows their name, "抓中了"
        // and the room title.
        server.chat.roomWon("1002", other);
        waitFor(() -> room.findViewById(R.id.tv_notify).getVisibility() == View.VISIBLE ? true : null);
        assertEquals("阿强 抓中了 海豚抱枕 1号机", text(room, R.id.tv_notify));

        // The toggle hides the comment list and shows it again on a second click.
        room.findViewById(R.id.btn_showhide_danmaku).performClick();
        assertEquals(View.GONE, comments.getVisibility());
        room.findViewById(R.id.btn_showhide_danmaku).performClick();
        assertEquals(View.VISIBLE, comments.getVisibility());
    }

    private static void write(Socket socket, String line) throws Exception {
        // A newline ends each message, as the server reads line by line; the text is sent as
        // UTF-8.
        socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String commentAt(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Returns null until the row exists, so waitFor keeps polling.
        if (adapter == null || adapter.getItemCount() <= position) {
            return null;
        }
        // Every comment row is built with view type 0.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView.<TextView>findViewById(R.id.tv_title).getText().toString();
    }

    @Test
    public void roomShowsItsDetailsPollsLiveDataWhileResumedAndExitsOnLeave() throws Exception {
        final LiveRoomActivity room = enter("1002");
        assertEquals("海豚抱枕 1号机", room.getTitle().toString());
        assertEquals("20币/次", text(room, R.id.tv_coin));
        assertEquals("余额:100", text(room, R.id.tv_balance_coin));
        // Member counts come from polling: two at first, then three once the server adds a member.
        waitFor(() -> text(room, R.id.tv_member_count).equals("2人") ? true : null);

        CupidStubData.Room stand = server.data.rooms.get(1);
        stand.members.add(user("9002", "阿强", 50));
        waitFor(() -> text(room, R.id.tv_member_count).equals("3人") ? true : null);
        // Three seconds of main-looper time pass so that a poll cycle completes before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause();
        stand.members.add(user("9003", "小李", 50));
        // Eight seconds pass while paused with the count still at 3, so polling stops while the
        // page is not resumed.
        idle(Duration.ofSeconds(8));
        assertEquals("3人", text(room, R.id.tv_member_count));
        controller.resume();
        // After resume polling starts again and picks up the fourth member.
        waitFor(() -> text(room, R.id.tv_member_count).equals("4人") ? true : null);

        assertTrue(stand.members.contains(me));
        controller.pause().stop().destroy();
        controller = null;
        // Destroying the page makes the server drop this user from the room; the lambda answers
        // true once the user is gone.
        waitFor(() -> stand.members.contains(me) ? null : true);
    }

    @Test
    public void roomByIdStaysOpenWhenItsDetailsComeBackEmpty() throws Exception {
        // The detail route answers with an empty body.
        server.routes.put("cupid/room/detail", params -> null);
        // Only create runs here, so the loading view can be watched before the page starts.
        controller = Robolectric.buildActivity(LiveRoomActivity.class, new Intent().putExtra("roomId", "1002")).create();
        final View loading = controller.get().findViewById(R.id.vg_loading);
        waitFor(() -> loading.getVisibility() == View.GONE ? true : null);
        controller.start().resume().visible();
        // Even with empty details the page stays open and still shows the balance and the title.
        waitFor(() -> text(controller.get(), R.id.tv_balance_coin).equals("余额:100") ? true : null);
        assertEquals("海豚抱枕 1号机", controller.get().getTitle().toString());

        // joined again, with details that lack base info
        final AtomicInteger joins = new AtomicInteger();
        // Each join is counted and answered with an empty map, that is, details without base info.
        server.routes.put("cupid/room/joinRoom", params -> {
            joins.incrementAndGet();
            return new HashMap<>();
        });
        // Pausing and resuming the page makes it join the room again.
        controller.pause().resume();
        // The wait ends once a join has happened and the latest dialog has closed.
        waitFor(() -> joins.get() > 0 && !ShadowDialog.getLatestDialog().isShowing() ? true : null);
        controller.get().findViewById(R.id.tv_btn_start_game).performClick();
        // With no base info, starting a game opens nothing.
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void memberGridHasOneColumnPerAvatarUpToThree() {
        RoomMemberView members = new RoomMemberView(RuntimeEnvironment.getApplication(), null);
        GridView grid = members.findViewById(R.id.gv_members);
        // Each row is {avatars, columns}: five avatars still give three columns, a grid 105dp
        // wide, and zero avatars give width 0.
        int[][] avatarsAndColumns = {{0, 0}, {2, 2}, {3, 3}, {5, 3}};
        for (int[] row : avatarsAndColumns) {
            DynamicInfo info = new DynamicInfo();
            info.picUrls = java.util.Collections.nCopies(row[0], "");
            info.memberCount = row[0];
            members.setDynamicData(info);
            assertEquals(ViewUtils.dp2px(row[1] * 35), grid.getLayoutParams().width);
            assertEquals(row[0] + "人", members.<TextView>findViewById(R.id.tv_member_count).getText().toString());
        }
    }

    @Test
    public void startGameChecksBalanceThenWhetherTheRoomIsBusy() throws Exception {
        // A price of 20 against a balance of 19 sends the user to the charge page without asking
        // the server.
        me.balanceCoin = 19;
        LiveRoomActivity room = enter("1002");
        room.findViewById(R.id.tv_btn_start_game).performClick();
        // The charge page starts at once on the click, so no wait is needed.
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EnvConfig.chargeUrl, next.getStringExtra("url"));
        controller.pause().stop().destroy();

        // A balance equal to the price is enough to try.
        me.balanceCoin = 20;
        final LiveRoomActivity busy = enter("1001");
        busy.findViewById(R.id.tv_btn_start_game).performClick();
        // The busy answer arrives from the server, so the test waits for any toast before checking
        // its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("正在游戏中，请稍后重试", ShadowToast.getTextOfLatestToast());
        // A busy room starts no page.
        assertEquals(null, shadowOf(busy).getNextStartedActivity());
        controller.pause().stop().destroy();

        final LiveRoomActivity free = enter("1002");
        free.findViewById(R.id.tv_btn_start_game).performClick();
        next = waitFor(() -> shadowOf(free).getNextStartedActivity());
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        // The play page gets the room id and the current balance in a RoomData extra.
        RoomData data = (RoomData) next.getSerializableExtra("roomData");
        assertEquals("1002", data.roomId);
        assertEquals(20, data.balance);
    }

    @Test
    public void playOpenedFromTheRoomAsksToJoinConnectedOrNot() throws Exception {
        final AtomicInteger joins = new AtomicInteger();
        // The server's chat join handler counts each call and then fails it with error 1011.
        server.chat.handlers.put("join", (session, data) -> {
            joins.incrementAndGet();
            throw new CupidStubServer.ApiError(1011, "busy");
        });
        final LiveRoomActivity room = enter("1002");
        waitFor(() -> EventBusManager.getInstance().isLoggedIn() ? true : null);
        // In round 1 the chat client is connected, in round 2 it is disconnected, and in round 3
        // it is stopped; the play page must still ask to join each time.
        for (int i = 1; i <= 3; i++) {
            if (i == 2) {
                EventBusManager.getInstance().disconnect();
            } else if (i == 3) {
                EventBusManager.getInstance().stop();
            }
            room.findViewById(R.id.tv_btn_start_game).performClick();
            Intent next = waitFor(() -> shadowOf(room).getNextStartedActivity());
            // The room is paused while the play page is in front and resumed once that page is
            // destroyed.
            controller.pause();
            ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, next).setup();
            // A copy of i is taken because the lambda needs an effectively final value.
            final int expected = i;
            // One more join per round: the count must reach exactly the round number.
            waitFor(() -> joins.get() == expected ? true : null);
            play.pause().stop().destroy();
            controller.resume();
        }
    }

    private static void idle(Duration duration) throws Exception {
        // Looper time advances in 200 ms steps, with a 20 ms real sleep each so background work
        // can post its results; 8 seconds is 40 steps.
        for (long ms = 0; ms < duration.toMillis(); ms += 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    @Test
    public void commentIsCutAtFifteenWideOrThirtyNarrowCharacters() throws Exception {
        LiveRoomActivity room = enter("1002");
        room.findViewById(R.id.btn_danmaku).performClick();
        EditText edit = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.et_content);
        // Thirty narrow characters are the most accepted.
        String narrow = "abcdefghijklmnopqrstuvwxyz0123";

        edit.append(narrow);
        assertEquals(narrow, edit.getText().toString());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // A 31st narrow character is refused as a whole, and the limit toast is shown.
        edit.append("4");
        assertEquals(narrow, edit.getText().toString());
        assertEquals("评论内容最多15个字", ShadowToast.getTextOfLatestToast());

        // The toast is reset so the next assertion sees only the toast caused by the wide
        // characters.
        ShadowToast.reset();
        edit.setText("");
        // Sixteen wide characters are cut to fifteen, so a wide character counts as two narrow
        // ones, giving 30 units.
        edit.append("一二三四五六七八九十一二三四五六");
        assertEquals("一二三四五六七八九十一二三四五", edit.getText().toString());
        assertEquals("评论内容最多15个字", ShadowToast.getTextOfLatestToast());

        // a part of a longer text, from its sixth character on
        edit.setText("");
        // The range 5 to 40 is 35 characters; only the first 30, "5678…234", are kept.
        edit.getText().append("0123456789012345678901234567890123456789", 5, 40);
        assertEquals("567890123456789012345678901234", edit.getText().toString());
    }

    @Test
    public void slideSettlesOpenOnlyPastAFifthOfItsTravel() throws Exception {
        LiveRoomActivity room = enter("1002");
        SlideDetailsLayout slide = room.findViewById(R.id.sdl_container);
        View details = room.findViewById(R.id.pdv_container);
        // The closed pane peeks this far into the view, 10dp.
        int peek = ViewUtils.dp2px(10);
        // The threshold is a fifth of the travel: with a 1000-pixel height and a 20-pixel peek it
        // is (1000 - 20) * 0.2, which is 196.
        int limiter = (int) ((slide.getHeight() - peek) * 0.2f);

        // One pixel short of the threshold, the pane springs back: the first child stays at 0 and
        // the details stay hidden.
        drag(slide, -(limiter - 1));
        assertEquals(0, slide.getChildAt(0).getTop());
        assertEquals(View.INVISIBLE, details.getVisibility());
        drag(slide, -limiter);
        assertEquals(View.VISIBLE, details.getVisibility());
        // At the threshold the pane opens, and the details settle with their top at the peek
        // offset.
        assertEquals(peek, details.getTop());
        drag(slide, limiter - 1);
        // Dragging down one pixel short keeps it open.
        assertEquals(peek, details.getTop());
        drag(slide, limiter);
        // At the threshold it closes, and the details move back to the bottom edge.
        assertEquals(slide.getHeight(), details.getTop());
        assertEquals(0, slide.getChildAt(0).getTop());
    }

    private static void drag(View view, float dy) throws Exception {
        // Touches start 10 pixels in from the right edge.
        float x = view.getWidth() - 10;
        // The start point is offset by half the travel so the drag stays centred on the middle of
        // the view.
        float y = view.getHeight() / 2f - dy / 2;
        long t = SystemClock.uptimeMillis();
        // The sequence is DOWN at 0, MOVE to half and then full travel, and UP at full travel;
        // Math.min makes the UP reuse the last offset.
        float[] moves = {0, dy / 2, dy, dy};
        for (int i = 0; i <= moves.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == moves.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y + moves[Math.min(i, moves.length - 1)], 0));
        }
        // 600 ms of looper time lets the settle animation finish.
        idle(Duration.ofMillis(600));
    }

    @Test
    public void slidingUpShowsTheProductAndTheRoomsCatchLogWhoseVideosPlay() throws Exception {
        final LiveRoomActivity room = enter("1002");
        SlideDetailsLayout slide = room.findViewById(R.id.sdl_container);
        // One second passes first so the room is laid out and loaded before the drag.
        idle(Duration.ofSeconds(1));
        // Half the height is far past the fifth needed to open.
        drag(slide, -slide.getHeight() / 2f);
        ProductDetailFragment product = fragment(room, ProductDetailFragment.class);
        android.widget.Adapter images = product.listView.getAdapter();
        // The product page lists three images, and its first row shows the room title.
        assertEquals(3, images.getCount());
        assertEquals("海豚抱枕 1号机", images.getView(0, null, product.listView).<TextView>findViewById(R.id.tv_product_name).getText().toString());

        room.<ViewPager>findViewById(R.id.vp_container).setCurrentItem(1);
        final ListView log = fragment(room, CatchLogFragment.class).listView;
        // The first page of the catch log holds 20 entries.
        waitFor(() -> log.getAdapter() != null && log.getAdapter().getCount() == 20 ? true : null);
        View first = log.getAdapter().getView(0, null, log);
        CupidStubData.Catch latest = server.data.rooms.get(1).catches.get(0);
        // The newest catch comes first.
        assertEquals(latest.nickname, first.<TextView>findViewById(R.id.tv_name).getText().toString());
        log.performItemClick(first, 0, 0);
        Intent video = shadowOf(room).getNextStartedActivity();
        // Tapping an entry with a video opens the player with that catch item.
        assertEquals(latest.videoUrl, ((CatchLogItem) video.getSerializableExtra("data")).videoUrl);
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, video).setup().get();
        assertEquals("海豚抱枕 1号机", player.getTitle().toString());
        player.finish();

        log.performItemClick(log.getAdapter().getView(1, null, log), 1, 1);
        // An entry without a video gives a toast and opens nothing.
        assertEquals("暂无视频", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(room).getNextStartedActivity());
    }

    @Test
    public void catchLogTabChosenAtOnceTakesTheScrollAndAFailedFirstPageEndsItsSpinner() throws Exception {
        controller = Robolectric.buildActivity(LiveRoomActivity.class, new Intent().putExtra("roomId", "1002")).setup();
        LiveRoomActivity room = controller.get();
        room.<ViewPager>findViewById(R.id.vp_container).setCurrentItem(1);
        // Choosing the catch log page sets tag "1" on its list and "0" on the product list,
        // marking which list takes the scroll.
        assertEquals("1", fragment(room, CatchLogFragment.class).listView.getTag());
        assertEquals("0", fragment(room, ProductDetailFragment.class).listView.getTag());
        controller.pause().stop().destroy();

        final AtomicInteger asked = new AtomicInteger();
        // Each catch-log request is counted and fails with 500.
        server.routes.put("cupid/room/winHistory", params -> {
            asked.incrementAndGet();
            throw new CupidStubServer.ApiError(500, "busy");
        });
        room = enter("1002");
        SlideDetailsLayout slide = room.findViewById(R.id.sdl_container);
        idle(Duration.ofSeconds(1));
        drag(slide, -slide.getHeight() / 2f);
        final View spinner = fragment(room, CatchLogFragment.class).getView().findViewById(R.id.aiv_loading);
        // A failed first page still hides the loading spinner.
        waitFor(() -> asked.get() > 0 && spinner.getVisibility() == View.GONE ? true : null);
    }

    private static <T> T fragment(LiveRoomActivity room, Class<T> type) {
        for (Object fragment : room.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails with the type's name when the room has no such fragment.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void catchRecordsPageTheRoomsCatches() throws Exception {
        CatchRecordsActivity records = Robolectric.buildActivity(CatchRecordsActivity.class,
                new Intent().putExtra("roomId", "1002")).setup().get();
        GaltadexRecyclerView list = records.findViewById(R.id.recycler_view);
        final ListAdapter<?> adapter = list.getAdapter();
        // Pages hold 20 items: 20, then 40, then the last 2. Each scroll to the end asks for the
        // next page once loading has finished.
        for (int expected : new int[]{20, 40, 42}) {
            waitFor(() -> adapter.getItems().size() == expected && !adapter.isLoading() ? true : null);
            list.getRecyclerView().scrollToPosition(adapter.getItemCount() - 1);
        }
        assertEquals(42, adapter.getItems().size());
        // Item 41 matches the server's 42nd catch, so order is kept across pages.
        assertEquals(server.data.rooms.get(1).catches.get(41).catchTime, ((CatchLogItem) adapter.getItems().get(41)).catchTime);
        assertEquals("最近抓中记录", records.getTitle().toString());
    }
}
