package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's earnings paths: the charm-to-yuan rate, Alipay accounts, withdrawals and
 * the income records. (The ID check is the account area's.)
 */
public class WalletEndpoints implements BackendServer.Endpoints {

    /** Charm per yuan. */
    static final long CHARM_PER_YUAN = 10;

    private final BackendServer server;
    private final Map<Long, List<JSONObject>> alipays = new HashMap<>();
    private final Map<Long, List<JSONObject>> withdrawals = new HashMap<>();
    private long nextId = 1;

    WalletEndpoints(BackendServer server) {
        this.server = server;
    }

    @Override
    public synchronized Object answer(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        String[] v;
        if (route.equals("profit/rmb/charm/jform")) {
            BackendServer.checkSum(ex, form.get("timeStamp"));
            return CHARM_PER_YUAN;
        } else if ((v = BackendServer.match(route, "profit/bind/zhifubao/*/jform")) != null) {
            BackendServer.checkSum(ex, v[0], form.get("zhifubao"), form.get("name"), form.get("identityNo"), form.get("mobile"));
            long me = server.session(v[0]).getLongValue("ssId");
            List<JSONObject> list = alipays.computeIfAbsent(me, k -> new ArrayList<>());
            list.clear();
            list.add(BackendServer.bean("id", nextId++, "name", form.get("name"), "zhifubao", form.get("zhifubao")));
            return 1L;
        } else if ((v = BackendServer.match(route, "profit/get/zhifubao/*/jform")) != null) {
            BackendServer.checkSum(ex, v[0]);
            return alipays.getOrDefault(server.session(v[0]).getLongValue("ssId"), new ArrayList<>());
        } else if ((v = BackendServer.match(route, "profit/withdrawmoney/*/jform")) != null) {
            BackendServer.checkSum(ex, v[0], form.get("fromType"), form.get("toType"), form.get("cardId"), form.get("num"));
            return withdraw(server.session(v[0]).getLongValue("ssId"), form);
        } else if (route.equals("profit/get/account/withdraw/jform")) {
            BackendServer.checkSum(ex, form.values().toArray());
            long me = server.session(form.get("loginKey")).getLongValue("ssId");
            return BackendServer.page(withdrawals.getOrDefault(me, new ArrayList<>()),
                    BackendServer.parseLong(form.get("offset")), BackendServer.parseLong(form.get("count")));
        } else if ((v = BackendServer.match(route, "profit/order/revenue/*/*/*/jform")) != null) {
            BackendServer.checkSum(ex, v[2], v[0], v[1]);
            long me = server.session(v[2]).getLongValue("ssId");
            return BackendServer.page(OrderEndpoints.of(server).revenues(me), BackendServer.parseLong(v[0]), BackendServer.parseLong(v[1]));
        }
        return null;
    }

    /**
     * fromType 0: order revenue in yuan, 1: charm; toType 1: the Alipay account cardId, 0: a bank card.
     * 1 done, -2 no such Alipay account, -1 no such bank card, -3 revenue short, -4 charm short.
     */
    private long withdraw(long me, Map<String, String> form) throws BackendServer.Refused {
        JSONObject account = null;
        for (JSONObject alipay : alipays.getOrDefault(me, new ArrayList<>())) {
            if (String.valueOf(alipay.get("id")).equals(form.get("cardId"))) {
                account = alipay;
            }
        }
        if (account == null) {
            return "1".equals(form.get("toType")) ? -2L : -1L;
        }
        long num = BackendServer.parseLong(form.get("num"));
        JSONObject wallet = server.wallet(me);
        String from = "0".equals(form.get("fromType")) ? "orderRevenue" : "charmNum";
        if (num <= 0 || wallet.getLongValue(from) < num) {
            return from.equals("orderRevenue") ? -3L : -4L;
        }
        wallet.put(from, wallet.getLongValue(from) - num);
        withdrawals.computeIfAbsent(me, k -> new ArrayList<>()).add(0, BackendServer.bean("toType", 1, "bankName", "支付宝",
                "withdrawCard", account.get("zhifubao"), "date", System.currentTimeMillis(),
                "withdrawNum", from.equals("orderRevenue") ? (double) num : (double) num / CHARM_PER_YUAN));
        return 1L;
    }
}
