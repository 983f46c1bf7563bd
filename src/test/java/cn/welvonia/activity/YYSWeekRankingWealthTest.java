/*
 * Tests the wealth board, the second page of the weekly rankings, against an in-process
 * BackendServer. Accounts come from RoomScreens.account. Each fan is prepared through
 * ShopEndpoints.operator and sends a gift through RoomScreens.as, and a separate account logs in
 * to view the board. The second test then hands the screen a one-entry list through setTotalList
 * to check that an empty top-three place is marked and ignores clicks.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.RoomScreens.account;
import static cn.welvonia.activity.RoomScreens.as;
import static cn.welvonia.activity.RoomScreens.login;
import static cn.welvonia.activity.RoomScreens.row;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.domain.ChatRoomExpenseInfoBean;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.StringUtils;
import server.BackendServer;
import server.ShopEndpoints;

/** The weekly rankings' wealth board: senders ranked by the gift value they spent. */
@RunWith(RobolectricTestRunner.class)
public class YYSWeekRankingWealthTest {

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
    public void theWealthBoardRanksTheSender() throws Exception {
        UserDomain singer = account(server, "13900001370");
        UserDomain fan = account(server, "13900001371");
        // The fan's account is prepared through the operator endpoint before the gift call.
        ShopEndpoints.operator(server, fan.getSsId(), 20, 0);
        // Sends 2 of gift 2 to the singer in room "100000", made with the fan's account.
        as(fan, l -> IChatRoomServiceImpl.getInstance().sendGift(singer.getSsId(), 2L, "100000", 2, 0, l));
        // A third account views the board, so the viewer is neither the sender nor the receiver.
        login(server, "13900001372");

        YYSWeekRankingActivity ranking = Robolectric.buildActivity(YYSWeekRankingActivity.class).setup().get();
        // Child 1 of the pager is the wealth page.
        RecyclerView wealth = ((ViewPager) ranking.findViewById(R.id.viewPager)).getChildAt(1).findViewById(R.id.mRecyclerView);
        waitFor(() -> wealth.getAdapter().getItemCount() > 0);
        // The expected name goes through StringUtils.formatNickname, as the screen's name does.
        assertEquals(StringUtils.formatNickname(fan.getNickname()), ((TextView) row(wealth, 0).findViewById(R.id.tv_name1)).getText().toString());
        assertEquals("贡献20", ((TextView) row(wealth, 0).findViewById(R.id.tv_contr1)).getText().toString());
    }

    @Test
    public void aBoardThatShrinksToOneSenderLeavesTheThirdPlaceEmpty() throws Exception {
        UserDomain singer = account(server, "13900001373");
        // Three fans each send one of gift 2, giving the board three senders.
        for (String mobile : new String[]{"13900001374", "13900001375", "13900001376"}) {
            UserDomain fan = account(server, mobile);
            ShopEndpoints.operator(server, fan.getSsId(), 10, 0);
            as(fan, l -> IChatRoomServiceImpl.getInstance().sendGift(singer.getSsId(), 2L, "100000", 1, 0, l));
        }
        login(server, "13900001377");

        YYSWeekRankingActivity ranking = Robolectric.buildActivity(YYSWeekRankingActivity.class).setup().get();
        RecyclerView wealth = ((ViewPager) ranking.findViewById(R.id.viewPager)).getChildAt(1).findViewById(R.id.mRecyclerView);
        waitFor(() -> wealth.getAdapter().getItemCount() > 0);
        // With three senders, the third place holds a sender rather than the 空缺中 placeholder.
        assertFalse("空缺中".equals(((TextView) row(wealth, 0).findViewById(R.id.tv_name3)).getText().toString()));
        // a refresh that brings back only the top sender
        ChatRoomExpenseInfoBean top = new ChatRoomExpenseInfoBean();
        top.setNickname("top");
        ArrayList<ChatRoomExpenseInfoBean> refreshed = new ArrayList<>();
        refreshed.add(top);
        // Replaces the board's data directly with a single entry, without going through the
        // server.
        ranking.setTotalList(refreshed);
        assertEquals("空缺中", ((TextView) row(wealth, 0).findViewById(R.id.tv_name3)).getText().toString());
        // performClick returns false when no click listener is set, so the empty third place's
        // icon must have none.
        assertFalse(row(wealth, 0).findViewById(R.id.iv_icon3).performClick());
    }
}
