/*
 * Tests recording a room's audio work and publishing it, the room info screen's latest work and
 * count, and the owner's hiding and deleting of a work. Backend calls go through answer, which
 * hands a listener to an app service and waits for the value it stores. The first test drives the
 * real recorder and release dialogs, faking the image-pick and crop results with an 8×8 PNG. The
 * other tests publish through the service calls directly, using a room made by ownRoom. They then
 * open the info or list screen with the room id.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSPlaceOrderActivityTest.item;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.listener;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.voiceTab;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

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
import cn.welvonia.domain.AudioAjaxDomain;
import cn.welvonia.domain.AudioDomain;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAudioServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.widget.crop.UCrop;
import server.BackendServer;
import server.ShopEndpoints;

/** Recording a room's audio work and publishing it, the room's latest work, its works list. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class RoomAudioWorksTest {

    /**
     * Shared by all tests and started and stopped once, so each test logs in with its own mobile
     * numbers.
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
    public void aRecordingOfTenSecondsIsPublishedWithItsCoverAndTheme() throws Exception {
        login(server, "13900000701");
        // The current user is then cleared and the account logs in again, so the app holds the
        // account as the server now has it after this change.
        ShopEndpoints.operator(server, Sheng.getInstance().getCurrentUser().getSsId(), 0, 100); // 富豪1 and above record
        Sheng.getInstance().setCurrentUser(null);
        login(server, "13900000701");
        String crId = ownRoom();
        // Switches the room to show type "pia_pattern", whose record button is used below. The
        // service must answer 1L.
        assertEquals(1L, answer(l -> IChatRoomServiceImpl.getInstance().updateChatRoom(crId, 0, "pia房", "0", "", 1, 2, 1, 0, "pia_pattern", l)));
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        // The entry only starts the room activity. The test takes the started intent and builds
        // the activity itself.
        voiceTab(main).enterChatRoom(Long.valueOf(crId), null);
        YYSGroupKRoomActivity room = Robolectric.buildActivity(YYSGroupKRoomActivity.class,
                waitForActivity(main, YYSGroupKRoomActivity.class)).setup().get();

        room.findViewById(R.id.fy_pia_record).performClick();
        android.app.Dialog recorder = ShadowDialog.getLatestDialog();
        recorder.findViewById(R.id.iv_play_pia_record_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the countdown, then the server starts recording
        // The countdown number is hidden once recording has begun.
        waitFor(() -> recorder.findViewById(R.id.tv_start_number_pia_record_dialog).getVisibility() == View.GONE);
        // Eleven seconds of main-looper time, so the recording exceeds the ten seconds the test
        // name asks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        recorder.findViewById(R.id.iv_release_pia_record_dialog).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btnOk).performClick(); // 确定完成
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_pia_record_release) != null);
        android.app.Dialog release = ShadowDialog.getLatestDialog();

        // Tapping the cover starts a picker for a result. The test answers it with a small PNG it
        // writes to the cache directory.
        release.findViewById(R.id.iv_pia_record_release_img).performClick();
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        File picked = new File(room.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop request carries the URI where the app expects the cropped image. The picked
        // file is moved there, after deleting any file already at that path, and then the crop
        // result is delivered.
        Intent crop = shadowOf(room).getNextStartedActivityForResult().intent;
        Uri cropped = UCrop.getOutput(crop);
        new File(cropped.getPath()).delete();
        assertTrue(picked.renameTo(new File(cropped.getPath())));
        shadowOf(room).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        ((EditText) release.findViewById(R.id.et_pia_record_release_word)).setText("夜的第七章");
        // Retries the release click, clearing toasts each round, until the latest toast is no
        // longer the missing-cover warning. At that point the cover has been uploaded and the
        // click goes through.
        YYSPlaceOrderActivityTest.waitFor(() -> {
            ShadowToast.reset();
            release.findViewById(R.id.btn_pia_record_release).performClick();
            return !"还没有选择封面哦".equals(ShadowToast.getTextOfLatestToast()); // the cover is uploaded
        });
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        // Page 0 with size 20 is the whole list here, because this room has only the one work.
        List<AudioDomain> works = (List<AudioDomain>) answer(l -> IAudioServiceImpl.getInstance().queryAudioPage(Long.valueOf(crId), 0, 20, l));
        assertEquals(1, works.size());
        assertEquals("夜的第七章", works.get(0).getTheme());
        // Both the cover and the audio must be stored on the test server's /files/ path. The audio
        // must be under /files/audio/.
        assertTrue(works.get(0).getAudioCoverUrl().startsWith("http://127.0.0.1:" + BackendServer.PORT + "/files/"));
        assertTrue(works.get(0).getAudioUrl().startsWith("http://127.0.0.1:" + BackendServer.PORT + "/files/audio/"));
    }

    @Test
    public void theRoomInfoShowsTheLatestWorkAndLeadsToTheList() throws Exception {
        login(server, "13900000711");
        String crId = ownRoom();
        // Two works are published, so the info screen must count 2 and show the second theme, the
        // one published last, as the latest.
        publish(crId, "第一首", 1);
        publish(crId, "第二首", 1);
        YYSKRoomInfoActivity info = Robolectric.buildActivity(YYSKRoomInfoActivity.class,
                new Intent().putExtra("roomId", crId).putExtra("adminRole", 2)).setup().get();
        TextView works = info.findViewById(R.id.tv_audioWorks);
        waitFor(() -> "共计2个作品 >".contentEquals(works.getText()));
        assertEquals("第二首", ((TextView) info.findViewById(R.id.tv_audioDesc)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_audio_item).getVisibility());
        works.performClick();
        // Tapping the count opens the works list for this same room.
        assertEquals(crId, waitForActivity(info, YYSKRoomAudioListActivity.class).getStringExtra("roomId"));
    }

    @Test
    public void theOwnerHidesAWorkFromListenersAndDeletesIt() throws Exception {
        login(server, "13900000721");
        String crId = ownRoom();
        publish(crId, "只给管理员", 1);
        YYSKRoomAudioListActivity list = Robolectric.buildActivity(YYSKRoomAudioListActivity.class,
                new Intent().putExtra("roomId", crId).putExtra("adminRole", 2)).setup().get();
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("只给管理员", ((TextView) item(rows, 0).findViewById(R.id.tv_desc)).getText().toString());
        // The visibility icon opens a dialog, and tv_toAdmin limits the work to admins. The
        // success toast confirms that the server accepted the change.
        item(rows, 0).findViewById(R.id.iv_visib).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_toAdmin).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

        login(server, "13900000722");
        // Another account querying the same room gets an empty list, so the hidden work is kept
        // from it.
        assertTrue(((List<?>) answer(l -> IAudioServiceImpl.getInstance().queryAudioPage(Long.valueOf(crId), 0, 20, l))).isEmpty());
        // The owner logs in again before deleting from the list screen, which is still open, so
        // the delete runs as the owner.
        login(server, "13900000721");
        // A long press opens a confirm dialog. Its OK button sends the delete, and the list must
        // then empty.
        item(rows, 0).findViewById(R.id.ll_audio_item).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
    }

    /** The logged-in user's own room, made as "my room" makes it. */
    private static String ownRoom() throws Exception {
        // createRoom answers the room's info. Its numeric id is turned into the string the other
        // services take.
        return String.valueOf(((ChatRoomInfoDomain) answer(l -> IChatRoomServiceImpl.getInstance().createRoom(l))).getCrId());
    }

    /** A recording of the room, published with a cover and theme to the given visibility. */
    private static void publish(String crId, String theme, int visibility) throws Exception {
        // The start call must answer code 200. The end call's memo is passed to publishAudio as
        // the recorded audio, together with a fixed cover URL on the test server.
        assertEquals(200L, ((AudioAjaxDomain) answer(l -> IAudioServiceImpl.getInstance().startPiaRecord(crId, l))).getAudioCode());
        AudioAjaxDomain recorded = (AudioAjaxDomain) answer(l -> IAudioServiceImpl.getInstance().endPiaRecord(crId, l));
        assertEquals(1L, answer(l -> IAudioServiceImpl.getInstance().publishAudio(crId, theme, visibility,
                "http://127.0.0.1:" + BackendServer.PORT + "/files/image/cover.png", recorded.getAudioMemo(), l)));
    }

    /**
     * The listener stores the service's answer in done, and the wait ends once it holds any
     * non-null value.
     */
    private static Object answer(Consumer<ICommonListener> call) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        call.accept(listener(done));
        waitFor(() -> done.get() != null);
        return done.get();
    }
}
