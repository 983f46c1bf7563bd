/*
 * Null-safe string checks, plus id checks that treat any value at or below 0 as missing. Also
 * provides display helpers for lyrics, nicknames and constellations. The ssid and id predicates
 * all forward to isEmpty(long), and hasText forwards to isNotBlank.
 */
package cn.welvonia.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 字符串与 id 的判断、显示格式
 */
public class StringUtils {
    /** 排行榜头部昵称最多显示的字数 */
    public static final int NICKNAME_MAX_LENGTH = 6;

    /**
     * Runs parallel to months 0–11. A day below the edge keeps that month's entry; any later day
     * takes the next one. CONSTELLATIONS has 13 entries so that month 11 can step to index 12,
     * which repeats index 0.
     */
    private static final int[] CONSTELLATION_EDGE_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 没有的 id(未登录时保存的 ssid 为 -1)
     */
    public static boolean isEmpty(long id) {
        // Zero counts as missing too, not just -1.
        return id <= 0;
    }

    public static boolean isInvalid(long ssId) {
        return isEmpty(ssId);
    }

    public static boolean isSpecialSsid(long ssId) {
        return isEmpty(ssId);
    }

    public static boolean isFilteredSsId(long ssId) {
        return isEmpty(ssId);
    }

    public static boolean isFilteredId(long id) {
        return isEmpty(id);
    }

    public static boolean isBlank(String str) {
        // trim removes every char at or below space, so text made only of spaces and tabs is
        // blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean hasText(String str) {
        return isNotBlank(str);
    }

    public static int toInt(int value) {
        return value;
    }

    /**
     * 歌词等要显示的文字: null 显示为空串
     */
    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }

    /**
     * 昵称超过 NICKNAME_MAX_LENGTH 个字时截断并加 "..."
     */
    public static String formatNickname(String nickname) {
        if (nickname == null || nickname.length() <= NICKNAME_MAX_LENGTH) {
            return nickname;
        }
        // Length counts Java chars. For example, an 8-char nickname keeps its first 6 chars
        // followed by "...".
        return nickname.substring(0, NICKNAME_MAX_LENGTH) + "...";
    }

    public static String getConstellation(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Month and day are read in the default time zone.
        return getConstellation(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * @param month 月份, 从 0 开始(与 Calendar.MONTH 相同)
     * @param day   日
     */
    public static String getConstellation(int month, int day) {
        // Month 0 day 15: 15 < 20 gives index 0. Month 11 day 25: 25 ≥ 22 gives index 12. A month
        // outside 0–11 throws ArrayIndexOutOfBoundsException.
        return day < CONSTELLATION_EDGE_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
    }
}
