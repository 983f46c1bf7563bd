/*
 * Checks that a private message shows up in the message tab's conversation list and that tapping
 * the conversation opens the chat with its sender. Two accounts log in in turn so their IM account
 * ids can be recorded. The second account sends a text to the first through the NIM MsgService,
 * and the first logs back in before the main tabs are built.
 */
package cn.welvonia.activity.tabfragment;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSMainTabActivity;
import cn.welvonia.activity.YYSSendPrivateMsgActivity;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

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
    public void aConversationIsListedAndOpensTheChat() throws Exception {
        login(server, "13900000151");
        // Recorded before the next login changes the current user.
        String me = Sheng.getInstance().getCurrentUser().getAccId();
        login(server, "13900000152");
        String peer = Sheng.getInstance().getCurrentUser().getAccId();
        // Sent while the second account is logged in, addressed to the first account's IM id as a
        // P2P session.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "在吗"), false);
        login(server, "13900000151");

        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        View tab = null;
        // Keeps the view of the last MessageFragment found; tab stays null if none is attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            tab = fragment instanceof MessageFragment ? fragment.getView() : tab;
        }
        RecyclerView conversations = tab.findViewById(R.id.mRecyclerView);
        waitFor(() -> conversations.getAdapter().getItemCount() == 1);
        conversations.measure(0, 0);
        conversations.layout(0, 0, 720, 1280);
        // Tapping the only row must open the chat, and its private_msg_accid must be the sender's
        // id.
        conversations.getChildAt(0).performClick();
        Intent chat = waitForActivity(main, YYSSendPrivateMsgActivity.class);
        assertEquals(peer, chat.getStringExtra("private_msg_accid"));
    }
}
