/*
 * One long test of the radio room's host seat, run against a local BackendServer. The owner
 * creates and renames a radio_station room, a second user joins its mic queue, and the owner then
 * takes seat 0 from the screen, seats the waiting user in seat 1 from the wait list dialog, and
 * leaves seat 0. Finally the seated user enters the room and checks their own seat view. login
 * switches the current user held by Sheng, so the order of the login calls decides who each
 * service call and screen acts as. seat and seats read the server's mic list, so each step is
 * checked on the server and not only on the screen.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.listener;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.voiceTab;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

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
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import server.BackendServer;

/** The radio room's host seat, and the wait list from which the host puts a listener on the mic. */
@RunWith(RobolectricTestRunner.class)
public class YYSRadioKRoomHostSeatTest {

    /**
     * Shared by the class; it is started in startServer and stopped in stopServer.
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
    public void theHostTakesTheSeatPutsAWaitingListenerOnTheMicAndLeavesTheSeat() throws Exception {
        login(server, "13900000171");
        AtomicReference<Object> done = new AtomicReference<>();
        IChatRoomServiceImpl.getInstance().createRoom(listener(done));
        waitFor(() -> done.get() != null);
        String crId = String.valueOf(((ChatRoomInfoDomain) done.get()).getCrId());
        // The slot is cleared so the waitFor after updateChatRoom waits for its own answer, not
        // the createRoom result.
        done.set(null);
        IChatRoomServiceImpl.getInstance().updateChatRoom(crId, 0, "夜听", "", "", 1, 2, 0, 0, "radio_station", listener(done));
        waitFor(() -> done.get() != null);
        login(server, "13900000172");
        // The second user's id is read now, while that user is current, because the owner logs in
        // again below.
        long waiting = Sheng.getInstance().getCurrentUser().getSsId();
        done.set(null);
        // Puts the current user, 13900000172, on the room's mic wait list.
        IChatRoomServiceImpl.getInstance().applyMicQueue(crId, listener(done));
        waitFor(() -> done.get() != null);

        // Logs the owner in again so the room screen opened next is the host's.
        login(server, "13900000171");
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        voiceTab(main).enterChatRoom(Long.parseLong(crId), null);
        Intent intent = waitForActivity(main, YYSRadioKRoomActivity.class);
        YYSRadioKRoomActivity radio = Robolectric.buildActivity(YYSRadioKRoomActivity.class, intent).setup().get();
        waitFor(() -> "夜听".contentEquals(((TextView) radio.findViewById(R.id.tv_roomName)).getText()));

        // Clicking the large mic asks for confirmation; after OK, the host sits in seat 0 and
        // rl_mic_hint shows.
        radio.findViewById(R.id.large_mic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> radio.findViewById(R.id.rl_mic_hint).getVisibility() == View.VISIBLE);
        assertEquals(Sheng.getInstance().getCurrentUser().getSsId(), seat(crId, 0));

        // rl_mic_hint opens the wait list dialog, which should hold the single user who applied.
        radio.findViewById(R.id.rl_mic_hint).performClick();
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_wait_sit);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The list in the dialog has not been laid out, so it is measured and laid out at exactly
        // 720 by 1280 to bind the holder for position 0; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_sit_room_sit).performClick();
        // The waiting user's id should now sit in seat index 1 on the server.
        waitFor(() -> seat(crId, 1) == waiting);

        // A second click on the large mic by the seated host confirms leaving it, after which the
        // server shows nobody (0) in seat 0.
        radio.findViewById(R.id.large_mic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> seat(crId, 0) == 0);

        // the listener put on the mic comes back into the room and sees their own seat
        login(server, "13900000172");
        // The same main screen is reused, but with 13900000172 now logged in, the room opens as
        // that user.
        voiceTab(main).enterChatRoom(Long.parseLong(crId), null);
        YYSRadioKRoomActivity mine = Robolectric.buildActivity(YYSRadioKRoomActivity.class, waitForActivity(main, YYSRadioKRoomActivity.class)).setup().get();
        // sit_1 is the view for seat index 1, where that user was seated.
        View own = mine.findViewById(R.id.sit_1);
        waitFor(() -> Sheng.getInstance().getCurrentUser().getNickname().contentEquals(((TextView) own.findViewById(R.id.tv_upMai)).getText()));
        // The expected mute icon state comes from the server: visible when seat 1's voiceType is
        // 0, gone otherwise.
        assertEquals(seats(crId).get(1).getVoiceType() == 0 ? View.VISIBLE : View.GONE, own.findViewById(R.id.mutestate).getVisibility());
    }

    /** Who holds the room's seat index on the server (0 for nobody). */
    private static long seat(String crId, int index) throws Exception {
        return seats(crId).get(index).getSsId();
    }

    /**
     * Asks the server for the room's mic list with 1 as the second argument, waits for the
     * listener, and casts the answer to the list of seats.
     */
    private static List<ChatRoomMicPhoneDomain> seats(String crId) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        IChatRoomServiceImpl.getInstance().queryMicList(crId, 1, listener(done));
        waitFor(() -> done.get() != null);
        return (List<ChatRoomMicPhoneDomain>) done.get();
    }
}
