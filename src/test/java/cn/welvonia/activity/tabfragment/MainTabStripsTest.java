/*
 * Tests two horizontal strips on the main tabs against an in-process BackendServer, using helpers
 * from VoiceTabFragmentTest. The first test saves and approves a skill for a new user. It then
 * checks that the skill-type strip shows three tiles with 声优 first and that tapping that tile
 * opens the talent list for type 2. The second test adds two upcoming posters and checks that the
 * fourth poster tile opens the poster list with all four posters.
 */
package cn.welvonia.activity.tabfragment;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.listener;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSMainTabActivity;
import cn.welvonia.activity.YYSPosterListActivity;
import cn.welvonia.activity.YYSTalentClassListActivity;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import server.BackendServer;
import server.OrderEndpoints;
import server.ShopEndpoints;

/** The discover tab's skill-type strip, the voice tab's poster strip and its "more" tile. */
@RunWith(RobolectricTestRunner.class)
public class MainTabStripsTest {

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
    public void theSkillTypeStripLeadsWithTheTypeMostSkillsOfferAndOpensItsTalents() throws Exception {
        login(server, "13900000501");
        AtomicReference<Object> done = new AtomicReference<>();
        // Saves a skill of type 2; the talent list Intent is later expected to carry the same 2.
        UserSkillInfoImpl.getInstance().saveUserSkill("", "", 2, "", "", 12, 9, "配音", listener(done));
        waitFor(() -> done.get() != null);
        // Approves the current user's skills on the server before the main tabs are built.
        OrderEndpoints.of(server).approveSkills(Sheng.getInstance().getCurrentUser().getSsId());

        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        RecyclerView strip = main.findViewById(R.id.mStarRecyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the strip loads a second after the tab shows
        // After the delayed load the strip is expected to hold exactly 3 tiles.
        waitFor(() -> strip.getAdapter().getItemCount() == 3);
        // Layout creates the tile views that getChildAt reads.
        strip.measure(0, 0);
        strip.layout(0, 0, 1280, 300);
        assertEquals("声优", ((TextView) strip.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        strip.getChildAt(0).performClick();
        Intent talents = waitForActivity(main, YYSTalentClassListActivity.class);
        assertEquals(2, talents.getIntExtra("tag_skill_type_id", 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void withFourPostersTheFourthTileOpensTheWholeList() throws Exception {
        // 86400000 ms is one day, so the two posters run from day 1 to day 2 and from day 3 to day
        // 4 after now.
        long now = System.currentTimeMillis();
        ShopEndpoints.addPoster(server, "夏日歌会", now + 86400000L, now + 2 * 86400000L);
        ShopEndpoints.addPoster(server, "情歌对唱", now + 3 * 86400000L, now + 4 * 86400000L);
        // The login happens after the posters exist, so the voice tab loads with them present.
        login(server, "13900000502");

        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        RecyclerView posters = main.findViewById(R.id.rv_voice_tab_poster);
        // With these posters added, the strip is expected to show 4 tiles.
        waitFor(() -> posters.getAdapter().getItemCount() == 4);
        posters.measure(0, 0);
        posters.layout(0, 0, 720, 300);
        // Taps the fourth tile's ll_poster_voice_tab view, the tile that opens the whole list.
        posters.getChildAt(3).findViewById(R.id.ll_poster_voice_tab).performClick();
        Intent list = waitForActivity(main, YYSPosterListActivity.class);
        // The posterList extra is a serialized List and must hold all 4 posters.
        assertEquals(4, ((List<?>) list.getSerializableExtra("posterList")).size());
    }
}
