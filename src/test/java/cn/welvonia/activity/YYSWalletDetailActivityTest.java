/*
 * Tests the wallet history, rewards detail and profit screens against an in-process BackendServer.
 * Accounts, logins, top-ups and blocking service calls come from the static helpers of
 * YYSPlaceOrderActivityTest, and diamonds() buys diamonds from the account balance for the tests
 * that need them. Each test opens a screen with an Intent extra that chooses its list, then uses
 * waitFor until rows or the wanted state appear. It then checks row texts or the next started
 * activity. One test stops and restarts the server partway through to make a refresh fail.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSPlaceOrderActivityTest.call;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.item;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.login;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.nextStarted;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.recycler;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.register;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.topUp;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.ICommoditySheetServiceImpl;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import server.AccountEndpoints;
import server.BackendServer;

/** Diamond history, rewards received and given, withdrawing once the identity check passed. */
@RunWith(RobolectricTestRunner.class)
public class YYSWalletDetailActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Stores the same instance in YYSPlaceOrderActivityTest.server too, so both classes'
        // static fields refer to one running server.
        server = YYSPlaceOrderActivityTest.server = new BackendServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void diamondHistoryListsTheDiamondsBoughtWithTheBalance() throws Exception {
        diamonds(login(register()));
        // Extra my_wallet_type 2 opens the diamond history, the list the purchase in diamonds()
        // adds a row to.
        YYSWalletDetailActivity history = Robolectric.buildActivity(YYSWalletDetailActivity.class,
                new Intent().putExtra("my_wallet_type", 2)).setup().get();
        RecyclerView list = history.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        View row = item(list, 0);
        assertEquals("支付方式：账户余额", text(row, R.id.tv_wallet_detail_name));
        assertEquals("数量：60", text(row, R.id.tv_wallet_detail_desc));
        assertEquals("-6.0元", text(row, R.id.tv_wallet_detail_price));
    }

    @Test
    public void aRefreshThatFailsKeepsTheRowsAndLoadingMoreAddsNoCopies() throws Exception {
        diamonds(login(register()));
        YYSWalletDetailActivity history = Robolectric.buildActivity(YYSWalletDetailActivity.class,
                new Intent().putExtra("my_wallet_type", 2)).setup().get();
        RecyclerView list = history.findViewById(R.id.mRecyclerView);
        // Exactly one row must be present before the refresh, so the final count of 1 shows that
        // neither the failed refresh nor the load-more changed the list.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        TwinklingRefreshLayout pull = history.findViewById(R.id.refresh_income_layout);
        // With the server down, the pull-to-refresh request fails.
        server.stop();
        try {
            // A downward drag from y 100 to 400 starts a pull-to-refresh.
            drag(pull, 100, 400);
            waitFor(() -> !pull.isRefreshing());
        } finally {
            // Restarting in finally keeps the class's server running for later tests, even when
            // the wait above times out.
            server.start();
        }
        // An upward drag from y 400 to 100 starts a load-more against the restarted server.
        drag(pull, 400, 100);
        waitFor(() -> !pull.isLoadingMore());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Feeds the view a down event, two moves and an up event, 50 ms apart at x 100, with the first
     * move landing halfway. For example, 100 to 400 gives moves at 250 and 400.
     */
    private static void drag(View view, float fromY, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void aGiftShowsInTheSendersSpendingAndTheReceiversRewards() throws Exception {
        // The receiver is registered but not logged in. The sender's login makes it the current
        // user, so the gift goes out from the sender's account.
        UserDomain receiver = register();
        UserDomain sender = login(register());
        diamonds(sender);
        // Sends 3 of gift 1 to the receiver in room "100000", the official hall's id in the voice
        // tab tests; the call is expected to return 1.
        assertEquals(1L, call(l -> IChatRoomServiceImpl.getInstance().sendGift(receiver.getSsId(), 1L, "100000", 3, 0, l)));

        View spent = firstReward(1);
        assertEquals(receiver.getNickname(), text(spent, R.id.tv_name));
        assertEquals("打赏名称：玫瑰", text(spent, R.id.tv_desc));
        assertEquals("3 贝壳", text(spent, R.id.tv_price));
        // Switching the current user to the receiver makes the detail screen load the receiver's
        // rewards.
        login(receiver);
        View gained = firstReward(0);
        assertEquals(sender.getNickname(), text(gained, R.id.tv_name));
        assertEquals("3 分贝值", text(gained, R.id.tv_price));
    }

    @Test
    public void withdrawingOpensOnceTheOperatorApprovedTheIdentityCheck() throws Exception {
        UserDomain user = login(register());
        // The identity check is submitted and approved on the server before the profit screen is
        // built.
        assertEquals(1L, call(l -> IAccountServiceImpl.getInstance().submitIdentityAuth("张三", "110101199001011234", "", l)));
        assertTrue(AccountEndpoints.approveIdCheck(server, user.getSsId()));
        YYSMyProfitActivity profit = Robolectric.buildActivity(YYSMyProfitActivity.class).setup().get();
        long until = System.currentTimeMillis() + 300;
        // waitFor idles the main looper each round, so this 300 ms wait lets the screen's load
        // callbacks run before the click.
        waitFor(() -> System.currentTimeMillis() > until); // the earnings and the check have loaded
        profit.findViewById(R.id.layout_draw_cash_or).performClick();
        assertEquals(YYSExtractCashActivity.class.getName(), nextStarted(profit).getComponent().getClassName());
    }

    /** 60 diamonds for 6 yuan of a 50 yuan top-up. */
    private static void diamonds(UserDomain user) throws Exception {
        // The top-up must come first, because the diamond purchase is paid from the account
        // balance, as the first test's row shows.
        topUp(user, 202);
        assertEquals(1L, call(l -> ICommoditySheetServiceImpl.getInstance().purchaseCommodity(101, l)));
    }

    /** The first row of the rewards detail's page (0 received, 1 given). */
    private static View firstReward(int page) throws Exception {
        // Extra my_profit_type 2 opens the rewards detail, and page picks the list through the
        // imported recycler helper.
        YYSExceptionalDetailActivity detail = Robolectric.buildActivity(YYSExceptionalDetailActivity.class,
                new Intent().putExtra("my_profit_type", 2)).setup().get();
        RecyclerView list = recycler(detail, page);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return item(list, 0);
    }

    /**
     * Reads the text of the TextView with this id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
