package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRadioKRoomActivityTest.imMembers;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomInfoDomain;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YYSSingleKRoomActivityTest {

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
    public void theChatOpensMyOneToOneRoomWhichIEnterAndQuit() throws Exception {
        login(server, "13900000161");
        Intent chat = new Intent().putExtra("private_msg_ssid", Sheng.getInstance().getCurrentUser().getSsId())
                .putExtra("private_msg_accid", Sheng.getInstance().getCurrentUser().getAccId());
        login(server, "13900000162");
        YYSSendPrivateMsgActivity privateChat = Robolectric.buildActivity(YYSSendPrivateMsgActivity.class, chat).setup().get();
        // half a second on, a screen starts the voice engine's worker
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        privateChat.findViewById(R.id.llay_chat_room).performClick();
        Intent intent = waitForActivity(privateChat, YYSSingleKRoomActivity.class);
        ChatRoomInfoDomain room = (ChatRoomInfoDomain) intent.getSerializableExtra("privat_room_domain");
        assertEquals(Sheng.getInstance().getCurrentUser().getSsId(), room.getSsId());

        YYSSingleKRoomActivity single = Robolectric.buildActivity(YYSSingleKRoomActivity.class, intent).setup().get();
        String imRoom = String.valueOf(room.getNeteaseChatId());
        waitFor(() -> imMembers(imRoom) == 1);
        single.findViewById(R.id.ibt_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> single.isFinishing() && imMembers(imRoom) == 0);
    }
}
