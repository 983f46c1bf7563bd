package server;

import static server.BackendServer.bean;
import static server.BackendServer.checkSum;
import static server.BackendServer.match;
import static server.BackendServer.page;
import static server.BackendServer.parseLong;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The backend stand-in's paths of what goes on inside a room: who came in and went out (the room's
 * online count and list), its admins, kicks, the seats (lists, locks, voice state, leaving the host
 * seat), the 1v1 room's seats, and the play modes' stages: PK, heartbeat dating (hand_pattern) and
 * good voice, each with its first stage 1. A seat change, a stage change and an accepted VIP broadcast
 * are pushed into the room's IM chat room as the custom messages the room listens for, as the real
 * server does.
 * adminType: 2 the owner, 1 an admin, 0 anyone else. A seat's lockSate is 1 while open and 0 while
 * locked, its voiceType 1 while speaking and 0 while muted, as the room's seat dialogs read them.
 */
class RoomLiveEndpoints implements BackendServer.Endpoints {

    /** Seconds of the heartbeat choice, of a PK and of its punishment: the operator's settings. */
    private static final long HAND_SECONDS = 60;
    private static final long PK_SECONDS = 300;
    private static final long PUNISH_SECONDS = 60;
    /** The room messages' typeFlag values: the host seat taken or left, a seat taken or left, a voice on or muted, a lock. */
    static final int UP_HOST = 1;
    static final int DOWN_HOST = 2;
    static final int UP_SEAT = 3;
    static final int DOWN_SEAT = 4;
    private static final int VOICE_ON = 6;
    private static final int VOICE_OFF = 7;
    private static final int LOCK = 8;
    static final int CHAT_BROADCAST = 10;
    private static final int BLIND_STEP_CHANGE = 11;
    private static final int PK_CHAT_PHASE = 12;
    private static final int GOOD_VOICE_PHASE = 13;

    private final BackendServer server;
    /** The room each user is in, by ssId, in the order they came in. */
    private final Map<Long, Long> whereIs = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> admins = new HashMap<>();
    /** "crId:ssId" of a kicked user: until when they are kept out. */
    private final Map<String, Long> kicked = new HashMap<>();
    private final Map<Long, Set<Integer>> locked = new HashMap<>();
    private final Map<Long, Set<Long>> muted = new HashMap<>();
    /** Per room, the seat each seat chose in the heartbeat or good-voice stage. */
    private final Map<Long, Map<Integer, Integer>> choices = new HashMap<>();

    RoomLiveEndpoints(BackendServer server) {
        this.server = server;
    }

    /** 2 the owner, 1 an admin, 0 anyone else. */
    int adminType(JSONObject room, long ssId) {
        if (ssId == room.getLongValue("ssId")) {
            return 2;
        }
        return admins.getOrDefault(room.getLong("crId"), new HashSet<>()).contains(ssId) ? 1 : 0;
    }

    boolean locked(JSONObject room, int mic) {
        return locked.getOrDefault(room.getLong("crId"), new HashSet<>()).contains(mic);
    }

    /** A room whose mode is set starts in the mode's first stage. */
    void startMode(JSONObject room) {
        room.put("phase", 1L);
        room.put("pkPhase", 1L);
        choices.remove(room.getLong("crId"));
    }

    /** What the room view adds for viewer: their adminType, who is in, viewer's kick, the stage timers. */
    void decorate(JSONObject view, long viewer) {
        long crId = view.getLongValue("crId");
        view.put("adminType", adminType(view, viewer));
        view.put("onlineNum", present(crId).size());
        Long until = kicked.get(crId + ":" + viewer);
        long now = System.currentTimeMillis();
        view.put("isKickUser", until == null || until <= now ? 0 : (until - now + 999) / 1000);
        // the seconds left of a timed stage, -1 outside one
        long elapsed = (now - view.getLongValue("phaseDate")) / 1000;
        String mode = view.getString("showType");
        long pkPhase = view.getLongValue("pkPhase");
        long hand = "hand_pattern".equals(mode) && view.getLongValue("phase") == 2 ? HAND_SECONDS : 0;
        long pk = !"pk_pattern".equals(mode) ? 0 : pkPhase == 2 ? PK_SECONDS : pkPhase == 3 ? PUNISH_SECONDS : 0;
        view.put("handSecondTime", hand == 0 ? -1 : Math.max(0, hand - elapsed));
        view.put("pkSecondTime", pk == 0 ? -1 : Math.max(0, pk - elapsed));
    }

    /** Posts a custom message with this extension into the room's IM chat room. */
    void push(JSONObject room, JSONObject extension) {
        NIMClient.getService(ChatRoomService.class).postFromServer(room.getString("neteaseChatId"), extension);
    }

    /** Tells the room that ssId's seat mic changed (flag), with their nickname, as the room reads it. */
    void seatChanged(JSONObject room, int flag, int mic, long ssId) {
        JSONObject u = server.users.get(ssId);
        push(room, bean("typeFlag", flag, "ssId", (int) ssId, "microphoneId", mic, "nickname", u == null ? "" : u.getString("nickname")));
    }

    private List<Long> present(long crId) {
        List<Long> in = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : whereIs.entrySet()) {
            if (entry.getValue() == crId) {
                in.add(entry.getKey());
            }
        }
        return in;
    }

    /** ssId is no longer in the room crId, nor on its seats. */
    private void leave(long crId, long ssId) {
        if (whereIs.containsKey(ssId) && whereIs.get(ssId) == crId) {
            whereIs.remove(ssId);
        }
        long[] held = server.seats.get(crId);
        for (int i = 0; i < held.length; i++) {
            if (held[i] == ssId) {
                held[i] = 0;
                seatChanged(server.rooms.get(crId), i == 0 ? DOWN_HOST : DOWN_SEAT, i, ssId);
            }
        }
    }

    private int seatOf(JSONObject room, long ssId) {
        long[] held = server.seats.get(room.getLong("crId"));
        for (int i = 0; i < held.length; i++) {
            if (held[i] == ssId) {
                return i;
            }
        }
        return -1;
    }

    /** A user as the room's user lists show them. */
    private JSONObject userView(JSONObject room, long ssId) {
        JSONObject u = server.users.get(ssId);
        JSONObject view = bean("ssId", ssId, "adminType", adminType(room, ssId));
        for (String key : new String[]{"accId", "username", "nickname", "profilePath", "sex", "age", "birthday", "vip", "vipIsValid", "vipIcoUrl2"}) {
            view.put(key, u.get(key));
        }
        return view;
    }

    /** The room's users in it, the owner and admins first. */
    private List<JSONObject> inRoom(JSONObject room) {
        List<JSONObject> list = new ArrayList<>();
        for (long ssId : present(room.getLongValue("crId"))) {
            list.add(userView(room, ssId));
        }
        list.sort((a, b) -> b.getIntValue("adminType") - a.getIntValue("adminType"));
        return list;
    }

    private List<JSONObject> seatList(JSONObject room) {
        long crId = room.getLongValue("crId");
        boolean pk = "pk_pattern".equals(room.getString("showType")) && room.getLongValue("pkPhase") > 1;
        long[] teams = pk ? teamScores(room) : new long[2];
        long[] held = server.seats.get(crId);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < held.length; i++) {
            JSONObject seat = bean("crId", crId, "microphoneId", i, "ssId", held[i], "lockSate", locked(room, i) ? 0 : 1);
            if (held[i] != 0) {
                seat.putAll(userView(room, held[i]));
                seat.put("voiceType", muted.getOrDefault(crId, new HashSet<>()).contains(held[i]) ? 0 : 1);
                seat.put("headdressUrl", ShopEndpoints.headwear(server, held[i]));
                seat.put("toMicrophoneId", choices.getOrDefault(crId, new HashMap<>()).getOrDefault(i, 0));
                if (pk && i >= 1 && i <= 8) {
                    seat.put("queue", queue(i));
                    seat.put("fightNum", fight(room, held[i]));
                    seat.put("fightNumQueueA", teams[0]);
                    seat.put("fightNumQueueB", teams[1]);
                }
            }
            list.add(seat);
        }
        return list;
    }

    /** A PK's teams: seats 1, 2, 5 and 6 are A, seats 3, 4, 7 and 8 are B. */
    private static String queue(int mic) {
        return mic == 3 || mic == 4 || mic == 7 || mic == 8 ? "B" : "A";
    }

    /** The gift value ssId has received in the room since its PK began. */
    private long fight(JSONObject room, long ssId) {
        long sum = 0;
        for (JSONObject gift : server.giftRecords) {
            if (room.getString("crId").equals(gift.getString("crId")) && gift.getLongValue("toSsId") == ssId
                    && gift.getLongValue("date") >= room.getLongValue("pkDate")) {
                sum += gift.getLongValue("cost");
            }
        }
        return sum;
    }

    private long[] teamScores(JSONObject room) {
        long[] teams = new long[2];
        long[] held = server.seats.get(room.getLong("crId"));
        for (int i = 1; i <= 8; i++) {
            if (held[i] != 0) {
                teams["A".equals(queue(i)) ? 0 : 1] += fight(room, held[i]);
            }
        }
        return teams;
    }

    /**
     * Moves the room's mode to stage to and tells the room: a PK's pkPhase, else phase. Stage 3
     * carries its results: a PK's players (winners first), the dating's mutual choices, the good
     * voice's choices.
     */
    private void moveTo(JSONObject room, long to) {
        long crId = room.getLongValue("crId");
        String mode = room.getString("showType");
        long now = System.currentTimeMillis();
        room.put("pk_pattern".equals(mode) ? "pkPhase" : "phase", to);
        room.put("phaseDate", now);
        List<JSONObject> list = new ArrayList<>();
        int flag;
        if ("pk_pattern".equals(mode)) {
            flag = PK_CHAT_PHASE;
            if (to == 2) {
                room.put("pkDate", now);
            } else if (to == 3) {
                list = pkResults(room);
            }
        } else {
            flag = "hand_pattern".equals(mode) ? BLIND_STEP_CHANGE : GOOD_VOICE_PHASE;
            if (to == 3) {
                list = pairs(room, flag == BLIND_STEP_CHANGE);
            }
        }
        if (to == 1) {
            choices.remove(crId);
        }
        push(room, bean("typeFlag", flag, "phase", String.valueOf(to), "list", list));
    }

    private List<JSONObject> pkResults(JSONObject room) {
        long[] teams = teamScores(room);
        String winner = teams[0] == teams[1] ? null : teams[0] > teams[1] ? "A" : "B";
        long[] held = server.seats.get(room.getLong("crId"));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            if (held[i] != 0) {
                JSONObject u = server.users.get(held[i]);
                String queue = queue(i);
                list.add(bean("ssId", held[i], "sex", u.getIntValue("sex"), "proFilePath", u.get("profilePath"), "nickname", u.get("nickname"),
                        "queue", queue, "fightNum", fight(room, held[i]), "sumFightNum", teams["A".equals(queue) ? 0 : 1],
                        "remark", winner == null ? "平" : winner.equals(queue) ? "胜" : "负"));
            }
        }
        list.sort((a, b) -> winner == null ? 0 : Boolean.compare(!winner.equals(a.getString("queue")), !winner.equals(b.getString("queue"))));
        return list;
    }

    /** The dating's mutual choices (ssIds as text), or every good-voice choice (ssIds as numbers). */
    private List<JSONObject> pairs(JSONObject room, boolean mutual) {
        Map<Integer, Integer> chosen = new TreeMap<>(choices.getOrDefault(room.getLong("crId"), new HashMap<>()));
        long[] held = server.seats.get(room.getLong("crId"));
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> choice : chosen.entrySet()) {
            int from = choice.getKey();
            int to = choice.getValue();
            if (held[from] == 0 || held[to] == 0 || (mutual && (from > to || !Integer.valueOf(from).equals(chosen.get(to))))) {
                continue;
            }
            JSONObject pair = new JSONObject(true);
            long[] both = {held[from], held[to]};
            for (int n = 1; n <= 2; n++) {
                JSONObject u = server.users.get(both[n - 1]);
                pair.put("ssId" + n, mutual ? (Object) String.valueOf(both[n - 1]) : (Object) (int) both[n - 1]);
                pair.put("nickname" + n, u.get("nickname"));
                pair.put("proFilePath" + n, u.get("profilePath"));
                pair.put("sex" + n, u.getIntValue("sex"));
            }
            list.add(pair);
        }
        return list;
    }

    /** A 1v1 seat: the user and the headwear they wear; ssId -1 for an empty seat. */
    private JSONObject pairSeat(String ssId) throws BackendServer.Refused {
        JSONObject u = server.users.get(parseLong(ssId));
        if (u == null) {
            return bean("ssId", -1L);
        }
        return bean("ssId", u.get("ssId"), "accId", u.get("accId"), "nickname", u.get("nickname"), "profilePath", u.get("profilePath"),
                "sex", u.getIntValue("sex"), "headdressUrl", ShopEndpoints.headwear(server, u.getLongValue("ssId")));
    }

    @Override
    public Object answer(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        String[] v;
        String key = form.get("loginKey");
        if (route.equals("chat/come/and/out/room/jform")) {
            // flag 1: came in (and left any other room), 0: went out
            checkSum(ex, key, form.get("crId"), form.get("flag"));
            long me = server.session(key).getLongValue("ssId");
            long crId = server.room(form.get("crId")).getLongValue("crId");
            if ("1".equals(form.get("flag"))) {
                whereIs.remove(me);
                whereIs.put(me, crId);
                return 1L;
            }
            return whereIs.remove(me, crId) ? 1L : 0L;
        } else if (route.equals("chat/user/current/room/jform")) {
            checkSum(ex, key);
            Long crId = whereIs.get(server.session(key).getLongValue("ssId"));
            return crId == null ? new JSONObject() : server.roomView(server.rooms.get(crId), server.session(key).getLongValue("ssId"));
        } else if ((v = match(route, "chat/get/room/online/user/*/*/*/json")) != null) {
            checkSum(ex, (Object[]) v);
            long limit = parseLong(v[2]);
            return page(inRoom(server.room(v[0])), parseLong(v[1]) * limit, limit);
        } else if ((v = match(route, "chat/room/collect/user/*/*/*/jform")) != null) {
            checkSum(ex, (Object[]) v);
            return page(inRoom(server.room(v[0])), parseLong(v[1]), parseLong(v[2]));
        } else if (route.equals("chat/bsm/users/jform")) {
            // who is in the room but on no seat, to be brought onto one
            checkSum(ex, key, form.get("crId"));
            long me = server.session(key).getLongValue("ssId");
            JSONObject room = server.room(form.get("crId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject user : inRoom(room)) {
                if (user.getLongValue("ssId") != me && seatOf(room, user.getLongValue("ssId")) < 0) {
                    list.add(user);
                }
            }
            return list;
        } else if ((v = match(route, "chat/room/admin/user/*/json")) != null) {
            checkSum(ex, v[0]);
            JSONObject room = server.room(v[0]);
            List<JSONObject> list = new ArrayList<>();
            for (long ssId : admins.getOrDefault(room.getLong("crId"), new HashSet<>())) {
                list.add(userView(room, ssId));
            }
            return list;
        } else if (route.equals("chat/set/room/admin/jform")) {
            // type 1 makes adminUserId an admin, 0 no longer: 1 done, 2 only the owner may, 0 failed
            checkSum(ex, key, form.get("crId"), form.get("adminUserId"), form.get("type"));
            JSONObject room = server.room(form.get("crId"));
            if (adminType(room, server.session(key).getLongValue("ssId")) != 2) {
                return 2L;
            }
            long admin = parseLong(form.get("adminUserId"));
            if (!server.users.containsKey(admin) || admin == room.getLongValue("ssId")) {
                return 0L;
            }
            Set<Long> roomAdmins = admins.computeIfAbsent(room.getLong("crId"), k -> new LinkedHashSet<>());
            return ("1".equals(form.get("type")) ? roomAdmins.add(admin) : roomAdmins.remove(admin)) ? 1L : 0L;
        } else if (route.equals("chat/search/users/jform")) {
            // users who could be the room's admins: a nickname containing the key, or the ssId itself
            String word = form.get("key");
            checkSum(ex, key, form.get("crId"), word);
            server.session(key);
            JSONObject room = server.room(form.get("crId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject u : server.users.values()) {
                long ssId = u.getLongValue("ssId");
                if (ssId != room.getLongValue("ssId") && (u.getString("nickname").contains(word) || String.valueOf(ssId).equals(word))) {
                    list.add(userView(room, ssId));
                }
            }
            return list;
        } else if (route.equals("api/sheng/chat/kickmember/jform")) {
            // the owner or an admin keeps a user of a lower rank out for duration seconds: 1 done, 0 refused
            checkSum(ex, key, form.get("toSsId"), form.get("crId"), form.get("duration"));
            JSONObject room = server.room(form.get("crId"));
            int mine = adminType(room, server.session(key).getLongValue("ssId"));
            long to = parseLong(form.get("toSsId"));
            if (mine == 0 || adminType(room, to) >= mine || !server.users.containsKey(to)) {
                return 0L;
            }
            kicked.put(room.getLong("crId") + ":" + to, System.currentTimeMillis() + parseLong(form.get("duration")) * 1000);
            leave(room.getLongValue("crId"), to);
            return 1L;
        } else if (route.equals("chat/lock/microphone/id/jform")) {
            // lockSate 0 locks the seat, 1 opens it: 1 done, 2 only the owner or an admin may, 0 no such seat
            checkSum(ex, key, form.get("crId"), form.get("microphoneId"), form.get("lockSate"));
            JSONObject room = server.room(form.get("crId"));
            if (adminType(room, server.session(key).getLongValue("ssId")) == 0) {
                return 2L;
            }
            int mic = (int) parseLong(form.get("microphoneId"));
            if (mic < 0 || mic > 9) {
                return 0L;
            }
            Set<Integer> seats = locked.computeIfAbsent(room.getLong("crId"), k -> new HashSet<>());
            if ("0".equals(form.get("lockSate"))) {
                seats.add(mic);
            } else {
                seats.remove(mic);
            }
            seatChanged(room, LOCK, mic, server.session(key).getLongValue("ssId"));
            return 1L;
        } else if (route.equals("chat/off/room/control/jform")) {
            // leaving the host seat: 1 left, 0 not on it
            checkSum(ex, key, form.get("crId"));
            JSONObject room = server.room(form.get("crId"));
            long[] held = server.seats.get(room.getLong("crId"));
            if (held[0] == 0 || held[0] != server.session(key).getLongValue("ssId")) {
                return 0L;
            }
            held[0] = 0;
            seatChanged(room, DOWN_HOST, 0, server.session(key).getLongValue("ssId"));
            return 1L;
        } else if ((v = match(route, "chat/get/microphonelist2/*/json")) != null
                || (v = match(route, "chat/get/microphonelist3/*/json")) != null) {
            checkSum(ex, v[0]);
            return seatList(server.room(v[0]));
        } else if (route.equals("chat/update/room/notice/jform")) {
            // the seated toSsId's voice, as the owner, an admin, the host or they themselves set it:
            // type 1 speaking, 0 muted; 1 done, 0 refused
            checkSum(ex, key, form.get("toSsId"), form.get("crId"), form.get("microphoneId"), form.get("type"));
            JSONObject room = server.room(form.get("crId"));
            long by = server.session(key).getLongValue("ssId");
            long to = parseLong(form.get("toSsId"));
            if (seatOf(room, to) < 0 || (by != to && adminType(room, by) == 0 && seatOf(room, by) != 0)) {
                return 0L;
            }
            Set<Long> silent = muted.computeIfAbsent(room.getLong("crId"), k -> new HashSet<>());
            if ("0".equals(form.get("type"))) {
                silent.add(to);
            } else {
                silent.remove(to);
            }
            seatChanged(room, "0".equals(form.get("type")) ? VOICE_OFF : VOICE_ON, seatOf(room, to), to);
            return 1L;
        } else if (route.equals("chat/set/room/topic/jform")) {
            // the room's IM account accId has gone out of the room: it is counted out and leaves its seat
            checkSum(ex, form.get("crId"), form.get("accId"));
            JSONObject room = server.room(form.get("crId"));
            String account = form.get("accId");
            for (JSONObject u : server.users.values()) {
                if (u.getString("accId").equals(account)) {
                    leave(room.getLongValue("crId"), u.getLongValue("ssId"));
                    return 1L;
                }
            }
            return 0L;
        } else if (route.equals("chat/good/voice/phase/jform")) {
            // the host moves the mode's stage: 1 done, 0 not the host or no mode, 3 nobody on a seat, 4 already there
            checkSum(ex, key, form.get("crId"), form.get("phase"));
            JSONObject room = server.room(form.get("crId"));
            long to = parseLong(form.get("phase"));
            String mode = room.getString("showType");
            if (!("pk_pattern".equals(mode) || "hand_pattern".equals(mode) || "good_voice".equals(mode))
                    || seatOf(room, server.session(key).getLongValue("ssId")) != 0 || to < 1 || to > 3) {
                return 0L;
            } else if (to == room.getLongValue("pk_pattern".equals(mode) ? "pkPhase" : "phase")) {
                return 4L;
            }
            boolean seated = false;
            long[] held = server.seats.get(room.getLong("crId"));
            for (int i = 1; i <= 8; i++) {
                seated |= held[i] != 0;
            }
            if (to == 2 && !seated) {
                return 3L;
            }
            moveTo(room, to);
            return 1L;
        } else if (route.equals("chat/pk/chat/phase/jform") || route.equals("chat/hand/chat/phase/jform")) {
            // a seated user moves the stage on once its time is up: a PK 2 -> 3 -> 1, the heartbeat choice 2 -> 3
            checkSum(ex, key, form.get("crId"), form.get("phase"));
            JSONObject room = server.room(form.get("crId"));
            long to = parseLong(form.get("phase"));
            boolean pk = route.startsWith("chat/pk/");
            long elapsed = (System.currentTimeMillis() - room.getLongValue("phaseDate")) / 1000;
            long at = room.getLongValue(pk ? "pkPhase" : "phase");
            boolean due = pk ? (at == 2 && to == 3 && elapsed >= PK_SECONDS) || (at == 3 && to == 1 && elapsed >= PUNISH_SECONDS)
                    : at == 2 && to == 3 && elapsed >= HAND_SECONDS;
            if (!(pk ? "pk_pattern" : "hand_pattern").equals(room.getString("showType")) || !due
                    || seatOf(room, server.session(key).getLongValue("ssId")) < 0) {
                return 0L;
            }
            moveTo(room, to);
            return 1L;
        } else if (route.equals("chat/save/heartbeat/choose/jform") || route.equals("chat/save/good/voice/choose/jform")) {
            // in the choosing stage the user on seat microphoneId chooses the user on toMicrophoneId: 1 kept, 0 refused
            checkSum(ex, key, form.get("crId"), form.get("microphoneId"), form.get("toMicrophoneId"));
            JSONObject room = server.room(form.get("crId"));
            int from = (int) parseLong(form.get("microphoneId"));
            int to = (int) parseLong(form.get("toMicrophoneId"));
            String mode = route.contains("heartbeat") ? "hand_pattern" : "good_voice";
            long[] held = server.seats.get(room.getLong("crId"));
            if (!mode.equals(room.getString("showType")) || room.getLongValue("phase") != 2 || from < 1 || from > 8 || to < 1 || to > 8
                    || from == to || held[to] == 0 || held[from] != server.session(key).getLongValue("ssId")) {
                return 0L;
            }
            choices.computeIfAbsent(room.getLong("crId"), k -> new HashMap<>()).put(from, to);
            return 1L;
        } else if (route.equals("chat/get/1v1/microphone/list/jform")) {
            checkSum(ex, form.get("ssId0"), form.get("ssId1"));
            List<JSONObject> list = new ArrayList<>();
            list.add(pairSeat(form.get("ssId0")));
            list.add(pairSeat(form.get("ssId1")));
            return list;
        } else if (route.equals("chat/get/1v1/headdress/jform")) {
            // the headwear the user wears in a 1v1 room, "" for none
            checkSum(ex, key);
            return ShopEndpoints.headwear(server, server.session(key).getLongValue("ssId"));
        }
        return null;
    }
}
