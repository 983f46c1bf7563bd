package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.BackendServer.bean;
import static server.BackendServer.checkSum;
import static server.BackendServer.match;
import static server.BackendServer.page;
import static server.BackendServer.parseLong;

/**
 * The backend stand-in's paths for what happens inside a group K room: the song library
 * (accompaniment search and the original-singer chart), whose accompaniment and lyric files are
 * the operator's data on the server's /files/ store. The operator's hall has the first room
 * background ("0"); the operator also runs an open type-1 KTV room, where members' tools need no
 * owner VIP level.
 */
public class GroupRoomEndpoints implements BackendServer.Endpoints {

    private static final String HALL = "100000";

    private final long ktvRoom;
    private final List<JSONObject> songs = new ArrayList<>();
    private final List<JSONObject> originals = new ArrayList<>();

    GroupRoomEndpoints(BackendServer server) {
        try {
            server.room(HALL).put("roomBg", "0");
            JSONObject ktv = server.newRoom(server.user(10000L), "官方K歌房");
            ktv.put("type", 1);
            ktv.put("state", 1);
            ktv.put("roomBg", "0");
            ktvRoom = ktv.getLongValue("crId");
        } catch (BackendServer.Refused e) {
            throw new IllegalStateException(e);
        }
        song(server, 1, "月亮代表我的心", "邓丽君", true);
        song(server, 2, "甜蜜蜜", "邓丽君", true);
        song(server, 3, "后来", "刘若英", false);
    }

    /** The crId of the operator's KTV room. */
    public static long ktvRoom(BackendServer server) {
        for (BackendServer.Endpoints area : server.areas) {
            if (area instanceof GroupRoomEndpoints) {
                return ((GroupRoomEndpoints) area).ktvRoom;
            }
        }
        throw new IllegalStateException("no group room endpoints");
    }

    /** A type-1 song: an accompaniment and its LRC lyrics, both on the file store. */
    private void song(BackendServer server, int omId, String name, String singer, boolean original) {
        String files = "/files/song/" + omId;
        server.files.put(files + ".mp3", ("ID3 accompaniment " + omId).getBytes(StandardCharsets.UTF_8));
        server.files.put(files + ".lrc", ("[00:01.00]" + name + "\n[00:05.00]" + singer + "\n").getBytes(StandardCharsets.UTF_8));
        String url = "http://127.0.0.1:" + BackendServer.PORT + files;
        JSONObject song = bean("omId", omId, "omName", name, "singerName", singer, "type", 1,
                "coverPath", "", "karaokeUrl", url + ".mp3", "lrc", url + ".lrc");
        songs.add(song);
        if (original) {
            originals.add(song);
        }
    }

    @Override
    public Object answer(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        String[] v;
        if ((v = match(route, "song/search/songs/*/*/jform")) != null) {
            String keyword = form.get("keyword");
            checkSum(ex, keyword);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject song : songs) {
                if (keyword != null && (song.getString("omName").contains(keyword) || song.getString("singerName").contains(keyword))) {
                    found.add(song);
                }
            }
            return page(found, parseLong(v[0]), parseLong(v[1]));
        } else if (route.equals("song/get/original/record/list/jform")) {
            checkSum(ex);
            return originals;
        }
        return null;
    }
}
