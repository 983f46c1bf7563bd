package server;

import cn.welvonia.utils.CheckSumUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * keeps everything in memory and computes each answer from the requests it got. It serves the file
 * store under /files/ (PUT stores, GET fetches back), the /api/sheng/ paths the app calls and the
 * pay server's order paths under /sheng-pay/. API answers are {"code":0,"message":"ok","content":...};
 * a refused request gets HTTP 400 (401 for a wrong checkSum header) with {"code":N,"message":...}.
 * The operator's data (gift, tag, banner and recharge catalogues, bad words, one official room) is
 * seeded at construction. Pay orders stay unpaid until paidNotice(), the pay provider's notice,
 * which only a test calls. Run main() to serve until the process ends.
 */
public class BackendServer {

    public static final int PORT = 18480;
    private static final String FILES = "http://127.0.0.1:" + PORT + "/files/";

    private HttpServer http;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    final Map<String, String> passwords = new ConcurrentHashMap<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Random random = new Random();
    long nextSsId = 10001;

    final Map<Long, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<Long, JSONObject> wallets = new HashMap<>();
    private final Map<Long, List<JSONObject>> balanceDetails = new HashMap<>();
    /** Diamonds (coin) each user got, newest first: type 1 Alipay, 2 WeChat, 3 balance, 5 order revenue, 6 charm, 8 red envelope. */
    final Map<Long, List<JSONObject>> diamondDetails = new HashMap<>();
    /** Every gift sent: sender ssId, receiver toSsId, room crId (as sent), the gift, how many, their value cost and when. */
    final List<JSONObject> giftRecords = new ArrayList<>();
    private final Map<Long, Set<Long>> following = new HashMap<>();
    private final Map<Long, JSONObject> extInfo = new HashMap<>();
    final Map<Long, JSONObject> rooms = new LinkedHashMap<>();
    final Map<Long, long[]> seats = new HashMap<>();
    /** Who is in which room, its admins, kicks, locked seats and play modes. */
    final RoomLiveEndpoints live = new RoomLiveEndpoints(this);
    private final Map<String, JSONObject> payOrders = new HashMap<>();
    private long nextCrId = 100000;
    private final List<JSONObject> gifts = new ArrayList<>();
    private final List<JSONObject> tags = new ArrayList<>();
    private final List<JSONObject> banners = new ArrayList<>();
    final List<JSONObject> commodities = new ArrayList<>();
    private final List<String> badWords = Arrays.asList("fuck", "shit", "赌博", "色情");

    /** The paths of one more area of jobs; answer is null for a path it doesn't serve. */
    interface Endpoints {
        Object answer(HttpExchange ex, String route, Map<String, String> form) throws Refused;
    }

    /** Each area's endpoints, in their own file of this package. */
    final List<Endpoints> areas = new ArrayList<>();

    public BackendServer() {
        gifts.add(bean("giftId", 1L, "giftName", "玫瑰", "price", 1, "settleType", 0, "url", FILES + "gift/1.png", "url2", FILES + "gift/1.gif"));
        gifts.add(bean("giftId", 2L, "giftName", "棒棒糖", "price", 10, "settleType", 0, "url", FILES + "gift/2.png", "url2", FILES + "gift/2.gif"));
        gifts.add(bean("giftId", 3L, "giftName", "跑车", "price", 1000, "settleType", 0, "url", FILES + "gift/3.png", "url2", FILES + "gift/3.zip"));
        tags.add(bean("roomTagId", 1, "roomTag", "热门"));
        tags.add(bean("roomTagId", 3, "roomTag", "娱乐"));
        tags.add(bean("roomTagId", 5, "roomTag", "电台"));
        tags.add(bean("roomTagId", 8, "roomTag", "pia戏"));
        // the app lists the user's favourite rooms under tag 1000
        tags.add(bean("roomTagId", 1000, "roomTag", "收藏"));
        banners.add(bean("type", 1, "imgUrl", FILES + "banner/1.png", "imgUrl2", FILES + "banner/1.png", "actionType", 0, "des", "welcome"));
        // type 1: diamonds (coins) bought with money or with the account balance; type 2: balance top-ups
        commodities.add(bean("type", 1, "id", 101L, "appleId", "coin60", "des", "60钻石", "coin", 60L, "rmb", 6L, "ratio", 1.0));
        commodities.add(bean("type", 1, "id", 102L, "appleId", "coin300", "des", "300钻石", "coin", 300L, "rmb", 30L, "ratio", 0.8));
        commodities.add(bean("type", 2, "id", 201L, "appleId", "rmb10", "des", "10元", "coin", 0L, "rmb", 10L, "ratio", 1.0));
        commodities.add(bean("type", 2, "id", 202L, "appleId", "rmb50", "des", "50元", "coin", 0L, "rmb", 50L, "ratio", 1.0));
        JSONObject operator = bean("ssId", 10000L, "accId", "ss10000", "username", "official", "nickname", "官方", "officialMark", 1);
        users.put(10000L, operator);
        imAccount(operator);
        newRoom(operator, "官方大厅");
        areas.add(new ExtraEndpoints(this));
        areas.add(new GroupRoomEndpoints(this));
        areas.add(new OrderEndpoints(this));
        areas.add(new WalletEndpoints(this));
        areas.add(new AccountEndpoints(this));
        areas.add(new SocialEndpoints(this));
        areas.add(new ShopEndpoints(this));
        areas.add(new RoomEndpoints(this));
        areas.add(new AudioEndpoints(this));
        areas.add(live);
        areas.add(new RoomInfoEndpoints(this));
    }

    public static void main(String[] args) throws IOException {
        new BackendServer().start();
        System.out.println("backend stand-in on http://127.0.0.1:" + PORT);
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/files/", this::file);
        http.createContext("/api/sheng/", this::api);
        // the kick path as the app spells it: its route is "api/sheng/chat/kickmember/jform"
        http.createContext("/api-sheng/api/sheng/chat/kickmember/jform", this::api);
        http.createContext("/api/version/", VersionEndpoints::check);
        http.createContext("/sheng-pay/servlet/", this::pay);
        http.start();
    }

    public void stop() {
        // not under the server's lock: stop waits for a request in hand, which may wait for that lock
        http.stop(0);
    }

    /** The last SMS code sent to mobile, as a phone would show it. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /**
     * The pay provider's notice that an order was paid: credits what the order bought (diamonds to
     * coins, a top-up to the account balance and its balance record), or pays one's order for a
     * skill. Nothing calls it but a test.
     */
    public synchronized boolean paidNotice(String orderNo) {
        JSONObject order = payOrders.get(orderNo);
        if (order == null || order.getBooleanValue("paid")) {
            return false;
        }
        order.put("paid", true);
        if (order.containsKey("orderId")) {
            return OrderEndpoints.of(this).paid(order.getLongValue("orderId"));
        }
        JSONObject item = commodity(order.getIntValue("type"), order.getLongValue("productId"));
        JSONObject wallet = wallet(order.getLongValue("ssId"));
        if (item.getIntValue("type") == 1) {
            wallet.put("coin", wallet.getLongValue("coin") + item.getLongValue("coin"));
            diamondRecord(order.getLongValue("ssId"), order.getIntValue("payType"), item.getLongValue("coin"), item.getDoubleValue("rmb"));
        } else {
            wallet.put("accountBalance", wallet.getDoubleValue("accountBalance") + item.getLongValue("rmb"));
            balanceDetails.computeIfAbsent(order.getLongValue("ssId"), k -> new ArrayList<>())
                    .add(0, bean("type", order.getIntValue("payType"), "date", System.currentTimeMillis(), "amount", item.getDoubleValue("rmb")));
        }
        return true;
    }

    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("PUT".equals(ex.getRequestMethod())) {
            files.put(path, read(ex.getRequestBody()));
            send(ex, 201, new byte[0]);
        } else if (files.containsKey(path)) {
            send(ex, 200, files.get(path));
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    private synchronized void api(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/api/sheng/".length()).split("/");
        Map<String, String> form = form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
        String route = String.join("/", path);
        Object content;
        try {
            if (route.equals("account/get/sms/code/jform")) {
                content = smsCode(ex, form);
            } else if (route.equals("account/phone/register/jform")) {
                content = register(ex, form);
            } else if (route.equals("login/jform")) {
                content = login(ex, form);
            } else if (route.startsWith("login/logout/")) {
                content = logout(ex, path[2]);
            } else {
                content = api2(ex, route, form);
            }
            if (content == null) {
                send(ex, 404, new byte[0]);
                return;
            }
        } catch (Refused r) {
            JSONObject answer = new JSONObject(true);
            answer.put("code", r.code);
            answer.put("message", r.getMessage());
            send(ex, r.code == -1 ? 401 : 400, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject answer = new JSONObject(true);
        answer.put("code", 0);
        answer.put("message", "ok");
        answer.put("content", content);
        send(ex, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** The paths of the profile, room, mic, gift and wallet jobs; null for an unknown path. */
    private Object api2(HttpExchange ex, String route, Map<String, String> form) throws Refused {
        String[] v;
        if ((v = match(route, "account/info/*/jform")) != null) {
            checkSum(ex, v[0]);
            return publicUser(user(parseLong(v[0])));
        } else if ((v = match(route, "account/save/user/ext/info/*/jform")) != null) {
            List<Object> signed = new ArrayList<>(form.values());
            signed.add(0, v[0]);
            checkSum(ex, signed.toArray());
            JSONObject info = new JSONObject(true);
            info.putAll(form);
            extInfo.put(session(v[0]).getLong("ssId"), info);
            return true;
        } else if ((v = match(route, "person/follow/*/jform")) != null) {
            checkSum(ex, v[0], form.get("ssId"));
            long me = session(v[0]).getLongValue("ssId");
            long other = user(parseLong(form.get("ssId"))).getLongValue("ssId");
            return me == other ? 0L : follows(me).add(other) ? 1L : -1L;
        } else if ((v = match(route, "person/unfollow/*/jform")) != null) {
            checkSum(ex, v[0], form.get("ssId"));
            return follows(session(v[0]).getLongValue("ssId")).remove(parseLong(form.get("ssId"))) ? 1L : 0L;
        } else if ((v = match(route, "person/getfollowlist/*/*/*/*/jform")) != null
                || (v = match(route, "person/getfanslist/*/*/*/*/jform")) != null) {
            checkSum(ex, (Object[]) v);
            long me = session(v[0]).getLongValue("ssId");
            long of = user(parseLong(v[1])).getLongValue("ssId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject u : users.values()) {
                long id = u.getLongValue("ssId");
                if (route.contains("getfollowlist") ? follows(of).contains(id) : follows(id).contains(of)) {
                    list.add(bean("ssId", id, "nickname", u.get("nickname"), "profilePath", u.get("profilePath"),
                            "sex", u.getIntValue("sex"), "age", u.getIntValue("age"), "relation", follows(me).contains(id) ? 1 : 0));
                }
            }
            return page(list, parseLong(v[2]), parseLong(v[3]));
        } else if ((v = match(route, "person/userfollowrelation/*/jform")) != null) {
            checkSum(ex, v[0], form.get("ssId"));
            long me = session(v[0]).getLongValue("ssId");
            long other = parseLong(form.get("ssId"));
            return follows(me).contains(other) ? (follows(other).contains(me) ? 2L : 1L) : 0L;
        } else if (route.equals("word/list/bad/word/jform")) {
            checkSum(ex, form.get("timeStamp"));
            return badWords;
        } else if (route.equals("show/get/banner/list/jform")) {
            checkSum(ex, form.get("type"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject banner : banners) {
                if (String.valueOf(banner.get("type")).equals(form.get("type"))) {
                    list.add(banner);
                }
            }
            return list;
        } else if (route.equals("recommend/all/room/tag/jform")) {
            checkSum(ex, form.get("timeStamp"));
            return tags;
        } else if (route.equals("recommend/get/recommend/room/v2/jform")) {
            checkSum(ex, form.get("roomTagId"), form.get("offset"), form.get("count"));
            long tag = parseLong(form.get("roomTagId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject room : rooms.values()) {
                if (tag == 1 || room.getLongValue("roomTagId") == tag) {
                    list.add(0, roomView(room, 0));
                }
            }
            return page(list, parseLong(form.get("offset")), parseLong(form.get("count")));
        } else if (route.equals("chat/get/official/room/list/jform")) {
            checkSum(ex, form.get("offset"), form.get("count"));
            // every room but the child rooms, which their main room lists
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject room : rooms.values()) {
                if (room.getIntValue("childChatRoom") != 1) {
                    list.add(roomView(room, 0));
                }
            }
            return page(list, parseLong(form.get("offset")), parseLong(form.get("count")));
        } else if (route.equals("chat/is/create/room/jform") || route.equals("chat/create/room/jform")) {
            checkSum(ex, form.get("loginKey"));
            JSONObject me = session(form.get("loginKey"));
            JSONObject own = null;
            for (JSONObject room : rooms.values()) {
                if (room.getLongValue("ssId") == me.getLongValue("ssId") && room.getIntValue("type") == 0) {
                    own = room;
                }
            }
            if (route.startsWith("chat/is/")) {
                return own != null;
            }
            return roomView(own != null ? own : newRoom(me, me.getString("nickname") + "的房间"), me.getLongValue("ssId"));
        } else if (route.equals("chat/get/room/jform")) {
            checkSum(ex, form.get("crId"), form.get("loginKey"));
            return roomView(room(form.get("crId")), session(form.get("loginKey")).getLongValue("ssId"));
        } else if (route.equals("chat/update/room4/jform")) {
            checkSum(ex, form.get("loginKey"), form.get("crId"), form.get("isPrivateRoom"), form.get("roomTitle"), form.get("roomBg"),
                    form.get("roomPwd"), form.get("state"), form.get("toneQuality"), form.get("freeMicrophone"),
                    form.get("personalRoomShow"), form.get("showType"));
            JSONObject room = room(form.get("crId"));
            if (room.getLongValue("ssId") != session(form.get("loginKey")).getLongValue("ssId")) {
                return 0L;
            }
            for (String key : new String[]{"isPrivateRoom", "state", "toneQuality", "freeMicrophone", "personalRoomShow"}) {
                room.put(key, Integer.parseInt(form.get(key)));
            }
            if (!form.get("showType").equals(room.get("showType"))) {
                live.startMode(room);
            }
            for (String key : new String[]{"roomTitle", "roomBg", "roomPwd", "showType"}) {
                room.put(key, form.get(key));
            }
            NIMClient.getService(ChatRoomService.class).nameRoom(room.getString("neteaseChatId"), form.get("roomTitle"));
            room.put("roomTagId", "radio_station".equals(form.get("showType")) ? 5 : "pia_pattern".equals(form.get("showType")) ? 8 : 3);
            room.put("editDate", System.currentTimeMillis());
            return 1L;
        } else if (route.equals("chat/on/microphone/jform")) {
            checkSum(ex, form.get("loginKey"), form.get("crId"), form.get("microphoneId"), form.get("toSsId"));
            JSONObject room = room(form.get("crId"));
            long me = session(form.get("loginKey")).getLongValue("ssId");
            long to = parseLong(form.get("toSsId"));
            int mic = Integer.parseInt(form.get("microphoneId"));
            if ((me != room.getLongValue("ssId") && me != to) || !users.containsKey(to) || mic < 0 || mic > 9) {
                return 0L;
            }
            return takeSeat(room, mic, to);
        } else if (route.equals("chat/on/freemicrophone/jform")) {
            checkSum(ex, form.get("loginKey"), form.get("crId"), form.get("microphoneId"), form.get("invited"));
            JSONObject room = room(form.get("crId"));
            long me = session(form.get("loginKey")).getLongValue("ssId");
            int mic = Integer.parseInt(form.get("microphoneId"));
            if (mic < 0 || mic > 9) {
                return 0L;
            } else if (room.getIntValue("freeMicrophone") != 1) {
                return 5L;
            } else if (mic == 0 && me != room.getLongValue("ssId")) {
                return 2L;
            } else if (live.locked(room, mic)) {
                return 6L;
            }
            for (long held : seats.get(room.getLong("crId"))) {
                if (held == me) {
                    return 3L;
                }
            }
            return takeSeat(room, mic, me);
        } else if (route.equals("chat/on/room/control/jform")) {
            checkSum(ex, form.get("loginKey"), form.get("crId"));
            JSONObject room = room(form.get("crId"));
            long me = session(form.get("loginKey")).getLongValue("ssId");
            return live.adminType(room, me) > 0 ? takeSeat(room, 0, me) : 0L;
        } else if (route.equals("chat/off/microphone/jform")) {
            checkSum(ex, form.get("loginKey"), form.get("crId"), form.get("microphoneId"));
            JSONObject room = room(form.get("crId"));
            long me = session(form.get("loginKey")).getLongValue("ssId");
            int mic = Integer.parseInt(form.get("microphoneId"));
            long[] held = seats.get(room.getLong("crId"));
            if (mic < 0 || mic > 9 || held[mic] == 0 || (held[mic] != me && me != room.getLongValue("ssId"))) {
                return 0L;
            }
            long left = held[mic];
            held[mic] = 0;
            live.seatChanged(room, mic == 0 ? RoomLiveEndpoints.DOWN_HOST : RoomLiveEndpoints.DOWN_SEAT, mic, left);
            return 1L;
        } else if (route.equals("gift/get/chatroom/gift/list/jform")) {
            return gifts;
        } else if (route.equals("gift/send/gift/jform")) {
            checkSum(ex, form.get("loginKey"), form.get("toSsId"), form.get("giftId"), form.get("roomId"), form.get("number"), form.get("type"));
            long me = session(form.get("loginKey")).getLongValue("ssId");
            long to = parseLong(form.get("toSsId"));
            long number = parseLong(form.get("number"));
            JSONObject gift = null;
            for (JSONObject g : gifts) {
                if (String.valueOf(g.get("giftId")).equals(form.get("giftId"))) {
                    gift = g;
                }
            }
            if (me == to) {
                return 3L;
            } else if (gift == null || !users.containsKey(to) || number < 1) {
                return 0L;
            }
            long cost = gift.getLongValue("price") * number;
            JSONObject wallet = wallet(me);
            if (wallet.getLongValue("coin") < cost) {
                return 2L;
            }
            wallet.put("coin", wallet.getLongValue("coin") - cost);
            wallet(to).put("charmNum", wallet(to).getLongValue("charmNum") + cost);
            giftRecords.add(bean("ssId", me, "toSsId", to, "crId", form.get("roomId"), "giftId", gift.get("giftId"), "giftName", gift.get("giftName"),
                    "price", gift.get("price"), "url", gift.get("url"), "url2", gift.get("url2"), "number", number, "cost", cost,
                    "date", System.currentTimeMillis()));
            JSONObject room = rooms.get(parseLong(form.get("roomId")));
            if (room != null) {
                room.put("expenseSum", room.getLongValue("expenseSum") + cost);
            }
            return 1L;
        } else if (route.equals("gift/getcoin/jform")) {
            checkSum(ex, form.get("loginKey"));
            return wallet(session(form.get("loginKey")).getLongValue("ssId"));
        } else if ((v = match(route, "profit/get/surplus/*/jform")) != null) {
            checkSum(ex, v[0]);
            return (long) wallet(session(v[0]).getLongValue("ssId")).getDoubleValue("accountBalance");
        } else if ((v = match(route, "profit/my/balance/detail/*/*/*/jform")) != null) {
            checkSum(ex, v[2], v[0], v[1]);
            List<JSONObject> list = balanceDetails.getOrDefault(session(v[2]).getLongValue("ssId"), new ArrayList<>());
            return page(list, parseLong(v[0]), parseLong(v[1]));
        } else if ((v = match(route, "commoditySheet/get/commodity/*/jform")) != null) {
            checkSum(ex, form.get("type"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject item : commodities) {
                if (String.valueOf(item.get("type")).equals(form.get("type"))) {
                    list.add(item);
                }
            }
            return list;
        } else if ((v = match(route, "commoditySheet/buy/commodity/*/jform")) != null) {
            // diamonds paid from the account balance: 1 bought, 2 not logged in, 3 balance short, 4 no such item
            checkSum(ex, form.get("loginKey"), form.get("type"), form.get("commodityId"));
            JSONObject me = sessions.get(form.get("loginKey"));
            JSONObject item = commodity(1, parseLong(form.get("commodityId")));
            if (me == null) {
                return 2L;
            } else if (item == null) {
                return 4L;
            }
            double ratio = item.getDoubleValue("ratio");
            long price = ratio < 1 ? (long) (item.getLongValue("rmb") * ratio) : item.getLongValue("rmb");
            JSONObject wallet = wallet(me.getLongValue("ssId"));
            if (wallet.getDoubleValue("accountBalance") < price) {
                return 3L;
            }
            wallet.put("accountBalance", wallet.getDoubleValue("accountBalance") - price);
            wallet.put("coin", wallet.getLongValue("coin") + item.getLongValue("coin"));
            diamondRecord(me.getLongValue("ssId"), 3, item.getLongValue("coin"), price);
            return 1L;
        }
        for (Endpoints area : areas) {
            Object answer = area.answer(ex, route, form);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    /**
     * The pay server: RSATrade (Alipay, GET query) and WeiXinUnifiedOrder (WeChat, POST form) each
     * create an unpaid order for a recharge item (orderStyle 1) or for one's own order waiting for
     * payment (orderStyle 3, productId the orderId) and answer the order text the pay client signs.
     */
    private synchronized void pay(HttpExchange ex) throws IOException {
        boolean alipay = ex.getRequestURI().getPath().endsWith("/RSATrade");
        Map<String, String> form = form(alipay ? nonNull(ex.getRequestURI().getRawQuery())
                : new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
        long ssId = number(form.get("ssId"));
        boolean forOrder = "3".equals(form.get("orderStyle"));
        JSONObject item = forOrder ? OrderEndpoints.of(this).payable(ssId, number(form.get("productId")))
                : "1".equals(form.get("orderStyle")) ? commodity(0, number(form.get("productId"))) : null;
        if (item == null || !users.containsKey(ssId)) {
            send(ex, 400, new byte[0]);
            return;
        }
        String orderNo = UUID.randomUUID().toString().replace("-", "");
        payOrders.put(orderNo, forOrder ? bean("ssId", ssId, "orderId", item.getLongValue("orderId"), "paid", false)
                : bean("ssId", ssId, "type", item.getIntValue("type"), "productId", item.getLongValue("id"), "payType", alipay ? 1 : 2, "paid", false));
        String order = "out_trade_no=" + orderNo + "&subject=" + (forOrder ? item.getString("skillTypeName") : item.getString("des"))
                + "&total_fee=" + form.get("total_fee");
        send(ex, 200, (order + "&sign=" + CheckSumUtils.getCheckSum(order)).getBytes(StandardCharsets.UTF_8));
    }

    JSONObject newRoom(JSONObject owner, String title) {
        return newRoom(owner, title, nextCrId++);
    }

    /** A room numbered crId (a child room: its master room's id × 100 + its index). */
    JSONObject newRoom(JSONObject owner, String title, long crId) {
        long now = System.currentTimeMillis();
        JSONObject room = bean("crId", crId, "ssId", owner.getLongValue("ssId"), "roomTitle", title, "neteaseChatId", 800000000L + crId,
                "roomTagId", 3, "showType", "common", "type", 0, "state", 1, "personalRoomMaxNum", 100, "freeMicrophone", 1, "toneQuality", 2,
                "profilePath", owner.get("profilePath"), "roomCover", owner.get("profilePath"), "roomBg", "0", "addDate", now, "editDate", now,
                "showId", crId, "phase", 1L, "pkPhase", 1L);
        rooms.put(crId, room);
        seats.put(crId, new long[10]);
        // as the real backend, it makes the room's IM chat room, the owner its creator, the title its name
        NIMClient.getService(ChatRoomService.class).makeRoom(room.getString("neteaseChatId"), owner.getString("accId"), title);
        return room;
    }

    /** The room as viewer sees it: viewer's adminType (2 the owner), who is in it, viewer's kick and the mode's timers. */
    JSONObject roomView(JSONObject room, long viewer) {
        JSONObject view = new JSONObject(new LinkedHashMap<>(room));
        live.decorate(view, viewer);
        return view;
    }

    /** Seats ssId on seat mic, leaving any other seat it held: 1 done, 4 seat taken by another. */
    private long takeSeat(JSONObject room, int mic, long ssId) {
        long[] held = seats.get(room.getLong("crId"));
        if (held[mic] != 0 && held[mic] != ssId) {
            return 4L;
        }
        for (int i = 0; i < held.length; i++) {
            held[i] = held[i] == ssId ? 0 : held[i];
        }
        held[mic] = ssId;
        live.seatChanged(room, mic == 0 ? RoomLiveEndpoints.UP_HOST : RoomLiveEndpoints.UP_SEAT, mic, ssId);
        return 1L;
    }

    JSONObject room(String crId) throws Refused {
        JSONObject room = rooms.get(parseLong(crId));
        refuseIf(room == null, 4000300, "no such room");
        return room;
    }

    JSONObject user(long ssId) throws Refused {
        refuseIf(!users.containsKey(ssId), 4000002, "no such account");
        return users.get(ssId);
    }

    JSONObject session(String loginKey) throws Refused {
        refuseIf(loginKey == null || !sessions.containsKey(loginKey), 4000005, "not logged in");
        return sessions.get(loginKey);
    }

    /** What anyone may see of a user: no keys, no mobile; follow counts computed. */
    private JSONObject publicUser(JSONObject user) {
        JSONObject view = new JSONObject(new LinkedHashMap<>(user));
        view.remove("loginKey");
        view.remove("token");
        long ssId = user.getLongValue("ssId");
        int fans = 0;
        for (Set<Long> followed : following.values()) {
            fans += followed.contains(ssId) ? 1 : 0;
        }
        view.put("followNum", follows(ssId).size());
        view.put("fansNum", fans);
        return view;
    }

    Set<Long> follows(long ssId) {
        return following.computeIfAbsent(ssId, k -> new HashSet<>());
    }

    JSONObject wallet(long ssId) {
        return wallets.computeIfAbsent(ssId, k -> bean("accountBalance", 0.0, "coin", 0L, "charmNum", 0L, "orderRevenue", 0L));
    }

    /** Records diamonds ssId got, worth rmb yuan, of the given type (see diamondDetails). */
    void diamondRecord(long ssId, int type, long amount, double rmb) {
        diamondDetails.computeIfAbsent(ssId, k -> new ArrayList<>())
                .add(0, bean("type", type, "date", System.currentTimeMillis(), "amount", amount, "rmb", rmb));
    }

    /** The recharge item id of the given list type (0: any list), or null. */
    private JSONObject commodity(int type, long id) {
        for (JSONObject item : commodities) {
            if (item.getLongValue("id") == id && (type == 0 || item.getIntValue("type") == type)) {
                return item;
            }
        }
        return null;
    }

    static <T> List<T> page(List<T> list, long offset, long count) {
        int from = (int) Math.min(Math.max(offset, 0), list.size());
        return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), from + Math.max(count, 0))));
    }

    /** The path's '*' segments when route has pattern's shape, else null. */
    static String[] match(String route, String pattern) {
        String[] r = route.split("/");
        String[] p = pattern.split("/");
        if (r.length != p.length) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) {
                values.add(r[i]);
            } else if (!p[i].equals(r[i])) {
                return null;
            }
        }
        return values.toArray(new String[0]);
    }

    static long parseLong(String s) throws Refused {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new Refused(4000006, "not a number: " + s);
        }
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static JSONObject bean(Object... keysAndValues) {
        JSONObject bean = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bean.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return bean;
    }

    private Object smsCode(HttpExchange ex, Map<String, String> form) throws Refused {
        checkSum(ex, form.values().toArray());
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(form.get("mobile"), code);
        // The code is only printed to the server's standard output, not texted to the phone as the
        // real backend's SMS request would be; read it there or through smsCode(mobile).
        System.out.println("SMS to " + form.get("mobile") + ": " + code);
        return 1L;
    }

    private synchronized Object register(HttpExchange ex, Map<String, String> form) throws Refused {
        checkSum(ex, form.values().toArray());
        String mobile = form.get("mobile");
        String password = form.get("password");
        refuseIf(isEmpty(mobile), 4000000, "username empty");
        refuseIf(isEmpty(password), 4000001, "password empty");
        refuseIf(accounts.containsKey(mobile), 4000120, "mobile exists");
        String code = smsCodes.get(mobile);
        refuseIf(code == null || !code.equals(form.get("code")), 4000122, "wrong code");
        smsCodes.remove(mobile);
        JSONObject user = new JSONObject(true);
        long ssId = nextSsId++;
        user.put("ssId", ssId);
        user.put("accId", "ss" + ssId);
        user.put("token", UUID.randomUUID().toString());
        user.put("username", mobile);
        user.put("mobile", mobile);
        user.put("viewMobile", mobile);
        user.put("mobileExists", 1);
        user.put("nickname", "user" + ssId);
        accounts.put(mobile, user);
        users.put(ssId, user);
        imAccount(user);
        passwords.put(mobile, password);
        return newSession(user);
    }

    private Object login(HttpExchange ex, Map<String, String> form) throws Refused {
        checkSum(ex, form.values().toArray());
        String username = form.get("username");
        String password = form.get("password");
        refuseIf(isEmpty(username), 4000000, "username empty");
        refuseIf(isEmpty(password), 4000001, "password empty");
        refuseIf(!accounts.containsKey(username), 4000002, "no such account");
        refuseIf(!password.equals(passwords.get(username)), 4000003, "wrong password");
        return newSession(accounts.get(username));
    }

    private Object logout(HttpExchange ex, String loginKey) throws Refused {
        checkSum(ex, loginKey);
        return sessions.remove(loginKey) == null ? 0L : 1L;
    }

    /** Makes the user's IM account, or changes its name and avatar, on the IM service (its in-process stand-in). */
    static void imAccount(JSONObject user) {
        UserService.register(user.getString("accId"), user.getString("nickname"), user.getString("profilePath"));
    }

    JSONObject newSession(JSONObject user) {
        String loginKey = UUID.randomUUID().toString().replace("-", "");
        user.put("loginKey", loginKey);
        sessions.put(loginKey, user);
        return user;
    }

    /** The app signs the listed values, joined with '&', into the checkSum header. */
    static void checkSum(HttpExchange ex, Object... signed) throws Refused {
        String expected = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(signed));
        refuseIf(!expected.equals(ex.getRequestHeaders().getFirst("checkSum")), -1, "bad checkSum");
    }

    private static void refuseIf(boolean refused, int code, String message) throws Refused {
        if (refused) {
            throw new Refused(code, message);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Form fields in the order they were sent. */
    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
