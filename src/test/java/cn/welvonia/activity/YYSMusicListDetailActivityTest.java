/*
 * Tests the song sheet of a user skill against a local BackendServer that is started once for the
 * class. Songs added through UserSkillInfoImpl must appear in YYSMusicListDetailActivity. Moving
 * one must change the order the server returns, and deleting a song from the user's own sheet must
 * remove it. The answer helper from YYSRegisterActivityTest runs a service call given a listener
 * and returns a result, which the tests compare or cast.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.answer;
import static cn.welvonia.activity.YYSRegisterActivityTest.signUp;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import cn.welvonia.domain.UserSkillSongSheetDomain;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YYSMusicListDetailActivityTest {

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
    @SuppressWarnings("unchecked")
    public void songsAddedToTheSkillsSheetAreListedAndTheSecondMovesToTheTop() {
        signUp(server, "13900000302", "pw1234");
        // Skill 7 gets songs 1 and 3 in that order, so the sheet starts with two entries.
        answer(l -> UserSkillInfoImpl.getInstance().addSkillSong(7, 1, l)); // 月亮代表我的心
        answer(l -> UserSkillInfoImpl.getInstance().addSkillSong(7, 3, l)); // 后来
        YYSMusicListDetailActivity detail = Robolectric.buildActivity(YYSMusicListDetailActivity.class,
                new Intent().putExtra("user_skill_id", 7)).setup().get();
        RecyclerView list = detail.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // The move of the second song to the top must answer 1L; reloading the sheet then has the
        // second added song, 后来, first.
        assertEquals(1L, answer(l -> UserSkillInfoImpl.getInstance().moveSkillSong(7, 2, 1, l)));
        List<UserSkillSongSheetDomain> sheet = (List<UserSkillSongSheetDomain>) answer(l -> UserSkillInfoImpl.getInstance().loadSongSheetsBySkill(7, 0, 10, l));
        assertEquals("后来", sheet.get(0).getOmName());
    }

    @Test
    public void aSongDeletedFromTheOwnSheetLeavesIt() {
        signUp(server, "13900000303", "pw1234");
        answer(l -> UserSkillInfoImpl.getInstance().addSkillSong(8, 1, l)); // 月亮代表我的心
        YYSMusicListDetailActivity detail = Robolectric.buildActivity(YYSMusicListDetailActivity.class,
                new Intent().putExtra("user_skill_id", 8).putExtra("type_order_music", 3)).setup().get();
        RecyclerView list = detail.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_close).performClick();
        // Deletion happens only after the confirmation dialog's OK; the list then empties, and the
        // server's sheet for skill 8 has no entries.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, ((List<?>) answer(l -> UserSkillInfoImpl.getInstance().loadSongSheetsBySkill(8, 0, 10, l))).size());
    }
}
