package cn.welvonia.activity;

import static cn.welvonia.activity.YYSPlaceOrderActivityTest.call;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.login;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.money;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.recycler;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.register;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.topUp;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.domain.UserZhifubaoInfoModelDomain;
import cn.welvonia.service.impl.IAccountServiceImpl;

/** Wallet and earnings; the helpers of YYSPlaceOrderActivityTest run against this class's server. */
@RunWith(RobolectricTestRunner.class)
public class YYSMyWalletActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        YYSPlaceOrderActivityTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        YYSPlaceOrderActivityTest.stopServer();
    }

    @Test
    public void aTopUpStaysUnpaidUntilThePayProviderSaysSo() throws Exception {
        login(register());
        final YYSMyWalletActivity wallet = Robolectric.buildActivity(YYSMyWalletActivity.class,
                new Intent().putExtra("tag_wallet_type", 1)).setup().get();
        waitFor(() -> ((Button) wallet.findViewById(R.id.bt_pay_bal)).getText().toString().equals("支付10元"));
        wallet.findViewById(R.id.bt_pay_bal).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(0.0, money().getAccountBalance(), 0);
    }

    @Test
    public void diamondsBoughtWithTheBalanceComeOffIt() throws Exception {
        topUp(login(register()), 202);
        final YYSMyWalletActivity wallet = Robolectric.buildActivity(YYSMyWalletActivity.class).setup().get();
        waitFor(() -> ((TextView) wallet.findViewById(R.id.tv_yue)).getText().toString().equals("50.0")
                && ((Button) wallet.findViewById(R.id.bt_pay_dia)).getText().toString().equals("支付6元"));
        ((RadioButton) wallet.findViewById(R.id.rg_pay_dia).findViewById(R.id.rb_yue)).setChecked(true);
        wallet.findViewById(R.id.bt_pay_dia).performClick();
        waitFor(() -> ((TextView) wallet.findViewById(R.id.tv_diamond_coin)).getText().toString().equals("60"));

        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals("44.0", ((TextView) wallet.findViewById(R.id.tv_yue)).getText().toString());
    }

    @Test
    public void balanceHistoryListsThePaidTopUp() throws Exception {
        topUp(login(register()), 201);
        final YYSWalletDetailActivity detail = Robolectric.buildActivity(YYSWalletDetailActivity.class,
                new Intent().putExtra("my_wallet_type", 1)).setup().get();
        waitFor(() -> recycler(detail, 0).getAdapter().getItemCount() > 0);
        assertEquals(1, recycler(detail, 0).getAdapter().getItemCount());
    }

    @Test
    public void bindingAnAlipayAccountStoresIt() throws Exception {
        login(register());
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
    public void withdrawingStaysClosedWhileTheIdCheckHasNotPassed() throws Exception {
        login(register());
        assertEquals(null, withdrawScreen());
        assertEquals(1L, call(l -> IAccountServiceImpl.getInstance().submitIdentityAuth("张三", "110101199001011234", "", l)));
        assertEquals(null, withdrawScreen());
    }

    /** The screen a tap on the order revenue's withdraw opens, once the earnings screen loaded. */
    private static String withdrawScreen() throws Exception {
        YYSMyProfitActivity profit = Robolectric.buildActivity(YYSMyProfitActivity.class).setup().get();
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
        profit.findViewById(R.id.layout_draw_cash_or).performClick();
        for (Intent next; (next = shadowOf(profit).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }
}
