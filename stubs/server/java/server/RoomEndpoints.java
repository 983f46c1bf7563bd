package server;

import static server.BackendServer.bean;
import static server.BackendServer.checkSum;
import static server.BackendServer.match;
import static server.BackendServer.page;
import static server.BackendServer.parseLong;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend paths of room discovery (search, the charm board, the discover page's entries)
 * and of each user's own 1v1 room. The discover page entries are the operator's, seeded here under
 * the page key the app sends.
 */
class RoomEndpoints implements BackendServer.Endpoints {

    private final BackendServer server;
    private final List<JSONObject> findPage = new ArrayList<>();
    /** Each user's own 1v1 (亲聊) room by owner ssId; made the first time its owner asks. */
    private final Map<Long, JSONObject> singleRooms = new HashMap<>();

    RoomEndpoints(BackendServer server) {
        this.server = server;
        // type 1 chat square, 2 the talent block (state 1 shows it), 3 order machine, 8 strangers
        findPage.add(bean("code", "android-find-page-1.75", "type", 1, "state", 1, "des", "聊天广场", "des1", "和大家一起聊"));
        findPage.add(bean("code", "android-find-page-1.75", "type", 2, "state", 1, "des", "达人", "des1", ""));
        findPage.add(bean("code", "android-find-page-1.75", "type", 3, "state", 1, "des", "点单机", "des1", "找人唱歌"));
        findPage.add(bean("code", "android-find-page-1.75", "type", 8, "state", 1, "des", "遇见陌生人", "des1", "听听声音"));
    }

    @Override
    public Object answer(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        String[] v;
        if ((v = match(route, "account/search/users/*/*/jform")) != null) {
            // a nickname containing the key, or the ssId itself
            String key = form.get("key");
            checkSum(ex, v[0], v[1], key);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject u : server.users.values()) {
                if (u.getString("nickname").contains(key) || u.getString("ssId").equals(key)) {
                    list.add(bean("ssId", u.get("ssId"), "accId", u.get("accId"), "nickname", u.get("nickname"),
                            "profilePath", u.get("profilePath"), "sex", u.getIntValue("sex"), "age", u.getIntValue("age")));
                }
            }
            return page(list, parseLong(v[0]), parseLong(v[1]));
        } else if (route.equals("chat/search/room/jform")) {
            // a title containing the key, or the room id itself
            String key = form.get("key");
            checkSum(ex, key);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject room : server.rooms.values()) {
                if (room.getString("roomTitle").contains(key) || room.getString("crId").equals(key)) {
                    list.add(server.roomView(room, 0));
                }
            }
            return list;
        } else if (route.equals("chat/get/total/top/list/jform")) {
            // the charm (分贝) board: users by the gift value they received, highest first, this
            // week's gifts (type 1) or all (type 2)
            checkSum(ex, form.get("type"), form.get("offset"), form.get("count"));
            List<JSONObject> list = RoomInfoEndpoints.board(server, "toSsId", form.get("type"), gift -> true);
            return page(list, parseLong(form.get("offset")), parseLong(form.get("count")));
        } else if (route.equals("chat/belong/me/room/jform")) {
            checkSum(ex, form.get("loginKey"));
            JSONObject me = server.session(form.get("loginKey"));
            return singleRooms.computeIfAbsent(me.getLong("ssId"), ssId -> {
                long crId = 200000 + singleRooms.size();
                return bean("crId", crId, "ssId", ssId, "roomTitle", me.getString("nickname") + "的亲聊房",
                        "neteaseChatId", 800000000L + crId, "type", 1, "state", 1, "profilePath", me.get("profilePath"));
            });
        } else if (route.equals("res/switch/activity/switch/show/jform")) {
            checkSum(ex, form.get("code"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject entry : findPage) {
                if (entry.getString("code").equals(form.get("code"))) {
                    list.add(entry);
                }
            }
            return list;
        }
        return null;
    }
}
