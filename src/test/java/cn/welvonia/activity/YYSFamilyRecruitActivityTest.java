/*
 * Runs family membership flows against a BackendServer shared by the class, using the
 * VoiceTabFragmentTest login, wait and listener helpers. One test registers an approved skill and
 * then applies through the recruit screen. Another passes an application from applicant to owner
 * as an IM custom message, which the owner accepts in private chat. The applicant then leaves
 * through the room's more sheet. A third test opens a child room and enters its family room from
 * the sheet. answer() and openMore() are shared by these flows.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSSendPrivateMsgActivityTest.row;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.listener;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.voiceTab;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.domain.FamilyApplyAttachment;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IFamilyServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import server.BackendServer;
import server.OrderEndpoints;
import server.RoomInfoEndpoints;

/** Applying to a family, the owner's answer in chat, membership and leaving in the room. */
@RunWith(RobolectricTestRunner.class)
public class YYSFamilyRecruitActivityTest {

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
    public void aSingerWithAnApprovedSkillAndABoundPhoneApplies() throws Exception {
        login(server, "13900000401");
        // Saving the skill must answer 1L before the server is told to approve it for the current
        // user's ssId.
        assertEquals(1L, answer(l -> UserSkillInfoImpl.getInstance().saveUserSkill("", "", 1, "", "", 12, 20, "好听", l)));
        OrderEndpoints.of(server).approveSkills(Sheng.getInstance().getCurrentUser().getSsId());
        // The current user is cleared so that the next login really runs again instead of keeping
        // the old session.
        Sheng.getInstance().setCurrentUser(null);
        login(server, "13900000401"); // the login answer tells of the skill

        YYSFamilyRecruitActivity recruit = Robolectric.buildActivity(YYSFamilyRecruitActivity.class, new Intent()
                .putExtra("chatroomid", "100000").putExtra("toUserAccId", "ss10000").putExtra("familyName", "官方大厅")).setup().get();
        ((EditText) recruit.findViewById(R.id.et_wx)).setText("wx401");
        ((EditText) recruit.findViewById(R.id.et_qq)).setText("401");
        ((EditText) recruit.findViewById(R.id.et_introduce)).setText("会唱歌");
        recruit.findViewById(R.id.bt_confirm).performClick();
        // The result is shown in an alert dialog, and its message is read from the content view of
        // that dialog's window.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView shown = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.content);
        assertEquals("申请已提交成功", shown.getText().toString());
    }

    @Test
    public void anAcceptedApplicantIsAMemberInTheFamilyRoomNamedByItsTitleAndLeaves() throws Exception {
        login(server, "13900000402");
        UserDomain owner = Sheng.getInstance().getCurrentUser();
        // The owner creates a room and renames it; the family is later named by this title.
        ChatRoomInfoDomain family = (ChatRoomInfoDomain) answer(l -> IChatRoomServiceImpl.getInstance().createRoom(l));
        assertEquals(1L, answer(l -> IChatRoomServiceImpl.getInstance().updateChatRoom(String.valueOf(family.getCrId()), 0, "歌友会",
                "0", "", 1, 2, 1, 0, "common", l)));
        login(server, "13900000403");
        UserDomain applicant = Sheng.getInstance().getCurrentUser();
        String room = String.valueOf(family.getCrId());
        assertEquals(1L, answer(l -> IFamilyServiceImpl.getInstance().applyToJoinFamily(room, "13900000403", "wx", "403", "我来了", l)));
        // The application is passed to the owner as a P2P custom message carrying
        // FamilyApplyAttachment. The row the owner accepts below is built from this message.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createCustomMessage(owner.getAccId(), SessionTypeEnum.P2P,
                new FamilyApplyAttachment(family.getCrId(), family.getRoomTitle(), applicant.getSsId(), "13900000403", "403", "wx", "我来了")), false);

        login(server, "13900000402");
        YYSSendPrivateMsgActivity chat = Robolectric.buildActivity(YYSSendPrivateMsgActivity.class, new Intent()
                .putExtra("private_msg_ssid", applicant.getSsId()).putExtra("private_msg_accid", applicant.getAccId())).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rv_chat_msg);
        row(messages).findViewById(R.id.tv_agree).performClick();
        // The item count is taken right after the agree tap, so the wait below ends only once a
        // new message was added to the chat.
        int shown = messages.getAdapter().getItemCount();
        waitFor(() -> messages.getAdapter().getItemCount() > shown); // the answer went to the applicant

        login(server, "13900000403");
        // The applicant, now a member, opens the family room's more sheet and taps its exit row.
        openMore(family.getCrId(), R.id.ll_exitfamily);
        ShadowDialog.getLatestDialog().findViewById(R.id.fiv_exitfamily).performClick();
        // the family is named by the room's title, as its owner last set it
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("您确定要退出家族歌友会", question.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("退出家族成功", ShadowToast.getTextOfLatestToast());
        // After leaving, the joined-family query for this user and room must answer -1L.
        assertEquals(-1L, answer(l -> IFamilyServiceImpl.getInstance().queryJoinedFamily(applicant.getSsId(), family.getCrId(), l)));
    }

    @Test
    public void theFamilyHallButtonOfAChildRoomEntersItsFamilyRoom() throws Exception {
        login(server, "13900000404");
        // The family room is opened on the server directly, and the child room is created under it
        // by passing its id as the first argument.
        long master = RoomInfoEndpoints.openFamilyRoom(server, Sheng.getInstance().getCurrentUser().getSsId(), "家族房");
        long child = (Long) answer(l -> IChatRoomServiceImpl.getInstance().createChatRoom(String.valueOf(master), 0, "一号厅", "0", "", 1, 2, 1, l));
        YYSGroupKRoomActivity childRoom = openMore(child, R.id.ll_familyhall);
        ShadowDialog.getLatestDialog().findViewById(R.id.fiv_familyhall).performClick();
        // "正在进入房间~" shows until the family room opens, a tenth of a second after its details come
        Dialog entering = ShadowDialog.getLatestDialog();
        // Each check advances the paused main looper clock by 100 ms. Tasks delayed into the
        // future run only when the clock moves, which a plain idle would not do.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !entering.isShowing();
        });
        // The hall is built from the intent that the child room started, and its name label must
        // come to show the family room's title.
        YYSGroupKRoomActivity hall = Robolectric.buildActivity(YYSGroupKRoomActivity.class,
                waitForActivity(childRoom, YYSGroupKRoomActivity.class)).setup().get();
        waitFor(() -> "家族房".contentEquals(((TextView) hall.findViewById(R.id.tv_roomName)).getText()));
    }

    /** What a service call hands its listener. */
    private static Object answer(Consumer<ICommonListener> call) throws Exception {
        // Returns whatever the shared listener put into done. It is only as complete as done is
        // when waitFor returns.
        AtomicReference<Object> done = new AtomicReference<>();
        call.accept(listener(done));
        waitFor(() -> done.get() != null);
        return done.get();
    }

    /** From the main tab, the user enters room crId and taps 更多 until its sheet shows the row rowId; answers the room. */
    private static YYSGroupKRoomActivity openMore(long crId, int rowId) throws Exception {
        // The room is entered through the voice tab of a freshly built main tab activity. The room
        // activity is then built from the intent that was started.
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        voiceTab(main).enterChatRoom(crId, null);
        YYSGroupKRoomActivity room = Robolectric.buildActivity(YYSGroupKRoomActivity.class,
                waitForActivity(main, YYSGroupKRoomActivity.class)).setup().get();
        View more = room.findViewById(R.id.ibt_gengduo);
        // Each check taps the more button again and looks only at the latest dialog. The loop ends
        // once a sheet shows the wanted row as VISIBLE.
        waitFor(() -> {
            more.performClick();
            View row = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(rowId);
            return row != null && row.getVisibility() == View.VISIBLE;
        });
        return room;
    }
}
