/*
 * Drives the square, red envelope and fans screens against one BackendServer shared by the class.
 * Each test registers fresh accounts through login(), which fills the shared mobiles map from the
 * shared accounts counter, and builds its activities only after that. Every asynchronous answer is
 * awaited by idleUntil, which pumps the main looper. call() turns listener-based service calls
 * into return values. row() lays out a list before its last row is read. topUp() pays for
 * diamonds, and a test runs it before sending an envelope.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import cn.welvonia.R;
import cn.welvonia.activity.dialog.YYSReceiveHBDialog;
import cn.welvonia.activity.ipresenter.ChatSquarePresenter;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.url.HttpURL;
import cn.welvonia.Sheng;
import cn.welvonia.domain.SSSquareModelDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IHBServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import server.BackendServer;

/** H. Chat square and red envelopes: accounts of the backend stand-in in the square's IM chat room. */
@RunWith(RobolectricTestRunner.class)
public class YYSChatRoomSquareActivityTest {

    private static BackendServer server;
    /**
     * Pre-incremented in login(), so the first account gets the suffix 0001. Being static, it
     * keeps numbers unique across every test of the class. The format pads to at least four digits
     * but does not cut, so a 10000th account would get a longer number.
     */
    private static int accounts;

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
    public void squareTextReachesTheNextVisitorWhoIsCounted() throws Exception {
        UserDomain first = login();
        YYSChatRoomSquareActivity square = Robolectric.buildActivity(YYSChatRoomSquareActivity.class).setup().get();
        // A condition that is never true makes idleUntil run all 500 rounds: at least five seconds
        // of sleeping, with the looper idled after each sleep.
        idleUntil(() -> false); // the square's chat room is entered meanwhile
        ((EditText) square.findViewById(R.id.edt_chat_input)).setText("大家好");
        square.findViewById(R.id.send_button).performClick();
        // The square count read after the text was sent. If the service answers with an error,
        // call() returns the Exception and this cast throws ClassCastException.
        long before = ((SSSquareModelDomain) call(l -> IHBServiceImpl.getInstance().enterOrLeaveSquare(3, first.getSsId(), l))).getNum();

        // A second login() registers a new account and takes over the current user. Its freshly
        // built square must show the message as the last row that row() returns.
        UserDomain next = login();
        RecyclerView list = Robolectric.buildActivity(YYSChatRoomSquareActivity.class).setup().get().findViewById(R.id.rv_chat_msg);
        assertEquals("大家好", ((TextView) row(list).findViewById(R.id.tv_chatcontent)).getText().toString());
        SSSquareModelDomain count = (SSSquareModelDomain) call(l -> IHBServiceImpl.getInstance().enterOrLeaveSquare(3, next.getSsId(), l));
        // The second visitor's count is expected to be exactly one more than the first visitor's,
        // for example 4 after 3.
        assertEquals(before + 1, count.getNum());
    }

    @Test
    public void squarePhotoReachesTheNextVisitor() throws Exception {
        login();
        // CAMERA is granted on the application's shadow before the click that uses the camera.
        shadowOf(Sheng.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        YYSChatRoomSquareActivity square = Robolectric.buildActivity(YYSChatRoomSquareActivity.class).setup().get();
        idleUntil(() -> false); // the square's chat room is entered meanwhile
        square.findViewById(R.id.llay_chat_camera).performClick();
        // No camera runs, so the test writes three bytes to the file named by EXTRA_OUTPUT itself.
        // It then answers the capture with RESULT_OK so the activity goes on with that file.
        Intent camera = shadowOf(square).getNextStartedActivityForResult().intent;
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{1, 2, 3});
        shadowOf(square).receiveResult(camera, Activity.RESULT_OK, new Intent());

        login();
        RecyclerView list = Robolectric.buildActivity(YYSChatRoomSquareActivity.class).setup().get().findViewById(R.id.rv_chat_msg);
        // A visible image_layout on the newest row is what marks the row as a photo message.
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.image_layout).getVisibility());
    }

    @Test
    public void redEnvelopeSentInTheSquareLeadsToTheFansList() throws Exception {
        UserDomain me = login();
        // The envelope of 10 in 2 shares needs a balance, so the account is topped up before the
        // square opens.
        topUp(me);
        YYSChatRoomSquareActivity square = Robolectric.buildActivity(YYSChatRoomSquareActivity.class).setup().get();
        idleUntil(() -> false); // the square's chat room is entered meanwhile
        square.findViewById(R.id.ibt_sendHB).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        ((EditText) send.findViewById(R.id.et_total_amount)).setText("10");
        ((EditText) send.findViewById(R.id.et_totalNum)).setText("2");
        send.findViewById(R.id.bt_sendHb).performClick();
        Intent fans = started(square, YYSHBFansListActivity.class);
        // The fans list must be started with the new envelope's id, which this test expects above
        // 1000.
        assertTrue(fans.getLongExtra("hb_detail_hbId", 0) > 1000);
        assertEquals("恭喜发财，大吉大利", ((TextView) row(square.findViewById(R.id.rv_chat_msg)).findViewById(R.id.tv_blessing)).getText().toString());
    }

    @Test
    public void redEnvelopeGrabbedFromTheSquareShowsTheShare() throws Exception {
        UserDomain sender = login();
        topUp(sender);
        YYSChatRoomSquareActivity square = Robolectric.buildActivity(YYSChatRoomSquareActivity.class).setup().get();
        idleUntil(() -> false); // the square's chat room is entered meanwhile
        // The envelope is created through the service, and the activity's private chatPresenter
        // then posts it into the square as a chat message. The Long cast fails with
        // ClassCastException if the service answered with an error.
        long hbId = (Long) call(l -> IHBServiceImpl.getInstance().sendRedPacket("0", 2, 10, "抢", l));
        ((ChatSquarePresenter) field(square, "chatPresenter")).sendHbMessage(hbId, "抢");

        login();
        YYSChatRoomSquareActivity other = Robolectric.buildActivity(YYSChatRoomSquareActivity.class).setup().get();
        // The second account taps the envelope row that row() laid out. The claim dialog appears
        // asynchronously, so the wait below checks its type rather than just any dialog.
        row(other.findViewById(R.id.rv_chat_msg)).findViewById(R.id.fra_hongbao).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof YYSReceiveHBDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_robHB).performClick();
        Intent detail = started(other, YYSHBDetailActivity.class);
        YYSHBDetailActivity shown = Robolectric.buildActivity(YYSHBDetailActivity.class, detail).setup().get();
        TextView coin = shown.findViewById(R.id.tv_coin);
        idleUntil(() -> coin.getText().length() > 0);
        // This test expects 10 split into 2 shares to give the grabber 5.
        assertEquals("5", coin.getText().toString());
    }

    @Test
    public void redEnvelopeListOpensTheClaimDialog() throws Exception {
        UserDomain sender = login();
        topUp(sender);
        // The envelope is created through the service only and is never posted to a room. The
        // second account must then find it in YYSHBListActivity with its blessing.
        call(l -> IHBServiceImpl.getInstance().sendRedPacket("0", 1, 6, "手快有", l));
        login();
        YYSHBListActivity hbs = Robolectric.buildActivity(YYSHBListActivity.class).setup().get();
        View row = row(hbs.findViewById(R.id.mRecyclerView));
        assertEquals("手快有", ((TextView) row.findViewById(R.id.tv_blessing)).getText().toString());
        row.findViewById(R.id.fra_hongbao).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof YYSReceiveHBDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void redEnvelopePushedToAllFans() throws Exception {
        UserDomain me = login();
        UserDomain fan = login();
        // After the second login() the current user is the fan, so this call makes the fan follow
        // me.
        call(l -> IPersonServiceImpl.getInstance().followUser(me.getSsId(), l));
        // Switches back to me by the mobile that login() stored for my ssId.
        login(me);
        YYSHBFansListActivity fans = Robolectric.buildActivity(YYSHBFansListActivity.class).setup().get();
        assertEquals(fan.getNickname(), ((TextView) row(fans.findViewById(R.id.mRecyclerView)).findViewById(R.id.tv_name)).getText().toString());
        fans.findViewById(R.id.tv_right).performClick();
        // The confirm button is looked up in the alert dialog's window.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btnOk).performClick();
        // The screen finishes once the push succeeded, and only then is the toast text checked.
        idleUntil(fans::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    /** 60 diamonds bought with a paid order: the pay server's order, then the provider's notice. */
    private static void topUp(UserDomain user) throws Exception {
        AtomicReference<String> order = new AtomicReference<>();
        // Asks the pay URL for an order, with the user's ssId among the arguments, and keeps the
        // body text. onError leaves order null, in which case idleUntil gives up after 500 rounds
        // and the split below throws NullPointerException.
        OkHttpUtils.get(String.format(HttpURL.rsaTradeUrl, 101, "" + user.getSsId(), 1, "1")).execute(new ResponseCallBack<String>() {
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
        idleUntil(() -> order.get() != null);
        // The answer is '&'-separated and its first field is out_trade_no=<number>. Dropping the
        // prefix leaves the order number, which server.paidNotice must accept.
        assertTrue(server.paidNotice(order.get().split("&")[0].substring("out_trade_no=".length())));
    }

    /** The next activity of that class the given one starts. */
    private static Intent started(Activity from, Class<?> next) throws Exception {
        // getNextStartedActivity consumes each intent it returns, so started intents of other
        // classes are dropped while polling. If the wanted one never comes, found stays null and
        // the assertEquals line throws NullPointerException.
        AtomicReference<Intent> found = new AtomicReference<>();
        idleUntil(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(next.getName())) {
                found.set(intent);
            }
            return found.get() != null;
        });
        assertEquals(next.getName(), found.get().getComponent().getClassName());
        return found.get();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the exact runtime class, so a field declared in a
        // superclass gives NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // ---- helpers: accounts, waiting for answers on the main looper ----

    private static final java.util.Map<Long, String> mobiles = new java.util.HashMap<>();

    /** Registers a new account and logs it in through the login screen. */
    static UserDomain login() throws Exception {
        // With accounts at 1 the suffix is 0001. The number stays unique within this class, so the
        // server sees a new account each time.
        String mobile = "1370000" + String.format("%04d", ++accounts);
        call(l -> IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, l));
        // The code read from the server exists only because the sendSmsCode call above was awaited
        // to completion.
        call(l -> IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", l));
        UserDomain user = login(mobile);
        // The map is keyed by ssId so that login(UserDomain) can log the same account in again
        // later.
        mobiles.put(user.getSsId(), mobile);
        return user;
    }

    static UserDomain login(UserDomain user) throws Exception {
        // Only accounts created by login() are in the map; for any other user the lookup gives
        // null.
        return login(mobiles.get(user.getSsId()));
    }

    private static UserDomain login(String mobile) throws Exception {
        // The current user is cleared before the login screen is built and before the isLogin
        // wait.
        Sheng.getInstance().setCurrentUser(null);
        YYSLoginActivity login = Robolectric.buildActivity(YYSLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw1234");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> Sheng.getInstance().isLogin());
        return Sheng.getInstance().getCurrentUser();
    }

    /**
     * Runs a listener-based service call and waits for its answer. A null success becomes "" so
     * the wait can end, and an error is returned as its Exception object. Callers cast the result,
     * so an error shows up as ClassCastException. If neither callback fires within 500 rounds, the
     * result is null.
     */
    static Object call(Consumer<ICommonListener> request) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        request.accept(new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                done.set(object == null ? "" : object);
            }

            @Override
            public void onError(Exception exception) {
                done.set(exception);
            }
        });
        idleUntil(() -> done.get() != null);
        return done.get();
    }

    /** The last row once the list shows one. */
    static View row(RecyclerView list) throws Exception {
        // Layout happens only after the adapter has items. Only rows that fit into 1280 pixels
        // become children, so the child returned below is the last visible row.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(list.getChildCount() - 1);
    }

    /**
     * Waits at most 500 rounds of a 10 ms sleep followed by idling the main looper, so roughly
     * five seconds or more. A timeout is not reported; callers' asserts or casts fail instead. The
     * final idle always runs, so work posted while the condition turned true is flushed too.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
