package cn.galtadex.cupid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.im.EventBusManager;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.model.UserAccount;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cupidstub.CupidStubData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The live room (J10, J11, J14) against the stand-in, logged in as an account the stand-in knows.
 */
public class LiveRoomTest extends StandInTest {
    private CupidStubData.User me;
    private ActivityController<LiveRoomActivity> controller;

    @Before
    public void logIn() {
        me = user("9001", "小红", 100);
        UserAccount account = new UserAccount();
        account.uid = me.uid;
        account.token = me.token;
        account.nickName = me.nickName;
        AccountManager.save(account);
    }

    @After
    public void leave() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EventBusManager.getInstance().stop();
        AccountManager.logout();
    }

    private CupidStubData.User user(String uid, String nickName, int balance) {
        CupidStubData.User user = new CupidStubData.User();
        user.uid = uid;
        user.token = "token" + uid;
        user.nickName = nickName;
        user.balanceCoin = balance;
        server.data.usersByToken.put(user.token, user);
        return user;
    }

    private LiveRoomActivity enter(String roomId) throws Exception {
        controller = Robolectric.buildActivity(LiveRoomActivity.class,
                new Intent().putExtra("roomId", roomId)).setup();
        final LiveRoomActivity room = controller.get();
        waitFor(() -> room.<TextView>findViewById(R.id.tv_balance_coin).length() > 0 ? true : null);
        return room;
    }

    private static String text(LiveRoomActivity room, int id) {
        return room.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void chatCommentsAndWinNoticesReachEveryoneInTheRoom() throws Exception {
        final LiveRoomActivity room = enter("1002");
        waitFor(() -> EventBusManager.getInstance().isLoggedIn() ? true : null);
        CupidStubData.User other = user("9002", "阿强", 50);
        server.data.rooms.get(1).members.add(other);
        try (Socket socket = new Socket("127.0.0.1", server.getSocketPort())) {
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            write(socket, "{\"type\":\"login\",\"seq\":1,\"data\":{\"uid\":\"9002\",\"token\":\"token9002\"}}");
            assertEquals(0, JsonParser.parseString(in.readLine()).getAsJsonObject().get("code").getAsInt());

            room.findViewById(R.id.btn_danmaku).performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            dialog.<EditText>findViewById(R.id.et_content).setText(" 你好 ");
            dialog.findViewById(R.id.btn_send).performClick();
            JsonObject pushed = JsonParser.parseString(in.readLine()).getAsJsonObject();
            assertEquals("comment", pushed.get("type").getAsString());
            assertEquals("{\"roomId\":\"1002\",\"nickname\":\"小红\",\"content\":\"你好\"}", pushed.get("data").toString());

            for (int i = 1; i <= 6; i++) {
                write(socket, "{\"type\":\"comment\",\"seq\":" + (i + 1) + ",\"data\":{\"roomId\":\"1002\",\"content\":\"第" + i + "条\"}}");
            }
        }
        final RecyclerView comments = room.findViewById(R.id.rlv_container_comment);
        waitFor(() -> "阿强:第6条".equals(commentAt(comments, 4)) ? true : null);
        assertEquals(5, comments.getAdapter().getItemCount());
        assertEquals("阿强:第2条", commentAt(comments, 0));
        assertEquals(View.GONE, room.findViewById(R.id.tv_notify).getVisibility());

        server.chat.roomWon("1002", other);
        waitFor(() -> room.findViewById(R.id.tv_notify).getVisibility() == View.VISIBLE ? true : null);
        assertEquals("阿强 抓中了 海豚抱枕 1号机", text(room, R.id.tv_notify));

        room.findViewById(R.id.btn_showhide_danmaku).performClick();
        assertEquals(View.GONE, comments.getVisibility());
        room.findViewById(R.id.btn_showhide_danmaku).performClick();
        assertEquals(View.VISIBLE, comments.getVisibility());
    }

    private static void write(Socket socket, String line) throws Exception {
        socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String commentAt(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.getItemCount() <= position) {
            return null;
        }
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView.<TextView>findViewById(R.id.tv_title).getText().toString();
    }
}
