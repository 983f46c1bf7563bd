/*
 * Tests the settings screen against a BackendServer started once for the class. Each case signs up
 * a fresh user through YYSRegisterActivityTest.signUp and uses its waitFor to let background work
 * finish. Logging out is checked through the exit button's label, the stored login ssid and the IM
 * auth account. The cache tests fill the app's cache directory with 4096-byte files and then
 * accept the clear dialog.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.signUp;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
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
import cn.welvonia.utils.AppConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import server.BackendServer;

/** Logging out and the local toggles (keep password, clear cache). */
@RunWith(RobolectricTestRunner.class)
public class YYSSettingActivityTest {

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
    public void loggingOutEndsTheSessionAndTheImLogin() {
        signUp(server, "13900000081", "pw1234");
        YYSSettingActivity settings = Robolectric.buildActivity(YYSSettingActivity.class).setup().get();
        TextView exit = settings.findViewById(R.id.btn_setting_exit);
        assertEquals("退出登录", exit.getText().toString());
        exit.performClick();
        // The exit button asks for confirmation, and btnOk in the latest dialog accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> !Sheng.getInstance().isLogin());

        // After logout the same button offers to log in, the stored ssid is -1, and the IM client
        // holds no account.
        assertEquals("登录", exit.getText().toString());
        assertEquals(-1L, AppConfig.getLoginUserSsid());
        assertNull(AuthService.account());
    }

    @Test
    public void keepPasswordFollowsTheBoxAndClearingEmptiesTheCache() throws Exception {
        signUp(server, "13900000082", "pw1234");
        // A 4096-byte file makes the cache non-empty, so the size label does not start at the zero
        // form.
        File cached = new File(Sheng.getInstance().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        YYSSettingActivity settings = Robolectric.buildActivity(YYSSettingActivity.class).setup().get();
        CheckBox keep = settings.findViewById(R.id.cb_setting_auto);
        // The box is checked by default after sign-up, and one click turns the stored
        // keep-password setting off at once.
        assertTrue(keep.isChecked());
        keep.performClick();
        assertFalse(AppConfig.getKeepPassword());

        TextView size = settings.findViewById(R.id.tv_setting_cache_size);
        assertNotEquals("全部清除（0KB）", size.getText().toString());
        settings.findViewById(R.id.layout_setting_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> !cached.exists()); // the cache is cleared on a thread of its own
        assertEquals("全部清除（0KB）", size.getText().toString());
    }

    @Test
    public void clearingTheCacheRemovesItsFoldersToo() throws Exception {
        signUp(server, "13900000083", "pw1234");
        // A nested folder holding a file checks that clearing removes directories as well as
        // top-level files.
        File folder = new File(Sheng.getInstance().getCacheDir(), "pictures");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "junk.bin"))) {
            out.write(new byte[4096]);
        }
        YYSSettingActivity settings = Robolectric.buildActivity(YYSSettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_setting_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> !folder.exists());
    }
}
