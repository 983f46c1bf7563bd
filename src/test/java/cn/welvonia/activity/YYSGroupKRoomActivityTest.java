/*
 * Exercises the group karaoke room screen under Robolectric against a local BackendServer and the
 * IM SDK. Each test registers a phone number that no other test uses, logs in through the login
 * screen, and enters a room. It then clicks views and dialogs and checks toasts, views, or server
 * state read back through the app's own services or IM room queries. Service calls report to a
 * listener that stores the outcome in an AtomicReference, which await polls. The idle, await and
 * next helpers sleep briefly and drain the main looper so that background work can post back.
 * ownRoom and seatOther set Sheng's current user only for their own calls and clear it before
 * returning.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.ipresenter.ChatRoomMessaePresenter;
import cn.welvonia.dao.KaraokeBeanDaoHelper;
import cn.welvonia.dao.callbak.ShareMusicCallback;
import cn.welvonia.dao.imp.impl.ShareMusicDaoImpl;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.KaraokeBean;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.utils.AppConfig;
import server.BackendServer;
import server.GroupRoomEndpoints;
import server.ShopEndpoints;

/**
 * Unchecked casts are suppressed because every helper result comes back as an Object from an
 * AtomicReference and is cast by the caller.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class YYSGroupKRoomActivityTest {

    /**
     * One server serves all tests, so its accounts and rooms pile up over the run; this is why
     * every test uses its own mobile numbers.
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

    @Test
    public void enteringJoinsTheImRoomAndClosingLeavesIt() throws Exception {
        YYSGroupKRoomActivity room = enter("13900000101", HALL);
        assertEquals("官方大厅", ((TextView) room.findViewById(R.id.tv_roomName)).getText().toString());
        // Entering the room must have joined its IM room; imMembers checks every member query
        // type, so the account is found whatever role it has.
        assertTrue(imMembers().contains(AccountCache.getAccount()));

        room.findViewById(R.id.ibt_gengduo).performClick();
        // The more menu's close item opens a confirmation dialog, and only its OK leaves the room.
        ShadowDialog.getLatestDialog().findViewById(R.id.fiv_close_room).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Gives the leave calls time to reach both the server and the IM room before the checks.
        idle(20);
        assertTrue(room.isFinishing());
        assertFalse(imMembers().contains(AccountCache.getAccount()));
    }

    @Test
    public void tappingAFreeSeatTakesItOnTheServer() throws Exception {
        YYSGroupKRoomActivity room = enter("13900000102", HALL);
        room.findViewById(R.id.sit_3).performClick();
        idle(50);
        // The seat that was clicked is checked at position 3 of the list the server returns.
        assertEquals(AccountCache.getAccount(), seats(HALL).get(3).getAccId());
    }

    @Test
    public void chatTextReachesTheImRoomButABadWordIsHeldBack() throws Exception {
        YYSGroupKRoomActivity room = enter("13900000103", HALL);
        room.findViewById(R.id.bt_editMsg).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText text = (EditText) input.findViewById(R.id.private_msg_content);
        text.setText("来玩赌博吧");
        input.findViewById(R.id.send_button).performClick();
        // No idle comes between the click and this check, so the forbidden-word rejection happens
        // synchronously, before anything is sent.
        assertEquals("发送失败：文本含有违禁字!", ShadowToast.getTextOfLatestToast());
        text.setText("大家好");
        input.findViewById(R.id.send_button).performClick();
        idle(20);
        List<String> said = new ArrayList<>();
        // Gathers the contents of the hall's recent text messages, so the check below works
        // whatever their order.
        for (ChatRoomMessage m : imHistory()) {
            said.add(m.getContent());
        }
        assertTrue(said.contains("大家好"));
        assertFalse(said.contains("来玩赌博吧"));
    }

    @Test
    public void accompanimentInAPersonalRoomWaitsForAKnightOwner() throws Exception {
        YYSGroupKRoomActivity room = enter("13900000104", HALL);
        room.findViewById(R.id.ibt_more).performClick();
        idle(20);
        ShadowDialog.getLatestDialog().findViewById(R.id.llay_banzou).performClick();
        // In the hall, the accompaniment item is refused with the owner-level toast instead of
        // opening the song search.
        assertEquals("房主需达到骑士1以上才开放哦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songSearchFindsTheLibraryAndDownloadingRecordsTheSong() throws Exception {
        // The room from openKtvRoom is one where the accompaniment item opens the song search.
        YYSGroupKRoomActivity room = enter("13900000105", GroupRoomEndpoints.openKtvRoom(server));
        room.findViewById(R.id.ibt_more).performClick();
        idle(20);
        ShadowDialog.getLatestDialog().findViewById(R.id.llay_banzou).performClick();
        idle(20);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.searchKey)).setText("邓丽君");
        // The search runs on text change, so only idling lets its results come back and fill the
        // list.
        idle(30);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.mRecyclerView);
        // The server library holds two songs for this search key, and the first row shows the
        // title checked below.
        assertEquals(2, found.getAdapter().getItemCount());
        View first = found.getLayoutManager().findViewByPosition(0);
        assertEquals("月亮代表我的心", ((TextView) first.findViewById(R.id.song_name)).getText().toString());

        // The phone has room for the download.
        ShadowStatFs.registerStats(room.getExternalFilesDir(null), 100000, 50000, 50000);
        // Starts downloading the accompaniment and the lyrics for the first row.
        first.findViewById(R.id.uncached_select_button).performClick();
        KaraokeBean bean = null;
        // Polls the local song table for up to 300 rounds, until the record for this song has both
        // local paths set.
        for (int i = 0; i < 300 && (bean == null || bean.getKaraokeLocalPath() == null || bean.getLrcLocalPath() == null); i++) {
            idle(1);
            bean = KaraokeBeanDaoHelper.getInstance().findByOmId(1);
        }
        // The saved accompaniment file must hold exactly the bytes the server served.
        assertEquals("ID3 accompaniment 1", new String(Files.readAllBytes(new File(bean.getKaraokeLocalPath()).toPath()), "UTF-8"));
        assertTrue(new File(bean.getLrcLocalPath()).exists());
    }

    @Test
    public void aGiftToTheSeatedSingerIsPaidFromTheBalance() throws Exception {
        // seatOther seats another user on seat 5 of a fresh room, so the gift dialog has a singer
        // to choose.
        long crId = seatOther("13900000132", "13900000107", 5);
        YYSGroupKRoomActivity room = enter("13900000106", crId);
        // Credits this user before the gift; the shown balance drops from 100 to 99 below, so this
        // gift costs 1.
        ShopEndpoints.operator(server, AccountCache.getSsId(), 100, 0);
        room.findViewById(R.id.ibt_liwu).performClick();
        idle(30);
        Dialog gifts = ShadowDialog.getLatestDialog();
        RecyclerView singers = (RecyclerView) gifts.findViewById(R.id.rv_user);
        // The first entry in the singer list is the user seated by seatOther.
        singers.getLayoutManager().findViewByPosition(0).performClick();
        gifts.findViewById(R.id.btn_sendGift).performClick();
        idle(30);
        assertEquals("99", ((TextView) gifts.findViewById(R.id.tv_yuanbaoNum)).getText().toString());
        // the room's contribution sum now counts it
        room.findViewById(R.id.tv_gongxian).performClick();
        idle(20);
        // After the contribution view is opened, the room's contribution count shows the single
        // gift.
        assertEquals("1", ((TextView) room.findViewById(R.id.tv_gxNum)).getText().toString());
    }

    @Test
    public void aGiftBeyondTheBalanceOffersTheWallet() throws Exception {
        long crId = seatOther("13900000133", "13900000109", 6);
        YYSGroupKRoomActivity room = enter("13900000108", crId);
        // This user has no credit, so sending the gift brings up a dialog instead of paying.
        room.findViewById(R.id.ibt_liwu).performClick();
        idle(30);
        Dialog gifts = ShadowDialog.getLatestDialog();
        ((RecyclerView) gifts.findViewById(R.id.rv_user)).getLayoutManager().findViewByPosition(0).performClick();
        gifts.findViewById(R.id.btn_sendGift).performClick();
        // Confirming that dialog is what leads to the wallet screen checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        next(room, YYSMyWalletActivity.class);
    }

    @Test
    public void aFallingGiftWhosePictureFailsToLoadLetsTheNextGiftFall() throws Exception {
        // the lollipop's picture is on the server, the rose's is not
        String pictures = "http://127.0.0.1:" + BackendServer.PORT + "/files/gift/";
        HttpURLConnection put = (HttpURLConnection) new URL(pictures + "2.gif").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, put.getOutputStream());
        // 201 shows the server stored the uploaded 8x8 PNG under 2.gif.
        assertEquals(201, put.getResponseCode());
        YYSGroupKRoomActivity room = enter("13900000136", HALL);
        // The presenter's message presenter is reached directly, so gift messages can be fed in
        // without going through the IM room.
        ChatRoomMessaePresenter chat = room.presenter.messagePresenter;
        // 520 roses, then 520 lollipops: each rains its picture over the room in turn
        chat.new MsgObserve().onEvent(Arrays.asList(gift(chat, pictures + "1.gif"), gift(chat, pictures + "2.gif")));
        // the lollipops' rain lasts 5.5 s, then hides the view
        View rain = room.findViewById(R.id.fallingView);
        // Each round sleeps 10 ms of real time for the picture loader and moves the looper clock
        // on 100 ms, so at most 500 rounds span 50 s of room time.
        for (int i = 0; i < 500 && rain.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The view only hides after the second rain has run, so this shows the first picture's
        // failure did not hold the queue.
        assertEquals(View.GONE, rain.getVisibility());
    }

    /** A room message of 520 of a gift without a full-screen animation, whose picture is at url. */
    private static ChatRoomMessage gift(ChatRoomMessaePresenter chat, String url) {
        ChatRoomMessage gift = ChatRoomMessageBuilder.createChatRoomTextMessage(chat.roomId, "X520");
        // The gift details travel in the remote extension; the picture URL goes under imgurl.
        Map<String, Object> extension = new HashMap<>();
        extension.put("type", 8);
        extension.put("giftId", -1);
        extension.put("imgurl", url);
        extension.put("toName", "歌手");
        extension.put("ssId", 7);
        extension.put("toSsId", 8);
        gift.setRemoteExtension(extension);
        return gift;
    }

    @Test
    public void aVipBroadcastIsPaidInShells() throws Exception {
        // The user is registered before login so that the server can credit this account while it
        // is still logged out.
        UserDomain vip = register("13900000111");
        ShopEndpoints.operator(server, vip.getSsId(), 300, 500);
        // login is used instead of enter because the account already exists.
        YYSGroupKRoomActivity room = login("13900000111", GroupRoomEndpoints.openKtvRoom(server));
        sendBroadcast(room, "今晚八点K歌大赛");
        AtomicReference<Object> done = new AtomicReference<>();
        // Reads the balance of the user who is now logged in.
        IAccountServiceImpl.getInstance().getMoneyInfo(listener(done));
        await(done);
        // The broadcast used up the whole coin balance credited at 307.
        assertEquals(0L, ((MoneyDomain) done.get()).getCoin());
    }

    @Test
    public void onlyVipsMayBroadcast() throws Exception {
        YYSGroupKRoomActivity room = enter("13900000112", GroupRoomEndpoints.openKtvRoom(server));
        // A fresh account is not a VIP, so sending a broadcast is refused with a toast.
        sendBroadcast(room, "大家好");
        assertEquals("会员才能发送广播哦~", ShadowToast.getTextOfLatestToast());
    }

    private static void sendBroadcast(YYSGroupKRoomActivity room, String text) throws Exception {
        room.findViewById(R.id.bt_editMsg).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // Switches the input dialog to broadcast mode before the text is sent.
        input.findViewById(R.id.tb_radio).performClick();
        ((EditText) input.findViewById(R.id.private_msg_content)).setText(text);
        input.findViewById(R.id.send_button).performClick();
        idle(30);
    }

    @Test
    public void anExpressionIsSentToTheRoom() throws Exception {
        YYSGroupKRoomActivity room = enter("13900000113", HALL);
        room.findViewById(R.id.ibt_expression).performClick();
        idle(30);
        Dialog panel = ShadowDialog.getLatestDialog();
        RecyclerView grid = (RecyclerView) panel.findViewById(R.id.recycler_view);
        // Clicks the first expression in the panel.
        grid.getLayoutManager().findViewByPosition(0).performClick();
        idle(10);
        // Element 0 of the history is taken as the message just sent; its extension names the
        // expression.
        ChatRoomMessage sent = imHistory().get(0);
        assertEquals("鼓掌", sent.getRemoteExtension().get("expressionName"));
        assertEquals(11, sent.getRemoteExtension().get("type"));
    }

    @Test
    public void aRoomRedEnvelopeIsPaidAndItsFansListOpens() throws Exception {
        UserDomain owner = register("13900000114");
        ShopEndpoints.operator(server, owner.getSsId(), 100, 0);
        // The owner logs in with the 100 credited at 349, so the balance check below can count the
        // envelope's cost.
        YYSGroupKRoomActivity room = login("13900000114", HALL);
        room.findViewById(R.id.ibt_more).performClick();
        idle(20);
        ShadowDialog.getLatestDialog().findViewById(R.id.llay_hongbao).performClick();
        Dialog packet = ShadowDialog.getLatestDialog();
        ((EditText) packet.findViewById(R.id.et_total_amount)).setText("10");
        ((EditText) packet.findViewById(R.id.et_totalNum)).setText("2");
        packet.findViewById(R.id.bt_sendHb).performClick();
        // Sending the envelope opens its fans list, and the intent carries the new envelope id
        // under hb_detail_hbId.
        assertTrue(next(room, YYSHBFansListActivity.class).getLongExtra("hb_detail_hbId", 0) > 1000);
        AtomicReference<Object> done = new AtomicReference<>();
        IAccountServiceImpl.getInstance().getMoneyInfo(listener(done));
        await(done);
        // The balance is 100 - 10 = 90, because the whole envelope amount was paid.
        assertEquals(90L, ((MoneyDomain) done.get()).getCoin());
    }

    @Test
    public void askingForTheMicWhileAHostRunsTheRoomJoinsTheMicQueueAndLeavingEmptiesIt() throws Exception {
        long ktv = GroupRoomEndpoints.openKtvRoom(server);
        YYSGroupKRoomActivity room = enter("13900000115", ktv);
        // The first mic request puts this user in the room's mic queue on the server.
        room.findViewById(R.id.ibt_request_maixu).performClick();
        idle(30);
        assertEquals(AccountCache.getSsId(), micQueue(ktv).get(0).getSsId());
        // asking again shows the queue and where the user stands in it
        room.findViewById(R.id.ibt_request_maixu).performClick();
        idle(30);
        Dialog queue = ShadowDialog.getLatestDialog();
        assertTrue(queue.isShowing());
        // This user is the only one queued, so the dialog shows position 1.
        assertEquals("你在队列中的位置: 1", ((TextView) queue.findViewById(R.id.tips_posit_tv)).getText().toString());
        TextView leave = queue.findViewById(R.id.cancle_micphone_req);
        assertEquals("退出队列", leave.getText().toString());
        leave.performClick();
        idle(30);
        // Leaving the queue from the dialog removes this user on the server as well.
        assertTrue(micQueue(ktv).isEmpty());
    }

    /**
     * Reads the mic queue through the app's own service, the same way seats does.
     */
    private static List<ChatRoomMicPhoneDomain> micQueue(long crId) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        IChatRoomServiceImpl.getInstance().getMicQueue(String.valueOf(crId), listener(done));
        await(done);
        return (List<ChatRoomMicPhoneDomain>) done.get();
    }

    @Test
    public void aRoomIsFavouritedAndUnfavourited() throws Exception {
        YYSGroupKRoomActivity room = enter("13900000116", HALL);
        room.findViewById(R.id.iv_favorite).performClick();
        idle(20);
        assertEquals("收藏成功~", ShadowToast.getTextOfLatestToast());
        room.findViewById(R.id.iv_favorite).performClick();
        // Removing the favourite asks for confirmation, and only OK sends it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idle(20);
        assertEquals("取消收藏成功~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRoomIsReported() throws Exception {
        YYSGroupKRoomActivity room = enter("13900000117", HALL);
        room.findViewById(R.id.ibt_gengduo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fiv_jubao).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // Picks one report reason before submitting.
        report.findViewById(R.id.box_ad).performClick();
        report.findViewById(R.id.bt_submit).performClick();
        idle(20);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // A successful report closes its dialog.
        assertFalse(report.isShowing());
    }

    @Test
    public void theSeatedUsersCardFollowsThem() throws Exception {
        long crId = seatOther("13900000134", "13900000119", 7);
        YYSGroupKRoomActivity room = enter("13900000118", crId);
        // Clicking the seat taken by seatOther opens that user's card.
        room.findViewById(R.id.sit_7).performClick();
        idle(30);
        TextView follow = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.focus);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        idle(20);
        assertEquals("已关注", follow.getText().toString());
        AtomicReference<Object> done = new AtomicReference<>();
        // Asks the server about the relation to the seated user, whose ssId is read from seat 7.
        IPersonServiceImpl.getInstance().queryFollowRelation(seats(crId).get(7).getSsId(), listener(done));
        await(done);
        // The follow relation comes back as 1L, the value this test expects once the user is
        // followed.
        assertEquals(1L, done.get());
    }

    @Test
    public void aVoiceFilterIsChosenAndKept() throws Exception {
        YYSGroupKRoomActivity room = enter("13900000120", GroupRoomEndpoints.openKtvRoom(server));
        room.findViewById(R.id.ibt_more).performClick();
        idle(20);
        ShadowDialog.getLatestDialog().findViewById(R.id.llay_filter).performClick();
        idle(10);
        RecyclerView tones = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.toneListView);
        // Row 3 of the filter list is the KTV filter.
        View ktv = tones.getLayoutManager().findViewByPosition(3);
        assertEquals("KTV", ((TextView) ktv.findViewById(R.id.filterName)).getText().toString());
        ktv.findViewById(R.id.ll_audio_item).performClick();
        // Picking the filter stores its effect volume in AppConfig right away, without idling.
        assertEquals(2, AppConfig.getEffectVolume());
    }

    @Test
    public void aRecommendedSongIsAddedToTheRoomsBackgroundMusic() throws Exception {
        YYSGroupKRoomActivity room = enter("13900000121", HALL);
        room.findViewById(R.id.ll_share_song).performClick();
        // Opens the list of recommended songs that can be added.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_song_add).performClick();
        idle(30);
        RecyclerView recommended = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_song_add);
        View first = recommended.getLayoutManager().findViewByPosition(0);
        assertEquals("夜曲", ((TextView) first.findViewById(R.id.tv_name_share_song_add_item)).getText().toString());
        first.findViewById(R.id.btn_add_share_song_add_item).performClick();
        // The add result is shown as a toast at once, before the stored list is read back.
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        final AtomicReference<Object> done = new AtomicReference<>();
        // Reads the room's background music list through the app's DAO; a failure stores a String,
        // which would fail the cast at 472.
        ShareMusicDaoImpl.getInstance().loadMusic(new ShareMusicCallback() {
            @Override
            public void onLoaded(List<MusicModelDomain> songs) {
                done.set(songs);
            }

            @Override
            public void onFailed() {
                done.set("failed");
            }
        });
        await(done);
        assertEquals("夜曲", ((List<MusicModelDomain>) done.get()).get(0).getMusicName());
    }

    @Test
    public void theRoomNameOpensTheRoomInfo() throws Exception {
        YYSGroupKRoomActivity room = enter("13900000122", HALL);
        room.findViewById(R.id.tv_roomName).performClick();
        // Builds the room info screen from the intent that clicking the room name started.
        YYSKRoomInfoActivity info = Robolectric.buildActivity(YYSKRoomInfoActivity.class, next(room, YYSKRoomInfoActivity.class))
                .setup().get();
        idle(30);
        assertEquals("官方大厅", ((TextView) info.findViewById(R.id.tv_kroom_info_room_name)).getText().toString());
    }

    @Test
    public void theOwnerSetsTheRoomTopic() throws Exception {
        // The user logs into a room created for them, so the owner-only topic control works.
        YYSGroupKRoomActivity room = login("13900000123", ownRoom("13900000123"));
        room.findViewById(R.id.llay_topic).performClick();
        Dialog topic = ShadowDialog.getLatestDialog();
        ((EditText) topic.findViewById(R.id.edt_topic)).setText("周五K歌夜");
        ((EditText) topic.findViewById(R.id.edt_content)).setText("欢迎来唱");
        topic.findViewById(R.id.tv_done).performClick();
        idle(20);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // The new topic shows in the room right after saving.
        assertEquals("周五K歌夜", ((TextView) room.findViewById(R.id.tv_topic)).getText().toString());
    }

    @Test
    public void theOwnerCallsTheFansOncePerCooldown() throws Exception {
        YYSGroupKRoomActivity room = login("13900000124", ownRoom("13900000124"));
        // The first call succeeds; the second comes within the cooldown, so no toast is expected.
        for (String expected : new String[]{"召唤成功~", null}) {
            // Clears earlier toasts, so a null toast really means nothing was shown this round.
            ShadowToast.reset();
            room.findViewById(R.id.fl_kroom_main_call).performClick();
            Dialog call = ShadowDialog.getLatestDialog();
            ((EditText) call.findViewById(R.id.et_kroom_call_friend_dialog)).setText("快来听歌");
            call.findViewById(R.id.btn_kroom_call_friend_dialog_send).performClick();
            idle(20);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theOwnerRenamesTheRoom() throws Exception {
        long crId = ownRoom("13900000125");
        // Logs the owner into their own room, so editing is allowed.
        YYSGroupKRoomActivity room = login("13900000125", crId);
        room.findViewById(R.id.ibt_gengduo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fiv_edit_room).performClick();
        idle(20);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_title_edit_room)).setText("深夜电台");
        edit.findViewById(R.id.btn_commit_edit_room).performClick();
        idle(20);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        AtomicReference<Object> done = new AtomicReference<>();
        IChatRoomServiceImpl.getInstance().queryRoomDetail(String.valueOf(crId), listener(done));
        await(done);
        // The new title is read back from the server, not from the screen.
        assertEquals("深夜电台", ((ChatRoomInfoDomain) done.get()).getRoomTitle());
    }

    @Test
    public void headwearIsSentToTheSeatedUserButAVipItemNeedsThatLevel() throws Exception {
        // Another user sits on seat 8, and this user is then credited 30.
        long crId = seatOther("13900000135", "13900000127", 8);
        UserDomain me = register("13900000126");
        ShopEndpoints.operator(server, me.getSsId(), 30, 0);
        YYSGroupKRoomActivity room = login("13900000126", crId);
        room.findViewById(R.id.sit_8).performClick();
        idle(20);
        ShadowDialog.getLatestDialog().findViewById(R.id.send_avatar_box).performClick();
        idle(20);
        RecyclerView shop = (RecyclerView) room.findViewById(R.id.rv_avatar_box);
        // The item in row 1 of the headwear shop needs a VIP level this fresh account does not
        // have.
        shop.getLayoutManager().findViewByPosition(1).findViewById(R.id.ll_avatar_box_item_item).performClick();
        room.findViewById(R.id.tv_avatar_box_price_send).performClick();
        // The refusal happens before any payment, so the balance stays at 30.
        assertEquals("您当前还不能赠送该头饰哦~", ShadowToast.getTextOfLatestToast());

        // The item in row 0 is sent; the balance drops from 30 to 0, so it costs all 30.
        shop.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll_avatar_box_item_item).performClick();
        room.findViewById(R.id.tv_avatar_box_price_send).performClick();
        idle(20);
        AtomicReference<Object> done = new AtomicReference<>();
        IAccountServiceImpl.getInstance().getMoneyInfo(listener(done));
        await(done);
        assertEquals(0L, ((MoneyDomain) done.get()).getCoin());
    }

    @Test
    public void theRoomsActivityEntryOpensItsPage() throws Exception {
        YYSGroupKRoomActivity room = enter("13900000128", HALL);
        View entry = room.findViewById(R.id.llay_move_view);
        // The room shows its activity entry as soon as it is entered.
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        // The entry opens a web page whose URL ends in the room activity path.
        assertTrue(next(room, YYSWebViewActivity.class).getStringExtra("weburltag").endsWith("/files/activity/room.html"));
    }

    @Test
    public void piaRecordingInAPiaRoomNeedsAVipAboveOne() throws Exception {
        // A room set up with the pia show type shows the pia recording control.
        long crId = ownRoom("13900000130", "pia_pattern");
        YYSGroupKRoomActivity room = login("13900000130", crId);
        room.findViewById(R.id.control_img).performClick();
        // Confirming the control dialog turns the pia mode on, which makes the record button
        // visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idle(30);
        View record = room.findViewById(R.id.fy_pia_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        record.performClick();
        // A fresh account lacks the required level, so the dialog text names it.
        assertEquals("您需要达到富豪1才可以开启此功能",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
    }

    /**
     * Room id of the hall that most tests enter.
     */
    private static final long HALL = 100000L;
    /**
     * IM room id of the hall, used by the IM history and member queries.
     */
    private static final String IM_HALL = "800100000";

    /** The accounts in the hall's IM room, its creator and guests alike. */
    private static List<String> imMembers() throws Exception {
        List<String> accounts = new ArrayList<>();
        // Members are fetched once for each member query type, up to 100 from time 0, so the
        // creator, guests and other roles are all collected.
        for (MemberQueryType type : MemberQueryType.values()) {
            AtomicReference<Object> done = new AtomicReference<>();
            NIMClient.getService(ChatRoomService.class).fetchRoomMembers(IM_HALL, type, 0L, 100).setCallback(imCallback(done));
            await(done);
            for (ChatRoomMember m : (List<ChatRoomMember>) done.get()) {
                accounts.add(m.getAccount());
            }
        }
        return accounts;
    }

    private static List<ChatRoomMessage> imHistory() throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        // Pulls up to 100 text messages, starting from the newest possible time and going back.
        NIMClient.getService(ChatRoomService.class).pullMessageHistoryExType(IM_HALL, Long.MAX_VALUE, 100,
                QueryDirectionEnum.QUERY_OLD, new MsgTypeEnum[]{MsgTypeEnum.text}).setCallback(imCallback(done));
        await(done);
        return (List<ChatRoomMessage>) done.get();
    }

    /** The seats as the server now holds them, read through the app's own service. */
    private static List<ChatRoomMicPhoneDomain> seats(long crId) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        // Reads the room's seats as the server now holds them.
        IChatRoomServiceImpl.getInstance().queryMicList(String.valueOf(crId), 1, listener(done));
        await(done);
        return (List<ChatRoomMicPhoneDomain>) done.get();
    }

    /**
     * Stores the result, the error code or the exception, so that await ends on any outcome.
     */
    private static <T> RequestCallback<T> imCallback(final AtomicReference<Object> done) {
        return new RequestCallback<T>() {
            @Override
            public void onSuccess(T result) {
                done.set(result);
            }

            @Override
            public void onFailed(int code) {
                done.set(code);
            }

            @Override
            public void onException(Throwable exception) {
                done.set(exception);
            }
        };
    }

    /**
     * Another phone's user registers and takes seat mic of owner's new room, which no earlier test's
     * room screen is in to hear of it; answers the room.
     */
    private static long seatOther(String owner, String mobile, int mic) throws Exception {
        long crId = ownRoom(owner);
        // Makes the new account the current user, so that takeFreeMic takes the seat as that
        // account.
        Sheng.getInstance().setCurrentUser(register(mobile));
        AtomicReference<Object> done = new AtomicReference<>();
        IChatRoomServiceImpl.getInstance().takeFreeMic(String.valueOf(crId), mic, 0, listener(done));
        await(done);
        // The server answers 1L when the seat was taken.
        assertEquals(1L, done.get());
        // Clears the current user again, so that the following login starts with no one logged in.
        Sheng.getInstance().setCurrentUser(null);
        return crId;
    }

    /** mobile registers and sets up its own room with the app's room services, as the own-room screens do. */
    private static long ownRoom(String mobile) throws Exception {
        return ownRoom(mobile, "common");
    }

    /**
     * Creates a room as the new user, then names it and sets its show type; the user is cleared at
     * the end.
     */
    private static long ownRoom(String mobile, String showType) throws Exception {
        Sheng.getInstance().setCurrentUser(register(mobile));
        AtomicReference<Object> done = new AtomicReference<>();
        IChatRoomServiceImpl.getInstance().createRoom(listener(done));
        await(done);
        String crId = String.valueOf(((ChatRoomInfoDomain) done.get()).getCrId());
        // Resets the reference; without this, the second await would return at once with the
        // create result.
        done.set(null);
        // Sets the title and the show type; the other arguments are fixed for every room made
        // here.
        IChatRoomServiceImpl.getInstance().updateChatRoom(crId, 0, "我的房间", "0", "", 1, 2, 1, 0, showType, listener(done));
        await(done);
        Sheng.getInstance().setCurrentUser(null);
        return Long.parseLong(crId);
    }

    /** Registers mobile through the app's account service, as the register screen does. */
    private static UserDomain register(String mobile) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        // Asks for a code first, so that the server records one for server.smsCode to read.
        IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, listener(done));
        await(done);
        // Cleared so the register result is not mistaken for the SMS reply.
        done.set(null);
        IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", listener(done));
        await(done);
        return (UserDomain) done.get();
    }

    /**
     * Registers a fresh account and then logs it into room crId.
     */
    private static YYSGroupKRoomActivity enter(String mobile, long crId) throws Exception {
        register(mobile);
        return login(mobile, crId);
    }

    /** Logs mobile in through the login screen, then enters room crId as the app does. */
    private static YYSGroupKRoomActivity login(String mobile, long crId) throws Exception {
        // The user grants the microphone and storage, so the voice engine's worker starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        YYSLoginActivity login = Robolectric.buildActivity(YYSLoginActivity.class).setup().get();
        // Moves the looper clock on 600 ms, so the login screen's delayed start-up tasks run
        // before input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw1234");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login starts the user info screen; next fails with the latest toast if it
        // does not.
        next(login, YYSUserInfoActivity.class);
        // Enters the room the way the app does, then builds the screen from the intent this
        // starts.
        login.enterRoom(crId, null);
        Intent intent = next(login, YYSGroupKRoomActivity.class);
        YYSGroupKRoomActivity room = Robolectric.buildActivity(YYSGroupKRoomActivity.class, intent).setup().get();
        // Gives the room's join calls time to finish before the test acts on the room.
        idle(50);
        return room;
    }

    private static Intent next(Activity from, Class<?> wanted) throws InterruptedException {
        // Polls for up to 500 rounds of about 10 ms. getNextStartedActivity removes each intent it
        // returns, so screens other than the wanted one are skipped and dropped.
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(wanted.getName())) {
                return next;
            }
        }
        // The latest toast is added to the error because it usually says why the screen did not
        // open.
        throw new AssertionError("no " + wanted.getSimpleName() + " started; toast " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each round sleeps 10 ms so background threads can post results, then runs the main looper
     * tasks that are due.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ICommonListener listener(final AtomicReference<Object> done) {
        return new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                // A null success is stored as an empty String, because await stops only on a
                // non-null value.
                done.set(object == null ? "" : object);
            }

            @Override
            public void onError(Exception exception) {
                // An error is stored too, so await ends on failure as well.
                done.set(exception);
            }
        };
    }

    private static void await(AtomicReference<Object> ref) throws InterruptedException {
        // Waits up to 500 rounds, about 5 s; on a timeout it returns without failing and leaves
        // null for the caller.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
