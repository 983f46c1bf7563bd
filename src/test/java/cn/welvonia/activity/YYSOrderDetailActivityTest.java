/*
 * Tests order flows against a BackendServer that the class also assigns to
 * YYSPlaceOrderActivityTest.server, so the helpers imported from there reach it. The flows are a
 * complaint about a paid order, the complaint reasons layout, paying by Alipay, a rating without
 * stars, and opening the fast-order screen from the main tab. paidOrder creates and pays an order
 * for a newly registered buyer, and myOrders reads the current user's orders. The tests compare
 * order state codes: 1 while unpaid, 2 once paid, 7 after confirmation with no rating, and 11
 * after a complaint.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSPlaceOrderActivityTest.assertOnScreen;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.call;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.login;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.nextStarted;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.register;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.singer;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.topUp;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.service.impl.IOrderServiceImpl;
import cn.welvonia.url.HttpURL;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import server.BackendServer;

/** Paying, rating and complaining of an order; the fast-order circle. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class YYSOrderDetailActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The chained assignment points the helpers' static server at this instance before it
        // starts.
        server = YYSPlaceOrderActivityTest.server = new BackendServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aComplaintFromThePaidOrdersDetailPutsItUnderComplaint() throws Exception {
        OrderDomain order = paidOrder(singer(1, 20));
        YYSOrderDetailActivity detail = Robolectric.buildActivity(YYSOrderDetailActivity.class,
                new Intent().putExtra("tag_my_order", order).putExtra("order_my_isaccept", 0)).setup().get();
        detail.findViewById(R.id.bt_complaint).performClick();
        Intent next = nextStarted(detail);
        assertEquals(YYSApplyRefundActivity.class.getName(), next.getComponent().getClassName());

        YYSApplyRefundActivity complaint = Robolectric.buildActivity(YYSApplyRefundActivity.class, next).setup().get();
        RecyclerView types = complaint.findViewById(R.id.mRecyclerView);
        waitFor(() -> types.getAdapter().getItemCount() > 0);
        // Submitting without picking a type and then confirming the dialog must finish the screen
        // and move the order to state 11.
        complaint.findViewById(R.id.bt_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(complaint::isFinishing);
        assertEquals("投诉成功，请赖心等待客服处理！", ShadowToast.getTextOfLatestToast());
        assertEquals(11, myOrders().get(0).getState());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the reasons' texts take their real widths
    public void theLastComplaintReasonShowsAndOpensTheReasonBox() throws Exception {
        // No order is passed, because only the reasons group is checked: after another reason is
        // chosen, rb_comp05 must lie within the screen and, once clicked, make the text box
        // visible.
        YYSApplyRefundActivity complaint = Robolectric.buildActivity(YYSApplyRefundActivity.class).setup().get();
        complaint.findViewById(R.id.rb_comp02).performClick();
        RadioButton other = complaint.findViewById(R.id.rb_comp05);
        assertEquals("其他原因", other.getText().toString());
        assertOnScreen(other);
        other.performClick();
        assertEquals(View.VISIBLE, complaint.findViewById(R.id.et_content).getVisibility());
    }

    @Test
    public void anOrderPaidByAlipayStaysUnpaidUntilThePayProviderSaysSo() throws Exception {
        UserDomain singer = singer(1, 20);
        UserDomain buyer = login(register());
        OrderDomain order = (OrderDomain) call(l -> IOrderServiceImpl.getInstance().createOrder(1, 0, 1L, 1, 20f, singer.getSsId(), "", "", l));
        YYSPayOrderActivity pay = Robolectric.buildActivity(YYSPayOrderActivity.class, new Intent().putExtra("tag_my_order", order)).setup().get();
        pay.findViewById(R.id.bt_pay).performClick(); // Alipay, chosen first
        // The pay provider answers with a cancel, so the order stays at state 1.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, myOrders().get(0).getState());

        AtomicReference<String> payOrder = new AtomicReference<>();
        // Fetches the signed trade string for the order straight from the rsaTradeUrl endpoint
        // with the buyer's id, 3 and the price 20; an error stores the empty string so the wait
        // still ends.
        OkHttpUtils.get(String.format(HttpURL.rsaTradeUrl, order.getOrderId(), "" + buyer.getSsId(), 3, "20")).execute(new ResponseCallBack<String>() {
            @Override
            protected String convert(Response response) throws Exception {
                return response.body().string();
            }

            @Override
            public void onResponse(boolean isFromCache, String t, Request request, Response response) {
                payOrder.set(t);
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                payOrder.set("");
            }
        });
        waitFor(() -> payOrder.get() != null);
        // The trade number is the first ampersand-separated field with its out_trade_no= key cut
        // off, and the server's paid notice for it must move the order to state 2.
        server.paidNotice(payOrder.get().split("&")[0].substring("out_trade_no=".length()));
        assertEquals(2, myOrders().get(0).getState());
    }

    @Test
    public void aRatingWithoutStarsIsRefusedAndTheOrderWaitsForOne() throws Exception {
        UserDomain singer = singer(1, 20);
        OrderDomain order = paidOrder(singer);
        // paidOrder left the buyer logged in, so the buyer is captured before switching to the
        // singer to accept and back to confirm.
        UserDomain buyer = Sheng.getInstance().getCurrentUser();
        login(singer);
        call(l -> IOrderServiceImpl.getInstance().acceptOrder(order.getOrderId(), l));
        login(buyer);
        call(l -> IOrderServiceImpl.getInstance().confirmOrder(order.getOrderId(), l)); // confirmed done

        // The rating screen opens for the singer; the test waits until bt_nextOrder is hidden,
        // then submits text with no stars, which must show 评论失败, keep the screen open and leave
        // the order at state 7.
        SingleKRoomCommentActivity rate = Robolectric.buildActivity(SingleKRoomCommentActivity.class,
                new Intent().putExtra("privat_singer", singer)).setup().get();
        waitFor(() -> rate.findViewById(R.id.bt_nextOrder).getVisibility() == View.GONE);
        ((EditText) rate.findViewById(R.id.editText)).setText("好听");
        rate.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isFinishing());
        assertEquals(7, myOrders().get(0).getState());
    }

    @Test
    public void theFastOrderCircleOpensTheRapidOrderScreenWhileNoneIsOpen() throws Exception {
        login(register());
        // The permissions are granted before setup, and activities started during setup are
        // cleared, so nextStarted sees only what the circle's click starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.circleProgress).performClick();
        assertEquals(YYSFastPlaceOrderActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** The logged-in buyer's order of the singer's skill, paid from a top-up of the balance. */
    private static OrderDomain paidOrder(UserDomain singer) throws Exception {
        // Registers and logs in a new buyer, tops up once with 202 so the balance covers the price
        // 20, and creates an order for the singer's skill 1.
        UserDomain buyer = login(register());
        topUp(buyer, 202);
        OrderDomain order = (OrderDomain) call(l -> IOrderServiceImpl.getInstance().createOrder(1, 0, 1L, 1, 20f, singer.getSsId(), "", "", l));
        // queryOrderById must answer 1L; the local copy is then set to state 2, so screens given
        // this object see a paid order without reloading it.
        assertEquals(1L, call(l -> IOrderServiceImpl.getInstance().queryOrderById(order.getOrderId(), l)));
        order.setState(2);
        return order;
    }

    private static List<OrderDomain> myOrders() throws Exception {
        // Queried with 0 and 20; the tests read index 0 as the order they just made, since each
        // test registers a new buyer with a single order.
        return (List<OrderDomain>) call(l -> IOrderServiceImpl.getInstance().queryMyOrders(0, 20, l));
    }
}
