/*
 * Drives a user's zone screen against a local BackendServer. The gifts test registers a recipient,
 * then has a second account top up, buy item 101 and send three gifts in room 100000. It checks
 * the zone's data tab and the contribution board dialog it opens. The album test plays the camera
 * itself: it writes a small JPEG to the file the app asked the camera for and returns the result.
 * It then checks the album on screen and on the backend through upload and deletion.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSPlaceOrderActivityTest.call;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.item;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.login;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.register;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.topUp;
import static cn.welvonia.activity.YYSPlaceOrderActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.activity.tabfragment.UserAlbumFragment;
import cn.welvonia.activity.tabfragment.UserDataFragment;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.ICommoditySheetServiceImpl;
import cn.welvonia.service.impl.UserPhotoServiceImpl;
import server.BackendServer;

/** The gifts a user received, and one's own album: a photo taken is added, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class UserZoneGiftsAndAlbumTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Also assigned to YYSPlaceOrderActivityTest.server, whose helpers login, register, call
        // and topUp this class uses, so they reach this running backend.
        server = YYSPlaceOrderActivityTest.server = new BackendServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theZoneShowsTheGiftsReceived() throws Exception {
        // The recipient is only registered; login(register()) then makes the giver the current
        // user, so the gift goes from giver to star.
        UserDomain star = register();
        topUp(login(register()), 202);
        assertEquals(1L, call(l -> ICommoditySheetServiceImpl.getInstance().purchaseCommodity(101, l)));
        // Sends gift 1 three times to star in room 100000; the call is expected to return 1.
        assertEquals(1L, call(l -> IChatRoomServiceImpl.getInstance().sendGift(star.getSsId(), 1L, "100000", 3, 0, l)));

        YYSUserZoneActivity zone = zone(star);
        // tab finds the fragment by class, so the data tab's list is reached without depending on
        // the tab order.
        RecyclerView gifts = tab(zone, UserDataFragment.class).findViewById(R.id.mRecyclerView);
        waitFor(() -> gifts.getAdapter().getItemCount() > 0);
        View gift = item(gifts, 0);
        // The first gift row names the gift and shows the three sent as x3.
        assertEquals("玫瑰", ((TextView) gift.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("x3", ((TextView) gift.findViewById(R.id.tv_giftNum)).getText().toString());

        // the contribution board opened from the zone ranks the user's own givers
        tab(zone, UserDataFragment.class).findViewById(R.id.fra_top_star).performClick();
        // The board is a dialog that loads its own list, so the wait covers both the dialog
        // existing and its adapter having rows.
        waitFor(() -> board() != null && board().getAdapter().getItemCount() > 0);
        assertEquals(1, board().getAdapter().getItemCount());
        // Only the one giver is ranked, and its contribution of 3 matches the three gifts sent.
        assertEquals("贡献3", ((TextView) item(board(), 0).findViewById(R.id.tv_contr1)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPhotoTakenForTheAlbumIsListedAndDeleted() throws Exception {
        UserDomain me = login(register());
        // Camera and storage permissions are granted up front, so the app's permission checks in
        // the camera flow pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        YYSUserZoneActivity zone = zone(me);
        RecyclerView album = tab(zone, UserAlbumFragment.class).findViewById(R.id.rv_user_album);
        waitFor(() -> album.getAdapter().getItemCount() > 0);
        item(album, 0).performClick(); // the add tile
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_user_camera).performClick();
        // the camera is a device: the test writes the photo where the app asked for it
        Intent capture = shadowOf(zone).getNextStartedActivityForResult().intent;
        // The app names the output Uri in EXTRA_OUTPUT; its path is where the photo file is
        // written.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream photo = new FileOutputStream(output.getPath())) {
            // An 8 by 8 bitmap compressed to JPEG at quality 90 gives the file real image content.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // Returns RESULT_OK with no data Intent, so the zone reads the photo from the Uri it
        // chose, and the upload follows.
        shadowOf(zone).receiveResult(capture, Activity.RESULT_OK, null);
        // Two items means the add tile plus the new photo.
        waitFor(() -> album.getAdapter().getItemCount() == 2);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        List<String> photos = (List<String>) call(l -> UserPhotoServiceImpl.getInstance().getPhotos(me.getSsId(), 0, 12, l));
        assertEquals(1, photos.size());
        assertTrue(photos.get(0), photos.get(0).startsWith("http://127.0.0.1:" + BackendServer.PORT + "/files/"));

        // The photo sits at position 1, after the add tile; a long press asks to delete it and
        // btnOk confirms.
        item(album, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> album.getAdapter().getItemCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After deletion only the add tile is on screen, and the backend's first page of twelve
        // photos is empty.
        assertTrue(((List<String>) call(l -> UserPhotoServiceImpl.getInstance().getPhotos(me.getSsId(), 0, 12, l))).isEmpty());
    }

    /**
     * Reads the list inside the latest dialog, which in the gifts test is the contribution board.
     */
    private static RecyclerView board() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.mRecyclerView);
    }

    private static YYSUserZoneActivity zone(UserDomain user) {
        // The zone learns whose it is from the userzonessid extra, so the same screen serves the
        // recipient's gifts and one's own album.
        return Robolectric.buildActivity(YYSUserZoneActivity.class, new Intent().putExtra("userzonessid", user.getSsId())).setup().get();
    }

    /**
     * Returns the view of the first fragment of the given class, or null when the zone holds none.
     * A fragment whose view is not created yet also yields null.
     */
    private static View tab(YYSUserZoneActivity zone, Class<? extends Fragment> type) {
        for (Fragment tab : zone.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return tab.getView();
            }
        }
        return null;
    }
}
