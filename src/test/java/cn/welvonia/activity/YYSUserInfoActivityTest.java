/*
 * Covers avatar picking, cropping and profile submission against a local BackendServer, plus a
 * two-finger gesture on the crop view. The first test follows the screen's chain of activity
 * results: the album pick, then a crop intent whose output file the test fills with the picked
 * image, then the commit that uploads the avatar and saves nickname and sex. Robolectric does not
 * run started activities, so each result is fed back with receiveResult, in the order the screen
 * starts the intents. The second test compares the image matrix's X translation before and after a
 * series of touches.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.nextScreen;
import static cn.welvonia.activity.YYSRegisterActivityTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.widget.crop.UCrop;
import cn.welvonia.widget.crop.view.GestureCropImageView;
import cn.welvonia.widget.crop.view.UCropView;
import server.BackendServer;

/** The profile a new account fills in, with a cropped avatar uploaded first. */
@RunWith(RobolectricTestRunner.class)
public class YYSUserInfoActivityTest {

    /**
     * Shared by both tests. It is started once before them and stopped after both.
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
    public void commitUploadsTheCroppedAvatarSavesTheProfileAndOpensTheMainTab() throws Exception {
        // signUp registers the account and returns the intent for its profile screen.
        Intent toProfile = signUp(server, "13900000021", "pw1234");
        YYSUserInfoActivity info = Robolectric.buildActivity(YYSUserInfoActivity.class, toProfile).setup().get();
        info.findViewById(R.id.iv_user_info_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_user_album).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // An 8x8 PNG in the cache directory serves as the album pick, returned by its file URI as
        // the result data.
        File picked = new File(info.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(YYSCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop intent names the output file. The test deletes whatever is there and moves the
        // picked PNG into place, so the crop result points at a real image.
        Uri cropped = UCrop.getOutput(crop);
        new File(cropped.getPath()).delete();
        assertTrue(picked.renameTo(new File(cropped.getPath())));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        ((EditText) info.findViewById(R.id.et_user_info_nick)).setText("小鹿");
        info.findViewById(R.id.ll_user_info_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_user_sex_man).performClick();
        // Drops earlier started intents so nextScreen finds the one the commit starts.
        shadowOf(info).clearNextStartedActivities();
        info.findViewById(R.id.btn_user_info_commit).performClick();

        assertEquals(YYSMainTabActivity.class.getName(), nextScreen(info).getComponent().getClassName());
        String avatar = Sheng.getInstance().getCurrentUser().getProfilePath();
        // The profile path must be a URL under the local server's /files/image/. The message
        // argument shows the actual value if the check fails.
        assertTrue(avatar, avatar.startsWith("http://127.0.0.1:" + BackendServer.PORT + "/files/image/"));
        long ssId = Sheng.getInstance().getCurrentUser().getSsId();
        // Nickname and sex are read from the local user store by ssId. Sex 1 is what the man
        // button produced.
        assertEquals("小鹿", UserDaoImpl.getInstance().getUserDomain(ssId).getNickname());
        assertEquals(1, UserDaoImpl.getInstance().getUserDomain(ssId).getSex());
    }

    @Test
    public void liftingOneOfTwoFingersLetsTheOtherDragThePictureWithoutAJump() throws Exception {
        // A 400x200 PNG is given to the crop screen directly through its input and output URI
        // extras, without going through the profile screen.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent crop = new Intent().putExtra(UCrop.EXTRA_INPUT_URI, Uri.fromFile(picked))
                .putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(new File(picked.getParent(), "cropped.png")));
        YYSCropActivity screen = Robolectric.buildActivity(YYSCropActivity.class, crop).setup().get();
        GestureCropImageView picture = ((UCropView) screen.findViewById(R.id.crop_view)).getCropImageView();
        // The horizontal offset before any touch, used as the baseline for the final check.
        float left = translateX(picture);
        // two fingers down, the second one lifted, then the first drags 10 px on
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // Shifting 1 into the pointer-index bits makes this POINTER_DOWN refer to pointer 1, at
        // 300,100. The POINTER_UP after it lifts that same pointer.
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 300, 100));
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 300, 100));
        picture.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 100));
        // After pointer 0 moves from x 100 to 110, the offset must have grown by exactly 10,
        // within 0.01.
        assertEquals(left + 10, translateX(picture), 0.01f);
    }

    /**
     * MTRANS_X of the 3x3 matrix values is the image's horizontal offset in view pixels.
     */
    private static float translateX(GestureCropImageView picture) {
        float[] values = new float[9];
        picture.getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /** A touch event with one pointer for each x, y pair given. */
    private static MotionEvent touch(int action, float... xy) {
        // xy holds x,y pairs, so touch(a, 100,100, 300,100) gives two pointers with ids 0 and 1.
        // Integer division ignores an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time are 0, then come the action, pointer count, properties and coords.
        // After them are meta and button state 0, x and y precision 1, and device id, edge flags,
        // source and flags 0.
        return MotionEvent.obtain(0, 0, action, count, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
