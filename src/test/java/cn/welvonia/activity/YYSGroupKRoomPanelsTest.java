/*
 * Opens the hall with id 100000 after another account has taken a seat there, then works its
 * panels as a user taps them: the gift dialog's count menu and the avatar-box shop. The chosen
 * shop item's name must also reach a contrast ratio against the colour it is drawn on. The server
 * lives for the whole class, so each test seats and logs in its own accounts. The colour helpers
 * walk up the view tree for a solid background and compare the sRGB relative luminance of both
 * colours.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.listener;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.voiceTab;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.welvonia.R;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import server.BackendServer;

/** The group room's panels as a user opens them: the gift count menu and the room shop. */
@RunWith(RobolectricTestRunner.class)
public class YYSGroupKRoomPanelsTest {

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
    public void eachGiftCountChoiceShowsTheCountItSends() throws Exception {
        seatOther("13900000701", 4);
        login(server, "13900000704");
        YYSGroupKRoomActivity room = enterHall();
        room.findViewById(R.id.ibt_liwu).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rg_giftPrice) != null);
        Dialog gifts = ShadowDialog.getLatestDialog();
        RadioGroup counts = (RadioGroup) gifts.findViewById(R.id.rg_giftPrice);
        TextView count = (TextView) gifts.findViewById(R.id.tv_giftNum);
        // The count menu starts hidden; for every radio button it must open on btn_addNum and
        // close again once that choice is made.
        assertEquals(View.GONE, counts.getVisibility());
        for (int i = 0; i < counts.getChildCount(); i++) {
            gifts.findViewById(R.id.btn_addNum).performClick();
            assertTrue(counts.isShown());
            RadioButton choice = (RadioButton) counts.getChildAt(i);
            choice.performClick();
            assertEquals(choice.getText().toString(), count.getText().toString());
            assertFalse(counts.isShown());
        }
    }

    @Test
    public void theRoomShopOpensInItsPanelAndTheChosenItemReads() throws Exception {
        seatOther("13900000702", 5);
        login(server, "13900000703");
        YYSGroupKRoomActivity room = enterHall();
        RecyclerView shop = (RecyclerView) room.findViewById(R.id.rv_avatar_box);
        assertFalse(shop.isShown());

        // sit_5 is expected to hold the account seatOther seated with mic 5; tapping it opens a
        // dialog with the avatar-box button.
        room.findViewById(R.id.sit_5).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.send_avatar_box) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.send_avatar_box).performClick();
        assertTrue(shop.isShown());
        waitFor(() -> shop.getLayoutManager().findViewByPosition(0) != null);
        View item = shop.getLayoutManager().findViewByPosition(0);
        item.findViewById(R.id.ll_avatar_box_item_item).performClick();
        // Choosing an item rebinds the list; waiting until no adapter update or layout is pending
        // makes position 0 return the rebound view, not the old one.
        waitFor(() -> !shop.hasPendingAdapterUpdates() && !shop.isLayoutRequested());
        TextView name = (TextView) shop.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_avatar_box_item_box_name);
        // Example: black text on white gives (1 + 0.05) / (0 + 0.05) = 21, well above the 4.5
        // required.
        assertTrue("name colour on the colour behind it", contrast(name.getCurrentTextColor(), colourBehind(name)) >= 4.5);

        room.findViewById(R.id.iv_back_avatar_box).performClick();
        assertFalse(shop.isShown());
    }

    /** Another phone's user takes seat mic of the hall. */
    private static void seatOther(String mobile, int mic) throws Exception {
        // Logging in as the other account makes the service call below act for it; the test logs
        // in its own account afterwards.
        login(server, mobile);
        AtomicReference<Object> done = new AtomicReference<>();
        // "100000" is the hall enterHall enters as 100000L; the listener fills done on success or
        // on error, and the wait only checks that something arrived.
        IChatRoomServiceImpl.getInstance().takeFreeMic("100000", mic, 0, listener(done));
        waitFor(() -> done.get() != null);
    }

    private static YYSGroupKRoomActivity enterHall() throws Exception {
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        voiceTab(main).enterChatRoom(100000L, null);
        YYSGroupKRoomActivity room = Robolectric.buildActivity(YYSGroupKRoomActivity.class,
                waitForActivity(main, YYSGroupKRoomActivity.class)).setup().get();
        // The room is ready once its name view shows the hall's name.
        waitFor(() -> "官方大厅".contentEquals(((TextView) room.findViewById(R.id.tv_roomName)).getText()));
        return room;
    }

    /** The colour of the nearest background that a view is drawn on; the window's when none is. */
    private static int colourBehind(View view) {
        // Checks the view itself first, then each ancestor while the parent is a View; the view
        // root's parent is not one, which ends the walk.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Drawable background = v.getBackground();
            if (background instanceof ColorDrawable) {
                return ((ColorDrawable) background).getColor();
            }
            // getColor is null for a GradientDrawable without a solid colour, so such backgrounds
            // and any other drawable type are skipped and the search goes on upward.
            if (background instanceof GradientDrawable && ((GradientDrawable) background).getColor() != null) {
                return ((GradientDrawable) background).getColor().getDefaultColor();
            }
        }
        return Color.WHITE;
    }

    private static double contrast(int a, int b) {
        double la = luminance(a);
        double lb = luminance(b);
        // Lighter over darker luminance, each offset by 0.05, so argument order does not matter
        // and the result lies between 1 and 21.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int colour) {
        double[] c = {Color.red(colour) / 255.0, Color.green(colour) / 255.0, Color.blue(colour) / 255.0};
        for (int i = 0; i < 3; i++) {
            // Linearises each sRGB channel: small values scale by 1/12.92, the rest follow the 2.4
            // power curve; a full 255 channel gives exactly 1.
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        // Weights the linear channels as the WCAG relative luminance does, so white gives 1 and
        // black 0.
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }
}
