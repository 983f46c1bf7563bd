/*
 * Dispatches each request route to one branch of answer, which first passes the request's fields
 * to checkSum and then reads or changes maps held in memory, mostly keyed by the user's ssId. A
 * purchase or gift goes through buy, which takes coin from the buyer's wallet, adds the price to
 * spend's running total (possibly raising the buyer's vip level) and creates or extends the
 * owner's copy of the item through own. The static operator, addPoster, grantItem and headwear
 * calls reach this same instance by searching server.areas, and the first three change it while
 * holding the server's lock.
 */
package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.BackendServer.bean;
import static server.BackendServer.checkSum;
import static server.BackendServer.match;
import static server.BackendServer.page;
import static server.BackendServer.parseLong;

/**
 * The backend stand-in's paths for posters and productions, the headwear and mount shop (priced in
 * shells, the wallet's coin), VIP levels, feedback, family recruitment and room applications.
 * The catalogue and the official room's posters are the operator's data, seeded here. A user's VIP
 * level follows what they have spent in the shop. operator() answers what the operator's console
 * would set up: shells and past spend, or an item granted until a date; addPoster() publishes one
 * more activity poster of the official room.
 */
public class ShopEndpoints implements BackendServer.Endpoints {

    private static final String FILES = "http://127.0.0.1:" + BackendServer.PORT + "/files/";
    private static final long DAY = 24L * 3600 * 1000;
    private static final long OFFICIAL_ROOM = 100000L;
    /** Level n needs LEVELS[n - 1] spent; the names are the 爵位 shown in the VIP centre. */
    private static final long[] LEVELS = {0, 100, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 200000, 500000};
    private static final String[] NAMES = {"平民", "男爵1", "男爵2", "男爵3", "子爵", "骑士1", "骑士2", "骑士3", "伯爵", "侯爵", "公爵", "国王"};

    private final BackendServer server;
    private final List<JSONObject> posters = new ArrayList<>();
    private final List<JSONObject> productions = new ArrayList<>();
    private final List<JSONObject> items = new ArrayList<>();
    private final Map<Long, List<JSONObject>> comments = new HashMap<>();
    private final Map<Long, Set<Long>> appointed = new HashMap<>();
    private final Map<Long, Map<Long, JSONObject>> owned = new HashMap<>();
    private final Map<Long, Long> spent = new HashMap<>();
    private final List<JSONObject> opinions = new ArrayList<>();
    private final Map<Long, JSONObject> familyApplications = new HashMap<>();
    private final Map<Long, JSONObject> roomApplications = new HashMap<>();

    ShopEndpoints(BackendServer server) {
        this.server = server;
        long now = System.currentTimeMillis();
        posters.add(bean("id", 1L, "crId", OFFICIAL_ROOM, "activityTitle", "周末K歌大赛", "activityDes", "每周六晚八点，官方大厅见",
                "startDate", now + DAY, "endDate", now + 2 * DAY, "posterShowUrl", FILES + "poster/1.png",
                "posterBannerUrl", FILES + "poster/1b.png", "posterUrl", FILES + "poster/1p.png", "qrCode", FILES + "poster/qr.png"));
        posters.add(bean("id", 2L, "crId", OFFICIAL_ROOM, "activityTitle", "新人歌会", "activityDes", "新人唱响官方大厅",
                "startDate", now - 3 * DAY, "endDate", now - 2 * DAY, "posterShowUrl", FILES + "poster/2.png",
                "posterBannerUrl", FILES + "poster/2b.png", "posterUrl", FILES + "poster/2p.png", "qrCode", FILES + "poster/qr.png"));
        productions.add(bean("id", 1L, "crId", OFFICIAL_ROOM, "productionName", "新人歌会冠军曲", "productionCover", FILES + "production/1.png",
                "productionUrl", FILES + "production/1.mp3", "addDate", now - 2 * DAY, "productionDes", "新人歌会上的演唱"));
        // classify 1 headwear, 2 mounts; perpetualPrice -1: no perpetual offer; vip > 1: that VIP level or above
        items.add(item(301L, "小皇冠", 1, 30, 300, 7, 0));
        items.add(item(302L, "王者之冠", 1, 100, 1000, 7, 3));
        items.add(item(401L, "白马", 2, 50, -1, 7, 0));
    }

    private static JSONObject item(long id, String name, int classify, long shellPrice, long perpetualPrice, long days, long vip) {
        return bean("commodityId", id, "commodityName", name, "classify", classify, "shellPrice", shellPrice, "perpetualPrice", perpetualPrice,
                "days", days, "vip", vip, "vipName", vip > 1 ? NAMES[(int) vip - 1] : "", "commodityState", 1,
                "previewUrl", FILES + "shop/" + id + ".png", "dynamicUrl", FILES + "shop/" + id + ".webp", "voiceUrl", FILES + "shop/" + id + ".mp3");
    }

    /**
     * The operator's console: adds shells to a user's wallet and records what they spent before
     * (which sets their VIP level), or grants an item until a date (a past date: already expired).
     */
    public static void operator(BackendServer server, long ssId, long shells, long spentBefore) {
        ShopEndpoints shop = of(server);
        synchronized (server) {
            JSONObject wallet = server.wallet(ssId);
            wallet.put("coin", wallet.getLongValue("coin") + shells);
            shop.spend(ssId, spentBefore);
        }
    }

    /** The operator publishes an activity of the official room, from startDate to endDate; its id. */
    public static long addPoster(BackendServer server, String title, long startDate, long endDate) {
        ShopEndpoints shop = of(server);
        synchronized (server) {
            long id = shop.posters.size() + 1;
            shop.posters.add(bean("id", id, "crId", OFFICIAL_ROOM, "activityTitle", title, "activityDes", title,
                    "startDate", startDate, "endDate", endDate, "posterShowUrl", FILES + "poster/" + id + ".png",
                    "posterBannerUrl", FILES + "poster/" + id + "b.png", "posterUrl", FILES + "poster/" + id + "p.png", "qrCode", FILES + "poster/qr.png"));
            return id;
        }
    }

    public static void grantItem(BackendServer server, long ssId, long commodityId, long expireDate) {
        ShopEndpoints shop = of(server);
        synchronized (server) {
            JSONObject mine = shop.own(ssId, shop.find(commodityId));
            mine.put("perpetualFlag", 2);
            mine.put("expireDate", expireDate);
        }
    }

    private static ShopEndpoints of(BackendServer server) {
        for (BackendServer.Endpoints area : server.areas) {
            if (area instanceof ShopEndpoints) {
                return (ShopEndpoints) area;
            }
        }
        throw new IllegalStateException("no shop");
    }

    @Override
    public Object answer(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        String[] v;
        String key = form.get("loginKey");
        if ((v = match(route, "poster/get/activity/list/*/*/jform")) != null) {
            checkSum(ex, key, v[0], v[1]);
            long me = viewer(key);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject poster : posters) {
                list.add(posterView(poster, me));
            }
            return page(list, parseLong(v[0]), parseLong(v[1]));
        } else if (route.equals("poster/get/activity/info/jform")) {
            checkSum(ex, key, form.get("posterId"));
            return posterView(poster(parseLong(form.get("posterId"))), viewer(key));
        } else if (route.equals("poster/appoint/activity/jform")) {
            // 1 reserves, 0 cancels: 1 done, 0 refused (ended, or nothing to cancel)
            checkSum(ex, key, form.get("posterId"), form.get("type"));
            long me = server.session(key).getLongValue("ssId");
            JSONObject poster = poster(parseLong(form.get("posterId")));
            Set<Long> mine = appointed.computeIfAbsent(me, k -> new HashSet<>());
            if ("1".equals(form.get("type"))) {
                return poster.getLongValue("endDate") > System.currentTimeMillis() && mine.add(poster.getLong("id")) ? 1L : 0L;
            }
            return mine.remove(poster.getLong("id")) ? 1L : 0L;
        } else if ((v = match(route, "poster/get/family/activity/list/*/*/*/json")) != null) {
            checkSum(ex, (Object[]) v);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject poster : posters) {
                if (poster.getLongValue("crId") == parseLong(v[0])) {
                    list.add(posterView(poster, 0));
                }
            }
            return page(list, parseLong(v[1]), parseLong(v[2]));
        } else if ((v = match(route, "poster/get/family/production/list/*/*/*/json")) != null) {
            checkSum(ex, (Object[]) v);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject production : productions) {
                if (production.getLongValue("crId") == parseLong(v[0])) {
                    list.add(production);
                }
            }
            return page(list, parseLong(v[1]), parseLong(v[2]));
        } else if ((v = match(route, "poster/get/production/comment/list/*/*/*/json")) != null) {
            checkSum(ex, (Object[]) v);
            return page(comments.getOrDefault(production(parseLong(v[0])).getLong("id"), new ArrayList<>()), parseLong(v[1]), parseLong(v[2]));
        } else if (route.equals("poster/comment/production/jform")) {
            // newest first; the answer is the comment's number
            checkSum(ex, key, form.get("productionId"), form.get("commentContent"));
            JSONObject me = server.session(key);
            List<JSONObject> list = comments.computeIfAbsent(production(parseLong(form.get("productionId"))).getLong("id"), k -> new ArrayList<>());
            list.add(0, bean("nickname", me.get("nickname"), "profilePath", me.get("profilePath"), "vip", me.getLongValue("vip"),
                    "vipIsValid", me.getLongValue("vipIsValid"), "vipIcoUrl2", me.get("vipIcoUrl2"),
                    "commentContent", form.get("commentContent"), "addDate", System.currentTimeMillis()));
            return (long) list.size();
        } else if (route.equals("shopping/commodity/list/jform")) {
            checkSum(ex, form.get("classify"), form.get("offset"), form.get("count"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject item : items) {
                if (item.getString("classify").equals(form.get("classify")) && item.getIntValue("commodityState") == 1) {
                    list.add(item);
                }
            }
            return page(list, parseLong(form.get("offset")), parseLong(form.get("count")));
        } else if (route.equals("shopping/purchase/commodity/jform")) {
            // param1 1 buys, 2 renews; param2 1 for the item's days, 2 for ever
            checkSum(ex, key, form.get("commodityId"), form.get("param1"), form.get("param2"));
            JSONObject me = loggedIn(key);
            return me == null ? 2L : buy(me, me, parseLong(form.get("commodityId")), form.get("param2"));
        } else if (route.equals("shopping/send/commodity/jform")) {
            checkSum(ex, key, form.get("toSsId"), form.get("commodityId"), form.get("param"));
            JSONObject me = loggedIn(key);
            return me == null ? 2L : buy(me, server.user(parseLong(form.get("toSsId"))), parseLong(form.get("commodityId")), form.get("param"));
        } else if (route.equals("shopping/my/un/expired/commodities2/jform") || route.equals("shopping/my/expired/commodities/jform")) {
            boolean expired = route.startsWith("shopping/my/expired/");
            if (expired) {
                checkSum(ex, key, form.get("offset"), form.get("count"));
            } else {
                checkSum(ex, key, form.get("offset"), form.get("count"), form.get("classify"));
            }
            long me = server.session(key).getLongValue("ssId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject mine : owned.getOrDefault(me, new HashMap<>()).values()) {
                if (isExpired(mine) == expired && (expired || mine.getString("classify").equals(form.get("classify")))) {
                    list.add(mine);
                }
            }
            return page(list, parseLong(form.get("offset")), parseLong(form.get("count")));
        } else if (route.equals("shopping/wear/commodity2/jform")) {
            // wear 1 puts on (taking off the other item of that kind), 2 takes off: 1 done, 2 not owned, 3 expired
            checkSum(ex, key, form.get("commodityId"), form.get("classify"), form.get("wear"));
            Map<Long, JSONObject> mine = owned.getOrDefault(server.session(key).getLongValue("ssId"), new HashMap<>());
            JSONObject worn = mine.get(parseLong(form.get("commodityId")));
            if (worn == null) {
                return 2L;
            } else if ("1".equals(form.get("wear"))) {
                if (isExpired(worn)) {
                    return 3L;
                }
                for (JSONObject other : mine.values()) {
                    if (other.getIntValue("classify") == worn.getIntValue("classify")) {
                        other.put("wearState", 2);
                    }
                }
            }
            worn.put("wearState", "1".equals(form.get("wear")) ? 1 : 2);
            return 1L;
        } else if (route.equals("shopping/my/wearable/commodities/jform")) {
            // the headwear one may wear in a room: first the default (-1, none), then one's unexpired headwear
            checkSum(ex, key, form.get("offset"), form.get("count"));
            long me = server.session(key).getLongValue("ssId");
            List<JSONObject> list = new ArrayList<>();
            list.add(bean("commodityId", -1L, "commodityName", "默认", "classify", 1, "wearState", headwear(server, me).isEmpty() ? 1 : 2));
            for (JSONObject mine : owned.getOrDefault(me, new HashMap<>()).values()) {
                if (mine.getIntValue("classify") == 1 && !isExpired(mine)) {
                    list.add(mine);
                }
            }
            return page(list, parseLong(form.get("offset")), parseLong(form.get("count")));
        } else if (route.equals("shopping/wear/commodity/jform")) {
            // wears the headwear commodityId, -1 none: 1 done, 2 expired, 0 not one's headwear
            checkSum(ex, key, form.get("commodityId"));
            Map<Long, JSONObject> mine = owned.getOrDefault(server.session(key).getLongValue("ssId"), new HashMap<>());
            JSONObject worn = mine.get(parseLong(form.get("commodityId")));
            if (worn != null && isExpired(worn)) {
                return 2L;
            } else if (worn == null ? !"-1".equals(form.get("commodityId")) : worn.getIntValue("classify") != 1) {
                return 0L;
            }
            for (JSONObject other : mine.values()) {
                if (other.getIntValue("classify") == 1) {
                    other.put("wearState", other == worn ? 1 : 2);
                }
            }
            return 1L;
        } else if ((v = match(route, "vip/get/vip/center/message/*/jform")) != null) {
            checkSum(ex, v[0]);
            JSONObject me = server.session(v[0]);
            int vip = me.getIntValue("vip");
            JSONObject center = bean("nickname", me.get("nickname"), "profilePath", me.get("profilePath"), "vip", vip,
                    "vipIsValid", me.getIntValue("vipIsValid"), "consumeTotalNum", (double) spent.getOrDefault(me.getLong("ssId"), 0L),
                    "vipFirstName", vip > 0 ? NAMES[vip - 1] : "", "vipFirstIcoUrl2", FILES + "vip/" + vip + ".png",
                    "vipFirstValue", (double) (vip > 0 ? LEVELS[vip - 1] : 0), "vipContentUrl", FILES + "vip/content.png");
            center.put("vipSecondName", vip < NAMES.length ? NAMES[vip] : NAMES[NAMES.length - 1]);
            center.put("vipSecondValue", vip < LEVELS.length ? (double) LEVELS[vip] : 1e9);
            return center;
        } else if ((v = match(route, "complaint/opinion/*/jform")) != null) {
            // 1 taken, 0 empty, 2 not logged in
            checkSum(ex, v[0], form.get("content"));
            JSONObject me = loggedIn(v[0]);
            if (me == null) {
                return 2L;
            } else if (form.get("content") == null || form.get("content").trim().isEmpty()) {
                return 0L;
            }
            opinions.add(bean("ssId", me.getLong("ssId"), "content", form.get("content"), "addDate", System.currentTimeMillis()));
            return 1L;
        } else if ((v = match(route, "room/agent/join/*/jform")) != null) {
            // a talent applies to join the family of a room: 0 failed, 1 taken, 2 not logged in, 3 already in a family
            checkSum(ex, v[0], form.get("roomId"), form.get("mobile"), form.get("wx"), form.get("qq"), form.get("des"));
            JSONObject me = loggedIn(v[0]);
            if (me == null) {
                return 2L;
            }
            JSONObject room = server.room(form.get("roomId"));
            JSONObject before = familyApplications.get(me.getLong("ssId"));
            if (before != null && !before.get("roomId").equals(room.get("crId"))) {
                return 3L;
            }
            familyApplications.put(me.getLong("ssId"), bean("roomId", room.get("crId"), "mobile", form.get("mobile"),
                    "wx", form.get("wx"), "qq", form.get("qq"), "des", form.get("des")));
            return 1L;
        } else if ((v = match(route, "room/agent/applyCreateRoom/*/jform")) != null) {
            checkSum(ex, v[0], form.get("name"), form.get("mobile"), form.get("identity"), form.get("positive"), form.get("negative"),
                    form.get("wx"), form.get("qq"), form.get("sesame"));
            JSONObject application = new JSONObject(new LinkedHashMap<>(form));
            return roomApplications.putIfAbsent(server.session(v[0]).getLong("ssId"), application) == null ? 1L : 0L;
        }
        return null;
    }

    /**
     * buyer pays for commodityId given to owner (themselves or a friend): 1 done, 3 shells short,
     * 4 failed (no such offer, or the item's VIP level not reached), 5 owned for ever already, 6 off the shelf.
     */
    private long buy(JSONObject buyer, JSONObject owner, long commodityId, String period) {
        JSONObject item = find(commodityId);
        if (item == null || item.getIntValue("commodityState") != 1) {
            return 6L;
        }
        boolean forEver = "2".equals(period);
        long price = forEver ? item.getLongValue("perpetualPrice") : item.getLongValue("shellPrice");
        long vip = item.getLongValue("vip");
        if (price < 0 || (vip > 1 && (buyer.getIntValue("vipIsValid") != 1 || buyer.getLongValue("vip") < vip))) {
            return 4L;
        }
        Map<Long, JSONObject> theirs = owned.get(owner.getLongValue("ssId"));
        if (theirs != null && theirs.containsKey(commodityId) && theirs.get(commodityId).getIntValue("perpetualFlag") == 1) {
            return 5L;
        }
        JSONObject wallet = server.wallet(buyer.getLongValue("ssId"));
        if (wallet.getLongValue("coin") < price) {
            return 3L;
        }
        wallet.put("coin", wallet.getLongValue("coin") - price);
        spend(buyer.getLongValue("ssId"), price);
        JSONObject mine = own(owner.getLongValue("ssId"), item);
        long now = System.currentTimeMillis();
        mine.put("buyDate", now);
        if (forEver) {
            mine.put("perpetualFlag", 1);
        } else {
            mine.put("perpetualFlag", 2);
            mine.put("expireDate", Math.max(now, mine.getLongValue("expireDate")) + item.getLongValue("days") * DAY);
        }
        return 1L;
    }

    /** What the user spent adds up; their VIP level is the highest whose threshold it reaches. */
    private void spend(long ssId, long amount) {
        long total = spent.merge(ssId, amount, Long::sum);
        int level = 0;
        while (level < LEVELS.length && LEVELS[level] <= total && total > 0) {
            level++;
        }
        JSONObject user = server.users.get(ssId);
        if (level > user.getIntValue("vip")) {
            user.put("vip", level);
            user.put("vipIsValid", 1);
            user.put("vipIcoUrl2", FILES + "vip/" + level + ".png");
        }
    }

    private JSONObject own(long ssId, JSONObject item) {
        return owned.computeIfAbsent(ssId, k -> new LinkedHashMap<>()).computeIfAbsent(item.getLong("commodityId"), k -> {
            JSONObject mine = new JSONObject(new LinkedHashMap<>(item));
            mine.put("wearState", 2);
            mine.put("buyDate", System.currentTimeMillis());
            return mine;
        });
    }

    /** The picture of the headwear ssId wears, "" for none. */
    static String headwear(BackendServer server, long ssId) {
        for (JSONObject mine : of(server).owned.getOrDefault(ssId, new HashMap<>()).values()) {
            if (mine.getIntValue("classify") == 1 && mine.getIntValue("wearState") == 1 && !isExpired(mine)) {
                return mine.getString("previewUrl");
            }
        }
        return "";
    }

    private static boolean isExpired(JSONObject mine) {
        return mine.getIntValue("perpetualFlag") != 1 && mine.getLongValue("expireDate") < System.currentTimeMillis();
    }

    private JSONObject find(long commodityId) {
        for (JSONObject item : items) {
            if (item.getLongValue("commodityId") == commodityId) {
                return item;
            }
        }
        return null;
    }

    private JSONObject poster(long id) throws BackendServer.Refused {
        for (JSONObject poster : posters) {
            if (poster.getLongValue("id") == id) {
                return poster;
            }
        }
        throw new BackendServer.Refused(4000400, "no such activity");
    }

    private JSONObject production(long id) throws BackendServer.Refused {
        for (JSONObject production : productions) {
            if (production.getLongValue("id") == id) {
                return production;
            }
        }
        throw new BackendServer.Refused(4000401, "no such production");
    }

    private JSONObject posterView(JSONObject poster, long viewer) {
        JSONObject view = new JSONObject(new LinkedHashMap<>(poster));
        view.put("isAppoint", appointed.getOrDefault(viewer, new HashSet<>()).contains(poster.getLong("id")) ? 1 : 0);
        return view;
    }

    /** The logged-in user's ssId, 0 for a guest ("-1"). */
    private long viewer(String loginKey) throws BackendServer.Refused {
        return "-1".equals(loginKey) ? 0 : server.session(loginKey).getLongValue("ssId");
    }

    private JSONObject loggedIn(String loginKey) {
        try {
            return server.session(loginKey);
        } catch (BackendServer.Refused r) {
            return null;
        }
    }
}
