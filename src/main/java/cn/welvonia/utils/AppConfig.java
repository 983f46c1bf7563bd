/*
 * Reads and writes single settings in one SharedPreferences file named after the app's package
 * name, reached through Sheng.getInstance(). Each setter opens an editor, puts one key and calls
 * commit, which writes to storage synchronously on the calling thread; setGrabOrder puts two keys
 * in one commit. Some setters return commit's boolean and others drop it. Each getter returns a
 * fixed default when its key is absent, and these defaults differ between methods: -1, 0, "",
 * true, false, 0.3f, 1.3f, 1 or -100. A getter must use the same key string and the same type as
 * its setter, because reading a key stored under another type throws ClassCastException.
 */
package cn.welvonia.utils;

import android.content.SharedPreferences;

import cn.welvonia.Sheng;

public class AppConfig {

    /**
     * Stores the chat square id as a string; the result of commit is not returned, so the caller
     * cannot see whether the write succeeded.
     */
    public static void setChatSquareId(String chatId) {
        Sheng mainApp = Sheng.getInstance();
        // Every method opens this same private file named by the package name, so keys from all
        // methods share one namespace and must not collide.
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ChatSquareId", chatId);
        // commit blocks until the value is on disk, unlike apply, so the new value is persisted
        // once this returns.
        editor.commit();
    }

    public static String getChatSquareId() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns "" when no id has been stored, so callers cannot tell an unset id from one set
        // to the empty string.
        return prefs.getString("ChatSquareId", "");
    }


    /**
     * @brief 获取通话是否支持AAC的返回码
     */
    public static int getAacPlaySupport() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns 0 when no AAC support code has been stored yet.
        return prefs.getInt("app.aacplay.support", 0);
    }

    /**
     * @brief 设置通话是否支持AAC的返回码
     */
    public static boolean setAacPlaySupport(int aacPlaySupport) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("app.aacplay.support", aacPlaySupport);
        // Returns true only if commit managed to write the new value to storage.
        return editor.commit();
    }


    /**
     * @category 设置已经登录用户的userId
     */
    public static boolean setLoginUserSsid(long uid) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored with putLong, so it must be read back with getLong; getLoginUserSsid does that
        // with the same key.
        editor.putLong("cn.welvonia.loginuserssid", uid);
        return editor.commit();
    }

    /**
     * @category 获取已经登录用户的userId
     */
    public static long getLoginUserSsid() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns -1 when no user id has been stored, so -1 is the value that means "no logged-in
        // user recorded".
        return prefs.getLong("cn.welvonia.loginuserssid", -1);
    }

    /**
     * @category 设置脱敏的用户mobile
     */
    public static boolean setViewMobile(String veiwMobile) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Per the SharedPreferences.Editor contract, passing null here removes the key, after
        // which getViewMobile returns "".
        editor.putString("cn.welvonia.viewMobile", veiwMobile);
        return editor.commit();
    }

    /**
     * @category 获取已经登录用户脱敏的mobile
     */
    public static String getViewMobile() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs.getString("cn.welvonia.viewMobile", "");
    }

    /**
     * @category 设置Account Name
     */
    public static void setUserAccount(String account) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // This key uses a different prefix from most keys in this class; getUserAccount must keep
        // exactly the same string.
        editor.putString("cn.agora.username", account);
        editor.commit();
    }

    /**
     * @category 获取Account Name
     */
    public static String getUserAccount() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns "" when no account name has been stored.
        return prefs.getString("cn.agora.username", "");
    }

    /**
     * @catagory set user token
     */

    public static void setUserToken(String token) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key must stay identical to the one in getUserToken; the commit result is not
        // returned to the caller.
        editor.putString("cn.agora.token", token);
        editor.commit();
    }

    /**
     * @category 获取Token
     */
    public static String getUserToken() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns "" when no token has been stored.
        return prefs.getString("cn.agora.token", "");
    }

    /**
     * @category 设置用户密码
     */
    public static void setUserPassword(String password) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored under its own key and read back unchanged by getUserPassword; the commit result
        // is not returned.
        editor.putString("cn.welvonia.password", password);
        editor.commit();
    }

    /**
     * @category 获取用户密码
     */
    public static String getUserPassword() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs.getString("cn.welvonia.password", "");
    }

    /**
     * @category 设置用户名
     */
    public static void setUserName(String userName) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The user name key is separate from the account key used by setUserAccount, so the two
        // values are kept apart.
        editor.putString("cn.welvonia.username", userName);
        editor.commit();
    }

    /**
     * @category 获取用户名
     */
    public static String getUserName() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs.getString("cn.welvonia.username", "");
    }

    /**
     * @category 设置是否记住密码
     */
    public static boolean setKeepPassword(boolean isKeep) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("cn.welvonia.keeppassword", isKeep);
        return editor.commit();
    }

    /**
     * @category 获取是否记住密码
     */
    public static boolean getKeepPassword() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Defaults to true, so keeping the password counts as on until setKeepPassword(false) has
        // been committed.
        return prefs.getBoolean("cn.welvonia.keeppassword", true);
    }

    /**
     * Stores the login method as an int; getLoginMethod returns -1 while this has never been
     * called.
     */
    public static boolean setLoginMethod(int loginMethod) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("cn.welvonia.loginmethod", loginMethod);
        return editor.commit();
    }

    /**
     * @category 获取login_method，未设置时为-1
     */
    public static int getLoginMethod() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs.getInt("cn.welvonia.loginmethod", -1);
    }

    /**
     * The Integer argument is unboxed for putInt, so passing null throws NullPointerException
     * before anything is written.
     */
    public static void setKRoomSongInfoId(Integer songinfoId) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("kroom_songinfoId.click", songinfoId);
        editor.commit();
    }

    /**
     * Boxes the int from getInt, so the result is never null and is 0 when no id has been stored.
     */
    public static Integer getKRoomSongInfoId() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs.getInt("kroom_songinfoId.click", 0);
    }

    /**
     * Reads any boolean key from this same file with default false; for example
     * getBooleanByKey("CallSurplusPush") returns the same value as getCallSurplusPush. A key
     * holding a non-boolean value throws ClassCastException.
     */
    public static boolean getBooleanByKey(String key) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public static boolean setCallSurplusPush(boolean enabled) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // This key name also prefixes "CallSurplusPush_time", but the two are separate entries
        // with different types.
        editor.putBoolean("CallSurplusPush", enabled);
        return editor.commit();
    }

    public static boolean getCallSurplusPush() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs.getBoolean("CallSurplusPush", false);
    }


    /**
     * Stores a long time value; getCallSurplusPushTime returns 0 when it has never been set.
     */
    public static boolean setCallSurplusPushTime(long time) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("CallSurplusPush_time", time);
        return editor.commit();
    }

    public static long getCallSurplusPushTime() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs.getLong("CallSurplusPush_time", 0);
    }

    public static boolean setDatingCharmTime(long time) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores a long time value under its own key; getDatingCharmTime returns 0 when it has
        // never been set.
        editor.putLong("DatingCharmTime", time);
        return editor.commit();
    }

    public static long getDatingCharmTime() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs.getLong("DatingCharmTime", 0);
    }


    public static boolean setExpenseSumTime(long time) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores a long time value; getExpenseSumTime returns 0 when it has never been set.
        editor.putLong("ExpenseSumTime", time);
        return editor.commit();
    }

    public static long getExpenseSumTime() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs.getLong("ExpenseSumTime", 0);
    }


    /**
     * Writes an int under any caller-given key in the shared file; for example
     * setIntByKey("chat_room_vol", 5) makes getChatRoomVol return 5.
     */
    public static boolean setIntByKey(String key, int value) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getIntByKey(String key) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns 0 for an absent key, which callers cannot tell apart from a stored 0.
        return prefs.getInt(key, 0);
    }

    /**
     * @category 设置自动播放或手动播放
     */
    public static boolean setAutoPlay(boolean isPlay) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("cn.welvonia.autoplay", isPlay);
        return editor.commit();
    }

    /**
     * @category 获取自动播放或手动播放
     */
    public static boolean getAutoPlay() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Defaults to false, so playback counts as manual until setAutoPlay(true) has been
        // committed.
        return prefs.getBoolean("cn.welvonia.autoplay", false);
    }

    public static boolean setSysMes(long sysMes) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Stores a long under the sysmes key; getSysMes returns 0 when it has never been set.
        edit.putLong("cn.welvonia.sysmes", sysMes);
        return edit.commit();
    }

    public static long getSysMes() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs.getLong("cn.welvonia.sysmes", 0);
    }

    public static boolean setAccomyVolume(float vol) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("app.kmusic.accomyVolume", vol);
        return editor.commit();
    }

    public static float getAccomyVolume() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Accompaniment volume is a float with default 0.3f when never set.
        return prefs.getFloat("app.kmusic.accomyVolume", 0.3f);
    }

    public static boolean setEffectVolume(int vol) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Effect volume is stored as an int, unlike the accompaniment and microphone volumes,
        // which are floats; mixing the types for one key throws ClassCastException on read.
        editor.putInt("app.kmusic.effectVolume", vol);
        return editor.commit();
    }

    public static int getEffectVolume() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs.getInt("app.kmusic.effectVolume", 0);
    }

    public static boolean setMicroVolume(float vol) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("app.kmusic.microVolume", vol);
        return editor.commit();
    }

    public static float getMicroVolume() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Microphone volume defaults to 1.3f when never set.
        return prefs.getFloat("app.kmusic.microVolume", 1.3f);
    }

    public static boolean setChatRoomVol(int volume) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("chat_room_vol", volume);
        return edit.commit();
    }

    public static int getChatRoomVol() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns 0 when no chat room volume has been stored.
        return prefs.getInt("chat_room_vol", 0);
    }


    public static boolean setServiceRoomId(int roomId) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("service_roomId", roomId);
        return edit.commit();
    }

    public static int getServiceRoomId() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns -1 when no room id has been stored, so -1 marks "none".
        return prefs.getInt("service_roomId", -1);
    }

    public static boolean setSeatNum(int num) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("seatNum", num);
        return edit.commit();
    }

    public static int getSeatNum() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns -1 when no seat number has been stored.
        return prefs.getInt("seatNum", -1);
    }


    public static boolean setGrabOrder(boolean unRead, int num) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Both keys are put on one editor, so a single commit writes the unread flag and the count
        // together.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("rab_order_unread", unRead);
        edit.putInt("rab_order_num", num);
        return edit.commit();
    }

    /**
     * Returns the whole preference file instead of one value; callers read "rab_order_unread" and
     * "rab_order_num", written by setGrabOrder, from it themselves.
     */
    public static SharedPreferences getGrabOrderChange() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        return prefs;
    }

    /**
     * 存储聊天室背景版本号
     */
    public static boolean setChatRoomVersion(float num) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat("chat_room_version", num);
        return edit.commit();
    }

    public static float getChatRoomVersion() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // The int literal 1 is widened to 1.0f, the version returned when none has been stored.
        return prefs.getFloat("chat_room_version", 1);
    }


    /**
     * 存储分享歌曲模式
     */
    public static boolean setShareSongMode(int num) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("share_song_mode", num);
        return edit.commit();
    }

    public static int getShareSongMode() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns 0 when no share mode has been stored.
        return prefs.getInt("share_song_mode", 0);
    }


    /**
     * 存储分享歌曲音量
     */
    public static boolean setShareSongVolume(int num) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("share_song_volume", num);
        return edit.commit();
    }

    public static int getShareSongVolume() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns -1 when no share volume has been stored, unlike the share mode, whose default is
        // 0.
        return prefs.getInt("share_song_volume", -1);
    }

    /**
     * Writes a long under any caller-given key; it shares the file with the named getters above.
     */
    public static boolean setLongByKey(String key, long value) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLongByKey(String key) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Defaults to -100, not the 0 or -1 used elsewhere; for example an absent
        // "CallSurplusPush_time" gives -100 here but 0 from getCallSurplusPushTime.
        return prefs.getLong(key, -100);
    }

    /**
     * 获取维护的红包列表token
     */
    public static String getHBTokenStr() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp
                .getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns "" when no token list string has been stored under this key.
        return prefs.getString("Chat_hbToken_str", "");
    }

    /**
     * 设置是否正在批量发送私信(批量分享)
     */
    public static boolean setBatchSending(boolean sending) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp.getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The flag can be read back with getBooleanByKey("batch_sending"), which gives false when
        // it was never set.
        editor.putBoolean("batch_sending", sending);
        return editor.commit();
    }

    /**
     * 设置我的房间是否已创建
     */
    public static boolean setMyRoomIsCreate(boolean isCreate) {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp.getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("myRoom_is_create", isCreate);
        return editor.commit();
    }

    public static boolean getMyRoomIsCreate() {
        Sheng mainApp = Sheng.getInstance();
        SharedPreferences prefs = mainApp.getSharedPreferences(mainApp.getPackageName(), Sheng.MODE_PRIVATE);
        // Returns false until setMyRoomIsCreate(true) has been committed.
        return prefs.getBoolean("myRoom_is_create", false);
    }

}
