/*
 * Tests the avatar box screens against a local BackendServer, with ShopEndpoints granting items
 * and setting an account's shells and past spend directly. Each test logs in its own mobiles
 * through login, opens one screen and drives it by clicks and confirm. It then checks the result
 * both on screen and through myItems. Service calls are awaited through an AtomicReference filled
 * by listener, while waitFor keeps idling the main looper so screen updates land.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.ILoginServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.service.impl.ShoppingServiceImpl;
import server.BackendServer;
import server.ShopEndpoints;

/** Avatar boxes: the store and its VIP gate, my items, expired items, giving. */
@RunWith(RobolectricTestRunner.class)
public class YYSAvatarBoxStoreActivityTest {

    private static BackendServer server;
    /**
     * Mobiles already registered in this run. Because the set is static, a mobile used again, as
     * the friend's is in the giving test, is only logged in.
     */
    private static final Set<String> registered = new HashSet<>();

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
    public void aVipItemIsRefusedBelowItsLevelWhileAPlainOneIsBought() throws Exception {
        login("13900000401", 1000, 0);
        YYSAvatarBoxStoreActivity store = Robolectric.buildActivity(YYSAvatarBoxStoreActivity.class).setup().get();
        RecyclerView grid = store.findViewById(R.id.rv_avatar_box);
        // The store lists two items here: position 0 is the plain one and position 1 the VIP one.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        row(grid, 1).findViewById(R.id.ll_avatar_box_item_item).performClick(); // 王者之冠, VIP 3
        store.findViewById(R.id.tv_avatar_box_price_buy).performClick();
        assertEquals("您当前还不能购买该头饰哦~", ShadowToast.getTextOfLatestToast());
        // A refused purchase shows a toast only; no confirm dialog opens.
        assertTrue(ShadowDialog.getLatestDialog() == null);

        row(grid, 0).findViewById(R.id.ll_avatar_box_item_item).performClick(); // 小皇冠 30/7天
        // Selecting the plain item fills the price line with its price for 7 days.
        assertEquals("30/7天", ((TextView) store.findViewById(R.id.tv_avatar_box_price_one)).getText().toString());
        store.findViewById(R.id.tv_avatar_box_price_buy).performClick();
        confirm(R.id.btnOk);
        // After confirming, the test waits for a later dialog holding dialog_button before reading
        // the account's items.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button) != null);

        List<ShoppingCommodityDomain> mine = myItems(1);
        assertEquals(1, mine.size());
        assertEquals("小皇冠", mine.get(0).getCommodityName());
    }

    @Test
    public void wearingAnItemTakesOffTheOneWornBefore() throws Exception {
        UserDomain me = login("13900000402", 0, 0);
        // One week ahead in milliseconds: 7 * 24 * 3600 * 1000 = 604,800,000 added to now.
        long inAWeek = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
        ShopEndpoints.grantItem(server, me.getSsId(), 301, inAWeek);
        ShopEndpoints.grantItem(server, me.getSsId(), 302, inAWeek);
        YYSMyAvatarBoxActivity mine = Robolectric.buildActivity(YYSMyAvatarBoxActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.rv_my_avatar_box);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Wears item 0, then item 1, each time waiting until that row reads 使用中.
        wear(list, 0);
        wear(list, 1);

        List<ShoppingCommodityDomain> items = myItems(1);
        // The item worn last has state 1 and its row reads 使用中; the first one, worn before it, is
        // expected at 2.
        assertEquals(2, items.get(0).getWearState());
        assertEquals(1, items.get(1).getWearState());
        assertEquals("使用中", ((TextView) row(list, 1).findViewById(R.id.tv_my_avatar_box_item_wear)).getText().toString());
    }

    @Test
    public void anExpiredItemBoughtAgainLeavesTheExpiredList() throws Exception {
        UserDomain me = login("13900000403", 100, 0);
        // Granted with an expiry one second in the past, so the item starts on the expired list.
        ShopEndpoints.grantItem(server, me.getSsId(), 401, System.currentTimeMillis() - 1000);
        YYSExpiredActivity expired = Robolectric.buildActivity(YYSExpiredActivity.class).setup().get();
        RecyclerView list = expired.findViewById(R.id.rv_expired);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).findViewById(R.id.tv_my_avatar_box_item_renew).performClick();
        expired.findViewById(R.id.tv_my_avatar_box_price_buy).performClick();
        confirm(R.id.btnOk);
        // Renewing moves the item off the expired list, which leaves it empty and the no-data view
        // visible.
        waitFor(() -> list.getAdapter().getItemCount() == 0);

        assertEquals(View.VISIBLE, expired.findViewById(R.id.ll_my_avatar_box_no_data).getVisibility());
        // The renewed item shows up in the classify 2 list.
        assertEquals("白马", myItems(2).get(0).getCommodityName());
    }

    @Test
    public void anItemGivenToAFriendIsTheirs() throws Exception {
        UserDomain friend = login("13900000404", 0, 0);
        login("13900000405", 100, 0);
        AtomicReference<Object> done = new AtomicReference<>();
        // The friend is followed first, since the send screen's list is expected to hold exactly
        // that one user.
        IPersonServiceImpl.getInstance().followUser(friend.getSsId(), listener(done));
        await(done);
        // The extras describe item 301 for 7 with buyTimeType 1 at price 30, matching the 30/7天
        // the store shows for 小皇冠.
        Intent intent = new Intent().putExtra("commodityId", 301L)
                .putExtra("commodityName", "小皇冠").putExtra("buyTimeType", 1).putExtra("buyTime", 7L).putExtra("commodityPrice", 30L);
        YYSSendAvatarBoxActivity send = Robolectric.buildActivity(YYSSendAvatarBoxActivity.class, intent).setup().get();
        RecyclerView friends = send.findViewById(R.id.mRecyclerView);
        waitFor(() -> friends.getAdapter().getItemCount() == 1);

        row(friends, 0).findViewById(R.id.tv_avatar_box_price_send).performClick();
        confirm(R.id.btnOk);
        waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipTxt)).getText().toString().equals("赠送成功"));

        // Logging back in as the friend makes myItems read the friend's items; the mobile is
        // already registered, so only the login runs.
        login("13900000404", 0, 0);
        assertEquals("小皇冠", myItems(1).get(0).getCommodityName());
    }

    private void wear(RecyclerView list, int position) throws Exception {
        TextView button = row(list, position).findViewById(R.id.tv_my_avatar_box_item_wear);
        button.performClick();
        // The row is fetched again on each poll, because the holder at that position can be
        // rebound when the list updates.
        waitFor(() -> "使用中".contentEquals(((TextView) row(list, position).findViewById(R.id.tv_my_avatar_box_item_wear)).getText()));
    }

    /** Registers mobile, lets the operator set shells and past spend, then logs in as the app does. */
    private static UserDomain login(String mobile, long shells, long spent) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        // add returns true only for a mobile not seen before, so registration, the SMS step and
        // the operator settings run once per mobile. shells and spent are ignored on later calls.
        if (registered.add(mobile)) {
            IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, listener(done));
            await(done);
            // done must be cleared before reuse, since await ends as soon as it holds anything.
            done.set(null);
            // The code comes from server.smsCode, the one the backend issued for this mobile.
            IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", listener(done));
            await(done);
            ShopEndpoints.operator(server, ((UserDomain) done.get()).getSsId(), shells, spent);
            done.set(null);
        }
        ILoginServiceImpl.getInstance().loginByPhone(mobile, "pw1234", 1, "1.0", "m1", listener(done));
        await(done);
        // If the login failed, done holds the Exception and this cast throws.
        UserDomain user = (UserDomain) done.get();
        Sheng.getInstance().setCurrentUser(user);
        return user;
    }

    private static List<ShoppingCommodityDomain> myItems(int classify) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        ShoppingServiceImpl.getInstance().getMyCommodities(classify, 0, 20, listener(done));
        await(done);
        // Unchecked cast: the listener's result is taken as page 0, up to 20 entries, of the items
        // in that classify.
        return (List<ShoppingCommodityDomain>) done.get();
    }

    private static void confirm(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out at 720 by 1280 on each call so view holders exist; without this pass,
        // findViewHolderForAdapterPosition has none to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ICommonListener listener(final AtomicReference<Object> done) {
        return new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                // A null success is stored as an empty string so await, which waits for non-null,
                // still ends. A failure stores the Exception itself.
                done.set(object == null ? "" : object);
            }

            @Override
            public void onError(Exception exception) {
                done.set(exception);
            }
        };
    }

    private interface Check {
        boolean met() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        // Checks first, then sleeps 10 ms and runs what is queued on the main looper, for at most
        // 500 rounds, about five seconds. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !check.met(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.met());
    }

    private static void await(AtomicReference<Object> ref) throws Exception {
        waitFor(() -> ref.get() != null);
    }
}
