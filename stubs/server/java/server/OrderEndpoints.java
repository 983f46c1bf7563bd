package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's skill and order paths. Skill types are the operator's catalogue; a skill a
 * user submits waits in review (state 0) until approveSkills(), the operator's review, which only a
 * test calls. Orders: 1 waiting for payment, 2 paid and waiting for the singer, 3 refused (refunded),
 * 4 accepted, 7 done (the price goes to the singer's order revenue), 10 rated. Rapid orders wait for
 * singers to grab them; the buyer then orders from one of the grabbers.
 */
public class OrderEndpoints implements BackendServer.Endpoints {

    private static final String FILES = "http://127.0.0.1:" + BackendServer.PORT + "/files/";

    private final BackendServer server;
    private final List<JSONObject> types = new ArrayList<>();
    private final List<JSONObject> skills = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> rapidOrders = new ArrayList<>();
    private final List<JSONObject> revenues = new ArrayList<>();
    private long nextId = 1;

    OrderEndpoints(BackendServer server) {
        this.server = server;
        // priceType 0: per song, 1: per time, 2: per priceTypeNum minutes
        types.add(BackendServer.bean("skillTypeId", 1, "skillTypeName", "歌手", "skillTypeIcoUrl", FILES + "skill/1.png", "des", "唱歌", "priceType", 0, "priceTypeNum", 1L));
        types.add(BackendServer.bean("skillTypeId", 2, "skillTypeName", "声优", "skillTypeIcoUrl", FILES + "skill/2.png", "des", "配音", "priceType", 1, "priceTypeNum", 1L));
        types.add(BackendServer.bean("skillTypeId", 3, "skillTypeName", "陪聊", "skillTypeIcoUrl", FILES + "skill/3.png", "des", "聊天", "priceType", 2, "priceTypeNum", 30L));
    }

    /** The backend's order area, for a test that plays the operator. */
    public static OrderEndpoints of(BackendServer server) {
        for (BackendServer.Endpoints area : server.areas) {
            if (area instanceof OrderEndpoints) {
                return (OrderEndpoints) area;
            }
        }
        return null;
    }

    /** The operator's review: every skill of ssId waiting in review opens. */
    public synchronized int approveSkills(long ssId) {
        int approved = 0;
        for (JSONObject skill : skills) {
            if (skill.getLongValue("ssId") == ssId && skill.getIntValue("state") == 0) {
                skill.put("state", 1);
                approved++;
            }
        }
        return approved;
    }

    @Override
    public synchronized Object answer(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        String[] v;
        if (route.equals("skill/all/skill/types/jform")) {
            BackendServer.checkSum(ex, form.get("timeStamp"));
            return types;
        } else if ((v = BackendServer.match(route, "skill/user/applied/skills/*/jform")) != null) {
            BackendServer.checkSum(ex, v[0]);
            long me = server.session(v[0]).getLongValue("ssId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject type : types) {
                JSONObject skill = skillOf(me, type.getIntValue("skillTypeId"));
                JSONObject item = new JSONObject(true);
                item.putAll(type);
                item.put("skillId", skill == null ? 0L : skill.getLongValue("skillId"));
                item.put("skillState", skill == null ? -1 : skill.getIntValue("state"));
                list.add(item);
            }
            return list;
        } else if ((v = BackendServer.match(route, "skill/submit/user/skill/info/*/jform")) != null) {
            List<Object> signed = new ArrayList<>(form.values());
            signed.add(0, v[0]);
            BackendServer.checkSum(ex, signed.toArray());
            long me = server.session(v[0]).getLongValue("ssId");
            JSONObject type = type(Integer.parseInt(form.get("skillTypeId")));
            if (type == null) {
                return 0L;
            }
            JSONObject skill = skillOf(me, type.getIntValue("skillTypeId"));
            if (skill == null) {
                skill = BackendServer.bean("skillId", nextId++, "ssId", me, "skillTypeId", type.getIntValue("skillTypeId"),
                        "orderNum", 0L, "skillScore", 0.0, "commentNum", 0L, "skillTags", new ArrayList<String>(),
                        "musicTags", new ArrayList<String>(), "addDate", System.currentTimeMillis());
                skills.add(skill);
            }
            skill.putAll(form);
            skill.put("price", (long) Double.parseDouble(form.get("price")));
            skill.put("state", 0);
            return 1L;
        } else if (route.equals("skill/user/skills/jform")) {
            BackendServer.checkSum(ex, form.get("ssId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject skill : skills) {
                if (String.valueOf(skill.get("ssId")).equals(form.get("ssId")) && skill.getIntValue("state") == 1) {
                    list.add(view(skill));
                }
            }
            return list;
        } else if (route.equals("skill/get/user/skill/info/jform")) {
            BackendServer.checkSum(ex, form.get("skillId"));
            return view(skill(BackendServer.parseLong(form.get("skillId"))));
        } else if (route.equals("skill/recommend/skill/by/skillTypeId/jform") || route.equals("skill/talent/recommend/total/jform")) {
            boolean byType = form.containsKey("skillTypeId");
            BackendServer.checkSum(ex, form.values().toArray());
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject skill : skills) {
                if (skill.getIntValue("state") == 1 && (!byType || String.valueOf(skill.get("skillTypeId")).equals(form.get("skillTypeId")))) {
                    list.add(0, view(skill));
                }
            }
            if ("1".equals(form.get("type"))) {
                // 1: the most ordered first; 2: the newest first
                list.sort((a, b) -> Long.compare(b.getLongValue("orderNum"), a.getLongValue("orderNum")));
            }
            return BackendServer.page(list, BackendServer.parseLong(form.get("offset")), BackendServer.parseLong(form.get("count")));
        } else if ((v = BackendServer.match(route, "skill/recommend/skills/*/*/jform")) != null
                || (v = BackendServer.match(route, "skill/search/skills/*/*/jform")) != null) {
            // the order machine's feed, filtered by sex and skill type (-1: any), without one's own skills
            boolean search = route.startsWith("skill/search/");
            BackendServer.checkSum(ex, search ? new Object[]{v[0], v[1], form.get("sex"), form.get("mySsId"), form.get("skillTypeId")}
                    : new Object[]{form.get("offset"), form.get("count")});
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject skill : skills) {
                JSONObject view = skill.getIntValue("state") == 1 ? view(skill) : null;
                if (view != null && (!search || (!String.valueOf(view.get("ssId")).equals(form.get("mySsId"))
                        && any(form.get("sex"), view.getIntValue("sex")) && any(form.get("skillTypeId"), view.getIntValue("skillTypeId"))))) {
                    list.add(0, view);
                }
            }
            return BackendServer.page(list, BackendServer.parseLong(v[0]), BackendServer.parseLong(v[1]));
        } else if (route.equals("account/stranger/info/jform")) {
            // voices to meet: each open skill's sample (voiceSource 1), else the user's own voice (2)
            BackendServer.checkSum(ex, form.get("timeStamp"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject user : server.users.values()) {
                long ssId = user.getLongValue("ssId");
                JSONObject skill = null;
                for (JSONObject s : skills) {
                    skill = s.getLongValue("ssId") == ssId && s.getIntValue("state") == 1 && !"".equals(s.getString("audioUrl")) ? s : skill;
                }
                if (skill != null || user.getString("audioInfo") != null) {
                    list.add(BackendServer.bean("ssId", ssId, "nickname", user.get("nickname"), "profilePath", user.get("profilePath"),
                            "sex", user.getIntValue("sex"), "age", user.getIntValue("age"), "audioInfo", skill != null ? skill.get("audioUrl") : user.get("audioInfo"),
                            "voiceSource", skill != null ? 1 : 2, "skillExists", skill != null ? 1 : 0, "skillId", skill != null ? skill.getLongValue("skillId") : 0L));
                }
            }
            return list;
        } else if ((v = BackendServer.match(route, "skill/get/skill/comments/*/*/*/jform")) != null) {
            BackendServer.checkSum(ex, (Object[]) v);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject comment : comments) {
                if (String.valueOf(comment.get("toSkillId")).equals(v[0])) {
                    list.add(0, comment);
                }
            }
            return BackendServer.page(list, BackendServer.parseLong(v[1]), BackendServer.parseLong(v[2]));
        } else if ((v = BackendServer.match(route, "skill/submit/skill/comment/*/jform")) != null) {
            BackendServer.checkSum(ex, v[0], form.get("content"), form.get("score"), form.get("toSsId"), form.get("toSkillId"), form.get("toOrderId"));
            JSONObject me = server.session(v[0]);
            JSONObject order = order(BackendServer.parseLong(form.get("toOrderId")));
            if (order == null || order.getLongValue("ssId") != me.getLongValue("ssId") || order.getIntValue("state") != 7) {
                return 0L;
            }
            order.put("state", 10);
            JSONObject skill = skill(order.getLongValue("skillId"));
            int score = (int) Double.parseDouble(form.get("score"));
            long count = skill.getLongValue("commentNum");
            skill.put("skillScore", (skill.getDoubleValue("skillScore") * count + score) / (count + 1));
            skill.put("commentNum", count + 1);
            comments.add(BackendServer.bean("toSkillId", skill.getLongValue("skillId"), "ssId", me.getLongValue("ssId"),
                    "nickname", me.get("nickname"), "profilePath", me.get("profilePath"), "content", form.get("content"),
                    "score", score, "addDate", System.currentTimeMillis()));
            return 1L;
        } else if ((v = BackendServer.match(route, "order/submit/order/*/jform")) != null) {
            List<Object> signed = new ArrayList<>(form.values());
            signed.add(0, v[0]);
            BackendServer.checkSum(ex, signed.toArray());
            return newOrder(server.session(v[0]), form);
        } else if (route.equals("aide/submit/order2/jform")) {
            BackendServer.checkSum(ex, form.values().toArray());
            JSONObject order = newOrder(server.session(form.get("loginKey")), form);
            JSONObject rapid = rapid(BackendServer.parseLong(form.get("roId")));
            if (rapid != null) {
                rapid.put("state", 2);
            }
            return order;
        } else if ((v = BackendServer.match(route, "order/pay/order/*/jform")) != null
                || (v = BackendServer.match(route, "order/accept/order/*/jform")) != null
                || (v = BackendServer.match(route, "order/refuse/order/*/jform")) != null
                || (v = BackendServer.match(route, "order/confirm/order/*/jform")) != null) {
            BackendServer.checkSum(ex, v[0], form.get("orderId"));
            return act(route.split("/")[1], loggedIn(v[0]), order(BackendServer.parseLong(form.get("orderId"))));
        } else if ((v = BackendServer.match(route, "order/my/orders/*/*/*/jform")) != null
                || (v = BackendServer.match(route, "order/my/accept/orders/*/*/*/jform")) != null) {
            BackendServer.checkSum(ex, (Object[]) v);
            long me = server.session(v[0]).getLongValue("ssId");
            String side = route.contains("/accept/") ? "toSsId" : "ssId";
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject order : orders) {
                if (order.getLongValue(side) == me) {
                    list.add(0, order);
                }
            }
            return BackendServer.page(list, BackendServer.parseLong(v[1]), BackendServer.parseLong(v[2]));
        } else if (route.equals("order/1v1/order/state/jform")) {
            // the orders between the two not yet rated, each with its four steps (ordered, paid, accepted, done) flagged
            BackendServer.checkSum(ex, form.get("ssId1"), form.get("ssId2"));
            long one = BackendServer.parseLong(form.get("ssId1"));
            long two = BackendServer.parseLong(form.get("ssId2"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject order : orders) {
                long buyer = order.getLongValue("ssId");
                long singer = order.getLongValue("toSsId");
                int state = order.getIntValue("state");
                if (((buyer == one && singer == two) || (buyer == two && singer == one)) && state >= 1 && state <= 7 && state != 3) {
                    JSONObject skill = skill(order.getLongValue("skillId"));
                    JSONObject view = new JSONObject(true);
                    view.putAll(order);
                    view.put("orderState", "1," + (state >= 2 ? 1 : 0) + "," + (state >= 4 ? 1 : 0) + "," + (state == 7 ? 1 : 0));
                    view.put("orderStateDes", "下单,支付,接单,完成");
                    view.put("priceType", type(skill.getIntValue("skillTypeId")).getIntValue("priceType"));
                    view.put("priceTypeNum", type(skill.getIntValue("skillTypeId")).getLongValue("priceTypeNum") * order.getLongValue("serviceNum"));
                    list.add(view);
                }
            }
            return list;
        } else if (route.equals("aide/submit/rapid/order/jform")) {
            // 1 placed, 2 not logged in, 3 one's rapid order is still open, 0 no such skill type
            BackendServer.checkSum(ex, form.values().toArray());
            long me = loggedIn(form.get("loginKey"));
            JSONObject type = type(Integer.parseInt(form.get("skillTypeId")));
            if (me == 0) {
                return 2L;
            } else if (type == null) {
                return 0L;
            } else if (openRapid(me) != null) {
                return 3L;
            }
            JSONObject user = server.user(me);
            rapidOrders.add(BackendServer.bean("id", nextId++, "ssId", me, "nickname", user.get("nickname"),
                    "profilePath", user.get("profilePath"), "skillTypeId", type.getIntValue("skillTypeId"), "skillTypeName", type.get("skillTypeName"),
                    "priceType", type.getLongValue("priceType"), "serviceNum", BackendServer.parseLong(form.get("serviceNum")),
                    "serviceStartTime", time(form.get("serviceStartTime")), "orderDesc", form.get("orderDesc"), "state", 1,
                    "addDate", System.currentTimeMillis(), "recordCount", 0, "grabbers", new ArrayList<Long>()));
            return 1L;
        } else if (route.equals("aide/get/rapid/orders/jform")) {
            BackendServer.checkSum(ex, form.values().toArray());
            long me = server.session(form.get("loginKey")).getLongValue("ssId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject rapid : rapidOrders) {
                if (rapid.getIntValue("state") == 1 && rapid.getLongValue("ssId") != me && skillOf(me, rapid.getIntValue("skillTypeId")) != null) {
                    list.add(0, rapidView(rapid));
                }
            }
            return BackendServer.page(list, BackendServer.parseLong(form.get("offset")), BackendServer.parseLong(form.get("count")));
        } else if (route.equals("aide/rob/rapid/order/jform")) {
            // 1 grabbed, 2 not logged in, 4 grabbed before, 5 over, 6 one's own, 0 no open skill of its type
            BackendServer.checkSum(ex, form.values().toArray());
            long me = loggedIn(form.get("loginKey"));
            JSONObject rapid = rapid(BackendServer.parseLong(form.get("roId")));
            if (me == 0) {
                return 2L;
            } else if (rapid == null || rapid.getIntValue("state") != 1) {
                return 5L;
            } else if (rapid.getLongValue("ssId") == me) {
                return 6L;
            }
            JSONObject skill = skillOf(me, rapid.getIntValue("skillTypeId"));
            List<Long> grabbers = (List<Long>) rapid.get("grabbers");
            if (skill == null || skill.getIntValue("state") != 1) {
                return 0L;
            } else if (grabbers.contains(skill.getLongValue("skillId"))) {
                return 4L;
            }
            grabbers.add(skill.getLongValue("skillId"));
            return 1L;
        } else if (route.equals("aide/get/rapid/order/jform") || route.equals("aide/get/rapid/order/userlist/jform")
                || route.equals("aide/cancle/state/jform") || route.equals("aide/update/rapid/order/state/jform")) {
            BackendServer.checkSum(ex, form.values().toArray());
            JSONObject open = openRapid(server.session(form.get("loginKey")).getLongValue("ssId"));
            if (route.endsWith("userlist/jform")) {
                List<JSONObject> list = new ArrayList<>();
                for (Object skillId : open == null ? new ArrayList<>() : (List<?>) open.get("grabbers")) {
                    JSONObject grabber = view(skill((Long) skillId));
                    grabber.put("roId", open.getLongValue("id"));
                    grabber.put("serviceNum", open.getLongValue("serviceNum"));
                    grabber.put("serviceStartTime", open.getLongValue("serviceStartTime"));
                    list.add(grabber);
                }
                return BackendServer.page(list, BackendServer.parseLong(form.get("offset")), BackendServer.parseLong(form.get("count")));
            } else if (route.startsWith("aide/get/")) {
                return open == null ? new JSONObject() : rapidView(open);
            } else if (open == null) {
                return 0L;
            }
            // cancelling closes the open rapid order
            if (route.startsWith("aide/cancle/")) {
                open.put("state", 0);
            }
            return 1L;
        }
        return null;
    }

    private JSONObject newOrder(JSONObject me, Map<String, String> form) throws BackendServer.Refused {
        long to = BackendServer.parseLong(form.get("toSsId"));
        JSONObject skill = skillOf(to, Integer.parseInt(form.get("skillTypeId")));
        if (skill == null || skill.getIntValue("state") != 1 || to == me.getLongValue("ssId")) {
            throw new BackendServer.Refused(4000400, "no such skill to order");
        }
        JSONObject singer = server.user(to);
        JSONObject order = BackendServer.bean("orderId", nextId++, "ssId", me.getLongValue("ssId"), "nickname", me.get("nickname"),
                "profilePath", me.get("profilePath"), "toSsId", to, "toNickname", singer.get("nickname"), "toProfilePath", singer.get("profilePath"),
                "skillId", skill.getLongValue("skillId"), "skillTypeName", type(skill.getIntValue("skillTypeId")).get("skillTypeName"),
                "price", skill.getLongValue("price"), "serviceNum", Math.max(1, BackendServer.parseLong(form.get("serviceNum"))),
                "serviceStartTime", time(form.get("serviceStartTime")), "orderDesc", form.get("orderDesc"), "state", 1,
                "addDate", System.currentTimeMillis());
        orders.add(order);
        return order;
    }

    /** The ssId of the session, 0 when it is none. */
    private long loggedIn(String loginKey) {
        try {
            return server.session(loginKey).getLongValue("ssId");
        } catch (BackendServer.Refused r) {
            return 0;
        }
    }

    /** pay (buyer, state 1), accept/refuse (singer, state 2), confirm (buyer, accepted): 1 done, 2 not logged in, 3 balance short, 0 refused. */
    private long act(String action, long me, JSONObject order) {
        if (me == 0) {
            return 2L;
        } else if (order == null) {
            return 0L;
        }
        int state = order.getIntValue("state");
        long cost = order.getLongValue("price") * order.getLongValue("serviceNum");
        JSONObject buyer = server.wallet(order.getLongValue("ssId"));
        boolean mine = order.getLongValue("ssId") == me;
        boolean received = order.getLongValue("toSsId") == me;
        if (action.equals("pay") && mine && state == 1) {
            if (buyer.getDoubleValue("accountBalance") < cost) {
                return 3L;
            }
            buyer.put("accountBalance", buyer.getDoubleValue("accountBalance") - cost);
            order.put("state", 2);
        } else if (action.equals("accept") && received && state == 2) {
            order.put("state", 4);
        } else if (action.equals("refuse") && received && state == 2) {
            buyer.put("accountBalance", buyer.getDoubleValue("accountBalance") + cost);
            order.put("state", 3);
        } else if (action.equals("confirm") && mine && state >= 4 && state <= 6) {
            JSONObject singer = server.wallet(order.getLongValue("toSsId"));
            singer.put("orderRevenue", singer.getLongValue("orderRevenue") + cost);
            JSONObject skill = skill(order.getLongValue("skillId"));
            skill.put("orderNum", skill.getLongValue("orderNum") + 1);
            revenues.add(BackendServer.bean("toSsId", order.getLongValue("toSsId"), "ssId", me, "nickname", order.get("nickname"),
                    "skillTypeName", order.get("skillTypeName"), "income", (double) cost, "date", System.currentTimeMillis()));
            order.put("state", 7);
        } else {
            return 0L;
        }
        return 1L;
    }

    /** The singer's completed-order income records, newest first. */
    List<JSONObject> revenues(long ssId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject revenue : revenues) {
            if (revenue.getLongValue("toSsId") == ssId) {
                list.add(0, revenue);
            }
        }
        return list;
    }

    private JSONObject view(JSONObject skill) throws BackendServer.Refused {
        if (skill == null) {
            throw new BackendServer.Refused(4000401, "no such skill");
        }
        JSONObject user = server.user(skill.getLongValue("ssId"));
        JSONObject view = new JSONObject(true);
        for (String key : new String[]{"username", "nickname", "profilePath", "sex", "age", "accId"}) {
            view.put(key, user.get(key));
        }
        view.putAll(type(skill.getIntValue("skillTypeId")));
        view.putAll(skill);
        return view;
    }

    private JSONObject openRapid(long ssId) {
        for (JSONObject rapid : rapidOrders) {
            if (rapid.getLongValue("ssId") == ssId && rapid.getIntValue("state") == 1) {
                return rapid;
            }
        }
        return null;
    }

    private JSONObject rapidView(JSONObject rapid) {
        JSONObject view = new JSONObject(true);
        view.putAll(rapid);
        view.put("recordCount", ((List<?>) view.remove("grabbers")).size());
        return view;
    }

    private static boolean any(String wanted, int value) {
        return "-1".equals(wanted) || String.valueOf(value).equals(wanted);
    }

    private JSONObject type(int skillTypeId) {
        for (JSONObject type : types) {
            if (type.getIntValue("skillTypeId") == skillTypeId) {
                return type;
            }
        }
        return null;
    }

    private JSONObject skillOf(long ssId, int skillTypeId) {
        for (JSONObject skill : skills) {
            if (skill.getLongValue("ssId") == ssId && skill.getIntValue("skillTypeId") == skillTypeId) {
                return skill;
            }
        }
        return null;
    }

    private JSONObject skill(long skillId) {
        return find(skills, "skillId", skillId);
    }

    private JSONObject order(long orderId) {
        return find(orders, "orderId", orderId);
    }

    private JSONObject rapid(long id) {
        return find(rapidOrders, "id", id);
    }

    private static JSONObject find(List<JSONObject> list, String key, long id) {
        for (JSONObject item : list) {
            if (item.getLongValue(key) == id) {
                return item;
            }
        }
        return null;
    }

    /** "yyyy-MM-dd HH:mm:ss" as the app sends it, in milliseconds; now when it doesn't parse. */
    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }
}
