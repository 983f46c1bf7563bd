package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IOrderServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.url.HttpURL;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import server.BackendServer;
import server.OrderEndpoints;

/** Skills and orders: a singer opens a skill, a buyer orders it and pays from the balance. */
@RunWith(RobolectricTestRunner.class)
public class YYSPlaceOrderActivityTest {

    static BackendServer server;
    private static int nextMobile = 1;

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
    public void placingAnOrderOpensThePayScreenWithTheSingersPrice() throws Exception {
        UserDomain singer = singer(1, 20);
        login(register());
        Intent intent = new Intent().putExtra("tag_order_user_ssid", singer.getSsId()).putExtra("tag_order_skill_type", 1);
        final YYSPlaceOrderActivity place = Robolectric.buildActivity(YYSPlaceOrderActivity.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) place.findViewById(R.id.fwRecyclerView)).getAdapter().getItemCount() == 1);
        place.findViewById(R.id.iv_jia).performClick();
        assertEquals("2首", ((TextView) place.findViewById(R.id.tv_geNum)).getText().toString());

        place.findViewById(R.id.bt_confirm).performClick();
        Intent next = nextStarted(place);
        assertEquals(YYSPayOrderActivity.class.getName(), next.getComponent().getClassName());
        OrderDomain order = (OrderDomain) next.getSerializableExtra("tag_my_order");
        assertEquals(singer.getSsId(), order.getToSsId());
        assertEquals(20, order.getPrice());
        assertEquals(2, order.getServiceNum());
        assertEquals(1, order.getState());
    }

    @Test
    public void payingFromTheBalanceTakesTheCostAndOpensTheChatWithTheSinger() throws Exception {
        UserDomain singer = singer(1, 20);
        UserDomain buyer = login(register());
        topUp(buyer, 202);
        OrderDomain order = (OrderDomain) call(l -> IOrderServiceImpl.getInstance().createOrder(1, 0, 1L, 2, 20f, singer.getSsId(), "", "", l));

        final YYSPayOrderActivity pay = Robolectric.buildActivity(YYSPayOrderActivity.class,
                new Intent().putExtra("tag_my_order", order)).setup().get();
        waitFor(() -> ((TextView) pay.findViewById(R.id.tv_yue)).getText().toString().equals("50.0K币"));
        ((RadioButton) pay.findViewById(R.id.rb_yue)).setChecked(true);
        pay.findViewById(R.id.bt_pay).performClick();
        Intent next = nextStarted(pay);

        assertEquals(YYSSendPrivateMsgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(singer.getSsId(), next.getLongExtra("private_msg_ssid", 0));
        assertEquals(10.0, money().getAccountBalance(), 0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void talentsOfATypeListOnlyItsApprovedSkills() throws Exception {
        singer(2, 5);
        UserDomain waiting = login(register());
        call(l -> UserSkillInfoImpl.getInstance().saveUserSkill("", "", 2, "", "", 0, 9, "", l));
        login(register());
        final YYSTalentClassListActivity talents = Robolectric.buildActivity(YYSTalentClassListActivity.class,
                new Intent().putExtra("tag_skill_type_id", 2).putExtra("tag_skill_type_name", "声优")).setup().get();
        waitFor(() -> recycler(talents, 0).getAdapter().getItemCount() > 0 && recycler(talents, 1).getAdapter().getItemCount() > 0);
        assertEquals(1, recycler(talents, 0).getAdapter().getItemCount());
        assertEquals(1, recycler(talents, 1).getAdapter().getItemCount());
    }

    @Test
    public void skillDetailShowsTheSkillAndOrdersIt() throws Exception {
        UserDomain singer = singer(3, 8);
        long skillId = ((List<ChatUserSkillModelDomain>) call(l -> UserSkillInfoImpl.getInstance()
                .loadSkillModelsBySsId("" + singer.getSsId(), l))).get(0).getSkillId();
        login(register());
        final YYSSkillActivity skill = Robolectric.buildActivity(YYSSkillActivity.class,
                new Intent().putExtra("ssId", "" + singer.getSsId()).putExtra("skillId", "" + skillId)).setup().get();
        waitFor(() -> ((TextView) skill.findViewById(R.id.tv_skill_name)).getText().length() > 0);
        assertEquals("陪聊", ((TextView) skill.findViewById(R.id.tv_skill_name)).getText().toString());
        assertEquals(singer.getNickname(), ((TextView) skill.findViewById(R.id.tv_skill_nick_name)).getText().toString());

        skill.findViewById(R.id.bt_order).performClick();
        Intent next = nextStarted(skill);
        assertEquals(YYSPlaceOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("tag_order_skill_type", 0));
    }

    @Test
    public void theSingerAcceptsAPaidOrderFromTheReceivedOrdersTab() throws Exception {
        UserDomain singer = singer(1, 20);
        login(register());
        topUp(Sheng.getInstance().getCurrentUser(), 202);
        OrderDomain order = (OrderDomain) call(l -> IOrderServiceImpl.getInstance().createOrder(1, 0, 1L, 1, 20f, singer.getSsId(), "", "", l));
        assertEquals(1L, call(l -> IOrderServiceImpl.getInstance().queryOrderById(order.getOrderId(), l)));

        login(singer);
        final YYSOrderManagerActivity orders = Robolectric.buildActivity(YYSOrderManagerActivity.class).setup().get();
        waitFor(() -> recycler(orders, 1).getAdapter().getItemCount() > 0);
        assertEquals(0, recycler(orders, 0).getAdapter().getItemCount());
        click(recycler(orders, 1), 0);
        Intent next = nextStarted(orders);
        assertEquals(YYSOrderDetailActivity.class.getName(), next.getComponent().getClassName());

        final YYSOrderDetailActivity detail = Robolectric.buildActivity(YYSOrderDetailActivity.class, next).setup().get();
        assertEquals("待接单", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        detail.findViewById(R.id.bt_accept).performClick();
        waitFor(() -> "已接单".equals(((TextView) detail.findViewById(R.id.tv_state)).getText().toString()));
        assertEquals("已接单", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        List<OrderDomain> received = (List<OrderDomain>) call(l -> IOrderServiceImpl.getInstance().queryOrderSummary(0, 20, l));
        assertEquals(4, received.get(0).getState());
    }

    // ---- helpers of this area ----

    /** The index-th RecyclerView of the screen, in view-tree order. */
    static RecyclerView recycler(Activity activity, int index) {
        List<RecyclerView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found.get(index);
    }

    private static void collect(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    static void click(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    interface Request0 {
        void send(ICommonListener listener);
    }

    /** What the service call delivers to its listener (an Exception on error). */
    static Object call(Request0 request) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        request.send(new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                done.set(object == null ? "" : object);
            }

            @Override
            public void onError(Exception exception) {
                done.set(exception == null ? new Exception() : exception);
            }
        });
        waitFor(() -> done.get() != null);
        return done.get();
    }

    static UserDomain register() throws Exception {
        String mobile = String.format("1380000%04d", nextMobile++);
        call(l -> IAccountServiceImpl.getInstance().submitWithdrawRequest(mobile, 1, l));
        return (UserDomain) call(l -> IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", l));
    }

    /** As the login screen does once the server accepted the user. */
    static UserDomain login(UserDomain user) {
        Sheng.getInstance().setCurrentUser(user);
        return user;
    }

    /** A user whose skill of the type, at the price, the operator has approved. */
    static UserDomain singer(int skillTypeId, int price) throws Exception {
        UserDomain singer = login(register());
        assertEquals(1L, call(l -> UserSkillInfoImpl.getInstance().saveUserSkill(HttpURL.apiBaseUrl + "/files/a.mp3", "", skillTypeId,
                "", "", 12, price, "好听", l)));
        OrderEndpoints.of(server).approveSkills(singer.getSsId());
        return singer;
    }

    /** A paid balance top-up: the pay server's order for the item, then the provider's notice. */
    static void topUp(UserDomain user, long commodityId) throws Exception {
        AtomicReference<String> order = new AtomicReference<>();
        OkHttpUtils.get(String.format(HttpURL.rsaTradeUrl, commodityId, "" + user.getSsId(), 1, "1")).execute(new ResponseCallBack<String>() {
            @Override
            protected String convert(Response response) throws Exception {
                return response.body().string();
            }

            @Override
            public void onResponse(boolean isFromCache, String t, Request request, Response response) {
                order.set(t);
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
            }
        });
        waitFor(() -> order.get() != null);
        server.paidNotice(order.get().split("&")[0].substring("out_trade_no=".length()));
    }

    static MoneyDomain money() throws Exception {
        return (MoneyDomain) call(l -> IAccountServiceImpl.getInstance().getMoneyInfo(l));
    }

    static Intent nextStarted(Activity activity) throws Exception {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            next.set(started != null && started.getComponent() != null ? started : next.get());
            return next.get() != null;
        });
        assertNotNull(next.get());
        return next.get();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
