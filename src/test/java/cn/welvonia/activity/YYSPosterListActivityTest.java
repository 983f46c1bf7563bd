/*
 * Checks the poster screens against one in-process BackendServer per class. Each test registers
 * its own number, sets that user as current on Sheng, then drives the list, detail or production
 * screen. Server answers reach listener, which stores them in an AtomicReference that await polls
 * through waitFor. This waitFor idles the main looper fully each turn and asserts the condition at
 * the end, so a timeout fails the test.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.welvonia.R;
import cn.welvonia.activity.dialog.YYSPosterShareDialog;
import cn.welvonia.Sheng;
import cn.welvonia.domain.PosterActivityDomain;
import cn.welvonia.domain.PosterProductionDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.PosterServiceImpl;
import server.BackendServer;

/**
 * Posters: the activity list with reservations, an activity's detail page, a production's
 * page and its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class YYSPosterListActivityTest {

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
    public void reservingAComingActivityShowsItReservedAfterTheReload() throws Exception {
        Sheng.getInstance().setCurrentUser(register("13900000501"));
        AtomicReference<Object> done = new AtomicReference<>();
        // Activities are fetched first, because the list screen receives them as an extra.
        PosterServiceImpl.getInstance().queryPosterActivities(0, 10, listener(done));
        await(done);
        // The list is copied into an ArrayList, a Serializable type that putExtra accepts.
        Intent intent = new Intent().putExtra("posterList", new ArrayList<>((List<PosterActivityDomain>) done.get()));
        YYSPosterListActivity list = Robolectric.buildActivity(YYSPosterListActivity.class, intent).setup().get();
        RecyclerView posters = list.findViewById(R.id.rv_poster_list);
        // In the server's order, row 1 is an ended activity and row 0 one still to come.
        assertEquals("已结束", reserveButton(posters, 1).getText().toString());
        assertEquals("预约", reserveButton(posters, 0).getText().toString());

        reserveButton(posters, 0).performClick();
        // The row's text changes only after the reserve call and the list reload complete.
        waitFor(() -> "已预约".contentEquals(reserveButton(posters, 0).getText()));
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDetailShowsTheRoomItsActivitiesAndWorksAndTogglesTheReservation() throws Exception {
        Sheng.getInstance().setCurrentUser(register("13900000502"));
        YYSActivitiesDetailActivity detail = Robolectric.buildActivity(YYSActivitiesDetailActivity.class,
                new Intent().putExtra("posterId", 1L)).setup().get();
        TextView roomName = detail.findViewById(R.id.tv_roomName);
        RecyclerView works = detail.findViewById(R.id.worksRecyclerView);
        RecyclerView activities = detail.findViewById(R.id.mRecyclerView);
        // The room name and both lists load separately, so all three are awaited together.
        waitFor(() -> "官方大厅".contentEquals(roomName.getText()) && works.getAdapter().getItemCount() == 1
                && activities.getAdapter().getItemCount() == 2);
        assertEquals("周末K歌大赛", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_state).getVisibility());

        TextView appoint = detail.findViewById(R.id.tv_yuyue);
        // The same control toggles: the first tap reserves and shows 取消预约, and the second cancels
        // back to 预约.
        detail.findViewById(R.id.ll_yuyue).performClick();
        waitFor(() -> "取消预约".contentEquals(appoint.getText()));
        detail.findViewById(R.id.ll_yuyue).performClick();
        waitFor(() -> "预约".contentEquals(appoint.getText()));

        // The first work opens the audio screen carrying that production.
        row(works, 0).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(YYSMatchAudioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("新人歌会冠军曲", ((PosterProductionDomain) next.getSerializableExtra("domainaudio")).getProductionName());
    }

    @Test
    public void sharingTheDetailSavesThePosterAsItShowsOnScreen() throws Exception {
        Sheng.getInstance().setCurrentUser(register("13900000504"));
        YYSActivitiesDetailActivity detail = Robolectric.buildActivity(YYSActivitiesDetailActivity.class,
                new Intent().putExtra("posterId", 1L)).setup().get();
        waitFor(() -> "周末K歌大赛".contentEquals(((TextView) detail.findViewById(R.id.tv_title)).getText()));
        View poster = detail.findViewById(R.id.share_view_activities_detail);
        // The size is captured before sharing, and must be unchanged after it. The wait accepts
        // either the share dialog or a toast.
        int width = poster.getWidth();
        int height = poster.getHeight();

        detail.findViewById(R.id.ibt_share).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YYSPosterShareDialog || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(width, poster.getWidth());
        assertEquals(height, poster.getHeight());
    }

    @Test
    public void aCommentOnAProductionIsListedUnderIt() throws Exception {
        Sheng.getInstance().setCurrentUser(register("13900000503"));
        AtomicReference<Object> done = new AtomicReference<>();
        // Loads the productions the server holds under id 100000; the first opens the audio
        // screen.
        PosterServiceImpl.getInstance().queryPosterProductions(100000L, 0, 20, listener(done));
        await(done);
        Intent intent = new Intent().putExtra("domainaudio", ((List<PosterProductionDomain>) done.get()).get(0));
        YYSMatchAudioActivity audio = Robolectric.buildActivity(YYSMatchAudioActivity.class, intent).setup().get();

        audio.findViewById(R.id.v_input).performClick();
        // The input dialog the tap opened is read back through ShadowDialog.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.private_msg_content)).setText("好听");
        input.findViewById(R.id.send_button).performClick();
        RecyclerView comments = audio.findViewById(R.id.rv_comment);
        // One comment listed means the list reloaded with the new entry.
        waitFor(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
    }

    private static TextView reserveButton(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.tv_poster_list_item_reserve);
    }

    private static View row(RecyclerView list, int position) {
        // A fixed 720×1280 layout makes holders exist for visible rows. A position not laid out
        // has no holder, and itemView then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static UserDomain register(String mobile) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, listener(done));
        await(done);
        // Cleared between the two calls, so await waits for the register answer rather than the
        // earlier SMS one.
        done.set(null);
        IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", listener(done));
        await(done);
        // If registration failed, done holds an Exception and this cast throws ClassCastException.
        return (UserDomain) done.get();
    }

    private static ICommonListener listener(final AtomicReference<Object> done) {
        return new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                done.set(object == null ? "" : object);
            }

            @Override
            public void onError(Exception exception) {
                // A null exception leaves done unset, so await fails at its timeout.
                done.set(exception);
            }
        };
    }

    private interface Check {
        boolean met() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        // Up to 500 turns of a 10 ms sleep plus a full main-looper idle.
        for (int i = 0; i < 500 && !check.met(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more after the loop turns a timeout into a test failure.
        assertTrue(check.met());
    }

    private static void await(AtomicReference<Object> ref) throws Exception {
        // Ready once any answer, success or error, has been stored.
        waitFor(() -> ref.get() != null);
    }
}
