/*
 * Runs an end-to-end order against a local BackendServer. A singer account saves a skill, and the
 * server approves it by ssId. A buyer then tops up and places an order with the singer, and reads
 * it back. Finally the singer, logged in, opens the 1v1 room from a private chat with the buyer
 * and reads the order count in the order list dialog. The steps run in this order so the approval
 * and the buyer's balance exist before createOrder is called.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.RoomScreens.account;
import static cn.welvonia.activity.RoomScreens.as;
import static cn.welvonia.activity.RoomScreens.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.impl.IOrderServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.url.HttpURL;
import server.BackendServer;
import server.OrderEndpoints;

/** In the 1v1 room: its owner's list of new orders. */
@RunWith(RobolectricTestRunner.class)
public class YYSSingleKRoomOrderListTest {

    /**
     * Shared by the class's test. It is set in startServer before the test runs and stopped once
     * after it.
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

    /** 50 yuan on ssId's balance: a WeChat pay order for item 202, then the pay provider's notice. */
    private static void topUp(long ssId) throws Exception {
        // Sends a form to the local server's pay endpoint on its fixed PORT. setDoOutput makes
        // HttpURLConnection send the written body as a POST.
        HttpURLConnection pay = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                + "/sheng-pay/servlet/WeiXinUnifiedOrder").openConnection();
        pay.setDoOutput(true);
        try (OutputStream out = pay.getOutputStream()) {
            out.write(("productId=202&orderStyle=1&total_fee=50&ssId=" + ssId).getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole body as one token. The trade number is
        // cut from after the out_trade_no= prefix up to the first '&', so a body of
        // out_trade_no=X&rest gives X.
        String order = new Scanner(pay.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // paidNotice must report success, or the test fails here before any order is created.
        assertTrue(server.paidNotice(order.substring("out_trade_no=".length(), order.indexOf('&'))));
    }

    @Test
    public void theSingerSeesTheNewPaidOrderInTheirRoom() throws Exception {
        UserDomain singer = account(server, "13900001350");
        // The skill is saved while acting as the singer, then approved on the server side for the
        // singer's ssId.
        as(singer, l -> UserSkillInfoImpl.getInstance().saveUserSkill(HttpURL.apiBaseUrl + "/files/a.mp3", "", 1, "", "", 12, 20, "好听", l));
        OrderEndpoints.of(server).approveSkills(singer.getSsId());
        UserDomain buyer = account(server, "13900001351");
        topUp(buyer.getSsId());
        // The listener's result is cast to OrderDomain, and its id is used to query the same order
        // back as the buyer.
        OrderDomain order = (OrderDomain) as(buyer, l -> IOrderServiceImpl.getInstance().createOrder(1, 0, 1L, 1, 20f, singer.getSsId(), "", "", l));
        as(buyer, l -> IOrderServiceImpl.getInstance().queryOrderById(order.getOrderId(), l));

        // Switches the session to the singer, because the room and its order list are opened from
        // the singer's side.
        login(server, "13900001350");
        Intent chat = new Intent().putExtra("private_msg_ssid", buyer.getSsId()).putExtra("private_msg_accid", buyer.getAccId());
        YYSSendPrivateMsgActivity privateChat = Robolectric.buildActivity(YYSSendPrivateMsgActivity.class, chat).setup().get();
        // Advances the main looper by 500 ms so posted and delayed work of the chat screen runs
        // before the room button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        privateChat.findViewById(R.id.llay_chat_room).performClick();
        // waitForActivity yields the Intent the chat screen starts. Robolectric does not launch
        // started activities, so the room screen is built from that Intent here.
        YYSSingleKRoomActivity single = Robolectric.buildActivity(YYSSingleKRoomActivity.class,
                waitForActivity(privateChat, YYSSingleKRoomActivity.class)).setup().get();
        single.findViewById(R.id.ibt_orderlist).performClick();
        TextView count = ShadowDialog.getLatestDialog().findViewById(R.id.tv_orderNum);
        // The count text is filled in asynchronously, so it is polled until it shows the text for
        // one new order.
        waitFor(() -> "订单(新订单1)".equals(count.getText().toString()));
    }
}
