/*
 * Drives room and gift endpoints through OkHttpUtils against a BackendServer shared by the class.
 * The call helper signs a request, sends it and waits for its content; register chains the
 * SMS-code and registration requests; sendGift and money wrap the gift and coin endpoints. One
 * test creates a room and checks the recommendation list and mic seats. The other shows that a
 * gift is refused until a paid order credits coins, and that the gift then moves coins into the
 * receiver's charm.
 */
package cn.welvonia.httputils;

import static cn.welvonia.httputils.OkHttpUtilsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.httputils.request.BaseRequest;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The room and gift jobs' requests, sent the way the service impls send them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomAndGiftRequestsTest {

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

    /** Sends request signed over the given values and returns the answer's content. */
    @SuppressWarnings("unchecked")
    private static <T> T call(BaseRequest<?> request, final TypeReference<CommonDomain<T>> type, Object... signed) throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        request.headers("checkSum", CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(signed)))
                .execute(new ResponseCallBack<CommonDomain<T>>() {
                    // The type reference carries the full generic type, such as
                    // CommonDomain<List<ChatRoomInfoDomain>>, which the erased T alone cannot give
                    // fastjson. convert is overridden so that parsing uses it.
                    @Override
                    protected CommonDomain<T> convert(Response response) throws Exception {
                        return JSON.parseObject(response.body().string(), type);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<T> t, Request request, Response response) {
                        answer.set(t.getContent());
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        answer.set(e);
                    }
                });
        // The cast is unchecked, so an exception stored by onError is returned unchanged rather
        // than thrown, and a timeout gives null.
        return (T) await(answer);
    }

    /**
     * Registration needs a code issued to this number first, so the SMS request must finish before
     * the server's code is read.
     */
    private static UserDomain register(String mobile) throws Exception {
        call(OkHttpUtils.post(HttpURL.getSmsCodeUrl).params("mobile", mobile).params("type", "1"),
                new TypeReference<CommonDomain<Long>>() {}, mobile, 1);
        String code = server.smsCode(mobile);
        return call(OkHttpUtils.post(HttpURL.phoneRegisterUrl).params("mobile", mobile).params("password", "pw")
                        .params("code", code).params("machineCode", "m1"),
                new TypeReference<CommonDomain<UserDomain>>() {}, mobile, "pw", code, "m1");
    }

    /**
     * Sends number gifts of id 2 outside any room (room 0). The signed values follow the params in
     * order, and the answer is the server's Long status.
     */
    private static long sendGift(UserDomain from, UserDomain to, int number) throws Exception {
        return call(OkHttpUtils.post(HttpURL.sendGiftUrl).params("loginKey", from.getLoginKey()).params("toSsId", "" + to.getSsId())
                        .params("giftId", "2").params("roomId", "0").params("number", "" + number).params("type", "0"),
                new TypeReference<CommonDomain<Long>>() {}, from.getLoginKey(), to.getSsId(), 2, 0, number, 0);
    }

    private static MoneyDomain money(UserDomain user) throws Exception {
        return call(OkHttpUtils.post(HttpURL.getCoinUrl).params("loginKey", user.getLoginKey()),
                new TypeReference<CommonDomain<MoneyDomain>>() {}, user.getLoginKey());
    }

    @Test
    public void createdRoomIsRecommendedAndItsOwnerTakesTheHostSeat() throws Exception {
        UserDomain owner = register("13900000001");
        String key = owner.getLoginKey();
        ChatRoomInfoDomain room = call(OkHttpUtils.post(HttpURL.createRoomUrl).params("loginKey", key),
                new TypeReference<CommonDomain<ChatRoomInfoDomain>>() {}, key);
        // The creator gets admin type 2 in the create answer.
        assertEquals(2, room.getAdminType());

        List<ChatRoomInfoDomain> recommended = call(OkHttpUtils.post(HttpURL.recommendRoomV2Url).params("roomTagId", "1")
                        .params("offset", "0").params("count", "20"),
                new TypeReference<CommonDomain<List<ChatRoomInfoDomain>>>() {}, 1, 0, 20);
        assertEquals(room.getCrId(), recommended.get(0).getCrId());
        // The recommendation request carries no login key, and the same room comes back there with
        // admin type 0.
        assertEquals(0, recommended.get(0).getAdminType());

        String crId = "" + room.getCrId();
        // Turning on room control for the owner's own room answers 1.
        assertEquals(Long.valueOf(1), call(OkHttpUtils.post(HttpURL.onRoomControlUrl).params("loginKey", key).params("crId", crId),
                new TypeReference<CommonDomain<Long>>() {}, key, crId));
        // The mic list is fetched with a GET, yet it is still signed over the room id.
        List<ChatRoomMicPhoneDomain> mics = call(OkHttpUtils.get(String.format(HttpURL.microphoneList2Url, crId)),
                new TypeReference<CommonDomain<List<ChatRoomMicPhoneDomain>>>() {}, crId);
        // Ten seats come back: after room control the owner sits in seat 0, and seat 1 is empty,
        // as account id 0 shows.
        assertEquals(10, mics.size());
        assertEquals(owner.getSsId(), mics.get(0).getSsId());
        assertEquals(owner.getNickname(), mics.get(0).getNickname());
        assertEquals(0, mics.get(1).getSsId());
    }

    @Test
    public void giftNeedsPaidCoinsAndMovesThemToTheReceiversCharm() throws Exception {
        UserDomain sender = register("13900000002");
        UserDomain receiver = register("13900000003");
        // A new account has no coins, and sending three gifts answers 2; the same call answers 1
        // once coins are paid in.
        assertEquals(2L, sendGift(sender, receiver, 3));

        final AtomicReference<Object> order = new AtomicReference<>();
        OkHttpUtils.get(String.format(HttpURL.rsaTradeUrl, 101, "" + sender.getSsId(), 1, "6")).execute(new ResponseCallBack<String>() {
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
                order.set(e);
            }
        });
        // The order answer is &-separated with out_trade_no first, so the order number is whatever
        // follows out_trade_no= in the first part.
        String orderNo = ((String) await(order)).split("&")[0].substring("out_trade_no=".length());
        // Creating the order alone credits no coins.
        assertEquals(0, money(sender).getCoin());

        assertTrue(server.paidNotice(orderNo));
        // The paid notice credits 60 coins for this order.
        assertEquals(60, money(sender).getCoin());
        assertEquals(1L, sendGift(sender, receiver, 3));
        // Three gifts cost 30 coins, 10 each, leaving 30 of the 60, and the receiver's charm rises
        // by the same 30.
        assertEquals(30, money(sender).getCoin());
        assertEquals(30, money(receiver).getCharmNum());
        // A second notice for the same order is refused.
        assertFalse(server.paidNotice(orderNo));
    }
}
