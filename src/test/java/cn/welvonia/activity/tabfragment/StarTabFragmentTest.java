/*
 * Tests the discover tab of the main screen against an in-process BackendServer. The first test
 * runs with no login. After the delayed load it checks for three entries and a visible talent
 * block, and that the first entry sends a guest to the login screen. The second test logs in, taps
 * my room and picks the second mode in the mode dialog. It expects the room screen to open for
 * room 100001 with is_reload_data set.
 */
package cn.welvonia.activity.tabfragment;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import cn.welvonia.activity.YYSLoginActivity;
import cn.welvonia.activity.YYSMainTabActivity;
import cn.welvonia.activity.YYSRadioKRoomActivity;
import cn.welvonia.activity.dialog.YYSSelectRoomModeDialog;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StarTabFragmentTest {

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
    public void theDiscoverEntriesAreListedAndTheSquareAsksAGuestToLogIn() throws Exception {
        // No login happens first, so the screen runs as a guest.
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        View star = starTab(main).getView();
        RecyclerView entries = star.findViewById(R.id.mRecyclerView);
        // the discover page loads its entries a second after it is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> entries.getAdapter().getItemCount() > 0);
        // Layout creates the row views that getChildAt reads.
        entries.measure(0, 0);
        entries.layout(0, 0, 720, 1280);
        // the talent entry (type 2) only shows the talent block
        assertEquals(3, entries.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, star.findViewById(R.id.ll_talent).getVisibility());
        assertEquals("聊天广场", ((TextView) entries.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        entries.getChildAt(0).performClick();
        // As a guest, tapping 聊天广场 must open the login screen; otherwise waitForActivity fails
        // with "timed out".
        waitForActivity(main, YYSLoginActivity.class);
    }

    @Test
    public void myRoomCreatesTheRoomInTheChosenModeAndEntersIt() throws Exception {
        login(server, "13900000121");
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        starTab(main).getView().findViewById(R.id.ll_myRoom).performClick();
        // The mode dialog appears after the tap is handled, so its appearance is polled.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YYSSelectRoomModeDialog);
        Dialog modes = ShadowDialog.getLatestDialog();
        ((RadioButton) modes.findViewById(R.id.rb_mode02)).setChecked(true);
        modes.findViewById(R.id.bt_create).performClick();

        Intent room = waitForActivity(main, YYSRadioKRoomActivity.class);
        // The newly created room is expected to get id 100001.
        assertEquals("100001", room.getStringExtra("chatroomid"));
        assertTrue(room.getBooleanExtra("is_reload_data", false));
    }

    /**
     * Returns the first StarTabFragment held by the activity's fragment manager, or null when none
     * is attached.
     */
    public static StarTabFragment starTab(YYSMainTabActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StarTabFragment) {
                return (StarTabFragment) fragment;
            }
        }
        return null;
    }
}
