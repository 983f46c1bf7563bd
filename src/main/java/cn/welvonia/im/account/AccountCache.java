/*
 * Holds the logged-in account's state in static fields shared across the app: the account string,
 * a lazily fetched SDK user record and a numeric user id. setAccount drops the cached record, so
 * the next getUserInfo reads the new account's record from the SDK's UserService. The other
 * methods read login status from NIMClient and the ssId from the current user, and fetch chat room
 * members, forwarding them to a listener.
 */
package cn.welvonia.im.account;

import cn.welvonia.Sheng;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class AccountCache {

    private static String account;

    private static NimUserInfo userInfo;

    private static int userId;

    public static void setUserInfo(NimUserInfo userInfo) {
        AccountCache.userInfo = userInfo;
    }

    /**
     * After clear() the user id is -1, while before any set it is 0, so callers cannot treat 0
     * as "never set".
     */
    public static void clear() {
        account = null;
        userInfo = null;
        userId = -1;
    }

    public static String getAccount() {
        return account;
    }

    public static int getUserId() {
        return userId;
    }

    public static void setUserId(int userId) {
        AccountCache.userId = userId;
    }

    public static void setAccount(String account) {
        // Clearing first keeps the previous account's record from being returned for the new one.
        AccountCache.userInfo = null;
        AccountCache.account = account;
    }


    /**
     * Synchronized so concurrent callers don't race on the lazy field; a null lookup result is not
     * kept, so the next call asks the SDK again.
     */
    public static synchronized NimUserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
        }
        return userInfo;
    }

    /**
     * ssId of the logged-in user, -1 when nobody is logged in.
     */
    public static long getSsId() {
        UserDomain user = Sheng.getInstance().getCurrentUser();
        return user == null ? -1L : user.getSsId();
    }

    public static boolean isLogined() {
        return NIMClient.getStatus() == StatusCode.LOGINED;
    }


    public static void fetchRoomMembers(String roomId, MemberQueryType type, final ICommonListener iCommonListener ) {
        // The result goes to onSuccess whatever the code or exception, so the listener must also
        // cope with a failed request's result.
        NIMClient.getService(ChatRoomService.class).fetchRoomMembers(roomId, type, 0L, 4).setCallback(new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                handleMembers(code, (List<ChatRoomMember>) result, exception);
            }

            public void handleMembers(int code, List<ChatRoomMember> members, Throwable exception){
                iCommonListener.onSuccess(members);
            }
        });
    }
}
