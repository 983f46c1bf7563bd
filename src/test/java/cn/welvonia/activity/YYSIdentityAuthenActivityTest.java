/*
 * Runs the real-name check end to end: a signed-up account takes an ID photo through the camera
 * option, fills in name and ID number and submits. A newly built settings screen must then show
 * the under-review state. The test plays the camera app, writing a file at the output URI the
 * screen asked for and returning RESULT_OK.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.signUp;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import server.BackendServer;

/** The real-name check, with the ID photo taken by the camera and uploaded, then under review. */
@RunWith(RobolectricTestRunner.class)
public class YYSIdentityAuthenActivityTest {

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
    public void theSubmittedCheckShowsAsUnderReviewInTheSettings() throws Exception {
        signUp(server, "13900000091", "pw1234");
        // Permissions are granted on the application before the screen is built.
        shadowOf(Sheng.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        YYSIdentityAuthenActivity auth = Robolectric.buildActivity(YYSIdentityAuthenActivity.class).setup().get();
        auth.findViewById(R.id.iv_idcard_pos).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_user_camera).performClick();
        Intent capture = shadowOf(auth).getNextStartedActivityForResult().intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a few bytes where the screen expects the capture, so a file exists when the
        // result arrives.
        try (FileOutputStream out = new FileOutputStream(new File(photo.getPath()))) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // The data intent is null, as a camera writing to EXTRA_OUTPUT may return; the screen must
        // find the photo by its own URI.
        shadowOf(auth).receiveResult(capture, Activity.RESULT_OK, null);
        // Waits until the dialog shown last has closed before the form is filled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) auth.findViewById(R.id.et_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.et_IDCard)).setText("110101199001011234");
        auth.findViewById(R.id.bt_confirm).performClick();
        // The submission counts as accepted once the screen finishes itself.
        waitFor(auth::isFinishing);

        YYSSettingActivity settings = Robolectric.buildActivity(YYSSettingActivity.class).setup().get();
        TextView state = settings.findViewById(R.id.tv_auth_state);
        // The settings screen is built fresh, so its state text comes from its own load.
        waitFor(() -> "认证中".equals(state.getText().toString()));
    }
}
