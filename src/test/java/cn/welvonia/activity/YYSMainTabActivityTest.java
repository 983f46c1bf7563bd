/*
 * Covers the main tab screen against one local server: a room id intent without login, the
 * heartbeat, being kicked out, system-message push and badge, the exit prompt and the full-screen
 * gift download. mainTabOf signs up a fresh account, grants media permissions and builds the
 * screen, idling the main looper past the voice engine's start. Some tests read or write server
 * state over HTTP directly rather than through the screen.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.nextScreen;
import static cn.welvonia.activity.YYSRegisterActivityTest.signUp;
import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.StatusCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import cn.welvonia.utils.CheckSumUtils;
import cn.welvonia.utils.FullGiftUtil;
import cn.welvonia.utils.MD5Utils;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YYSMainTabActivityTest {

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
    public void roomIdWithoutLoginOpensTheLoginScreen() {
        // A room id arrives in the launch intent while no one is logged in.
        Intent intent = new Intent().putExtra("chatroomid", "42");
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class, intent).setup().get();
        // Idles 1.1 seconds of main looper time so work the screen posted with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        Intent next;
        // Drains started intents until the login screen's appears; if the queue runs out first,
        // next is null and the assertion line throws.
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !YYSLoginActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        assertEquals(YYSLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theHeartbeatReachesTheServerOnceTheMainTabRuns() throws Exception {
        mainTabOf("13900000121");
        long ssId = Sheng.getInstance().getCurrentUser().getSsId();
        // what anyone may read of the account: the server stamps it on each heartbeat
        URL info = new URL("http://127.0.0.1:" + BackendServer.PORT + "/api/sheng/account/info/" + ssId + "/jform");
        HttpURLConnection http = (HttpURLConnection) info.openConnection();
        http.setRequestMethod("POST");
        // The request carries a checksum computed over the ssId joined by CheckSumUtils.
        http.setRequestProperty("checkSum", CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(ssId)));
        try (InputStream in = http.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            in.transferTo(out);
            // lastActive above zero shows that at least one heartbeat reached the server.
            assertTrue(JSON.parseObject(out.toString("UTF-8")).getJSONObject("content").getLongValue("lastActive") > 0);
        }
    }

    @Test
    public void beingKickedOutLogsOutAndLeadsToTheLoginScreen() {
        YYSMainTabActivity main = mainTabOf("13900000122");
        main.kickOutObserver.onEvent(StatusCode.KICKOUT); // the IM service: the account logged in elsewhere
        // Logout is confirmed through the application's login state before the dialog is checked.
        waitFor(() -> !Sheng.getInstance().isLogin());

        Dialog kicked = ShadowDialog.getLatestDialog();
        assertEquals("你已被迫下线!", ((TextView) kicked.findViewById(R.id.tv_msg)).getText().toString());
        // A kicked-out session must not keep the saved password.
        assertFalse(AppConfig.getKeepPassword());
        kicked.findViewById(R.id.dialog_button).performClick();
        assertEquals(YYSLoginActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void aSystemMessagePushOpensTheSystemMessages() {
        YYSMainTabActivity main = mainTabOf("13900000123");
        Bundle bundle = new Bundle();
        bundle.putBoolean("systemMessage", true);
        // A broadcast with the push receiver's action and a bundle flagged systemMessage, sent
        // from the main screen.
        main.sendBroadcast(new Intent("cn.welvonia.push.receiver").putExtra("bundle", bundle));
        // 1.6 seconds of looper time let any delayed handling of the broadcast run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        assertEquals(YYSSystemMessageActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void unreadSystemMessagesShowAsABadgeOnTheMessageTab() {
        signUp(server, "13900000124", "pw1234");
        AppConfig.setSysMes(1L); // system messages last fetched long ago
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        // The tab strip's first child holds the tab views; the third tab's second child is its
        // badge text.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        TextView badge = (TextView) ((ViewGroup) tabs.getChildAt(2)).getChildAt(1);
        waitFor(() -> badge.isShown());

        // With the fetch stamp set far back, the badge must count one unread system message.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void backAsksBeforeLeavingAndCancelStays() {
        YYSMainTabActivity main = mainTabOf("13900000125");
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("确定退出声声聊天交友吗？", ((TextView) exit.findViewById(R.id.tipContent)).getText().toString());
        // Cancel must only close the prompt and leave the screen running.
        exit.findViewById(R.id.cancelBtn).performClick();

        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theFullScreenGiftAnimationIsFetchedAndUnpackedAfterTheStart() throws Exception {
        // the operator has put the animation of the seeded gift 3 in the file store
        String url = "http://127.0.0.1:" + BackendServer.PORT + "/files/gift/3.zip";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // The zip, with one data.json entry, is streamed as the PUT body; closing it ends the body
        // before the response code is read.
        try (ZipOutputStream zip = new ZipOutputStream(put.getOutputStream())) {
            zip.putNextEntry(new ZipEntry("data.json"));
            zip.write("{\"v\":\"4.6.0\"}".getBytes("UTF-8"));
        }
        // 201 means the file store created the file.
        assertEquals(201, put.getResponseCode());
        mainTabOf("13900000126");
        // Six seconds of looper time give any download scheduled after start its chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // The unpacked files go under the gift cache dir, in a folder named by gift id 3 followed
        // by md5Sixteen of the URL, so data.json there proves both fetch and unpack.
        File data = new File(FullGiftUtil.giftCacheDir + 3 + MD5Utils.md5Sixteen(url) + "/data.json");
        waitFor(data::exists);
    }

    /**
     * Each test passes its own mobile because the server, and the accounts on it, last for the
     * whole class.
     */
    private static YYSMainTabActivity mainTabOf(String mobile) {
        signUp(server, mobile, "pw1234");
        // the media permissions granted, the voice engine's worker starts half a second after the screen
        shadowOf(Sheng.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return main;
    }
}
