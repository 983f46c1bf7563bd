package server;

import cn.welvonia.utils.CheckSumUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * keeps everything in memory and computes each answer from the requests it got. It serves the file
 * store under /files/ (PUT stores, GET fetches back) and the /api/sheng/ paths the app calls. API
 * answers are {"code":0,"message":"ok","content":...}; a refused request gets HTTP 400 (401 for a
 * wrong checkSum header) with {"code":N,"message":...}. Run main() to serve until the process ends.
 */
public class BackendServer {

    public static final int PORT = 18480;

    private HttpServer http;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private long nextSsId = 10001;

    public static void main(String[] args) throws IOException {
        new BackendServer().start();
        System.out.println("backend stand-in on http://127.0.0.1:" + PORT);
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/files/", this::file);
        http.createContext("/api/sheng/", this::api);
        http.start();
    }

    public synchronized void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to mobile, as a phone would show it. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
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

    private void api(HttpExchange ex) throws IOException {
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

    private Object smsCode(HttpExchange ex, Map<String, String> form) throws Refused {
        checkSum(ex, form.values().toArray());
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(form.get("mobile"), code);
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
        user.put("accId", "acc" + ssId);
        user.put("token", UUID.randomUUID().toString());
        user.put("username", mobile);
        user.put("mobile", mobile);
        user.put("nickname", "user" + ssId);
        accounts.put(mobile, user);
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

    private JSONObject newSession(JSONObject user) {
        String loginKey = UUID.randomUUID().toString().replace("-", "");
        user.put("loginKey", loginKey);
        sessions.put(loginKey, user);
        return user;
    }

    /** The app signs the listed values, joined with '&', into the checkSum header. */
    private static void checkSum(HttpExchange ex, Object... signed) throws Refused {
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

    private static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
