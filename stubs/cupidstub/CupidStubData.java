package cupidstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the stand-in server (CupidStubServer) holds in memory: rooms, special stages, banners of the
 * room list, the ad list, recent wins, the config's switches and texts, and users by token. Built
 * once at start from the small tables below. The field names of the holders are the JSON keys the
 * app's model classes read (transient fields stay on the server).
 */
public class CupidStubData {

    /** A room as the app's ProductItem reads it. */
    public static class Room {
        public String roomId;
        public String productName;
        public List<String> productPicUrl;
        public int unitCoin;
        /** 1 playing, 2 free, 3 restocking, 4 offline (RoomInfo2.getStatusText). */
        public int status;
        public transient String stageId;
        /** Who is in the room (joinRoom adds, exitRoom removes) and who plays now (null: nobody). */
        public final transient List<User> members = new CopyOnWriteArrayList<>();
        public transient volatile User player;
        /** The room's catches, newest first (cupid/room/winHistory). */
        public final transient List<Catch> catches = new CopyOnWriteArrayList<>();
    }

    /** One catch of a room, as the app's CatchLogItem reads it; videoUrl "" when there is none. */
    public static class Catch {
        public String avatar;
        public String nickname;
        public String catchTime;
        public String videoUrl;
        public String title;
    }

    /** A special stage (tab); one with a url shows that page instead of a room grid. */
    public static class Stage {
        public String id;
        public String name;
        public String url;
    }

    /** A banner or an ad, as the app's BannerInfo reads it: linkType "1" a page, "2" a room id. */
    public static class Banner {
        public String name;
        public String picUrl;
        public String linkType;
        public String linkTarget;
    }

    /** A recent win, as the app's RoomInfo reads it. */
    public static class Win {
        public String nickName;
        public String prizeName;
        public String extraText;
    }

    /** An account, as the app's UserAccount reads it. */
    public static class User {
        public String uid;
        public String token;
        public String headimgurl;
        public String nickName;
        public int balanceCoin;
        public String inviteCode;
        /** How the account logs in: its phone and password, or the WeChat code it was made for. */
        public transient String phone;
        public transient String password;
        public transient String wxCode;
        /** The uid of the account whose invite code this one added (loginInfo's "inviter"). */
        public transient String inviter;
    }

    // product name, coins per round, stage id; rooms cycle through these
    private static final String[][] PRODUCTS = {
            {"粉红小熊", "10", "1"},
            {"海豚抱枕", "20", "1"},
            {"兔子挂件", "15", "1"},
            {"机甲手办", "30", "2"},
            {"星空台灯", "25", "2"},
    };
    private static final int ROOM_COUNT = 25;
    /** Seconds a round lasts before the claw drops by itself. */
    public static final int ROUND_SECONDS = 30;

    // id, name, page path under the server ("" = a room grid)
    private static final String[][] STAGES = {
            {"1", "毛绒公仔", ""},
            {"2", "精品手办", ""},
            {"3", "活动专区", "/page/activity"},
    };

    // name, link type, link target (a path under the server, or a room id)
    private static final String[][] BANNERS = {
            {"新人福利", "1", "/page/welcome"},
            {"粉红小熊 1号机", "2", "1001"},
            {"周末狂欢", "1", "/page/weekend"},
    };
    private static final String[][] ADS = {
            {"充值优惠", "1", "/page/charge"},
            {"邀请好友", "1", "/page/invite"},
    };

    // nickname, prize, extra text; newest first
    private static final String[][] WINS = {
            {"小明", "粉红小熊", ""},
            {"阿花", "机甲手办", "连中两次"},
            {"大卫", "海豚抱枕", ""},
            {"露露", "星空台灯", ""},
    };

    // phone, password, nickname, coins; the invite code is "INV" + uid (from 10001)
    private static final String[][] USERS = {
            {"13800000001", "123456", "小明", "260"},
    };
    private static final int NEW_USER_COINS = 100;

    public final List<Room> rooms = new CopyOnWriteArrayList<>();
    public final List<Stage> stages = new CopyOnWriteArrayList<>();
    public final List<Banner> banners = new CopyOnWriteArrayList<>();
    public final List<Banner> ads = new CopyOnWriteArrayList<>();
    public final List<Win> wins = new CopyOnWriteArrayList<>();
    public final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final String baseUrl;
    /** Players of the rooms that start busy, watchers and past catches: not accounts anyone logs in to. */
    public final List<User> players = new CopyOnWriteArrayList<>();

    // config (cupid/config/getInfo)
    public volatile String forceUpdate = "0";
    public volatile String updateDescribe = "";
    public volatile String latestUrl = "";
    public volatile boolean phoneLogin = true;
    public volatile boolean invite = true;
    public volatile boolean notifyEnabled = true;
    public volatile boolean bannerEnabled = true;
    public volatile String winReason = "刚刚抓中了";
    public volatile String winResult = "，好运爆棚！";

    public CupidStubData(String baseUrl) {
        this.baseUrl = baseUrl;
        for (int i = 0; i < WINS.length; i++) {
            User player = new User();
            player.uid = String.valueOf(501 + i);
            player.nickName = WINS[i][0];
            player.headimgurl = baseUrl + "/img/user" + player.uid + ".png";
            players.add(player);
        }
        for (int i = 0; i < ROOM_COUNT; i++) {
            String[] product = PRODUCTS[i % PRODUCTS.length];
            Room room = new Room();
            room.roomId = String.valueOf(1001 + i);
            room.productName = product[0] + " " + (i / PRODUCTS.length + 1) + "号机";
            room.productPicUrl = new ArrayList<>(Arrays.asList(baseUrl + "/img/room" + room.roomId + ".png",
                    baseUrl + "/img/room" + room.roomId + "_2.png"));
            room.unitCoin = Integer.parseInt(product[1]);
            room.status = i % 4 + 1;
            room.stageId = product[2];
            for (int m = 0; m < i % players.size(); m++) {
                room.members.add(players.get(m));
            }
            room.player = room.status == 1 ? players.get(i % players.size()) : null;
            // 25, 42, 9, 26... catches: enough for more than one page in some rooms
            for (int c = (i * 17 + 25) % 50; c > 0; c--) {
                User catcher = players.get(c % players.size());
                Catch record = new Catch();
                record.avatar = catcher.headimgurl;
                record.nickname = catcher.nickName;
                record.catchTime = String.format("2026-12-%02d %02d:%02d", 1 + c / 24, c % 24, c * 7 % 60);
                record.videoUrl = c % 2 == 0 ? baseUrl + "/video/room" + room.roomId + "_" + c + ".mp4" : "";
                record.title = room.productName;
                room.catches.add(record);
            }
            rooms.add(room);
        }
        for (String[] row : STAGES) {
            Stage stage = new Stage();
            stage.id = row[0];
            stage.name = row[1];
            stage.url = row[2].isEmpty() ? null : baseUrl + row[2];
            stages.add(stage);
        }
        addBanners(banners, BANNERS, baseUrl, "banner");
        addBanners(ads, ADS, baseUrl, "ad");
        for (String[] row : WINS) {
            Win win = new Win();
            win.nickName = row[0];
            win.prizeName = row[1];
            win.extraText = row[2];
            wins.add(win);
        }
        for (String[] row : USERS) {
            User user = addUser(row[2]);
            user.phone = row[0];
            user.password = row[1];
            user.balanceCoin = Integer.parseInt(row[3]);
        }
    }

    /** The room of that id; refused when there is none. */
    public Room room(String roomId) {
        for (Room room : rooms) {
            if (room.roomId.equals(roomId)) {
                return room;
            }
        }
        throw new CupidStubServer.ApiError(1, "房间不存在");
    }

    /** The account of that uid and token; null when they name none. */
    public User account(String uid, String token) {
        User user = token == null ? null : usersByToken.get(token);
        return user != null && user.uid.equals(uid) ? user : null;
    }

    /** A new account with the next uid, a fresh token, the new users' coins, its own invite code and picture. */
    public synchronized User addUser(String nickName) {
        User user = new User();
        user.uid = String.valueOf(10001 + usersByToken.size());
        user.token = UUID.randomUUID().toString();
        user.nickName = nickName;
        user.balanceCoin = NEW_USER_COINS;
        user.inviteCode = "INV" + user.uid;
        user.headimgurl = baseUrl + "/img/user" + user.uid + ".png";
        usersByToken.put(user.token, user);
        return user;
    }

    private static void addBanners(List<Banner> list, String[][] table, String baseUrl, String picName) {
        for (int i = 0; i < table.length; i++) {
            Banner banner = new Banner();
            banner.name = table[i][0];
            banner.picUrl = baseUrl + "/img/" + picName + (i + 1) + ".png";
            banner.linkType = table[i][1];
            banner.linkTarget = table[i][1].equals("1") ? baseUrl + table[i][2] : table[i][2];
            list.add(banner);
        }
    }
}
