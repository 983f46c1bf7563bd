package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The update server's version check, GET /api/version/update/android/{version}/{appId}/{channel}/SH/{model}:
 * an update is needed when the operator has released a version newer than the one asking. Its APK
 * is fetched from the file store under /files/apk/. Nothing is released until release() is called
 * (only a test calls it).
 */
public class VersionEndpoints {

    private static String latest;
    private static String description;

    /** The operator releases version with its release notes. */
    public static synchronized void release(String version, String notes) {
        latest = version;
        description = notes;
    }

    static void check(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        JSONObject answer = new JSONObject(true);
        if (path.length != 10 || !"update".equals(path[3]) || !"android".equals(path[4])) {
            answer.put("code", 404);
            answer.put("message", "no such path");
            send(ex, 404, answer);
            return;
        }
        JSONObject info = new JSONObject(true);
        synchronized (VersionEndpoints.class) {
            boolean newer = latest != null && compare(latest, path[5]) > 0;
            info.put("needUpdate", newer);
            if (newer) {
                info.put("description", description);
                info.put("url", "apk/" + path[6] + "-" + latest + ".apk");
            }
        }
        answer.put("code", 0);
        answer.put("message", "ok");
        answer.put("content", info);
        send(ex, 200, answer);
    }

    /** Compares dotted version names part by part as numbers. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void send(HttpExchange ex, int status, JSONObject answer) throws IOException {
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
