/*
 * Exercises the room info screen for a family room its owner opened on a shared local server, with
 * a fresh owner mobile per test. ownFamilyRoom creates the room on the server, logs in, launches
 * the screen with the room id and waits for the room name. It returns the controller so a test can
 * drive the lifecycle. Each test then acts through the screen or its dialogs and checks the result
 * on screen and, through IChatRoomServiceImpl, on the server.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.RoomScreens.account;
import static cn.welvonia.activity.RoomScreens.call;
import static cn.welvonia.activity.RoomScreens.login;
import static cn.welvonia.activity.RoomScreens.row;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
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
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.widget.crop.UCrop;
import server.BackendServer;
import server.RoomInfoEndpoints;

/** The room info screen: its ID, admins, child rooms and cover, and the edit dialog's backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class YYSKRoomInfoActivityTest {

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

    /** mobile logs in and opens the info screen of their own family room. */
    private static ActivityController<YYSKRoomInfoActivity> ownFamilyRoom(String mobile) throws Exception {
        // The room exists on the server for the owner's ssId before login, so the screen loads a
        // room that is already there.
        long crId = RoomInfoEndpoints.openFamilyRoom(server, account(server, mobile).getSsId(), "家族房");
        login(server, mobile);
        ActivityController<YYSKRoomInfoActivity> info = Robolectric.buildActivity(YYSKRoomInfoActivity.class,
                new Intent().putExtra("roomId", String.valueOf(crId)).putExtra("adminRole", 2)).setup();
        // Loading is done once the name view shows the name the room was opened with.
        waitFor(() -> "家族房".equals(((TextView) info.get().findViewById(R.id.tv_kroom_info_room_name)).getText().toString()));
        return info;
    }

    @Test
    public void theRoomShowsItsIdAndTheEditDialogTheBackgroundsOfItsMode() throws Exception {
        YYSKRoomInfoActivity info = ownFamilyRoom("13900001310").get();
        String crId = info.getIntent().getStringExtra("roomId");
        assertEquals("房间ID:" + crId, ((TextView) info.findViewById(R.id.tv_kroom_info_id)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_createRoom).getVisibility());

        info.findViewById(R.id.ll_room_setting).performClick();
        RecyclerView backgrounds = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // The edit dialog fills its background list after it opens; this room's mode must offer
        // exactly two.
        waitFor(() -> backgrounds.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theOwnerSearchesAUserAndMakesThemAdmin() throws Exception {
        // The fan's account exists before the search, so their ssId can be typed in.
        UserDomain fan = account(server, "13900001312");
        YYSKRoomInfoActivity info = ownFamilyRoom("13900001311").get();
        info.findViewById(R.id.iv_kroom_info_admin_one).performClick();
        YYSKRoomSearchAdminActivity search = Robolectric.buildActivity(YYSKRoomSearchAdminActivity.class,
                waitForActivity(info, YYSKRoomSearchAdminActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(String.valueOf(fan.getSsId()));
        RecyclerView found = search.findViewById(R.id.mRecyclerView);
        // Searching by ssId must return exactly one row, whose set-admin button is tapped.
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        row(found, 0).findViewById(R.id.iv_setAdmin).performClick();
        waitFor(() -> "设置管理员成功".equals(ShadowToast.getTextOfLatestToast()));

        String crId = info.getIntent().getStringExtra("roomId");
        // Reads the admin list back from the server; the fan must be its first entry.
        List<?> admins = (List<?>) call(l -> IChatRoomServiceImpl.getInstance().getRoomAdminList(crId, l));
        assertEquals(fan.getSsId(), ((ChatRoomUserInfoDomain) admins.get(0)).getSsId());
    }

    @Test
    public void theOwnerOpensAChildRoomWhichIsListedAndCounted() throws Exception {
        ActivityController<YYSKRoomInfoActivity> controller = ownFamilyRoom("13900001313");
        YYSKRoomInfoActivity info = controller.get();
        info.findViewById(R.id.tv_createRoom).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.et_title_edit_room)).setText("一号厅");
        create.findViewById(R.id.btn_commit_edit_room).performClick();
        waitFor(() -> "创建子房间成功".equals(ShadowToast.getTextOfLatestToast()));

        RecyclerView children = info.findViewById(R.id.roomRecyclerView);
        // The new child room must appear in the screen's list without reopening it.
        waitFor(() -> children.getAdapter().getItemCount() == 1);
        // Pausing and resuming makes the screen refresh, after which the heading must count the
        // new child room.
        controller.pause().resume();
        waitFor(() -> "子房间列表  (1/3)".equals(((TextView) info.findViewById(R.id.tv_roomNum)).getText().toString()));
    }

    @Test
    public void theOwnersCroppedPictureBecomesTheCover() throws Exception {
        YYSKRoomInfoActivity info = ownFamilyRoom("13900001314").get();
        info.findViewById(R.id.ll_room_setting).performClick();
        File picture = new File(info.getCacheDir(), "cover.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // Delivers a crop result straight to the screen, with the output URI pointing at a
        // three-byte file in its cache, without running the crop screen.
        info.onActivityResult(69, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picture)));
        waitFor(() -> "更新房间封面成功".equals(ShadowToast.getTextOfLatestToast()));

        String crId = info.getIntent().getStringExtra("roomId");
        ChatRoomInfoDomain room = (ChatRoomInfoDomain) call(l -> IChatRoomServiceImpl.getInstance().queryRoomDetail(crId, l));
        // The cover must now be a URL under the local server's file store, showing the upload
        // reached it.
        assertTrue(room.getRoomImage().startsWith("http://127.0.0.1:" + BackendServer.PORT + "/files/"));
    }
}
