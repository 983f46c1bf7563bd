package server;

import static server.BackendServer.bean;
import static server.BackendServer.checkSum;
import static server.BackendServer.match;
import static server.BackendServer.page;
import static server.BackendServer.parseLong;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths resting on the group-room area's data: the check of a red-envelope token found on the
 * clipboard (the envelope, if the token opens one in that room), and each skill's song sheet: songs
 * of the library its owner can sing, added, removed and moved to the top.
 */
class ExtraEndpoints implements BackendServer.Endpoints {

    private final BackendServer server;
    private final Map<Long, List<JSONObject>> songSheets = new HashMap<>();
    private long nextSheetId = 1;

    ExtraEndpoints(BackendServer server) {
        this.server = server;
    }

    private GroupRoomEndpoints groupRooms() {
        for (BackendServer.Endpoints area : server.areas) {
            if (area instanceof GroupRoomEndpoints) {
                return (GroupRoomEndpoints) area;
            }
        }
        throw new IllegalStateException("no group-room area");
    }

    private List<JSONObject> sheet(String skillId) throws BackendServer.Refused {
        return songSheets.computeIfAbsent(parseLong(skillId), k -> new ArrayList<>());
    }

    @Override
    public Object answer(HttpExchange ex, String route, Map<String, String> form) throws BackendServer.Refused {
        if (route.equals("hb/get/token/hb/usability/jform")) {
            checkSum(ex, form.get("crId"), form.get("hbToken"));
            JSONObject packet = groupRooms().tokenPacket(form.get("hbToken"));
            if (packet == null || !String.valueOf(packet.get("crId")).equals(form.get("crId"))) {
                throw new BackendServer.Refused(4000400, "no such red envelope");
            }
            return packet;
        }
        String[] v;
        if ((v = match(route, "skill/get/skill/song/sheet/*/*/*/jform")) != null) {
            checkSum(ex, v[0], v[1], v[2]);
            return page(sheet(v[0]), parseLong(v[1]), parseLong(v[2]));
        } else if ((v = match(route, "skill/submit/skill/song/sheet/*/jform")) != null) {
            checkSum(ex, v[0], form.get("skillId"), form.get("omId"));
            server.session(v[0]);
            JSONObject song = groupRooms().librarySong(parseLong(form.get("omId")));
            if (song == null) {
                throw new BackendServer.Refused(4000400, "no such song");
            }
            List<JSONObject> sheet = sheet(form.get("skillId"));
            for (JSONObject item : sheet) {
                if (item.getLongValue("omId") == song.getLongValue("omId")) {
                    return 0L;
                }
            }
            sheet.add(bean("sheetId", nextSheetId++, "omId", song.get("omId"), "omName", song.get("omName"), "singerName", song.get("singerName")));
            return 1L;
        } else if ((v = match(route, "skill/del/skill/song/sheet/*/jform")) != null) {
            checkSum(ex, v[0], form.get("skillId"), form.get("sheetId"));
            server.session(v[0]);
            long sheetId = parseLong(form.get("sheetId"));
            return sheet(form.get("skillId")).removeIf(item -> item.getLongValue("sheetId") == sheetId) ? 1L : 0L;
        } else if ((v = match(route, "skill/chang/song/sheet/position/*/jform")) != null) {
            // type 1: to the top of the sheet
            checkSum(ex, v[0], form.get("skillId"), form.get("sheetId"), form.get("type"));
            server.session(v[0]);
            List<JSONObject> sheet = sheet(form.get("skillId"));
            for (JSONObject item : sheet) {
                if (item.getLongValue("sheetId") == parseLong(form.get("sheetId"))) {
                    sheet.remove(item);
                    sheet.add(0, item);
                    return 1L;
                }
            }
            return 0L;
        }
        return null;
    }
}
