package cupidstub;

import static cupidstub.CupidStubServer.map;
import static cupidstub.CupidStubServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's live-room endpoints (cupid/room/..., cupid/product/getProduct): a room's
 * details, joining and leaving it (its members), its live data (who plays, who watches), its catch
 * history and whether it is busy. Answers from CupidStubData's rooms and users.
 */
class RoomEndpoints {

    private final CupidStubData data;
    private final String baseUrl;

    RoomEndpoints(CupidStubData data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
    }

    /** The room as the room list shows it (ProductItem). */
    Object detail(Map<String, String> params) {
        return room(params);
    }

    /** Enters the account into the room: RoomInfo2 {baseInfo: RoomData with its balance, dynamicInfo}. */
    Object joinRoom(Map<String, String> params) {
        CupidStubData.Room room = room(params);
        CupidStubData.User user = user(params);
        if (!room.members.contains(user)) {
            room.members.add(user);
        }
        return map("baseInfo", map("roomId", room.roomId,
                        "productName", room.productName,
                        "productPicUrl", room.productPicUrl,
                        "unitCoin", room.unitCoin,
                        "balance", user.balanceCoin,
                        "channel", "room" + room.roomId,
                        "countdown", CupidStubData.ROUND_SECONDS,
                        "mainStreamUrl", baseUrl + "/live/" + room.roomId + "/main.mp4",
                        "subStreamUrl", baseUrl + "/live/" + room.roomId + "/sub.mp4"),
                "dynamicInfo", liveData(params));
    }

    Object exitRoom(Map<String, String> params) {
        room(params).members.remove(user(params));
        return null;
    }

    /** DynamicInfo: who plays (nickname, avatar; none when free), the members' avatars and count. */
    Object liveData(Map<String, String> params) {
        CupidStubData.Room room = room(params);
        List<String> avatars = new ArrayList<>();
        for (CupidStubData.User member : room.members) {
            avatars.add(member.headimgurl);
        }
        CupidStubData.User player = room.player;
        return map("nickname", player != null ? player.nickName : null,
                "avatar", player != null ? player.headimgurl : null,
                "picUrls", avatars,
                "memberCount", avatars.size(),
                "signKey", "room" + room.roomId);
    }

    /** CatchLogPage: one page of the room's catches, newest first. */
    Object winHistory(Map<String, String> params) {
        return page(params, room(params).catches);
    }

    /** {"status": 1} while someone plays in the room, else 0. */
    Object check(Map<String, String> params) {
        return map("status", room(params).status == 1 ? 1 : 0);
    }

    /** The room's product (the app keeps it as its room config and reads nothing of it). */
    Object product(Map<String, String> params) {
        CupidStubData.Room room = room(params);
        return map("roomId", room.roomId, "productName", room.productName, "productPicUrl", room.productPicUrl);
    }

    private CupidStubData.Room room(Map<String, String> params) {
        return data.room(params.get("roomId"));
    }

    /** The account of the request's uid and token. */
    private CupidStubData.User user(Map<String, String> params) {
        CupidStubData.User user = data.account(params.get("uid"), params.get("token"));
        if (user == null) {
            throw new CupidStubServer.ApiError(401, "请先登录");
        }
        return user;
    }
}
