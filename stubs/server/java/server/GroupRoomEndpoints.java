package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static server.BackendServer.bean;
import static server.BackendServer.checkSum;
import static server.BackendServer.match;
import static server.BackendServer.page;
import static server.BackendServer.parseLong;

/**
 * The backend stand-in's paths for what happens inside a group K room: the activity entry, the
 * topic, calling fans, the mic and order queues, expressions, VIP broadcasts, red envelopes opened
 * with a token, favourite rooms, reports, the room's gift sum, the recommended background music and
 * the song library (accompaniment search and the original-singer chart). The songs' and the
 * music's files are the operator's data on the server's /files/ store. The operator's hall has the
 * first room background ("0"); openKtvRoom() is the operator's console opening one more room.
 */
public class GroupRoomEndpoints implements BackendServer.Endpoints {

    private static final String HALL = "100000";
    /** The shells one room broadcast (喇叭) costs. */
    private static final long BROADCAST_PRICE = 300;
    /** The switch code of the activity entry in rooms. */
    private static final String ROOM_ENTRY = "room0001";
    /** Seconds between two calls of a room's fans. */
    private static final long CALL_COOLDOWN = 60;

    private final BackendServer server;
    private long ktvRoom;
    private final List<JSONObject> songs = new ArrayList<>();
    private final List<JSONObject> originals = new ArrayList<>();
    private final List<JSONObject> expressions = new ArrayList<>();
    private final List<JSONObject> music = new ArrayList<>();
    private final Map<String, JSONObject> tokenPackets = new HashMap<>();
    /** Per room, the mic queue (排麦) and the order queue (排单), in the order users joined. */
    private final Map<Long, List<Long>> micQueues = new HashMap<>();
    private final Map<Long, List<Long>> orderQueues = new HashMap<>();
    private final Map<Long, Set<Long>> collected = new HashMap<>();
    /** Reports for the operator to read: reporter, type (2 a room, else a user), object, reasons. */
    private final List<JSONObject> reports = new ArrayList<>();
    private final Random random = new Random();
    private long nextPacketId = 50001;

    GroupRoomEndpoints(BackendServer server) {
        this.server = server;
        try {
            server.room(HALL).put("roomBg", "0");
        } catch (BackendServer.Refused e) {
            throw new IllegalStateException(e);
        }
        song(server, 1, "月亮代表我的心", "邓丽君", true);
        song(server, 2, "甜蜜蜜", "邓丽君", true);
        song(server, 3, "后来", "刘若英", false);
        for (String name : new String[]{"夜曲", "晴天"}) {
            String path = "/files/music/" + (music.size() + 1) + ".mp3";
            server.files.put(path, ("ID3 background " + name).getBytes(StandardCharsets.UTF_8));
            music.add(bean("id", String.valueOf(music.size() + 1), "ssId", 10000L, "accId", "ss10000", "profilePath", "",
                    "musicName", name, "musicUrl", "http://127.0.0.1:" + BackendServer.PORT + path, "topDate", 0L));
        }
        String files = "http://127.0.0.1:" + BackendServer.PORT + "/files/expression/";
        // an animation, and a dice whose throw shows one of six static faces (staticUrl + face + ".png")
        expressions.add(bean("name", "鼓掌", "iconUrl", files + "clap.png", "aniUrl", files + "clap.gif", "totalNum", 0, "showNum", 0));
        expressions.add(bean("name", "骰子", "iconUrl", files + "dice.png", "aniUrl", files + "dice.gif",
                "staticUrl", files + "dice_", "totalNum", 6, "showNum", 1));
    }

    /**
     * The operator's console opens an official KTV room, once, and answers its crId: type 1
     * (members' tools need no owner VIP level), seats taken through the queue (freeMicrophone 0),
     * the operator hosting on seat 0.
     */
    public static long openKtvRoom(BackendServer server) throws BackendServer.Refused {
        for (BackendServer.Endpoints area : server.areas) {
            if (area instanceof GroupRoomEndpoints) {
                GroupRoomEndpoints rooms = (GroupRoomEndpoints) area;
                synchronized (server) {
                    if (rooms.ktvRoom == 0) {
                        JSONObject ktv = server.newRoom(server.user(10000L), "官方K歌房");
                        ktv.put("type", 1);
                        ktv.put("roomBg", "0");
                        ktv.put("freeMicrophone", 0);
                        server.seats.get(ktv.getLong("crId"))[0] = 10000L;
                        rooms.ktvRoom = ktv.getLongValue("crId");
                    }
                    return rooms.ktvRoom;
                }
            }
        }
        throw new IllegalStateException("no group room endpoints");
    }

    private List<Long> queue(Map<Long, List<Long>> queues, long crId) {
        return queues.computeIfAbsent(crId, k -> new ArrayList<>());
    }

    private long join(Map<Long, List<Long>> queues, String loginKey, String crId) throws BackendServer.Refused {
        long me = server.session(loginKey).getLongValue("ssId");
        long room = server.room(crId).getLongValue("crId");
        for (long held : server.seats.get(room)) {
            if (held == me) {
                return 0L;
            }
        }
        List<Long> queue = queue(queues, room);
        if (queue.contains(me)) {
            return 0L;
        }
        queue.add(me);
        return 1L;
    }

    /** The red envelope opened with token, or null. */
    JSONObject tokenPacket(String token) {
        return tokenPackets.get(token);
    }

    /** The library's song omId, or null. */
    JSONObject librarySong(long omId) {
        for (JSONObject song : songs) {
            if (song.getLongValue("omId") == omId) {
                return song;
            }
        }
        return null;
    }

    /** A type-1 song: an accompaniment and its LRC lyrics, both on the file store. */
    private void song(BackendServer server, int omId, String name, String singer, boolean original) {
        String files = "/files/song/" + omId;
        server.files.put(files + ".mp3", ("ID3 accompaniment " + omId).getBytes(StandardCharsets.UTF_8));
        server.files.put(files + ".lrc", ("[00:01.00]" + name + "\n[00:05.00]" + singer + "\n").getBytes(StandardCharsets.UTF_8));
        String url = "http://127.0.0.1:" + BackendServer.PORT + files;
        JSONObject song = bean("omId", omId, "omName", name, "singerName", singer, "type", 1,
                "coverPath", "", "karaokeUrl", url + ".mp3", "lrc", url + ".lrc");
        songs.add(song);
        if (original) {
            originals.add(song);
        }
    }

    @Override
    public Object answer(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        String[] v;
        if ((v = match(route, "song/search/songs/*/*/jform")) != null) {
            String keyword = form.get("keyword");
            checkSum(ex, keyword);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject song : songs) {
                if (keyword != null && (song.getString("omName").contains(keyword) || song.getString("singerName").contains(keyword))) {
                    found.add(song);
                }
            }
            return page(found, parseLong(v[0]), parseLong(v[1]));
        } else if (route.equals("song/get/original/record/list/jform")) {
            checkSum(ex);
            return originals;
        } else if (route.equals("music/recommend/music/list/jform")) {
            checkSum(ex, form.get("offset"), form.get("count"));
            return page(music, parseLong(form.get("offset")), parseLong(form.get("count")));
        } else if (route.equals("gift/get/dynamic/expression/list2/jform")) {
            checkSum(ex, form.get("crId"));
            server.room(form.get("crId"));
            return expressions;
        } else if (route.equals("hb/send/token/hb/jform")) {
            // a room red envelope opened with a token: errorCode 1 shells short; hbId 0 refused
            checkSum(ex, form.get("loginKey"), form.get("crId"), form.get("num"), form.get("coin"), form.get("message"), form.get("extension"));
            JSONObject me = server.session(form.get("loginKey"));
            server.room(form.get("crId"));
            long num = parseLong(form.get("num"));
            long coin = parseLong(form.get("coin"));
            JSONObject wallet = server.wallet(me.getLongValue("ssId"));
            if (num <= 0 || num > coin) {
                return bean("errorCode", 0L, "hbId", 0L);
            } else if (wallet.getLongValue("coin") < coin) {
                return bean("errorCode", 1L, "hbId", 0L);
            }
            wallet.put("coin", wallet.getLongValue("coin") - coin);
            String token = String.format("%06d", random.nextInt(1000000));
            JSONObject packet = bean("hbId", nextPacketId++, "crId", parseLong(form.get("crId")), "hbToken", token,
                    "extension", form.get("extension"), "errorCode", 0L, "ssId", me.getLongValue("ssId"), "nickName", me.get("nickname"),
                    "message", form.get("message"), "num", num, "coin", coin, "state", -2, "receiveState", 0);
            tokenPackets.put(token, packet);
            SocialEndpoints.of(server).addHb(packet);
            return packet;
        } else if (route.equals("hb/get/token/hb/info/jform")) {
            checkSum(ex, form.get("loginKey"), form.get("crId"), form.get("hbToken"));
            long me = server.session(form.get("loginKey")).getLongValue("ssId");
            JSONObject packet = tokenPackets.get(form.get("hbToken"));
            if (packet == null || !String.valueOf(packet.get("crId")).equals(form.get("crId"))) {
                throw new BackendServer.Refused(4000400, "no such red envelope");
            }
            return SocialEndpoints.of(server).info(packet, me);
        } else if (route.equals("chat/on/microphone/request/jform") || route.equals("chat/on/microphone/request3/jform")) {
            // joining a queue: 1 joined, 0 already queued or seated
            checkSum(ex, form.get("loginKey"), form.get("crId"));
            return join(route.endsWith("request3/jform") ? orderQueues : micQueues, form.get("loginKey"), form.get("crId"));
        } else if (route.equals("chat/on/microphone/request2/jform")) {
            checkSum(ex, form.get("loginKey"), form.get("crId"), form.get("queue"));
            return join(micQueues, form.get("loginKey"), form.get("crId"));
        } else if (route.equals("chat/delete/microphone/request/jform") || route.equals("chat/delete/microphone/request2/jform")) {
            checkSum(ex, form.get("loginKey"), form.get("crId"));
            long me = server.session(form.get("loginKey")).getLongValue("ssId");
            long crId = server.room(form.get("crId")).getLongValue("crId");
            return queue(route.endsWith("request2/jform") ? orderQueues : micQueues, crId).remove(me) ? 1L : 0L;
        } else if ((v = match(route, "chat/get/microphone/request/list/*/json")) != null
                || (v = match(route, "chat/get/microphone/request/list2/*/json")) != null) {
            checkSum(ex, v[0]);
            long crId = server.room(v[0]).getLongValue("crId");
            List<JSONObject> list = new ArrayList<>();
            for (long ssId : queue(route.contains("list2") ? orderQueues : micQueues, crId)) {
                JSONObject u = server.user(ssId);
                list.add(bean("crId", crId, "ssId", ssId, "accId", u.get("accId"), "nickname", u.get("nickname"),
                        "profilePath", u.get("profilePath"), "sex", u.getIntValue("sex"), "vip", u.getIntValue("vip")));
            }
            return list;
        } else if (route.equals("chat/add/collect/room/jform") || route.equals("chat/cancel/collect/room/jform")) {
            // a favourite room: 1 done, 0 already so
            checkSum(ex, form.get("loginKey"), form.get("crId"));
            long me = server.session(form.get("loginKey")).getLongValue("ssId");
            long crId = server.room(form.get("crId")).getLongValue("crId");
            Set<Long> mine = collected.computeIfAbsent(me, k -> new LinkedHashSet<>());
            return (route.startsWith("chat/add/") ? mine.add(crId) : mine.remove(crId)) ? 1L : 0L;
        } else if ((v = match(route, "chat/get/collect/room/list/*/*/*/jform")) != null) {
            // ssId's favourite rooms, the latest first
            checkSum(ex, (Object[]) v);
            List<JSONObject> list = new ArrayList<>();
            for (long crId : collected.getOrDefault(parseLong(v[0]), new HashSet<>())) {
                list.add(0, server.roomView(server.rooms.get(crId), parseLong(v[0])));
            }
            return page(list, parseLong(v[1]), parseLong(v[2]));
        } else if (route.equals("chat/inform/jform")) {
            // a report on a room (type 2) or a user: 1 taken, 0 nothing to report on
            checkSum(ex, form.get("loginKey"), form.get("objectId"), form.get("description"), form.get("type"));
            JSONObject me = server.session(form.get("loginKey"));
            String type = form.get("type");
            try {
                if ("2".equals(type)) {
                    server.room(form.get("objectId"));
                } else {
                    server.user(parseLong(form.get("objectId")));
                }
            } catch (BackendServer.Refused unknown) {
                return 0L;
            }
            reports.add(bean("ssId", me.getLongValue("ssId"), "type", type, "objectId", form.get("objectId"),
                    "description", form.get("description")));
            return 1L;
        } else if ((v = match(route, "chat/get/expense/sum/*/json")) != null) {
            // what the room's gifts have cost their senders
            checkSum(ex, v[0]);
            return server.room(v[0]).getLongValue("expenseSum");
        } else if (route.equals("chat/update/room/affiche/jform")) {
            // the room's topic: 1 set, 2 only its owner may
            checkSum(ex, form.get("loginKey"), form.get("crId"), form.get("roomAfficheTitle"), form.get("roomAffiche"));
            JSONObject me = server.session(form.get("loginKey"));
            JSONObject room = server.room(form.get("crId"));
            if (room.getLongValue("ssId") != me.getLongValue("ssId")) {
                return 2L;
            }
            room.put("roomAfficheTitle", form.get("roomAfficheTitle"));
            room.put("roomAffiche", form.get("roomAffiche"));
            return 1L;
        } else if (route.equals("chat/call/surplus/push/jform")) {
            // the owner calls the room's fans: the cooldown in seconds, 1 while still cooling
            // down, 0 for anyone but the owner
            checkSum(ex, form.get("loginKey"), form.get("crId"), form.get("content"));
            JSONObject me = server.session(form.get("loginKey"));
            JSONObject room = server.room(form.get("crId"));
            if (room.getLongValue("ssId") != me.getLongValue("ssId")) {
                return 0L;
            }
            long now = System.currentTimeMillis();
            if (now - room.getLongValue("lastCallDate") < CALL_COOLDOWN * 1000) {
                return 1L;
            }
            room.put("lastCallDate", now);
            return CALL_COOLDOWN;
        } else if (route.equals("res/switch/get/switch/show/jform") && ROOM_ENTRY.equals(form.get("code"))) {
            // the operator's activity entry shown in every room
            checkSum(ex, form.get("code"));
            String files = "http://127.0.0.1:" + BackendServer.PORT + "/files/activity/";
            return Collections.singletonList(bean("code", ROOM_ENTRY, "state", 1, "type", 1, "imageUrl", files + "room.png",
                    "actionUrl", files + "room.html", "des", "周末K歌大赛"));
        } else if (route.equals("chat/chat/broadcast/jform")) {
            // a VIP's room broadcast: 1 sent, 3 shells short, 4 not a valid VIP above level 1
            checkSum(ex, form.get("loginKey"), form.get("crId"), form.get("content"));
            JSONObject me = server.session(form.get("loginKey"));
            JSONObject room = server.room(form.get("crId"));
            if (me.getIntValue("vipIsValid") != 1 || me.getIntValue("vip") <= 1) {
                return 4L;
            }
            JSONObject wallet = server.wallet(me.getLongValue("ssId"));
            if (wallet.getLongValue("coin") < BROADCAST_PRICE) {
                return 3L;
            }
            wallet.put("coin", wallet.getLongValue("coin") - BROADCAST_PRICE);
            // the room hears it as the broadcast message it listens for
            server.live.push(room, bean("typeFlag", RoomLiveEndpoints.CHAT_BROADCAST, "nickName", me.get("nickname"),
                    "vipIcoUrl2", me.get("vipIcoUrl2"), "vestRemark", "", "content", form.get("content")));
            return 1L;
        }
        return null;
    }
}
