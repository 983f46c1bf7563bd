/*
 * Checks that the main screen offers an update when the backend publishes a release, and that the
 * update dialog shows the release's notes.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.YYSRegisterActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import server.BackendServer;
import server.VersionEndpoints;

/**
 * Runs against its own local BackendServer. VersionEndpoints.release sets the release before the
 * main screen is built, because the offer is looked up when that screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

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
    public void aNewerReleaseIsOfferedWhenTheMainScreenOpens() {
        VersionEndpoints.release("1.1", "新版本: 修复若干问题");
        Robolectric.buildActivity(YYSMainTabActivity.class).setup();
        // Waits for a dialog that holds updataContent, not merely any dialog, since that view
        // marks the update offer.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.updataContent) != null);

        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("新版本: 修复若干问题", ((TextView) offer.findViewById(R.id.updataContent)).getText().toString());
    }
}
