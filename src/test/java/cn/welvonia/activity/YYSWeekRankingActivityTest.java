/*
 * Checks that a user who receives gifts leads the charm board of the weekly rankings. One account
 * logs in only so its ssId and nickname can be captured. A second account logs in, buys diamonds
 * through the pay servlet and the server's paid notice, and sends the first account two roses. The
 * ranking screen's first pager page is then waited on and laid out so its first row can be read.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.listener;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.StringUtils;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YYSWeekRankingActivityTest {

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
    public void theCharmBoardRanksTheUserWhoReceivedGifts() throws Exception {
        login(server, "13900000171");
        // Read before the next login replaces the current user.
        long singer = Sheng.getInstance().getCurrentUser().getSsId();
        String singerName = Sheng.getInstance().getCurrentUser().getNickname();
        login(server, "13900000172");
        buyDiamonds(Sheng.getInstance().getCurrentUser().getSsId());
        AtomicReference<Object> done = new AtomicReference<>();
        // two roses (1 diamond each) in the official hall
        IChatRoomServiceImpl.getInstance().sendGift(singer, 1L, "100000", 2, 0, listener(done));
        waitFor(() -> done.get() != null);
        // The gift call reports 1 on success.
        assertEquals(1L, done.get());

        YYSWeekRankingActivity ranking = Robolectric.buildActivity(YYSWeekRankingActivity.class).setup().get();
        ViewPager pages = ranking.findViewById(R.id.viewPager);
        // Page 0 of the pager holds the charm board.
        RecyclerView charm = pages.getChildAt(0).findViewById(R.id.mRecyclerView);
        waitFor(() -> charm.getAdapter().getItemCount() > 0);
        // Measuring and laying out makes the RecyclerView create its row views; without this,
        // getChildAt(0) has no row to read.
        charm.measure(0, 0);
        charm.layout(0, 0, 720, 1280);
        // The screen shows the nickname passed through StringUtils.formatNickname, so the expected
        // value applies the same call.
        assertEquals(StringUtils.formatNickname(singerName), ((TextView) charm.getChildAt(0).findViewById(R.id.tv_name1)).getText().toString());
        assertEquals("分贝2", ((TextView) charm.getChildAt(0).findViewById(R.id.tv_contr1)).getText().toString());
    }

    /** 60 diamonds for ssId: a WeChat pay order for item 101, then the pay provider's notice. */
    private static void buyDiamonds(long ssId) throws Exception {
        HttpURLConnection pay = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                + "/sheng-pay/servlet/WeiXinUnifiedOrder").openConnection();
        pay.setDoOutput(true);
        try (OutputStream out = pay.getOutputStream()) {
            out.write(("productId=101&orderStyle=1&total_fee=6&ssId=" + ssId).getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole response body as one token.
        String order = new Scanner(pay.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The order number is the text between "out_trade_no=" at the start of the response and
        // the first '&'. For example, "out_trade_no=X&..." yields "X", which the server's paid
        // notice then confirms.
        assertTrue(server.paidNotice(order.substring("out_trade_no=".length(), order.indexOf('&'))));
    }
}
