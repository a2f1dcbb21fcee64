package cupidstub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * A plain stand-in, on 127.0.0.1, for the app's server: the HTTP API the app calls under
 * "cupid/..." and, on a port of its own, the game/chat server (GameChatServer). The real server commands real claw machines and is
 * not rebuilt here; this one holds its rooms, stages, banners, wins and users in memory
 * (CupidStubData) and answers from the requests.
 * <p>
 * Contract (the app's net.ApiRequest): GET sends its params in the URL query, POST as an
 * application/x-www-form-urlencoded body; the path is "/" + the app path. Every reply is JSON
 * {"code":0,"message":"","data":...}; an error has code != 0 and a message. An unknown path
 * answers HTTP 404 with code 404. Paths under /page/ answer a tiny HTML page (the stage and banner
 * links); pictures under /img/ (rooms, banners, ads, avatars) a small PNG of one plain colour,
 * made when asked, the colour taken from the path so that two pictures differ.
 */
public class CupidStubServer {

    private static final int LAST_WIN_COUNT = 10;

    /** An error reply: code != 0 with its message. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final CupidStubData data;
    public final GameChatServer chat;
    public final ClawGame game;
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final ExecutorService executor;
    /** The API paths and what answers each; a test may put its own. */
    public final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();

    private CupidStubServer(int port, int socketPort) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cupidstub-http");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        data = new CupidStubData(getBaseUrl());

        routes.put("cupid/config/getInfo", params -> configInfo());
        routes.put("cupid/room/list", this::roomList);
        routes.put("cupid/room/lastWinRecord", params -> lastWins());
        routes.put("cupid/advertise/list", params -> data.ads);
        PayEndpoints pay = new PayEndpoints(data, getBaseUrl());
        routes.put("cupid/pay/prepay", pay::prepay);
        routes.put("cupid/pay/status", pay::status);
        routes.put("cupid/pay/notify", pay::notify);
        routes.put("cupid/user/loginByWeixin", params -> AccountEndpoints.loginByWeixin(data, params));
        routes.put("cupid/user/loginByPhone", params -> AccountEndpoints.loginByPhone(data, params));
        routes.put("cupid/user/loginInfo", params -> AccountEndpoints.loginInfo(data, params));
        routes.put("cupid/user/addInviteUser", params -> AccountEndpoints.addInviteUser(data, params));
        routes.put("cupid/user/info", params -> AccountEndpoints.info(data, params));
        RoomEndpoints rooms = new RoomEndpoints(data, getBaseUrl());
        routes.put("cupid/room/detail", rooms::detail);
        routes.put("cupid/room/joinRoom", rooms::joinRoom);
        routes.put("cupid/room/exitRoom", rooms::exitRoom);
        routes.put("cupid/room/liveData", rooms::liveData);
        routes.put("cupid/room/winHistory", rooms::winHistory);
        routes.put("cupid/room/check", rooms::check);
        routes.put("cupid/product/getProduct", rooms::product);
        chat = new GameChatServer(data, socketPort);
        game = new ClawGame(data, chat, getBaseUrl());
        chat.handlers.put("join", game::join);
        chat.handlers.put("operation", game::operation);
        routes.put("cupid/game/settle", game::settle);
        routes.put("cupid/game/report", game::report);
        routes.put("cupid/game/endGame", game::endGame);
        server.createContext("/share/", game::picture);
        server.createContext("/img/", exchange -> sendPng(exchange, exchange.getRequestURI().getPath().hashCode() & 0xFFFFFF));
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port, the game/chat server on any free port (0 = any free port). */
    public static CupidStubServer start(int port) {
        return start(port, 0);
    }

    public static CupidStubServer start(int port, int socketPort) {
        try {
            return new CupidStubServer(port, socketPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getSocketPort() {
        return chat.getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        chat.stop();
    }

    public static void main(String[] args) {
        CupidStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8800,
                args.length > 1 ? Integer.parseInt(args[1]) : 9100);
        System.out.println(stub.getBaseUrl() + " (game/chat server on port " + stub.getSocketPort() + ")");
    }

    // ---- endpoints ----

    /** The AppConfig: "version", "infos" (switches), "winShowDesc" (the marquee texts). */
    private Object configInfo() {
        return map("version", map("forceUpdate", data.forceUpdate,
                        "updateDescribe", data.updateDescribe,
                        "latestUrl", data.latestUrl),
                "infos", map("switchInfo", map("phoneLogin", data.phoneLogin,
                        "invite", data.invite,
                        "notifyEnabled", data.notifyEnabled,
                        "bannerEnabled", data.bannerEnabled)),
                "winShowDesc", map("winReason", data.winReason, "winResult", data.winResult));
    }

    /**
     * LivePageData: one page of rooms (all, or the stageId's only), the stages, the recent wins and,
     * for the whole list, the banners.
     */
    private Object roomList(Map<String, String> params) {
        String stageId = params.get("stageId");
        boolean allStages = stageId == null || stageId.isEmpty();
        List<CupidStubData.Room> rooms = new ArrayList<>();
        for (CupidStubData.Room room : data.rooms) {
            if (allStages || stageId.equals(room.stageId)) {
                rooms.add(room);
            }
        }
        Map<String, Object> page = page(params, rooms);
        page.put("specialStageList", data.stages);
        page.put("banners", allStages ? data.banners : null);
        page.put("lastWinRecord", lastWins());
        return page;
    }

    /** The newest wins, as RoomInfo (nickName, prizeName, extraText). */
    private List<CupidStubData.Win> lastWins() {
        List<CupidStubData.Win> wins = new ArrayList<>(data.wins);
        return wins.subList(0, Math.min(LAST_WIN_COUNT, wins.size()));
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Function<Map<String, String>, Object> route = routes.get(path);
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        if (path.startsWith("page/")) {
            type = "text/html; charset=utf-8";
            body = "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
        } else if (route == null) {
            status = 404;
            body = reply(404, "no such path: /" + path, null);
        } else {
            try {
                body = reply(0, "", route.apply(readParams(exchange)));
            } catch (ApiError e) {
                body = reply(e.code, e.getMessage(), null);
            } catch (RuntimeException e) {
                body = reply(500, String.valueOf(e), null);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers a small PNG of one plain colour (0xRRGGBB). */
    static void sendPng(HttpExchange exchange, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            ImageIO.write(image, "png", out);
        }
    }

    /** {"code":..,"message":..,"data":..}; data is null when there is none. */
    private String reply(int code, String message, Object replyData) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        json.add("data", gson.toJsonTree(replyData));
        return json.toString();
    }

    /** The request's params: the URL query, then the form body (POST). */
    static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** One page of the list, by the pageNum and pageSize params (1 and 20 when not sent): "hasMore", "list". */
    static Map<String, Object> page(Map<String, String> params, List<?> list) {
        int pageNum = intParam(params, "pageNum", 1);
        int pageSize = intParam(params, "pageSize", 20);
        if (pageNum < 1 || pageSize < 1) {
            throw new ApiError(1, "分页参数错误");
        }
        int from = Math.min((pageNum - 1) * pageSize, list.size());
        int to = Math.min(from + pageSize, list.size());
        return map("hasMore", to < list.size(), "list", new ArrayList<>(list.subList(from, to)));
    }

    private static int intParam(Map<String, String> params, String key, int defaultValue) {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(1, "参数错误: " + key);
        }
    }

    /** A JSON object from key, value pairs, in order (null values are left out). */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
