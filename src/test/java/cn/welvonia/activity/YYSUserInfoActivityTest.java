package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.nextScreen;
import static cn.welvonia.activity.YYSRegisterActivityTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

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
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.widget.crop.UCrop;
import server.BackendServer;

/** B4: the profile a new account fills in, with a cropped avatar uploaded first. */
@RunWith(RobolectricTestRunner.class)
public class YYSUserInfoActivityTest {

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
        Intent toProfile = signUp(server, "13900000021", "pw1234");
        YYSUserInfoActivity info = Robolectric.buildActivity(YYSUserInfoActivity.class, toProfile).setup().get();
        info.findViewById(R.id.iv_user_info_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_user_album).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        File picked = new File(info.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(YYSCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri cropped = UCrop.getOutput(crop);
        new File(cropped.getPath()).delete();
        assertTrue(picked.renameTo(new File(cropped.getPath())));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        ((EditText) info.findViewById(R.id.et_user_info_nick)).setText("小鹿");
        info.findViewById(R.id.ll_user_info_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_user_sex_man).performClick();
        shadowOf(info).clearNextStartedActivities();
        info.findViewById(R.id.btn_user_info_commit).performClick();

        assertEquals(YYSMainTabActivity.class.getName(), nextScreen(info).getComponent().getClassName());
        String avatar = Sheng.getInstance().getCurrentUser().getProfilePath();
        assertTrue(avatar, avatar.startsWith("http://127.0.0.1:" + BackendServer.PORT + "/files/image/"));
        long ssId = Sheng.getInstance().getCurrentUser().getSsId();
        assertEquals("小鹿", UserDaoImpl.getInstance().getUserDomain(ssId).getNickname());
        assertEquals(1, UserDaoImpl.getInstance().getUserDomain(ssId).getSex());
    }
}
