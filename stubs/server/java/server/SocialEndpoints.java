package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's profile and social paths: editing one's profile and voice sign, a user's
 * rooms and photo album, the blacklist (add 0 / already -2, remove 0 / not listed 1, isBlackUser 1
 * when the other has blacklisted me), families (the owner's answer to an application to join,
 * which makes or refuses a member, membership, leaving, family rooms), the operator's system
 * messages, the chat square, its red envelopes and rooms' token ones, and their push to the
 * sender's fans.
 */
public class SocialEndpoints implements BackendServer.Endpoints {

    private final BackendServer server;
    private final Map<Long, Set<Long>> blacklists = new HashMap<>();

    /** The operator's system messages to every user, seeded with a welcome. */
    private final List<JSONObject> systemMessages = new ArrayList<>();

    /** The chat square: its IM chat room and who is in it. */
    private static final long SQUARE_CHAT_ID = 900000001L;
    private final Set<Long> inSquare = new LinkedHashSet<>();

    /**
     * Red envelopes by hbId (ids above 1000, a room's token ones above 50000): coins paid in,
     * split among the first num grabbers; each grab by grabber: the coins and the time.
     */
    private final Map<Long, JSONObject> hbs = new LinkedHashMap<>();
    private final Map<Long, Map<Long, JSONObject>> grabs = new HashMap<>();
    private long nextHbId = 1001;

    /** Family members: ssId to the crId of the family's room. */
    private final Map<Long, Long> families = new HashMap<>();
    /** Each user's photo album, newest first. */
    private final Map<Long, List<String>> albums = new HashMap<>();

    SocialEndpoints(BackendServer server) {
        this.server = server;
        systemMessages.add(BackendServer.bean("title", "欢迎", "content", "欢迎加入", "publishDate", System.currentTimeMillis()));
    }

    /** The backend's social area, for the room area's token red envelopes. */
    static SocialEndpoints of(BackendServer server) {
        for (BackendServer.Endpoints area : server.areas) {
            if (area instanceof SocialEndpoints) {
                return (SocialEndpoints) area;
            }
        }
        throw new IllegalStateException("no social area");
    }

    /** The operator publishes a system message to every user, dated now. Nothing calls it but a test. */
    public static void publishSystemMessage(BackendServer server, String title, String content) {
        SocialEndpoints social = of(server);
        synchronized (server) {
            social.systemMessages.add(BackendServer.bean("title", title, "content", content,
                    "publishDate", System.currentTimeMillis()));
        }
    }

    private Set<Long> blacklist(long ssId) {
        return blacklists.computeIfAbsent(ssId, k -> new LinkedHashSet<>());
    }

    @Override
    public Object answer(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        String[] v;
        if ((v = BackendServer.match(route, "person/adduserblacklist/*/*/jform")) != null) {
            BackendServer.checkSum(ex, (Object[]) v);
            long other = server.user(BackendServer.parseLong(v[1])).getLongValue("ssId");
            return blacklist(server.session(v[0]).getLongValue("ssId")).add(other) ? 0L : -2L;
        } else if ((v = BackendServer.match(route, "person/canceluserblacklist/*/*/jform")) != null) {
            BackendServer.checkSum(ex, (Object[]) v);
            return blacklist(server.session(v[0]).getLongValue("ssId")).remove(BackendServer.parseLong(v[1])) ? 0L : 1L;
        } else if ((v = BackendServer.match(route, "person/isBlackUser/*/*/jform")) != null) {
            BackendServer.checkSum(ex, (Object[]) v);
            long me = server.session(v[0]).getLongValue("ssId");
            return blacklist(BackendServer.parseLong(v[1])).contains(me) ? 1L : 0L;
        } else if ((v = BackendServer.match(route, "person/getuserblacklist/*/*/*/jform")) != null) {
            BackendServer.checkSum(ex, (Object[]) v);
            List<JSONObject> list = new ArrayList<>();
            for (long id : blacklist(server.session(v[0]).getLongValue("ssId"))) {
                JSONObject u = server.user(id);
                list.add(BackendServer.bean("ssId", id, "nickname", u.get("nickname"), "profilePath", u.get("profilePath"),
                        "sex", u.getIntValue("sex"), "age", u.getIntValue("age")));
            }
            return BackendServer.page(list, BackendServer.parseLong(v[1]), BackendServer.parseLong(v[2]));
        } else if ((v = BackendServer.match(route, "room/agent/agree/join/*/jform")) != null
                || (v = BackendServer.match(route, "room/agent/deny/join/*/jform")) != null) {
            BackendServer.checkSum(ex, v[0], form.get("ssId"), form.get("roomId"));
            return answerApplication(v[0], form.get("ssId"), form.get("roomId"), route.contains("/agree/"));
        } else if (route.equals("room/agent/is/join/jform")) {
            // the crId of the user's family, -1 for none
            BackendServer.checkSum(ex, form.get("ssId"), form.get("roomId"));
            return families.getOrDefault(BackendServer.parseLong(form.get("ssId")), -1L);
        } else if (route.equals("room/agent/is/check/jform")) {
            BackendServer.checkSum(ex, form.get("loginKey"));
            return BackendServer.bean("roomId", families.getOrDefault(server.session(form.get("loginKey")).getLongValue("ssId"), -1L));
        } else if ((v = BackendServer.match(route, "room/agent/logout/*/jform")) != null) {
            // leaving the family of the room: 1 left, 0 not its member
            BackendServer.checkSum(ex, v[0], form.get("roomId"));
            long me = server.session(v[0]).getLongValue("ssId");
            return families.remove(me, BackendServer.parseLong(form.get("roomId"))) ? 1L : 0L;
        } else if (route.equals("chat/search/family/room/jform")) {
            // family rooms (type 1, or with members) whose title holds the key, or the room id itself
            String key = form.get("key");
            BackendServer.checkSum(ex, key, form.get("offset"), form.get("count"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject room : server.rooms.values()) {
                boolean family = room.getIntValue("type") == 1 || families.containsValue(room.getLong("crId"));
                if (family && (room.getString("roomTitle").contains(key) || room.getString("crId").equals(key))) {
                    list.add(server.roomView(room, 0));
                }
            }
            return BackendServer.page(list, BackendServer.parseLong(form.get("offset")), BackendServer.parseLong(form.get("count")));
        } else if ((v = BackendServer.match(route, "photo/get/photo/list/*/*/*/jform")) != null) {
            BackendServer.checkSum(ex, (Object[]) v);
            return BackendServer.page(album(BackendServer.parseLong(v[0])), BackendServer.parseLong(v[1]), BackendServer.parseLong(v[2]));
        } else if ((v = BackendServer.match(route, "photo/insert/photo/album/*/jform")) != null
                || (v = BackendServer.match(route, "photo/delete/photo/*/jform")) != null) {
            // a photo added (1) or removed (1, 0 not in the album); 2 login expired
            BackendServer.checkSum(ex, v[0], form.get("imagePath"));
            JSONObject me;
            try {
                me = server.session(v[0]);
            } catch (BackendServer.Refused expired) {
                return 2L;
            }
            List<String> album = album(me.getLongValue("ssId"));
            if (route.startsWith("photo/delete/")) {
                return album.remove(form.get("imagePath")) ? 1L : 0L;
            }
            album.add(0, form.get("imagePath"));
            return 1L;
        } else if (route.equals("message/get/system/message/list/jform")) {
            // the messages published after the given time
            BackendServer.checkSum(ex, form.get("loginKey"), form.get("publishDate"));
            server.session(form.get("loginKey"));
            long after = BackendServer.parseLong(form.get("publishDate"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject message : systemMessages) {
                if (message.getLongValue("publishDate") > after) {
                    list.add(message);
                }
            }
            return list;
        } else if (route.equals("hb/com/and/out/square/jform")) {
            // flag 0 leaves the square, 1 and 2 are in it, any other flag only asks
            BackendServer.checkSum(ex, form.get("flag"), form.get("ssId"));
            long flag = BackendServer.parseLong(form.get("flag"));
            long ssId = server.user(BackendServer.parseLong(form.get("ssId"))).getLongValue("ssId");
            if (flag == 0) {
                inSquare.remove(ssId);
            } else if (flag == 1 || flag == 2) {
                inSquare.add(ssId);
            }
            return BackendServer.bean("neteaseChatId", SQUARE_CHAT_ID, "num", (long) inSquare.size());
        } else if (route.startsWith("hb/")) {
            return redEnvelope(ex, route, form);
        } else if (route.equals("push/hb/push/to/account/jform") || route.equals("push/hb/push/to/fans/jform")) {
            // a red envelope pushed to one fan or to all of them: 1 sent, 0 no such fan
            boolean one = route.contains("/account/");
            BackendServer.checkSum(ex, one ? new Object[]{form.get("loginKey"), form.get("toSsId")} : new Object[]{form.get("loginKey")});
            long me = server.session(form.get("loginKey")).getLongValue("ssId");
            for (JSONObject u : server.users.values()) {
                long fan = u.getLongValue("ssId");
                if (server.follows(fan).contains(me) && (!one || String.valueOf(fan).equals(form.get("toSsId")))) {
                    return 1L;
                }
            }
            return 0L;
        } else if (route.equals("chat/get/user/room/jform") || route.equals("chat/get/personal/chat/room/jform")) {
            // the rooms a user owns; "personal" answers the one room shown on the user's pages (crId 0: none)
            BackendServer.checkSum(ex, form.get("ssId"));
            long ssId = BackendServer.parseLong(form.get("ssId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject room : server.rooms.values()) {
                if (room.getLongValue("ssId") == ssId) {
                    list.add(server.roomView(room, 0));
                }
            }
            return route.contains("/user/") ? list : list.isEmpty() ? BackendServer.bean("crId", 0L) : list.get(0);
        } else if ((v = BackendServer.match(route, "account/edit3/*/jform")) != null) {
            // the voice sign: the uploaded audio and its length in seconds
            BackendServer.checkSum(ex, v[0], form.get("audioInfo"), form.get("audioDuration"));
            JSONObject me = server.session(v[0]);
            me.put("audioInfo", form.get("audioInfo"));
            me.put("audioDuration", BackendServer.parseLong(form.get("audioDuration")));
            return me;
        } else if ((v = BackendServer.match(route, "account/edit2/*/jform")) != null) {
            return editProfile(ex, v[0], form);
        }
        return null;
    }

    /**
     * Send: 0 refused, 1 coins short, else the new hbId. Receive: the coins grabbed, -4 none left or
     * already grabbed. Info: state -2 some left, -1 none left; receiveState -1 when I grabbed.
     */
    private Object redEnvelope(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        if (route.equals("hb/send/hb/jform")) {
            BackendServer.checkSum(ex, form.get("loginKey"), form.get("crId"), form.get("num"), form.get("coin"), form.get("message"));
            JSONObject me = server.session(form.get("loginKey"));
            long num = BackendServer.parseLong(form.get("num"));
            long coin = BackendServer.parseLong(form.get("coin"));
            JSONObject wallet = server.wallet(me.getLongValue("ssId"));
            if (num <= 0 || num > coin) {
                return 0L;
            } else if (wallet.getLongValue("coin") < coin) {
                return 1L;
            }
            wallet.put("coin", wallet.getLongValue("coin") - coin);
            long hbId = nextHbId++;
            hbs.put(hbId, BackendServer.bean("hbId", hbId, "ssId", me.getLongValue("ssId"), "crId", BackendServer.parseLong(form.get("crId")),
                    "nickName", me.get("nickname"), "profilePath", me.get("profilePath"), "message", form.get("message"),
                    "num", num, "coin", coin, "left", coin, "addDate", System.currentTimeMillis()));
            grabs.put(hbId, new LinkedHashMap<>());
            return hbId;
        } else if (route.equals("hb/get/hb/list2/jform")) {
            BackendServer.checkSum(ex, form.get("timeStamp"));
            return new ArrayList<>(hbs.values());
        } else if (!route.equals("hb/receive/hb/jform") && !route.equals("hb/get/hb/info/jform") && !route.equals("hb/receive/record/jform")) {
            return null;
        }
        BackendServer.checkSum(ex, form.get("loginKey"), form.get("hbId"));
        long me = server.session(form.get("loginKey")).getLongValue("ssId");
        JSONObject hb = hbs.get(BackendServer.parseLong(form.get("hbId")));
        if (hb == null) {
            throw new BackendServer.Refused(4000400, "no such red envelope");
        }
        Map<Long, JSONObject> grabbed = grabs.get(hb.getLong("hbId"));
        long left = hb.getLongValue("left");
        if (route.equals("hb/receive/hb/jform")) {
            long remaining = hb.getLongValue("num") - grabbed.size();
            if (remaining == 0 || grabbed.containsKey(me)) {
                return -4L;
            }
            long coin = remaining == 1 ? left : left / remaining;
            hb.put("left", left - coin);
            grabbed.put(me, BackendServer.bean("receiveCoin", coin, "receiveTime", System.currentTimeMillis()));
            JSONObject wallet = server.wallet(me);
            wallet.put("coin", wallet.getLongValue("coin") + coin);
            server.diamondRecord(me, 8, coin, 0);
            return coin;
        } else if (route.equals("hb/get/hb/info/jform")) {
            return info(hb, me);
        }
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Long, JSONObject> grab : grabbed.entrySet()) {
            JSONObject u = server.user(grab.getKey());
            JSONObject record = BackendServer.bean("nickName", u.get("nickname"), "profilePath", u.get("profilePath"));
            record.putAll(grab.getValue());
            list.add(record);
        }
        return BackendServer.bean("nickName", hb.get("nickName"), "profilePath", hb.get("profilePath"), "message", hb.get("message"),
                "receiveCoin", grabbed.containsKey(me) ? grabbed.get(me).getLongValue("receiveCoin") : 0L,
                "state", grabbed.size() < hb.getLongValue("num") ? -2 : -1, "list", list);
    }

    /** A red envelope as me sees it: state -2 some left, -1 none left; receiveState -1 when I grabbed. */
    JSONObject info(JSONObject hb, long me) {
        Map<Long, JSONObject> grabbed = grabs.get(hb.getLong("hbId"));
        JSONObject info = new JSONObject(new LinkedHashMap<>(hb));
        info.put("state", grabbed.size() < hb.getLongValue("num") ? -2 : -1);
        info.put("receiveState", grabbed.containsKey(me) ? -1 : 0);
        return info;
    }

    /** A room's token red envelope joins the list; it is opened, grabbed and recorded as the square's are. */
    void addHb(JSONObject packet) {
        packet.put("profilePath", server.users.get(packet.getLongValue("ssId")).get("profilePath"));
        packet.put("left", packet.getLongValue("coin"));
        packet.put("addDate", System.currentTimeMillis());
        hbs.put(packet.getLong("hbId"), packet);
        grabs.put(packet.getLong("hbId"), new LinkedHashMap<>());
    }

    private List<String> album(long ssId) {
        return albums.computeIfAbsent(ssId, k -> new ArrayList<>());
    }

    /**
     * The family room's owner accepts or refuses an application to join it: 1 done (the applicant
     * is then a member of that family, or not), 0 not the owner's room or no such user, 2 login
     * expired.
     */
    private Long answerApplication(String loginKey, String ssId, String roomId, boolean accept) throws BackendServer.Refused {
        long me;
        try {
            me = server.session(loginKey).getLongValue("ssId");
        } catch (BackendServer.Refused expired) {
            return 2L;
        }
        JSONObject room = server.room(roomId);
        long applicant = BackendServer.parseLong(ssId);
        if (room.getLongValue("ssId") != me || !server.users.containsKey(applicant)) {
            return 0L;
        }
        if (accept) {
            families.put(applicant, room.getLong("crId"));
        } else {
            families.remove(applicant, room.getLong("crId"));
        }
        return 1L;
    }

    /** An empty nickname keeps the old one; a nickname another account has is refused (4000111). */
    private Object editProfile(HttpExchange ex, String loginKey, Map<String, String> form) throws BackendServer.Refused {
        BackendServer.checkSum(ex, loginKey, form.get("nickname"), form.get("profilePath"), form.get("bgPath"), form.get("sex"),
                form.get("birthday"), form.get("info"), form.get("audioInfo"), form.get("audioDuration"));
        JSONObject me = server.session(loginKey);
        String nickname = form.get("nickname");
        if (nickname != null && !nickname.isEmpty()) {
            for (JSONObject u : server.users.values()) {
                if (u != me && nickname.equals(u.getString("nickname"))) {
                    throw new BackendServer.Refused(4000111, "nickname exists");
                }
            }
            me.put("nickname", nickname);
        }
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(form.get("birthday")));
            me.put("birthday", birth.getTimeInMillis());
            me.put("age", Calendar.getInstance().get(Calendar.YEAR) - birth.get(Calendar.YEAR));
        } catch (ParseException | NullPointerException e) {
            throw new BackendServer.Refused(4000006, "bad birthday");
        }
        me.put("sex", (int) BackendServer.parseLong(form.get("sex")));
        me.put("audioDuration", BackendServer.parseLong(form.get("audioDuration")));
        for (String key : new String[]{"profilePath", "bgPath", "info", "audioInfo"}) {
            me.put(key, form.get(key));
        }
        me.put("infoComplete", 1);
        BackendServer.imAccount(me);
        return me;
    }
}
