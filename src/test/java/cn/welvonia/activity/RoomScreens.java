package cn.welvonia.activity;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.listener;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import server.BackendServer;

/**
 * What the room screens' tests share: accounts registered through the app's account service, rooms
 * set up with the app's room services as the own-room screens do, and entering a room through the
 * login screen and the app's own entry flow.
 */
final class RoomScreens {

    private static final Map<String, UserDomain> accounts = new HashMap<>();

    private RoomScreens() {
    }

    /** The app's service request, waited for: its result, or the exception it failed with. */
    static Object call(Consumer<ICommonListener> request) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        request.accept(listener(done));
        waitFor(() -> done.get() != null);
        return done.get();
    }

    /** mobile's account, registered the first time as the register screen does. */
    static UserDomain account(BackendServer server, String mobile) throws Exception {
        if (!accounts.containsKey(mobile)) {
            call(l -> IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, l));
            accounts.put(mobile, (UserDomain) call(l -> IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", l)));
        }
        return accounts.get(mobile);
    }

    /** user's request through the app's services, as if their phone made it. */
    static Object as(UserDomain user, Consumer<ICommonListener> request) throws Exception {
        Sheng.getInstance().setCurrentUser(user);
        try {
            return call(request);
        } finally {
            Sheng.getInstance().setCurrentUser(null);
        }
    }

    /** mobile's own room in mode showType, free mic, set up as the own-room screens do. */
    static long ownRoom(BackendServer server, String mobile, String showType) throws Exception {
        UserDomain owner = account(server, mobile);
        ChatRoomInfoDomain room = (ChatRoomInfoDomain) as(owner, l -> IChatRoomServiceImpl.getInstance().createRoom(l));
        String crId = String.valueOf(room.getCrId());
        as(owner, l -> IChatRoomServiceImpl.getInstance().updateChatRoom(crId, 0, "我的房间", "0", "", 1, 2, 1, 0, showType, l));
        return room.getCrId();
    }

    /** user takes seat mic of the free-mic room crId, as a tap on the seat does. */
    static void seat(UserDomain user, long crId, int mic) throws Exception {
        as(user, l -> IChatRoomServiceImpl.getInstance().takeFreeMic(String.valueOf(crId), mic, 0, l));
    }

    /** mobile logs in through the login screen; answers that screen. */
    static YYSLoginActivity login(BackendServer server, String mobile) throws Exception {
        account(server, mobile);
        // each user is on a phone of their own: no room is kept from another user's visit
        Sheng.getRoomTempCache().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        YYSLoginActivity login = Robolectric.buildActivity(YYSLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw1234");
        login.findViewById(R.id.btn_login).performClick();
        // a new user's profile is not complete: the login ends on the profile screen
        waitForActivity(login, YYSUserInfoActivity.class);
        return login;
    }

    /** mobile logs in and enters room crId as the app does; answers the room screen. */
    static YYSGroupKRoomActivity enter(BackendServer server, String mobile, long crId) throws Exception {
        YYSLoginActivity login = login(server, mobile);
        login.enterRoom(crId, null);
        Intent intent = waitForActivity(login, YYSGroupKRoomActivity.class);
        YYSGroupKRoomActivity room = Robolectric.buildActivity(YYSGroupKRoomActivity.class, intent).setup().get();
        idle(50);
        return room;
    }

    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The list's row at position, once laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The texts (view textId of each row) of the group room's message list, laid out where the room put it, below the seats. */
    static String messages(YYSGroupKRoomActivity room, int textId) {
        RecyclerView list = room.findViewById(R.id.msgRecyclerView);
        list.measure(0, 0);
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + 720, list.getTop() + 12800);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append('\n');
        }
        return texts.toString();
    }
}
