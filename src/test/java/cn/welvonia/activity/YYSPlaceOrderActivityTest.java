/*
 * Exercises the skill and order screens end to end against one BackendServer per class. register
 * creates users, login makes one current, and singer turns a user into a seller by saving a skill
 * and having the server approve it. topUp credits a balance through the pay endpoint and the
 * provider notice. Each test then drives a screen with Robolectric. The helpers call, waitFor and
 * nextStarted turn asynchronous service callbacks, main-looper work and started intents into plain
 * values. Because login replaces the single current user, tests switch between buyer and singer by
 * calling it before each step.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.welvonia.R;
import cn.welvonia.adapter.OrderStateAdapter;
import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.RapidOrderDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserSkillTypeDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IOrderServiceImpl;
import cn.welvonia.service.impl.IRapidOrderServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.url.HttpURL;
import cn.welvonia.widget.crop.UCrop;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import server.BackendServer;
import server.OrderEndpoints;

/** Skills and orders: a singer opens a skill, a buyer orders it and pays from the balance. */
@RunWith(RobolectricTestRunner.class)
public class YYSPlaceOrderActivityTest {

    /**
     * Read by register, singer and topUp, so startServer must have run before any of them.
     */
    static BackendServer server;
    /** A skill's voice sample. */
    static final String SAMPLE = HttpURL.apiBaseUrl + "/files/a.mp3";
    /**
     * Grows with each register call and is never reset within the class, so every registered
     * mobile differs. The numbers a test gets depend on how many registrations ran before it.
     */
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
        // Leaves a second user approved for skill type 1 at price 20; the buyer registered next
        // becomes current.
        UserDomain singer = singer(1, 20);
        login(register());
        Intent intent = new Intent().putExtra("tag_order_user_ssid", singer.getSsId()).putExtra("tag_order_skill_type", 1);
        final YYSPlaceOrderActivity place = Robolectric.buildActivity(YYSPlaceOrderActivity.class, intent).setup().get();
        // The skill list fills asynchronously; one row is the singer's only skill.
        waitFor(() -> ((RecyclerView) place.findViewById(R.id.fwRecyclerView)).getAdapter().getItemCount() == 1);
        // After one tap on the plus the count reads 2, which the order later carries as its
        // service number.
        place.findViewById(R.id.iv_jia).performClick();
        assertEquals("2首", ((TextView) place.findViewById(R.id.tv_geNum)).getText().toString());

        place.findViewById(R.id.bt_confirm).performClick();
        Intent next = nextStarted(place);
        assertEquals(YYSPayOrderActivity.class.getName(), next.getComponent().getClassName());
        OrderDomain order = (OrderDomain) next.getSerializableExtra("tag_my_order");
        assertEquals(singer.getSsId(), order.getToSsId());
        // The price is the singer's 20 from the skill, not multiplied by the count of 2.
        assertEquals(20, order.getPrice());
        assertEquals(2, order.getServiceNum());
        assertEquals(1, order.getState());
    }

    @Test
    public void payingFromTheBalanceTakesTheCostAndOpensTheChatWithTheSinger() throws Exception {
        UserDomain singer = singer(1, 20);
        UserDomain buyer = login(register());
        // Credits the buyer through the pay flow; the pay screen below must then show a balance of
        // 50.0K币.
        topUp(buyer, 202);
        // The order is created directly through the service, so the test starts at payment. The
        // singer's ssId makes it addressed to them.
        OrderDomain order = (OrderDomain) call(l -> IOrderServiceImpl.getInstance().createOrder(1, 0, 1L, 2, 20f, singer.getSsId(), "", "", l));

        final YYSPayOrderActivity pay = Robolectric.buildActivity(YYSPayOrderActivity.class,
                new Intent().putExtra("tag_my_order", order)).setup().get();
        // Blocks until the balance fetched from the server is shown before choosing to pay from
        // it.
        waitFor(() -> ((TextView) pay.findViewById(R.id.tv_yue)).getText().toString().equals("50.0K币"));
        ((RadioButton) pay.findViewById(R.id.rb_yue)).setChecked(true);
        pay.findViewById(R.id.bt_pay).performClick();
        Intent next = nextStarted(pay);

        assertEquals(YYSSendPrivateMsgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(singer.getSsId(), next.getLongExtra("private_msg_ssid", 0));
        // The order is 2 units at 20, so 50.0 minus 40 leaves 10.0.
        assertEquals(10.0, money().getAccountBalance(), 0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void talentsOfATypeListOnlyItsApprovedSkills() throws Exception {
        // An approved type-2 singer. The next user submits a type-2 skill that stays unapproved,
        // and a third user becomes current to view the list.
        singer(2, 5);
        UserDomain waiting = login(register());
        call(l -> UserSkillInfoImpl.getInstance().saveUserSkill("", "", 2, "", "", 0, 9, "", l));
        login(register());
        final YYSTalentClassListActivity talents = Robolectric.buildActivity(YYSTalentClassListActivity.class,
                new Intent().putExtra("tag_skill_type_id", 2).putExtra("tag_skill_type_name", "声优")).setup().get();
        // Both lists of the talent screen are awaited and expected to count one each; the pending
        // type-2 submission must not appear in either.
        waitFor(() -> recycler(talents, 0).getAdapter().getItemCount() > 0 && recycler(talents, 1).getAdapter().getItemCount() > 0);
        assertEquals(1, recycler(talents, 0).getAdapter().getItemCount());
        assertEquals(1, recycler(talents, 1).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen
    public void skillDetailShowsTheSkillAndOrdersIt() throws Exception {
        UserDomain singer = singer(3, 8);
        // The singer's first skill id is looked up from the server, because the detail screen
        // takes it as a string extra.
        long skillId = ((List<ChatUserSkillModelDomain>) call(l -> UserSkillInfoImpl.getInstance()
                .loadSkillModelsBySsId("" + singer.getSsId(), l))).get(0).getSkillId();
        login(register());
        final YYSSkillActivity skill = Robolectric.buildActivity(YYSSkillActivity.class,
                new Intent().putExtra("ssId", "" + singer.getSsId()).putExtra("skillId", "" + skillId)).setup().get();
        waitFor(() -> ((TextView) skill.findViewById(R.id.tv_skill_name)).getText().length() > 0);
        assertEquals("陪聊", ((TextView) skill.findViewById(R.id.tv_skill_name)).getText().toString());
        assertEquals(singer.getNickname(), ((TextView) skill.findViewById(R.id.tv_skill_nick_name)).getText().toString());

        // All three action buttons must lie wholly inside the window at this screen size.
        for (int id : new int[]{R.id.bt_liao, R.id.bt_gift, R.id.bt_order}) {
            assertOnScreen(skill.findViewById(id));
        }
        skill.findViewById(R.id.bt_order).performClick();
        Intent next = nextStarted(skill);
        assertEquals(YYSPlaceOrderActivity.class.getName(), next.getComponent().getClassName());
        // The skill type forwarded to ordering is the 3 the singer was created with.
        assertEquals(3, next.getIntExtra("tag_order_skill_type", 0));
    }

    @Test
    public void theSingerAcceptsAPaidOrderFromTheReceivedOrdersTab() throws Exception {
        UserDomain singer = singer(1, 20);
        login(register());
        topUp(Sheng.getInstance().getCurrentUser(), 202);
        OrderDomain order = (OrderDomain) call(l -> IOrderServiceImpl.getInstance().createOrder(1, 0, 1L, 1, 20f, singer.getSsId(), "", "", l));
        // The lookup of the freshly created order must answer 1L before the singer's view is
        // opened.
        assertEquals(1L, call(l -> IOrderServiceImpl.getInstance().queryOrderById(order.getOrderId(), l)));

        // Switching the current user changes whose orders the manager screen loads.
        login(singer);
        final YYSOrderManagerActivity orders = Robolectric.buildActivity(YYSOrderManagerActivity.class).setup().get();
        // The list at index 1 must fill. The one at index 0 must stay empty for this singer, who
        // placed no orders.
        waitFor(() -> recycler(orders, 1).getAdapter().getItemCount() > 0);
        assertEquals(0, recycler(orders, 0).getAdapter().getItemCount());
        item(recycler(orders, 1), 0).performClick();
        Intent next = nextStarted(orders);
        assertEquals(YYSOrderDetailActivity.class.getName(), next.getComponent().getClassName());

        // The detail screen is built from the intent the list started, so it shows the same order.
        final YYSOrderDetailActivity detail = Robolectric.buildActivity(YYSOrderDetailActivity.class, next).setup().get();
        assertEquals("待接单", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        detail.findViewById(R.id.bt_accept).performClick();
        waitFor(() -> "已接单".equals(((TextView) detail.findViewById(R.id.tv_state)).getText().toString()));
        assertEquals("已接单", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        List<OrderDomain> received = (List<OrderDomain>) call(l -> IOrderServiceImpl.getInstance().queryAcceptedOrders(0, 20, l));
        // After accepting, the first order the server lists as accepted reports state 4.
        assertEquals(4, received.get(0).getState());
    }

    @Test
    public void aRapidOrderListsItsGrabbersAndOrdersTheChosenOne() throws Exception {
        UserDomain singer = singer(1, 15);
        UserDomain buyer = login(register());
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        main.findViewById(R.id.circleProgress).performClick();
        // Tapping the circular progress starts the rapid-order screen; waitForActivity returns the
        // intent it started.
        Intent placing = waitForActivity(main, YYSFastPlaceOrderActivity.class);
        final YYSFastPlaceOrderActivity fast = Robolectric.buildActivity(YYSFastPlaceOrderActivity.class, placing).setup().get();
        // Three rows must load before confirming.
        waitFor(() -> recycler(fast, 0).getAdapter().getItemCount() == 3);
        fast.findViewById(R.id.bt_confirm).performClick();
        Intent grabbers = nextStarted(fast);
        assertEquals(YYSGrabSingerActivity.class.getName(), grabbers.getComponent().getClassName());

        // The rapid order is fetched while the buyer is current, because the singer needs its id
        // to grab it.
        RapidOrderDomain rapid = (RapidOrderDomain) call(l -> IRapidOrderServiceImpl.getInstance().getCurrentRapidOrder(l));
        login(singer);
        // The grab must answer 1L. Then the buyer becomes current again to see the grabbers.
        assertEquals(1L, call(l -> IRapidOrderServiceImpl.getInstance().grabRapidOrder(rapid.getId(), l)));
        login(buyer);
        // the radar turns and lights its dots without end: its frames wait for the clock
        ShadowChoreographer.setPaused(true);
        // With frames paused, each waitFor turn advances the looper by one frame delay, so the
        // radar animation cannot keep the looper busy forever.
        final YYSGrabSingerActivity grab = Robolectric.buildActivity(YYSGrabSingerActivity.class, grabbers).setup().get();
        waitFor(() -> recycler(grab, 0).getAdapter().getItemCount() == 1);
        item(recycler(grab, 0), 0).findViewById(R.id.rel_layout_user).performClick();
        // Confirming the choice in the dialog the row opened must start the pay screen for an
        // order to that singer.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        Intent next = nextStarted(grab);
        assertEquals(YYSPayOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(singer.getSsId(), ((OrderDomain) next.getSerializableExtra("tag_my_order")).getToSsId());
    }

    @Test
    public void aSingerGrabsAnOpenRapidOrderOfHisSkillOnce() throws Exception {
        UserDomain singer = singer(2, 15);
        login(register());
        // An open type-2 rapid order from a buyer; the type-2 singer then finds it in the grab
        // list.
        call(l -> IRapidOrderServiceImpl.getInstance().createRapidOrder(2, 1L, "", "", l));
        login(singer);
        final YYSGrabOrderActivity orders = Robolectric.buildActivity(YYSGrabOrderActivity.class).setup().get();
        waitFor(() -> recycler(orders, 0).getAdapter().getItemCount() > 0);
        item(recycler(orders, 0), 0).performClick();
        Intent next = nextStarted(orders);
        final YYSGrabOrderDetailActivity detail = Robolectric.buildActivity(YYSGrabOrderDetailActivity.class, next).setup().get();
        detail.findViewById(R.id.bt_grab).performClick();
        // A successful grab closes the detail screen and shows its toast.
        waitFor(detail::isFinishing);
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());

        // A second detail screen built from the same intent tries again; the server refuses, and
        // the screen shows the already-grabbed toast.
        final YYSGrabOrderDetailActivity again = Robolectric.buildActivity(YYSGrabOrderDetailActivity.class, next).setup().get();
        again.findViewById(R.id.bt_grab).performClick();
        waitFor(() -> "你已经抢过这个订单啦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("你已经抢过这个订单啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSubmittedSkillWaitsInReviewUntilTheOperatorOpensIt() throws Exception {
        UserDomain user = login(register());
        // A type-2 skill submitted but not yet approved.
        call(l -> UserSkillInfoImpl.getInstance().saveUserSkill("", "", 2, "", "", 0, 9, "", l));
        final YYSMySkillActivity mine = Robolectric.buildActivity(YYSMySkillActivity.class).setup().get();
        // Before approval, the first list is empty and the second shows three entries. Tapping the
        // first entry's icon starts certification.
        waitFor(() -> recycler(mine, 1).getAdapter().getItemCount() == 3);
        assertEquals(0, recycler(mine, 0).getAdapter().getItemCount());
        item(recycler(mine, 1), 0).findViewById(R.id.iv_my_skill_item_icon).performClick();
        assertEquals(YYSSkillCerActivity.class.getName(), nextStarted(mine).getComponent().getClassName());

        // After the server approves the user's skills, a freshly built screen moves one entry from
        // the second list to the first, so 3 becomes 2.
        OrderEndpoints.of(server).approveSkills(user.getSsId());
        final YYSMySkillActivity opened = Robolectric.buildActivity(YYSMySkillActivity.class).setup().get();
        waitFor(() -> recycler(opened, 0).getAdapter().getItemCount() == 1);
        assertEquals(2, recycler(opened, 1).getAdapter().getItemCount());
    }

    @Test
    public void theOrderMachineFiltersTheFeedBySkillType() throws Exception {
        singer(1, 10);
        // Two approved singers of different types, so the unfiltered feed has at least two rows.
        UserDomain chatter = singer(3, 10);
        login(register());
        final YYSOrderMachineActivity machine = Robolectric.buildActivity(YYSOrderMachineActivity.class).setup().get();
        waitFor(() -> recycler(machine, 0).getAdapter().getItemCount() >= 2);

        machine.findViewById(R.id.iv_order_machine_search).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // The filter dialog's pager fills asynchronously with four pages. The page at index 3 is
        // picked before confirming.
        waitFor(() -> ((ViewPager) filter.findViewById(R.id.view_pager)).getAdapter().getCount() == 4);
        ((ViewPager) filter.findViewById(R.id.view_pager)).setCurrentItem(3);
        filter.findViewById(R.id.bt_confirm).performClick();
        // The expected count comes from asking the service for type 3 directly, since the shared
        // server may hold more type-3 skills than this test created.
        int chatters = ((List<?>) call(l -> UserSkillInfoImpl.getInstance().loadChatSkillModels(0, 10, -1, 0L, 3, l))).size();
        waitFor(() -> recycler(machine, 0).getAdapter().getItemCount() == chatters);
        View first = item(recycler(machine, 0), 0);
        assertEquals("陪聊", ((TextView) first.findViewById(R.id.iv_reco_skill_item_type)).getText().toString());
        assertEquals(chatter.getNickname(), ((TextView) first.findViewById(R.id.tv_reco_skill_item_nick_name)).getText().toString());
    }

    @Test
    public void aStrangersSkillVoiceLeadsToTheSkill() throws Exception {
        singer(2, 10);
        login(register());
        // Registers the sample with ShadowMediaPlayer as 12000 ms long with no preparation delay,
        // so the stranger screen can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SAMPLE), new ShadowMediaPlayer.MediaInfo(12000, 0));
        final YYSStrangerActivity strangers = Robolectric.buildActivity(YYSStrangerActivity.class).setup().get();
        // The stranger card becomes visible once data loads; its displayed name is recorded before
        // the tap.
        waitFor(() -> strangers.findViewById(R.id.ll_stranger_flow).getVisibility() == View.VISIBLE);
        String shown = ((TextView) strangers.findViewById(R.id.tv_stranger_item_name)).getText().toString();
        strangers.findViewById(R.id.ll_stranger_flow).performClick();
        Intent next = nextStarted(strangers);
        assertEquals(YYSSkillActivity.class.getName(), next.getComponent().getClassName());
        // The skill the card opens must belong to the user whose name the card showed.
        assertEquals(shown, ((ChatUserSkillModelDomain) call(l -> UserSkillInfoImpl.getInstance()
                .queryUserSkillById(next.getStringExtra("skillId"), l))).getNickname());
    }

    @Test
    public void theBuyerCompletesAnAcceptedOrderFromTheChatsOrderBarAndRatesIt() throws Exception {
        UserDomain singer = singer(1, 20);
        UserDomain buyer = login(register());
        topUp(buyer, 202);
        OrderDomain order = (OrderDomain) call(l -> IOrderServiceImpl.getInstance().createOrder(1, 0, 1L, 1, 20f, singer.getSsId(), "", "", l));
        // The same order lookup as in the accept test, run by the buyer before the singer accepts.
        call(l -> IOrderServiceImpl.getInstance().queryOrderById(order.getOrderId(), l));
        login(singer);
        // The singer accepts through the service, so the chat opens on an accepted order.
        call(l -> IOrderServiceImpl.getInstance().acceptOrder(order.getOrderId(), l));

        login(buyer);
        final YYSSendPrivateMsgActivity chat = Robolectric.buildActivity(YYSSendPrivateMsgActivity.class, new Intent()
                .putExtra("private_msg_ssid", singer.getSsId()).putExtra("private_msg_accid", singer.getAccId())).setup().get();
        // orderBar returns null until the order-state list has a row, so this polls until the
        // order loads into the chat.
        waitFor(() -> orderBar(chat) != null);
        // The bar's third state item opens a dialog. Confirming it must start the rating screen,
        // and the server then reports state 7.
        orderBar(chat).findViewById(R.id.tv_state_3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent next = nextStarted(chat);
        assertEquals(SingleKRoomCommentActivity.class.getName(), next.getComponent().getClassName());
        List<OrderDomain> mine = (List<OrderDomain>) call(l -> IOrderServiceImpl.getInstance().queryMyOrders(0, 20, l));
        assertEquals(7, mine.get(0).getState());

        final SingleKRoomCommentActivity rate = Robolectric.buildActivity(SingleKRoomCommentActivity.class, next).setup().get();
        // The service text loads asynchronously. The edit box and button must then lie wholly on
        // screen.
        waitFor(() -> ((TextView) rate.findViewById(R.id.tv_fuwu)).getText().length() > 0);
        assertOnScreen(rate.findViewById(R.id.editText));
        assertOnScreen(rate.findViewById(R.id.bt_ok));
        ((EditText) rate.findViewById(R.id.editText)).setText("好听");
        View stars = rate.findViewById(R.id.rating_comment);
        // A single ACTION_DOWN at 70% of the bar's width is expected to yield the rating of 4
        // checked at the end.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 1, 0)); // the fourth star
        rate.findViewById(R.id.bt_ok).performClick();
        waitFor(rate::isFinishing);
        mine = (List<OrderDomain>) call(l -> IOrderServiceImpl.getInstance().queryMyOrders(0, 20, l));
        // Rating moves the order on to state 10, and the singer's skill score to exactly 4.
        assertEquals(10, mine.get(0).getState());
        List<ChatUserSkillModelDomain> rated = (List<ChatUserSkillModelDomain>) call(l -> UserSkillInfoImpl.getInstance().loadSkillModelsBySsId("" + singer.getSsId(), l));
        assertEquals(4f, rated.get(0).getSkillScore(), 0f);
    }

    /** The order bar's first row on the chat screen, or null while it has none. */
    private static View orderBar(Activity chat) {
        // Walks RecyclerViews in tree order until one holds an OrderStateAdapter. If none does,
        // recycler throws IndexOutOfBoundsException once the index passes the last list, and
        // waitFor stops with that error.
        for (int i = 0; ; i++) {
            RecyclerView list = recycler(chat, i);
            if (list.getAdapter() instanceof OrderStateAdapter) {
                return list.getAdapter().getItemCount() > 0 ? item(list, 0) : null;
            }
        }
    }

    @Test
    public void certifyingASkillUploadsItsPictureAndVoiceAndSubmitsItForReview() throws Exception {
        login(register());
        final YYSSkillCerActivity cer = Robolectric.buildActivity(YYSSkillCerActivity.class,
                new Intent().putExtra("skillTypeId", 1)).setup().get();
        // Two files in the activity's cache directory, each a few bytes long, for the results
        // below to point at.
        File picture = new File(cer.getCacheDir(), "cropped.png");
        File voice = new File(cer.getCacheDir(), "voice.aac");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Files.write(voice.toPath(), new byte[]{4, 5, 6});
        // Feeds the screen the picture as UCrop's output URI, then the voice path with a length of
        // 6. Waiting for two toasts lets both report before committing.
        cer.onActivityResult(69, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picture)));
        cer.onActivityResult(3001, Activity.RESULT_OK, new Intent().putExtra("voice", voice.getPath()).putExtra("voiceLength", 6L));
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        cer.findViewById(R.id.btn_skill_cer_commit).performClick();
        waitFor(cer::isFinishing);

        assertEquals("技能认证信息提交成功，请等待审核通过", ShadowToast.getTextOfLatestToast());
        List<UserSkillTypeDomain> applied = (List<UserSkillTypeDomain>) call(l -> UserSkillInfoImpl.getInstance().queryUserSkills(l));
        // A submitted skill is still at state 0 until approved.
        assertEquals(0, applied.get(0).getSkillState());
    }

    // ---- helpers of this area ----

    /** The index-th RecyclerView of the screen, in view-tree order. */
    static RecyclerView recycler(Activity activity, int index) {
        // Rebuilt on every call, so indices follow the current view tree; an index past the count
        // throws.
        List<RecyclerView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found.get(index);
    }

    /**
     * Depth-first, parent before children. A RecyclerView's own children are not searched, so a
     * list nested inside another is not counted.
     */
    private static void collect(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The list's item view at position, laid out. */
    static View item(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 720×1280 makes the list bind holders for the
        // positions that fit. A position outside that area has no holder, and reading itemView
        // then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Lets a test pass a lambda that takes the listener, so call can supply its own.
     */
    interface Request0 {
        void send(ICommonListener listener);
    }

    /** What the service call delivers to its listener (an Exception on error). */
    static Object call(Request0 request) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        // A null success becomes an empty string and a null error a plain Exception, so a non-null
        // value always means the callback ran.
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
        // If no callback arrives within waitFor's limit, this returns null rather than failing.
        waitFor(() -> done.get() != null);
        return done.get();
    }

    static UserDomain register() throws Exception {
        // nextMobile 1 gives 13800000001, and 12 gives 13800000012.
        String mobile = String.format("1380000%04d", nextMobile++);
        // The code must be sent first, so the server has one to hand back through smsCode.
        call(l -> IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, l));
        return (UserDomain) call(l -> IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", l));
    }

    /** As the login screen does once the server accepted the user. */
    static UserDomain login(UserDomain user) {
        // Replaces the current user held by Sheng; tests call this to switch between buyer and
        // singer.
        Sheng.getInstance().setCurrentUser(user);
        return user;
    }

    /** A user whose skill of the type, at the price, the operator has approved. */
    static UserDomain singer(int skillTypeId, int price) throws Exception {
        UserDomain singer = login(register());
        // Saving the skill must answer 1L; then the server's operator endpoint approves this
        // user's skills.
        assertEquals(1L, call(l -> UserSkillInfoImpl.getInstance().saveUserSkill(SAMPLE, "", skillTypeId,
                "", "", 12, price, "好听", l)));
        OrderEndpoints.of(server).approveSkills(singer.getSsId());
        return singer;
    }

    /** A paid balance top-up: the pay server's order for the item, then the provider's notice. */
    static void topUp(UserDomain user, long commodityId) throws Exception {
        AtomicReference<String> order = new AtomicReference<>();
        // Requests the pay server's trade for the item. The error callback does nothing, so a
        // failed request leaves order null.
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
        // For a body such as out_trade_no=X&…, split and substring extract X, which paidNotice
        // reports as paid. A null order throws NullPointerException here after the wait.
        server.paidNotice(order.get().split("&")[0].substring("out_trade_no=".length()));
    }

    static MoneyDomain money() throws Exception {
        return (MoneyDomain) call(l -> IAccountServiceImpl.getInstance().getMoneyInfo(l));
    }

    static Intent nextStarted(Activity activity) throws Exception {
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes each intent it returns. Intents without a component are
        // skipped, and the last one with a component is kept, so an implicit intent started first
        // does not end the wait.
        waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            next.set(started != null && started.getComponent() != null ? started : next.get());
            return next.get() != null;
        });
        // Fails here if nothing with a component started within waitFor's time.
        assertNotNull(next.get());
        return next.get();
    }

    /** Fails unless the view shows whole within its window, as the screen laid it out. */
    static void assertOnScreen(View view) {
        // The location is relative to the window, so the check compares it with the root view's
        // size. Zero width or height fails even when the view is shown.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 turns of a 10 ms sleep plus looper work, about five seconds. It returns
        // quietly at the limit, leaving the caller's next step to fail.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            // while frames are paused, each turn lets the next one through
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.isPaused() ? ShadowChoreographer.getFrameDelay() : Duration.ZERO);
        }
    }
}
