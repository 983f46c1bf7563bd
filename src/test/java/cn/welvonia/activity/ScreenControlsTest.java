/*
 * Checks that controls on two main screens have real size after a forced layout pass and carry
 * their names. On the voice tab, a poster tile must also open its poster; on the my page, each of
 * nine rows is checked. layOut measures the whole window at 720 by 1280 so widths and heights are
 * non-zero. text gathers every piece of text under a row so its name can be compared as a whole.
 */
package cn.welvonia.activity;

import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.login;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitFor;
import static cn.welvonia.activity.tabfragment.VoiceTabFragmentTest.waitForActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import server.BackendServer;

/** The controls of the main screens have a size and a name. */
@RunWith(RobolectricTestRunner.class)
public class ScreenControlsTest {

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
    public void aPosterTileOnTheVoiceTabCanBeTappedAndOpensThePoster() throws Exception {
        login(server, "13900001601");
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class).setup().get();
        RecyclerView posters = main.findViewById(R.id.rv_voice_tab_poster);
        // Posters load asynchronously, so the test waits until the adapter has an item before
        // laying out.
        waitFor(() -> posters.getAdapter().getItemCount() > 0);
        // Laying out after the data arrives lets the RecyclerView create its first child, which
        // getChildAt(0) then reads.
        layOut(main);
        View tile = posters.getChildAt(0).findViewById(R.id.ll_poster_voice_tab);
        assertTrue(tile.getWidth() > 0 && tile.getHeight() > 0);

        tile.performClick();
        Intent next = waitForActivity(main, YYSActivitiesDetailActivity.class);
        // The detail screen is told which poster to show through a positive posterId extra.
        assertTrue(next.getLongExtra("posterId", 0) > 0);
    }

    @Test
    public void theMyPageNamesEachRow() throws Exception {
        login(server, "13900001602");
        YYSMyActivity my = Robolectric.buildActivity(YYSMyActivity.class).setup().get();
        layOut(my);
        // rows and names run in parallel, and both hold nine entries: rows[i] must read names[i].
        int[] rows = {R.id.lin_layout_wallet, R.id.lin_layout_profit, R.id.lin_layout_shop, R.id.lin_layout_my_order,
                R.id.lin_layout_my_skill, R.id.lin_layout_my_vip, R.id.lin_layout_my_room, R.id.lin_layout_my_setting,
                R.id.lin_layout_my_help};
        String[] names = {"我的钱包", "我的收益", "装扮商城", "我的订单", "我的技能", "会员中心", "我的房间", "系统设置", "帮助与反馈"};
        for (int i = 0; i < rows.length; i++) {
            View row = my.findViewById(rows[i]);
            assertTrue(row.getHeight() > 0);
            // The whole text under the row must equal the name, so any further text inside the row
            // makes the check fail.
            assertEquals(names[i], text(row));
        }
    }

    /**
     * Measures the decor view with exact 720 by 1280 specs, then lays it out at the origin; the
     * views under it get their sizes only from this pass.
     */
    private static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    /** The text shown inside a row. */
    private static String text(View view) {
        // A TextView gives its own text. A ViewGroup concatenates its children's text depth-first
        // in child order. Any other view, such as an image, adds an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
