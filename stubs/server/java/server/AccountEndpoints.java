/*
 * Each route that answer knows maps to one account operation over the BackendServer's shared maps:
 * users by ssId, accounts and passwords keyed by phone, and smsCodes. Every route first passes the
 * request and its fields to BackendServer.checkSum, and most routes turn their login key into the
 * user through server.session. Refusals are thrown as BackendServer.Refused with a numeric code,
 * but the phone-change route reports its outcome as a plain number instead. A route not known here
 * yields null, and third-party identities and real-name checks live in this object's own maps.
 */
package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's account paths: third-party sign-in (an account with no phone), binding and
 * changing the phone, forgotten and changed passwords (each checked against the last SMS code),
 * the real-name check (-1 none, 0 under review, 2 approved by approveIdCheck(), the operator's
 * review, which only a test calls) and the heartbeat (lastActive).
 */
public class AccountEndpoints implements BackendServer.Endpoints {

    private final BackendServer server;
    /**
     * Maps "thirdPartyId:openId" to the ssId created for it, so a repeat sign-in with the same
     * pair reuses that account.
     */
    private final Map<String, Long> thirdParty = new HashMap<>();
    /**
     * Each account's latest real-name request; an account with no entry reads as state -1 through
     * idCheck.
     */
    private final Map<Long, JSONObject> idChecks = new HashMap<>();

    AccountEndpoints(BackendServer server) {
        this.server = server;
    }

    /** The operator's review: ssId's real-name check under review is approved; false when none waits. */
    public static boolean approveIdCheck(BackendServer server, long ssId) {
        // The checks live in the AccountEndpoints area rather than in the server, so the server's
        // areas are scanned for it.
        for (BackendServer.Endpoints area : server.areas) {
            if (area instanceof AccountEndpoints) {
                synchronized (server) {
                    JSONObject check = ((AccountEndpoints) area).idChecks.get(ssId);
                    // Only a pending check (state 0) is approved; otherwise the loop goes on, and
                    // false comes back if no area has a pending check.
                    if (check != null && check.getIntValue("state") == 0) {
                        check.put("state", 2);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public Object answer(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        String[] v;
        if (route.equals("login/third/party/login/jform")) {
            // Signs over all form values in the map's iteration order, unlike the other routes,
            // which list their fields explicitly.
            BackendServer.checkSum(ex, form.values().toArray());
            // Example: thirdPartyId 2 and openId abc give the key "2:abc", which also becomes the
            // new account's username.
            String key = form.get("thirdPartyId") + ":" + form.get("openId");
            Long ssId = thirdParty.get(key);
            if (ssId == null) {
                ssId = server.nextSsId++;
                // mobileExists 2 marks an account with no phone, and binding a phone later sets it
                // to 1; the accId is "ss" plus the ssId, e.g. ss42.
                server.users.put(ssId, BackendServer.bean("ssId", ssId, "accId", "ss" + ssId, "token", UUID.randomUUID().toString(),
                        "username", key, "nickname", form.get("nickname"), "profilePath", form.get("profilePath"), "mobileExists", 2));
                thirdParty.put(key, ssId);
                // imAccount is called only on the first sign-in; later sign-ins just open a new
                // session for the stored user.
                BackendServer.imAccount(server.users.get(ssId));
            }
            return server.newSession(server.user(ssId));
        } else if (route.equals("account/forget/password/jform")) {
            BackendServer.checkSum(ex, form.get("mobile"), form.get("code"), form.get("newPwd"));
            // An unknown phone is refused before the code is looked at, so the refusal leaves the
            // SMS code unspent.
            refuseIf(!server.accounts.containsKey(form.get("mobile")), 4000002, "no such account");
            useCode(form.get("mobile"), form.get("code"));
            server.passwords.put(form.get("mobile"), form.get("newPwd"));
            return true;
        } else if ((v = BackendServer.match(route, "account/edit/password/*/jform")) != null) {
            BackendServer.checkSum(ex, v[0], form.get("mobile"), form.get("code"), form.get("newPwd"));
            JSONObject me = server.session(v[0]);
            // The form's phone must be the session user's own; otherwise 4000002 is thrown before
            // any code is spent.
            refuseIf(!form.get("mobile").equals(me.getString("mobile")), 4000002, "not your phone");
            useCode(form.get("mobile"), form.get("code"));
            server.passwords.put(form.get("mobile"), form.get("newPwd"));
            return true;
        } else if ((v = BackendServer.match(route, "account/bind/phone/*/jform")) != null) {
            BackendServer.checkSum(ex, v[0], form.get("mobile"), form.get("code"));
            JSONObject me = server.session(v[0]);
            // Refused with 4000120 when another account already uses the phone or this account
            // already has one bound.
            refuseIf(server.accounts.containsKey(form.get("mobile")) || me.getIntValue("mobileExists") == 1, 4000120, "phone bound");
            useCode(form.get("mobile"), form.get("code"));
            // No password is stored for the bound phone, so passwords has no entry for it until
            // forget/password sets one.
            setMobile(me, form.get("mobile"));
            return true;
        } else if ((v = BackendServer.match(route, "account/reset/mobile/*/jform")) != null) {
            // 1 changed, 4 wrong password, 5 new phone in use, 6 wrong code
            BackendServer.checkSum(ex, v[0], form.get("oldMobile"), form.get("password"), form.get("newMobile"), form.get("code"));
            JSONObject me = server.session(v[0]);
            String old = me.getString("mobile");
            String newMobile = form.get("newMobile");
            // The checks run in the order of codes 4, 5, 6, so a wrong password wins even when the
            // code is wrong too; a phone-less account (old null) gets 4, and no outcome other than
            // 1 changes anything.
            if (old == null || !old.equals(form.get("oldMobile")) || !form.get("password").equals(server.passwords.get(old))) {
                return 4L;
            } else if (server.accounts.containsKey(newMobile)) {
                return 5L;
            } else if (!form.get("code").equals(server.smsCode(newMobile))) {
                return 6L;
            }
            server.smsCodes.remove(newMobile);
            server.accounts.remove(old);
            // The password stored under the old phone is removed and put under the new one.
            server.passwords.put(newMobile, server.passwords.remove(old));
            setMobile(me, newMobile);
            return 1L;
        } else if (route.equals("account/requestidcheck/jform")) {
            BackendServer.checkSum(ex, form.get("loginKey"), form.get("name"), form.get("certNo"), form.get("picUrl"));
            long me = server.session(form.get("loginKey")).getLongValue("ssId");
            int state = idCheck(me).getIntValue("state");
            // A pending or approved check returns 0 and keeps the stored check; state -1 or any
            // other is replaced by a new pending request, which returns 1.
            if (state == 0 || state == 2) {
                return 0L;
            }
            idChecks.put(me, BackendServer.bean("name", form.get("name"), "certNo", form.get("certNo"), "picUrl", form.get("picUrl"), "state", 0));
            return 1L;
        } else if (route.equals("account/get/userid/auth/jform")) {
            BackendServer.checkSum(ex, form.get("loginKey"));
            return idCheck(server.session(form.get("loginKey")).getLongValue("ssId"));
        } else if ((v = BackendServer.match(route, "account/heart/beat/*/jform")) != null) {
            BackendServer.checkSum(ex, v[0]);
            // The heartbeat takes the ssId from the path rather than a login key.
            JSONObject user = server.user(BackendServer.parseLong(v[0]));
            user.put("lastActive", System.currentTimeMillis());
            // fastjson's getIntValue reads a missing frozen field as 0, so such an account answers
            // true.
            return user.getIntValue("frozen") == 0;
        }
        return null;
    }

    private JSONObject idCheck(long ssId) {
        // getOrDefault builds a fresh {state: -1} bean on every call, and that bean is never
        // stored.
        return idChecks.getOrDefault(ssId, BackendServer.bean("state", -1));
    }

    /** The account's phone becomes mobile, which is also its login name from now on. */
    private void setMobile(JSONObject user, String mobile) {
        user.put("mobile", mobile);
        user.put("viewMobile", mobile);
        user.put("username", mobile);
        user.put("mobileExists", 1);
        server.accounts.put(mobile, user);
    }

    private void useCode(String mobile, String code) throws BackendServer.Refused {
        // A missing code or one unequal to server.smsCode(mobile) is refused with 4000122; on a
        // match the code is removed, so each code works once.
        refuseIf(code == null || !code.equals(server.smsCode(mobile)), 4000122, "wrong code");
        server.smsCodes.remove(mobile);
    }

    private static void refuseIf(boolean refused, int code, String message) throws BackendServer.Refused {
        if (refused) {
            throw new BackendServer.Refused(code, message);
        }
    }
}
