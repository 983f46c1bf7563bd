/*
 * Checks that another account's nickname appears in three places: the private chat title, the
 * conversation list row and the chat square's message row. One backend server is shared by the
 * class, and accounts log in through helpers from VoiceTabFragmentTest. A nickname is set by
 * logging in as that account and editing its profile. Each screen is then built fresh with
 * Robolectric for a second account. Lists are laid out at a fixed size so their rows exist as
 * views before they are read.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.listener;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.tabfragment.MessageFragment;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.impl.IAccountServiceImpl;
import server.BackendServer;

/** Other accounts' names, as the IM service answers them and as its messages carry them. */
@RunWith(RobolectricTestRunner.class)
public class PeerNameTest {

    /**
     * Started once before all tests and stopped after them, so its state carries from test to
     * test. Each test therefore uses mobile numbers of its own.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void privateChatTitleIsThePeersNickname() throws Exception {
        // named leaves the peer as the logged-in user, so the next line switches to the account
        // that opens the chat.
        UserDomain peer = named("13900000301", "小鹿");
        login(server, "13900000302");
        Intent intent = new Intent().putExtra("private_msg_ssid", peer.getSsId()).putExtra("private_msg_accid", peer.getAccId());
        YYSSendPrivateMsgActivity chat = Robolectric.buildActivity(YYSSendPrivateMsgActivity.class, intent).setup().get();
        assertEquals("小鹿", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());
    }

    @Test
    public void conversationRowShowsThePeersNickname() throws Exception {
        login(server, "13900000311");
        String me = Sheng.getInstance().getCurrentUser().getAccId();
        named("13900000312", "阿星");
        // Sent while logged in as 13900000312, to 13900000311. The following login switches back
        // so that the main tab lists a conversation from the peer.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "在吗"), false);
        login(server, "13900000311");

        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        View tab = null;
        // Keeps the view of the last MessageFragment found. If there is none, tab stays null and
        // the lookup below throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            tab = fragment instanceof MessageFragment ? fragment.getView() : tab;
        }
        RecyclerView conversations = tab.findViewById(R.id.mRecyclerView);
        assertEquals("阿星", ((TextView) lastRow(conversations).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void squareShowsAnotherMemberTheSendersName() throws Exception {
        login(server, "13900000321");
        // Read before the next login replaces the current user, because the second account must
        // see this sender's name.
        String sender = Sheng.getInstance().getCurrentUser().getNickname();
        YYSChatRoomSquareActivity square = enterSquare();
        ((EditText) square.findViewById(R.id.edt_chat_input)).setText("大家好");
        square.findViewById(R.id.send_button).performClick();

        login(server, "13900000322");
        View row = lastRow(enterSquare().findViewById(R.id.rv_chat_msg));
        assertEquals("大家好", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals(sender, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    /** A logged-in account whose profile has the given nickname. */
    private static UserDomain named(String mobile, String nickname) throws Exception {
        login(server, mobile);
        AtomicReference<Object> done = new AtomicReference<>();
        // Only the nickname matters to these tests. The wait accepts only a UserDomain, not just
        // any value the listener stores.
        IAccountServiceImpl.getInstance().editUserInfo(nickname, "", "", 1, "2000-01-01", "", "", 0, listener(done));
        waitFor(() -> done.get() instanceof UserDomain);
        return (UserDomain) done.get();
    }

    private static YYSChatRoomSquareActivity enterSquare() throws Exception {
        // Clearing the presenter first means the wait below can only succeed once the newly built
        // activity has set its own presenter, not one left from an earlier entry.
        Sheng.getRoomTempCache().setChatSquarePresenter(null);
        YYSChatRoomSquareActivity square = Robolectric.buildActivity(YYSChatRoomSquareActivity.class).setup().get();
        waitFor(() -> Sheng.getRoomTempCache().getChatSquarePresenter() != null);
        return square;
    }

    private static View lastRow(RecyclerView list) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying out at 720×1280 makes the RecyclerView create row views. The last
        // child is the last row that fits in that height.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(list.getChildCount() - 1);
    }
}
