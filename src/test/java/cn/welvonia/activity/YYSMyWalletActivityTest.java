/*
 * Exercises the wallet and earnings screens with Robolectric: a top-up, buying diamonds from the
 * balance, the balance history, binding an Alipay account and bank cards, the earnings overview
 * and list, withdrawing, and exchanging order earnings for diamonds. The class has no server of
 * its own; its class hooks start and stop the one held by YYSPlaceOrderActivityTest, whose static
 * helpers these tests use. Each test registers new users, drives one screen by clicks and waits,
 * and then checks both the screen text and the amounts read back through money() or a service
 * call. completedOrder yields a singer whose order has gone through creation, accept and confirm.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSPlaceOrderActivityTest.call;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.login;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.item;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.money;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.nextStarted;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.recycler;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.register;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.singer;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.topUp;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserZhifubaoInfoModelDomain;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IOrderServiceImpl;

/** Wallet and earnings; the helpers of YYSPlaceOrderActivityTest run against this class's server. */
@RunWith(RobolectricTestRunner.class)
public class YYSMyWalletActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Delegating makes the imported helpers, which use YYSPlaceOrderActivityTest's static
        // server, talk to a server that runs for this class.
        YYSPlaceOrderActivityTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        YYSPlaceOrderActivityTest.stopServer();
    }

    @Test
    public void aTopUpStaysUnpaidUntilThePayProviderSaysSo() throws Exception {
        login(register());
        // With tag_wallet_type set to 1, the pay button must come to read 支付10元 before it is
        // tapped.
        final YYSMyWalletActivity wallet = Robolectric.buildActivity(YYSMyWalletActivity.class,
                new Intent().putExtra("tag_wallet_type", 1)).setup().get();
        waitFor(() -> ((Button) wallet.findViewById(R.id.bt_pay_bal)).getText().toString().equals("支付10元"));
        wallet.findViewById(R.id.bt_pay_bal).performClick();
        // The pay provider answers with a cancel, so the toast reads 支付已取消 and a new user's
        // balance stays at 0.0.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(0.0, money().getAccountBalance(), 0);
    }

    @Test
    public void diamondsBoughtWithTheBalanceComeOffIt() throws Exception {
        // The top-up with 202 must show as a balance of 50.0K币, and the diamond pack's price as
        // 支付6元.
        topUp(login(register()), 202);
        final YYSMyWalletActivity wallet = Robolectric.buildActivity(YYSMyWalletActivity.class).setup().get();
        waitFor(() -> ((TextView) wallet.findViewById(R.id.tv_yue)).getText().toString().equals("50.0K币")
                && ((Button) wallet.findViewById(R.id.bt_pay_dia)).getText().toString().equals("支付6元"));
        ((RadioButton) wallet.findViewById(R.id.rg_pay_dia).findViewById(R.id.rb_yue)).setChecked(true);
        wallet.findViewById(R.id.bt_pay_dia).performClick();
        waitFor(() -> ((TextView) wallet.findViewById(R.id.tv_diamond_coin)).getText().toString().equals("60贝壳"));

        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // 50.0 minus the 6 paid leaves 44.0, which must show in both the balance line and the
        // balance coin field, while 60 shells were added.
        assertEquals("44.0K币", ((TextView) wallet.findViewById(R.id.tv_yue)).getText().toString());
        assertEquals("44.0K币", ((TextView) wallet.findViewById(R.id.tv_balance_coin)).getText().toString());
    }

    @Test
    public void balanceHistoryListsThePaidTopUp() throws Exception {
        // After one top-up with 201, the balance history with my_wallet_type 1 must list exactly
        // that entry; waiting for any row and then asserting one also catches a second row.
        topUp(login(register()), 201);
        final YYSWalletDetailActivity detail = Robolectric.buildActivity(YYSWalletDetailActivity.class,
                new Intent().putExtra("my_wallet_type", 1)).setup().get();
        waitFor(() -> recycler(detail, 0).getAdapter().getItemCount() > 0);
        assertEquals(1, recycler(detail, 0).getAdapter().getItemCount());
    }

    @Test
    public void bindingAnAlipayAccountStoresIt() throws Exception {
        login(register());
        // All four fields are filled before confirm; the screen finishing marks that the bind came
        // back, after which the stored account is read back through the service.
        final YYSBindAlipayActivity bind = Robolectric.buildActivity(YYSBindAlipayActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.edt_alipay_account)).setText("me@example.com");
        ((EditText) bind.findViewById(R.id.edt_name)).setText("张三");
        ((EditText) bind.findViewById(R.id.edt_id_card)).setText("110101199001011234");
        ((EditText) bind.findViewById(R.id.edt_mobile)).setText("13912345678");
        bind.findViewById(R.id.btn_confirm).performClick();
        waitFor(bind::isFinishing);

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        List<UserZhifubaoInfoModelDomain> accounts = (List<UserZhifubaoInfoModelDomain>) call(l -> IAccountServiceImpl.getInstance().getAlipayAccounts(l));
        assertEquals("me@example.com", accounts.get(0).getZhifubao());
    }

    @Test
    public void theEarningsOverviewShowsTheOrderRevenue() throws Exception {
        // The singer of a completed order priced 30 must see 30 as order revenue on the earnings
        // screen.
        login(completedOrder(30));
        final YYSMyProfitActivity profit = Robolectric.buildActivity(YYSMyProfitActivity.class).setup().get();
        waitFor(() -> "30".equals(((TextView) profit.findViewById(R.id.tv_order_coin)).getText().toString()));
        assertEquals("30", ((TextView) profit.findViewById(R.id.tv_order_coin)).getText().toString());
    }

    @Test
    public void withdrawingStaysClosedWhileTheIdCheckHasNotPassed() throws Exception {
        login(register());
        // A new user gets no withdraw screen, and still none after the identity check is only
        // submitted, which answers 1L.
        assertEquals(null, withdrawScreen());
        assertEquals(1L, call(l -> IAccountServiceImpl.getInstance().submitIdentityAuth("张三", "110101199001011234", "", l)));
        assertEquals(null, withdrawScreen());
    }

    /** The screen a tap on the order revenue's withdraw opens, once the earnings screen loaded. */
    private static String withdrawScreen() throws Exception {
        // Builds a new earnings screen and lets 300 ms of real time pass through waitFor, so its
        // load can answer before the tap.
        YYSMyProfitActivity profit = Robolectric.buildActivity(YYSMyProfitActivity.class).setup().get();
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
        profit.findViewById(R.id.layout_draw_cash_or).performClick();
        // Drains the queue of started activities and returns the class of the first intent that
        // names a component; intents without one are skipped, and an empty queue gives null.
        for (Intent next; (next = shadowOf(profit).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void orderEarningsListTheCompletedOrder() throws Exception {
        // An order priced 20 gives one row in the order earnings list opened with my_profit_type
        // 1, and 20 as order revenue.
        login(completedOrder(20));
        final YYSExceptionalDetailActivity detail = Robolectric.buildActivity(YYSExceptionalDetailActivity.class,
                new Intent().putExtra("my_profit_type", 1)).setup().get();
        RecyclerView list = detail.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(20, money().getOrderRevenue());
    }

    @Test
    public void withdrawingOrderEarningsToTheBoundAlipayAccountTakesThemOff() throws Exception {
        // The singer tops up twice and binds an Alipay account, so the cash screen has a target;
        // it is handed the current money() snapshot as an extra.
        UserDomain singer = login(completedOrder(100));
        topUp(singer, 202);
        topUp(singer, 202);
        call(l -> IAccountServiceImpl.getInstance().bindZhifubaoAccount("me@example.com", "张三", "110101199001011234", "13912345678", l));
        final YYSExtractCashActivity cash = Robolectric.buildActivity(YYSExtractCashActivity.class,
                new Intent().putExtra("type", 1).putExtra("money", money())).setup().get();
        waitFor(() -> ((TextView) cash.findViewById(R.id.tv_alipay_account)).getText().length() > 0
                && ((TextView) cash.findViewById(R.id.tv_extract_cash_surplus)).getText().length() > 0);
        ((EditText) cash.findViewById(R.id.edt_amount)).setText("100");
        // Withdrawing all 100 of the order revenue, confirmed in the dialog, must show 提现成功 and
        // leave the revenue at 0.
        cash.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, money().getOrderRevenue());
    }

    @Test
    public void orderEarningsBuyDiamonds() throws Exception {
        login(completedOrder(20));
        final YYSChangeDiamondActivity change = Robolectric.buildActivity(YYSChangeDiamondActivity.class,
                new Intent().putExtra("type", 1).putExtra("balance", "20")).setup().get();
        // With 20 of order revenue the exchange screen lists two items; exchanging without
        // choosing one takes 1 and gives 10, so the revenue is 20 - 1 = 19 and the coins are 10.
        waitFor(() -> recycler(change, 0).getAdapter().getItemCount() == 2);
        change.findViewById(R.id.bt_exchange).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(19, money().getOrderRevenue());
        assertEquals(10, money().getCoin());
    }

    @Test
    public void aBankCardAddedWithItsChosenBankIsListed() throws Exception {
        login(register());
        final YYSAddBankCardActivity add = Robolectric.buildActivity(YYSAddBankCardActivity.class).setup().get();
        // Choosing the bank goes through a second activity. The test captures its start intent,
        // builds the bank list from it, clicks the second of its two entries and hands its result
        // back with receiveResult, as on a return.
        add.findViewById(R.id.rl_add_bank_back_name).performClick();
        Intent pick = nextStarted(add);
        final YYSBankNameListActivity banks = Robolectric.buildActivity(YYSBankNameListActivity.class, pick).setup().get();
        waitFor(() -> recycler(banks, 0).getAdapter().getItemCount() == 2);
        item(recycler(banks, 0), 1).performClick();
        shadowOf(add).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((EditText) add.findViewById(R.id.tv_Id)).setText("110101199001011234");
        ((EditText) add.findViewById(R.id.tv_cardNumber)).setText("6222000011112222");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13912345678");
        add.findViewById(R.id.bt_confirm).performClick();
        waitFor(add::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // A new card list must then show exactly the one card just added.
        final YYSChooseBankCardActivity cards = Robolectric.buildActivity(YYSChooseBankCardActivity.class).setup().get();
        waitFor(() -> recycler(cards, 0).getAdapter().getItemCount() > 0);
        assertEquals(1, recycler(cards, 0).getAdapter().getItemCount());
    }

    @Test
    public void aBankCardAddedFromTheCardListIsListedOnReturn() throws Exception {
        login(register());
        assertEquals(1L, call(l -> IAccountServiceImpl.getInstance().saveBankCard("张三", "110101199001011234", "6222000033334444", "13912345678", 1L, l)));
        // Only the first card exists when the list loads. The second is saved while the screen is
        // stopped, and restart plus resume must reload the list so the count reaches 2.
        ActivityController<YYSChooseBankCardActivity> cards = Robolectric.buildActivity(YYSChooseBankCardActivity.class).setup();
        waitFor(() -> recycler(cards.get(), 0).getAdapter().getItemCount() == 1);
        cards.pause().stop();
        assertEquals(1L, call(l -> IAccountServiceImpl.getInstance().saveBankCard("张三", "110101199001011234", "6222000055556666", "13912345678", 2L, l)));
        cards.restart().resume();
        waitFor(() -> recycler(cards.get(), 0).getAdapter().getItemCount() == 2);
        assertEquals(2, recycler(cards.get(), 0).getAdapter().getItemCount());
    }

    /** The singer of a paid, accepted and confirmed order at the price. */
    private static UserDomain completedOrder(int price) throws Exception {
        // The singer is set up first with skill 1 at the price. The buyer registers, logs in and
        // tops up twice; at 50.0 a top-up with 202 that gives 100.0, which covers the largest
        // price used here, 100.
        UserDomain singer = singer(1, price);
        UserDomain buyer = login(register());
        topUp(buyer, 202);
        topUp(buyer, 202);
        OrderDomain order = (OrderDomain) call(l -> IOrderServiceImpl.getInstance().createOrder(1, 0, 1L, 1, price, singer.getSsId(), "", "", l));
        // The order is read back before the role switch; its answer is not checked here.
        call(l -> IOrderServiceImpl.getInstance().queryOrderById(order.getOrderId(), l));
        // Logging in swaps the current user, so accept runs as the singer and confirm as the
        // buyer; confirm must answer 1L, and the singer is returned for the caller to log in.
        login(singer);
        call(l -> IOrderServiceImpl.getInstance().acceptOrder(order.getOrderId(), l));
        login(buyer);
        assertEquals(1L, call(l -> IOrderServiceImpl.getInstance().confirmOrder(order.getOrderId(), l)));
        return singer;
    }
}
