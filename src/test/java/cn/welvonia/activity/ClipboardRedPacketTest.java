/*
 * Runs one end-to-end flow against a local backend. It registers a fresh account through the
 * register screen's fields and buttons, then funds that user through a pay order and its paid
 * notice. Next it sends a red packet into room 100000 and puts its token, wrapped in share text,
 * on the clipboard. Setting up the main tab activity must then raise a dialog whose content is
 * exactly the copied text.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.answer;
import static cn.welvonia.activity.YYSRegisterActivityTest.nextScreen;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.HBTokenDomain;
import cn.welvonia.service.impl.IHBServiceImpl;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ClipboardRedPacketTest {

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
    public void aCopiedTokenOffersItsRedPacketWhenTheAppComesToTheForeground() throws Exception {
        String mobile = "13900000301";
        ActivityController<YYSRegisterActivity> register = Robolectric.buildActivity(YYSRegisterActivity.class).setup();
        ((EditText) register.get().findViewById(R.id.et_phone)).setText(mobile);
        register.get().findViewById(R.id.bt_send).performClick();
        // The SMS code is read back from the backend, so the code field gets the value the server
        // issued for this number.
        waitFor(() -> server.smsCode(mobile) != null);
        ((EditText) register.get().findViewById(R.id.et_code)).setText(server.smsCode(mobile));
        ((EditText) register.get().findViewById(R.id.et_password)).setText("pw1234");
        ((CheckBox) register.get().findViewById(R.id.cbx_agreed)).setChecked(true);
        register.get().findViewById(R.id.bt_register).performClick();
        nextScreen(register.get());
        register.pause().stop(); // the app is in the background
        // Funds the current user before the red packet below is sent from that account.
        buyDiamonds(Sheng.getInstance().getCurrentUser().getSsId());
        // The result of the service call, made with room 100000, the values 2 and 20 and a wish,
        // is cast to HBTokenDomain to reach the packet's token.
        HBTokenDomain sent = (HBTokenDomain) answer(l -> IHBServiceImpl.getInstance()
                .sendRedPacketWithWish("100000", 2, 20, "恭喜发财", "", l));
        ClipboardManager clipboard = (ClipboardManager) Sheng.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // The token sits between the ### and #### markers, and the assertion at the end expects
        // the dialog to show this whole string unchanged.
        clipboard.setText("【我的口令红包，房间ID:100000】您有一个红包可领取速速去抢！ ###" + sent.getHbToken() + "####");

        shadowOf(Sheng.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(YYSMainTabActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the check runs a second after coming to the foreground
        // Waiting for a dialog that has tipTxt picks the offer dialog rather than any other dialog
        // shown earlier.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tipTxt) != null);

        TextView offer = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("【我的口令红包，房间ID:100000】您有一个红包可领取速速去抢！ ###" + sent.getHbToken() + "####", offer.getText().toString());
    }

    /** 60 diamonds for ssId: a WeChat pay order for item 101, then the pay provider's notice. */
    private static void buyDiamonds(long ssId) throws Exception {
        // setDoOutput makes this a POST, and the form fields are productId 101, orderStyle 1,
        // total_fee 6 and the buyer's ssId.
        HttpURLConnection pay = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                + "/sheng-pay/servlet/WeiXinUnifiedOrder").openConnection();
        pay.setDoOutput(true);
        try (OutputStream out = pay.getOutputStream()) {
            out.write(("productId=101&orderStyle=1&total_fee=6&ssId=" + ssId).getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole response body as one token.
        String order = new Scanner(pay.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The order number is the text between the leading out_trade_no= and the first '&'; for
        // example, out_trade_no=123&x=1 gives 123. paidNotice must return true for the test to go
        // on.
        assertTrue(server.paidNotice(order.substring("out_trade_no=".length(), order.indexOf('&'))));
    }
}
