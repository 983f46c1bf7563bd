package server;

import static server.BackendServer.bean;
import static server.BackendServer.checkSum;
import static server.BackendServer.parseLong;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The backend stand-in's paths of a room's setting-up and its standing: the room backgrounds (the
 * operator's catalogue, each fit for some room modes), the lowest app version rooms take, the
 * cover, child rooms under a family room, and the gift boards (wealth, a room's contributions, a
 * user's contributors), each for this week (type 1) or all time (type 2). The operator's console
 * opens family rooms (type 1) for users and sets the rooms' version.
 */
public class RoomInfoEndpoints implements BackendServer.Endpoints {

    private static final String FILES = "http://127.0.0.1:" + BackendServer.PORT + "/files/roombg/";
    /** How many child rooms a family room may open. */
    private static final int MAX_CHILD_ROOMS = 3;

    private final BackendServer server;
    /** The backgrounds, and the room-mode options each fits (-1 a chat room, 4 orders, 5 radio, 8 pia, 9 dating, 10 PK, 11 good voice). */
    private final List<JSONObject> backgrounds = new ArrayList<>();
    private final List<List<Integer>> fits = new ArrayList<>();
    private String roomVersion = "1";

    RoomInfoEndpoints(BackendServer server) {
        this.server = server;
        background(List.of(-1, 4, 5, 8, 9, 10, 11));
        background(List.of(-1, 4));
        background(List.of(5));
        background(List.of(8));
        background(List.of(9));
        background(List.of(10));
        background(List.of(11));
    }

    private void background(List<Integer> options) {
        int id = backgrounds.size();
        JSONObject bg = bean("id", id, "androidCover", FILES + id + "s.png", "androidCoverFull", FILES + id + ".png");
        if (options.contains(5)) {
            bg.put("androidRadioStationUrl", FILES + id + ".webp");
        }
        backgrounds.add(bg);
        fits.add(options);
    }

    private static RoomInfoEndpoints of(BackendServer server) {
        for (BackendServer.Endpoints area : server.areas) {
            if (area instanceof RoomInfoEndpoints) {
                return (RoomInfoEndpoints) area;
            }
        }
        throw new IllegalStateException("no room info area");
    }

    /** The operator's console opens a family room (type 1, which may open child rooms) owned by ssId, and answers its crId. */
    public static long openFamilyRoom(BackendServer server, long ssId, String title) throws BackendServer.Refused {
        synchronized (server) {
            JSONObject room = server.newRoom(server.user(ssId), title);
            room.put("type", 1);
            return room.getLongValue("crId");
        }
    }

    /** The operator's console: rooms take only apps of this version code or newer. */
    public static void requireRoomVersion(BackendServer server, String version) {
        synchronized (server) {
            of(server).roomVersion = version;
        }
    }

    /**
     * Users ranked by the gift value they sent (by "ssId") or received (by "toSsId"), highest
     * first, over the gifts kept: this week's for type 1 (from Monday), else all.
     */
    static List<JSONObject> board(BackendServer server, String by, String type, Predicate<JSONObject> kept) {
        long from = "1".equals(type) ? LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() : 0;
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (JSONObject gift : server.giftRecords) {
            if (gift.getLongValue("date") >= from && kept.test(gift)) {
                sums.merge(gift.getLong(by), gift.getLongValue("cost"), Long::sum);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Long, Long> sum : sums.entrySet()) {
            JSONObject u = server.users.get(sum.getKey());
            JSONObject row = bean("ssId", sum.getKey(), "sumPrice", sum.getValue());
            for (String key : new String[]{"nickname", "profilePath", "sex", "age", "birthday", "vip", "vipIsValid", "vipIcoUrl2"}) {
                row.put(key, u.get(key));
            }
            list.add(row);
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("sumPrice"), a.getLongValue("sumPrice")));
        return list;
    }

    private List<JSONObject> children(long masterCrId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject room : server.rooms.values()) {
            if (room.getLongValue("masterCrId") == masterCrId && room.getIntValue("childChatRoom") == 1) {
                list.add(room);
            }
        }
        return list;
    }

    @Override
    public Object answer(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        String key = form.get("loginKey");
        if (route.equals("chat/room/bg/list/jform")) {
            checkSum(ex, form.get("timeStamp"));
            return backgrounds;
        } else if (route.equals("chat/room/bg/options/jform")) {
            checkSum(ex, form.get("option"));
            int option = (int) parseLong(form.get("option"));
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < backgrounds.size(); i++) {
                if (fits.get(i).contains(option)) {
                    list.add(backgrounds.get(i));
                }
            }
            return list;
        } else if (route.equals("chat/get/room/version/json")) {
            return roomVersion;
        } else if (route.equals("chat/update/room/image/jform")) {
            // the owner's cover: 1 set, 0 refused
            checkSum(ex, key, form.get("crId"), form.get("roomImage"));
            JSONObject room = server.room(form.get("crId"));
            if (server.live.adminType(room, server.session(key).getLongValue("ssId")) != 2) {
                return 0L;
            }
            room.put("roomImage", form.get("roomImage"));
            room.put("editDate", System.currentTimeMillis());
            return 1L;
        } else if (route.equals("chat/open/child/room/num/jform")) {
            checkSum(ex, form.get("masterCrId"));
            long master = server.room(form.get("masterCrId")).getLongValue("crId");
            return bean("openChildRoomNum", children(master).size(), "maxChildRoomNum", MAX_CHILD_ROOMS);
        } else if (route.equals("chat/child/room/jform")) {
            checkSum(ex, form.get("masterCrId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject child : children(server.room(form.get("masterCrId")).getLongValue("crId"))) {
                list.add(server.roomView(child, 0));
            }
            return list;
        } else if (route.equals("chat/open/child/room2/jform")) {
            // the new child room's crId; 3 only the owner may, 4 not a family room, 5 no more child rooms
            checkSum(ex, key, form.get("masterCrId"), form.get("isPrivateRoom"), form.get("roomTitle"), form.get("roomBg"),
                    form.get("roomPwd"), form.get("state"), form.get("toneQuality"), form.get("freeMicrophone"));
            JSONObject me = server.session(key);
            JSONObject master = server.room(form.get("masterCrId"));
            int type = master.getIntValue("type");
            if (master.getLongValue("ssId") != me.getLongValue("ssId")) {
                return 3L;
            } else if ((type != 1 && type != 2) || master.getIntValue("childChatRoom") == 1) {
                return 4L;
            } else if (children(master.getLongValue("crId")).size() >= MAX_CHILD_ROOMS) {
                return 5L;
            }
            long crId = master.getLongValue("crId") * 100 + children(master.getLongValue("crId")).size() + 1;
            JSONObject child = server.newRoom(me, form.get("roomTitle"), crId);
            child.put("type", type);
            child.put("childChatRoom", 1);
            child.put("masterCrId", master.getLongValue("crId"));
            child.put("roomTagId", master.get("roomTagId"));
            for (String field : new String[]{"isPrivateRoom", "state", "toneQuality", "freeMicrophone"}) {
                child.put(field, (int) parseLong(form.get(field)));
            }
            child.put("roomBg", form.get("roomBg"));
            child.put("roomPwd", form.get("roomPwd"));
            return child.getLongValue("crId");
        } else if (route.equals("chat/get/total/top/monthly/jform")) {
            // the wealth board: senders by the gift value they spent
            checkSum(ex, form.get("type"));
            return board(server, "ssId", form.get("type"), gift -> true);
        } else if (route.equals("chat/get/expense/total/list/jform")) {
            // a room's contribution board: senders by the gift value they spent in it
            checkSum(ex, key, form.get("crId"), form.get("type"));
            String crId = server.room(form.get("crId")).getString("crId");
            return board(server, "ssId", form.get("type"), gift -> crId.equals(gift.getString("crId")));
        } else if (route.equals("personal/expense/get/personal/expense/total/list/jform")) {
            // a user's contributors: who sent them the most
            checkSum(ex, form.get("ssId"), form.get("type"));
            long ssId = parseLong(form.get("ssId"));
            return board(server, "ssId", form.get("type"), gift -> gift.getLongValue("toSsId") == ssId);
        }
        return null;
    }
}
