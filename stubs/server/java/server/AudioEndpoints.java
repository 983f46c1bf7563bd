package server;

import static server.BackendServer.bean;
import static server.BackendServer.checkSum;
import static server.BackendServer.page;
import static server.BackendServer.parseLong;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's room audio works. The server records a room from start to end (audioCode
 * 200; 400 a recording of the room runs already, 503 none runs) into a file of its /files/ store,
 * whose URL the end answers in audioMemo; the room's stream is a stand-in that carries no sound,
 * so the file holds the recording's span only. A work published with its cover and that file is
 * listed in its room, newest first; one seen by admins only (visibility 2) is listed to the room's
 * owner alone, who may delete any of the room's works or change who sees them.
 */
class AudioEndpoints implements BackendServer.Endpoints {

    private final BackendServer server;
    /** The rooms being recorded: crId to the start time. */
    private final Map<Long, Long> recording = new HashMap<>();
    private final List<JSONObject> audios = new ArrayList<>();
    private long nextId = 1;

    AudioEndpoints(BackendServer server) {
        this.server = server;
    }

    @Override
    public Object answer(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        String key = form.get("loginKey");
        if (route.equals("audio/start/jform") || route.equals("audio/end/jform") || route.equals("audio/cancel/jform")) {
            checkSum(ex, key, form.get("crId"));
            server.session(key);
            long crId = server.room(form.get("crId")).getLongValue("crId");
            Long start = recording.get(crId);
            if (route.equals("audio/start/jform")) {
                if (start != null) {
                    return bean("audioCode", 400L, "audioMemo", "录制已经开始了");
                }
                recording.put(crId, System.currentTimeMillis());
                return bean("audioCode", 200L, "audioMemo", "");
            } else if (start == null) {
                return bean("audioCode", 503L, "audioMemo", "没有录制");
            }
            recording.remove(crId);
            if (route.equals("audio/cancel/jform")) {
                return bean("audioCode", 200L, "audioMemo", "");
            }
            long end = System.currentTimeMillis();
            String path = "/files/audio/" + crId + "-" + end + ".mp3";
            server.files.put(path, ("ID3 recording of room " + crId + " from " + start + " to " + end).getBytes(StandardCharsets.UTF_8));
            return bean("audioCode", 200L, "audioMemo", "http://127.0.0.1:" + BackendServer.PORT + path);
        } else if (route.equals("audio/publish/audio/jform")) {
            // 1 published, 0 without cover or audio
            checkSum(ex, key, form.get("crId"), form.get("theme"), form.get("visibility"), form.get("audioCoverUrl"), form.get("audioUrl"));
            JSONObject me = server.session(key);
            JSONObject room = server.room(form.get("crId"));
            if (isEmpty(form.get("audioCoverUrl")) || isEmpty(form.get("audioUrl"))) {
                return 0L;
            }
            audios.add(0, bean("audioId", nextId++, "ssId", me.getLongValue("ssId"), "crId", room.getLongValue("crId"),
                    "nickname", me.get("nickname"), "profilePath", me.get("profilePath"), "audioCoverUrl", form.get("audioCoverUrl"),
                    "audioUrl", form.get("audioUrl"), "theme", form.get("theme"), "visibility", (int) parseLong(form.get("visibility")),
                    "addDate", System.currentTimeMillis()));
            return 1L;
        } else if (route.equals("audio/get/audio/list/jform") || route.equals("audio/get/recent/audio/one/jform")) {
            boolean recent = route.contains("/recent/");
            if (recent) {
                checkSum(ex, key, form.get("crId"));
            } else {
                checkSum(ex, key, form.get("crId"), form.get("offset"), form.get("count"));
            }
            long me = server.session(key).getLongValue("ssId");
            JSONObject room = server.room(form.get("crId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject audio : audios) {
                if (audio.getLongValue("crId") == room.getLongValue("crId")
                        && (audio.getIntValue("visibility") != 2 || room.getLongValue("ssId") == me)) {
                    list.add(audio);
                }
            }
            if (recent) {
                return bean("audioNum", list.size(), "list", page(list, 0, 1));
            }
            return page(list, parseLong(form.get("offset")), parseLong(form.get("count")));
        } else if (route.equals("audio/del/single/audio/jform") || route.equals("audio/edit/visibility/jform")) {
            // 1 done, 0 no such work or not the room owner's to handle
            boolean delete = route.startsWith("audio/del/");
            if (delete) {
                checkSum(ex, key, form.get("audioId"));
            } else {
                checkSum(ex, key, form.get("audioId"), form.get("crId"), form.get("visibility"));
            }
            long me = server.session(key).getLongValue("ssId");
            for (JSONObject audio : audios) {
                if (audio.getLongValue("audioId") == parseLong(form.get("audioId"))) {
                    if (server.rooms.get(audio.getLong("crId")).getLongValue("ssId") != me) {
                        return 0L;
                    } else if (delete) {
                        audios.remove(audio);
                    } else {
                        audio.put("visibility", (int) parseLong(form.get("visibility")));
                    }
                    return 1L;
                }
            }
            return 0L;
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
