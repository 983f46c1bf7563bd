package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's earnings paths: the charm-to-yuan rate, Alipay accounts and bank cards
 * (banks are the operator's list), withdrawals, the
 * income records and diamonds bought with earnings (the operator's type 3 items, priced in yuan of
 * order revenue or its worth in charm), the diamond records, and from the gifts sent: the rewards
 * received (charm) and given (shells), and a user's gifts received, counted by gift. (The ID check
 * is the account area's.)
 */
public class WalletEndpoints implements BackendServer.Endpoints {

    /** Charm per yuan. */
    static final long CHARM_PER_YUAN = 10;

    private final BackendServer server;
    private final Map<Long, List<JSONObject>> alipays = new HashMap<>();
    private final Map<Long, List<JSONObject>> bankCards = new HashMap<>();
    private final Map<Long, List<JSONObject>> withdrawals = new HashMap<>();
    private final List<JSONObject> banks = new ArrayList<>();
    private long nextId = 1;

    WalletEndpoints(BackendServer server) {
        this.server = server;
        banks.add(BackendServer.bean("id", 1L, "name", "工商银行", "url", ""));
        banks.add(BackendServer.bean("id", 2L, "name", "建设银行", "url", ""));
        server.commodities.add(BackendServer.bean("type", 3, "id", 301L, "appleId", "", "des", "10钻石", "coin", 10L, "rmb", 1L, "ratio", 1.0));
        server.commodities.add(BackendServer.bean("type", 3, "id", 302L, "appleId", "", "des", "100钻石", "coin", 100L, "rmb", 10L, "ratio", 1.0));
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
        } else if (route.equals("account/get/bank/list/jform")) {
            BackendServer.checkSum(ex, form.get("timeStamp"));
            return banks;
        } else if (route.equals("account/save/user/bank/card/jform")) {
            // 1 saved, 6 the card is bound already, 0 no such bank
            BackendServer.checkSum(ex, form.values().toArray());
            long me = server.session(form.get("loginKey")).getLongValue("ssId");
            JSONObject bank = null;
            for (JSONObject b : banks) {
                bank = String.valueOf(b.get("id")).equals(form.get("bankId")) ? b : bank;
            }
            for (List<JSONObject> cards : bankCards.values()) {
                for (JSONObject card : cards) {
                    if (card.getString("bankCard").equals(form.get("bankCard"))) {
                        return 6L;
                    }
                }
            }
            if (bank == null) {
                return 0L;
            }
            bankCards.computeIfAbsent(me, k -> new ArrayList<>()).add(BackendServer.bean("id", nextId++, "bankName", bank.get("name"),
                    "bankCard", form.get("bankCard"), "url", bank.get("url")));
            return 1L;
        } else if ((v = BackendServer.match(route, "account/get/bank/card/*/jform")) != null) {
            BackendServer.checkSum(ex, v[0]);
            return bankCards.getOrDefault(server.session(v[0]).getLongValue("ssId"), new ArrayList<>());
        } else if (route.equals("profit/get/account/withdraw/jform")) {
            BackendServer.checkSum(ex, form.values().toArray());
            long me = server.session(form.get("loginKey")).getLongValue("ssId");
            return BackendServer.page(withdrawals.getOrDefault(me, new ArrayList<>()),
                    BackendServer.parseLong(form.get("offset")), BackendServer.parseLong(form.get("count")));
        } else if (route.equals("profit/get/commodity/conversion/jform")) {
            // type 0: paid from order revenue, 1: from charm; 1 done, 2 not logged in, 3 short, 0 no such item
            BackendServer.checkSum(ex, form.values().toArray());
            long me;
            try {
                me = server.session(form.get("loginKey")).getLongValue("ssId");
            } catch (BackendServer.Refused r) {
                return 2L;
            }
            JSONObject item = null;
            for (JSONObject commodity : server.commodities) {
                if (commodity.getIntValue("type") == 3 && String.valueOf(commodity.get("id")).equals(form.get("commodityId"))) {
                    item = commodity;
                }
            }
            if (item == null) {
                return 0L;
            }
            boolean fromRevenue = "0".equals(form.get("type"));
            String from = fromRevenue ? "orderRevenue" : "charmNum";
            long cost = item.getLongValue("rmb") * (fromRevenue ? 1 : CHARM_PER_YUAN);
            JSONObject wallet = server.wallet(me);
            if (wallet.getLongValue(from) < cost) {
                return 3L;
            }
            wallet.put(from, wallet.getLongValue(from) - cost);
            wallet.put("coin", wallet.getLongValue("coin") + item.getLongValue("coin"));
            server.diamondRecord(me, fromRevenue ? 5 : 6, item.getLongValue("coin"), item.getLongValue("rmb"));
            return 1L;
        } else if ((v = BackendServer.match(route, "profit/order/revenue/*/*/*/jform")) != null) {
            BackendServer.checkSum(ex, v[2], v[0], v[1]);
            long me = server.session(v[2]).getLongValue("ssId");
            return BackendServer.page(OrderEndpoints.of(server).revenues(me), BackendServer.parseLong(v[0]), BackendServer.parseLong(v[1]));
        } else if ((v = BackendServer.match(route, "profit/my/diamond/detail/*/*/*/jform")) != null) {
            BackendServer.checkSum(ex, v[2], v[0], v[1]);
            List<JSONObject> list = server.diamondDetails.getOrDefault(server.session(v[2]).getLongValue("ssId"), new ArrayList<>());
            return BackendServer.page(list, BackendServer.parseLong(v[0]), BackendServer.parseLong(v[1]));
        } else if ((v = BackendServer.match(route, "profit/reward/gains/*/*/*/jform")) != null
                || (v = BackendServer.match(route, "profit/send/gift/*/*/*/jform")) != null) {
            // gifts received (charm gained, from whom) or sent (shells spent, to whom), newest first
            BackendServer.checkSum(ex, v[2], v[0], v[1]);
            long me = server.session(v[2]).getLongValue("ssId");
            boolean gains = route.startsWith("profit/reward/");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject gift : server.giftRecords) {
                if (gift.getLongValue(gains ? "toSsId" : "ssId") == me) {
                    JSONObject other = server.user(gift.getLongValue(gains ? "ssId" : "toSsId"));
                    list.add(0, BackendServer.bean("nickname", other.get("nickname"), "giftName", gift.get("giftName"),
                            "charmNum", gift.getLongValue("cost"), "date", gift.getLongValue("date")));
                }
            }
            return BackendServer.page(list, BackendServer.parseLong(v[0]), BackendServer.parseLong(v[1]));
        } else if (route.equals("gift/get/my/accept/gift/jform")) {
            // each gift the user received, with how many
            BackendServer.checkSum(ex, form.get("ssId"));
            long ssId = BackendServer.parseLong(form.get("ssId"));
            Map<Long, JSONObject> received = new LinkedHashMap<>();
            for (JSONObject gift : server.giftRecords) {
                if (gift.getLongValue("toSsId") == ssId) {
                    JSONObject sum = received.computeIfAbsent(gift.getLongValue("giftId"), k -> BackendServer.bean("giftId", k,
                            "giftName", gift.get("giftName"), "price", gift.get("price"), "url", gift.get("url"), "url2", gift.get("url2"), "amount", 0L));
                    sum.put("amount", sum.getLongValue("amount") + gift.getLongValue("number"));
                }
            }
            return new ArrayList<>(received.values());
        }
        return null;
    }

    /**
     * fromType 0: order revenue in yuan, 1: charm; toType 1: the Alipay account cardId, 0: a bank card.
     * 1 done, -2 no such Alipay account, -1 no such bank card, -3 revenue short, -4 charm short.
     */
    private long withdraw(long me, Map<String, String> form) throws BackendServer.Refused {
        boolean toAlipay = "1".equals(form.get("toType"));
        JSONObject account = null;
        for (JSONObject item : (toAlipay ? alipays : bankCards).getOrDefault(me, new ArrayList<>())) {
            account = String.valueOf(item.get("id")).equals(form.get("cardId")) ? item : account;
        }
        if (account == null) {
            return toAlipay ? -2L : -1L;
        }
        long num = BackendServer.parseLong(form.get("num"));
        JSONObject wallet = server.wallet(me);
        String from = "0".equals(form.get("fromType")) ? "orderRevenue" : "charmNum";
        if (num <= 0 || wallet.getLongValue(from) < num) {
            return from.equals("orderRevenue") ? -3L : -4L;
        }
        wallet.put(from, wallet.getLongValue(from) - num);
        withdrawals.computeIfAbsent(me, k -> new ArrayList<>()).add(0, BackendServer.bean("toType", toAlipay ? 1 : 0,
                "bankName", toAlipay ? "支付宝" : account.get("bankName"), "withdrawCard", account.get(toAlipay ? "zhifubao" : "bankCard"),
                "date", System.currentTimeMillis(),
                "withdrawNum", from.equals("orderRevenue") ? (double) num : (double) num / CHARM_PER_YUAN));
        return 1L;
    }
}
