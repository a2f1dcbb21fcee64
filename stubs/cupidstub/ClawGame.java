package cupidstub;

import static cupidstub.CupidStubServer.map;
import static cupidstub.GameChatServer.string;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in for the claw machines' rounds, which the real game server runs on real machines.
 * <p>
 * Socket requests (GameChatServer): "join" {roomId} charges the room's unit cost and answers
 * {gameId} (1013 when the balance is below it, 1011 while the machine is another's); the machine
 * starts a moment later: "game" {state: {gameId, started: 1}}. "operation" {roomId, gameId, type,
 * left, top, right, bottom}: type 0 moves the claw one cell for each direction sent as 1 (pressed;
 * 0 released, -1 unchanged); type 1 drops it and ends the round. The claw starts in the top left
 * cell of a 5 x 5 grid; the prize stands one cell right of it and one down (x 1, y 1). A claw dropped
 * there wins: "game" {state: {gameId, win: 1}}, then {state: {gameId, over: 1}, result: {message}};
 * a loss sends the over message alone, saying "差一点就抓到了！" next to the prize, nothing elsewhere.
 * The machine stays the player's after a round (for a replay) until endGame.
 * <p>
 * HTTP (the round's id is its gameId): cupid/game/settle {type, recordId} a won round's ShareInfo,
 * whose picture /share/{recordId}.png is served here; cupid/game/report {recordId, reason} the
 * player's appeal; cupid/game/endGame {roomId, recordId} ends a running round and frees the machine.
 */
public class ClawGame {

    private static final int GRID = 5;
    private static final int PRIZE_X = 1;
    private static final int PRIZE_Y = 1;

    /** One round on a machine. */
    public static class Round {
        final String gameId;
        final CupidStubData.Room room;
        final CupidStubData.User player;
        final GameChatServer.Session session;
        int x;
        int y;
        public volatile boolean over;
        public volatile boolean won;
        public volatile boolean settled;
        public volatile String appeal;

        Round(String gameId, CupidStubData.Room room, CupidStubData.User player, GameChatServer.Session session) {
            this.gameId = gameId;
            this.room = room;
            this.player = player;
            this.session = session;
        }
    }

    public final Map<String, Round> rounds = new ConcurrentHashMap<>();
    private final CupidStubData data;
    private final GameChatServer chat;
    private final String baseUrl;
    private final AtomicLong nextId = new AtomicLong(1);

    ClawGame(CupidStubData data, GameChatServer chat, String baseUrl) {
        this.data = data;
        this.chat = chat;
        this.baseUrl = baseUrl;
    }

    Object join(GameChatServer.Session session, JsonObject request) {
        CupidStubData.User user = session.user;
        CupidStubData.Room room = data.room(string(request, "roomId"));
        synchronized (room) {
            if (room.status == 1 && room.player != user) {
                throw new CupidStubServer.ApiError(1011, "正在游戏中");
            }
            if (user.balanceCoin < room.unitCoin) {
                throw new CupidStubServer.ApiError(1013, "余币不足");
            }
            user.balanceCoin -= room.unitCoin;
            room.status = 1;
            room.player = user;
        }
        Round round = new Round("G" + nextId.getAndIncrement(), room, user, session);
        rounds.put(round.gameId, round);
        CompletableFuture.runAsync(() -> push(round, map("started", 1), null),
                CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS));
        return map("gameId", round.gameId);
    }

    Object operation(GameChatServer.Session session, JsonObject request) {
        Round round = rounds.get(String.valueOf(string(request, "gameId")));
        if (round == null || round.player != session.user || round.over) {
            throw new CupidStubServer.ApiError(1, "游戏已结束");
        }
        synchronized (round) {
            if (request.get("type").getAsInt() == 1) {
                round.over = true;
                round.won = round.x == PRIZE_X && round.y == PRIZE_Y;
                if (round.won) {
                    push(round, map("win", 1), null);
                    chat.roomWon(round.room.roomId, round.player);
                }
                boolean near = Math.abs(round.x - PRIZE_X) + Math.abs(round.y - PRIZE_Y) == 1;
                push(round, map("over", 1), near ? "差一点就抓到了！" : "");
            } else {
                round.x = move(round.x, request, "left", "right");
                round.y = move(round.y, request, "top", "bottom");
            }
        }
        return null;
    }

    /** ShareInfo of the caller's won round. */
    Object settle(Map<String, String> params) {
        Round round = round(params);
        if (!round.won) {
            throw new CupidStubServer.ApiError(1, "本局未抓中");
        }
        round.settled = true;
        return map("title", "我抓中了" + round.room.productName,
                "content", round.player.nickName + "刚刚抓中了" + round.room.productName,
                "url", baseUrl + "/page/share/" + round.gameId,
                "imgUrl", baseUrl + "/share/" + round.gameId + ".png");
    }

    Object report(Map<String, String> params) {
        round(params).appeal = params.get("reason");
        return null;
    }

    Object endGame(Map<String, String> params) {
        Round round = round(params);
        synchronized (round.room) {
            round.over = true;
            if (round.room.player == round.player) {
                round.room.status = 2;
                round.room.player = null;
            }
        }
        return null;
    }

    /** A won round's share picture, a plain PNG. */
    void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/share/".length());
        Round round = rounds.get(name.replace(".png", ""));
        if (round == null || !round.won) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        CupidStubServer.sendPng(exchange, 0);
    }

    private void push(Round round, Map<String, Object> state, String message) {
        state.put("gameId", round.gameId);
        round.session.push("game", map("state", state, "result", message == null ? null : map("message", message)));
    }

    /** The coordinate after the one or the other direction was pressed, kept on the grid. */
    private static int move(int value, JsonObject request, String less, String more) {
        if (request.get(less).getAsInt() == 1) {
            value--;
        }
        if (request.get(more).getAsInt() == 1) {
            value++;
        }
        return Math.max(0, Math.min(GRID - 1, value));
    }

    /** The round of the request's recordId, played by the request's account. */
    private Round round(Map<String, String> params) {
        Round round = rounds.get(String.valueOf(params.get("recordId")));
        CupidStubData.User user = data.usersByToken.get(String.valueOf(params.get("token")));
        if (round == null || round.player != user) {
            throw new CupidStubServer.ApiError(1, "记录不存在");
        }
        return round;
    }
}
