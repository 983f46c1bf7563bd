/*
 * Exercises settings, help and web screens against a BackendServer shared by the class. Accounts
 * are made by register(), which runs the SMS code and registration service calls and sets the user
 * as current without the login screen. The listener and await helpers turn listener answers into
 * values by polling the main looper. Most checks read the latest toast or the next started
 * activity. Waits give up silently after 500 rounds, and the asserts that follow report the
 * failure.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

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
import cn.welvonia.Sheng;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import server.BackendServer;

/**
 * Settings, help and web: feedback, about us, help pages, the web page, applying
 * for a room, family recruitment.
 */
@RunWith(RobolectricTestRunner.class)
public class YYSFeedbackActivityTest {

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
    public void submittedFeedbackIsTakenAndClosesTheScreen() throws Exception {
        Sheng.getInstance().setCurrentUser(register("13900000301"));
        YYSFeedbackActivity feedback = Robolectric.buildActivity(YYSFeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("房间里的歌词不同步");
        // The counter shows the entered text's length, nine characters, against a limit of 300.
        assertEquals("9/300", ((TextView) feedback.findViewById(R.id.tv_feedback_length)).getText().toString());
        feedback.findViewById(R.id.btn_submit).performClick();
        // Submission is asynchronous, so the looper is pumped until the screen finishes or 500
        // rounds pass.
        for (int i = 0; i < 500 && !feedback.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(feedback.isFinishing());
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefusedAndTheScreenStays() throws Exception {
        Sheng.getInstance().setCurrentUser(register("13900000302"));
        YYSFeedbackActivity feedback = Robolectric.buildActivity(YYSFeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.btn_submit).performClick();
        // An empty submission is expected to give a toast, so any toast ends the wait; the assert
        // then checks its text.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("反馈失败", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutUsShowsTheVersionAndAHelpRowOpensItsPage() {
        YYSAboutUsActivity about = Robolectric.buildActivity(YYSAboutUsActivity.class).setup().get();
        assertEquals("V1.75.1670.645300", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        YYSMyHelpActivity help = Robolectric.buildActivity(YYSMyHelpActivity.class).setup().get();
        help.findViewById(R.id.layout_my_help_price).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(YYSWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://info.app.example/guifan/priceSystem.html", next.getStringExtra("weburltag"));
    }

    @Test
    public void aWebPageAskingForTheKeyGetsItAndItsHeadwearLinkOpensTheStore() throws Exception {
        UserDomain me = register("13900000303");
        Sheng.getInstance().setCurrentUser(me);
        Intent intent = new Intent().putExtra("weburltag", "https://app.example/vip.html?loginKey=");
        YYSWebViewActivity web = Robolectric.buildActivity(YYSWebViewActivity.class, intent).setup().get();
        WebView page = web.findViewById(R.id.webView);
        // A page URL that ends with an empty loginKey parameter is loaded with the current user's
        // login key appended.
        assertEquals("https://app.example/vip.html?loginKey=" + me.getLoginKey(), shadowOf(page).getLastLoadedUrl());

        // The headwear link must be taken over by the app rather than loaded, which starts the
        // store activity.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://app.example/toushi.html"));
        assertEquals(YYSAvatarBoxStoreActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRoomApplicationIsTakenOnce() throws Exception {
        Sheng.getInstance().setCurrentUser(register("13900000304"));
        // The same application is sent twice, and the second answer must be the refusal. Each wait
        // is for that round's exact text, so the first round's toast cannot end the second round's
        // wait.
        for (String answer : new String[]{"申请已提交，请等待审核", "申请失败"}) {
            YYSApplyChatRoomActivity apply = Robolectric.buildActivity(YYSApplyChatRoomActivity.class).setup().get();
            ((EditText) apply.findViewById(R.id.et_name)).setText("张三");
            ((EditText) apply.findViewById(R.id.et_mobile)).setText("13900000304");
            ((EditText) apply.findViewById(R.id.et_identity)).setText("110101199001011234");
            apply.findViewById(R.id.bt_submit).performClick();
            for (int i = 0; i < 500 && !answer.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(answer, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void familyRecruitmentWithoutASkillOffersTheSkillPage() throws Exception {
        Sheng.getInstance().setCurrentUser(register("13900000305"));
        Intent intent = new Intent().putExtra("chatroomid", "100000").putExtra("toUserAccId", "ss10000").putExtra("familyName", "官方");
        YYSFamilyRecruitActivity recruit = Robolectric.buildActivity(YYSFamilyRecruitActivity.class, intent).setup().get();
        // With no skill registered, the confirm tap shows a dialog, and its OK button must lead to
        // YYSMySkillActivity.
        recruit.findViewById(R.id.bt_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(YYSMySkillActivity.class.getName(), shadowOf(recruit).getNextStartedActivity().getComponent().getClassName());
    }

    private static UserDomain register(String mobile) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, listener(done));
        await(done);
        // done is reused, so it is cleared first; otherwise the next await would end at once on
        // the SMS answer.
        done.set(null);
        IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", listener(done));
        await(done);
        // An error answer is an Exception here, so this cast would throw ClassCastException.
        return (UserDomain) done.get();
    }

    private static ICommonListener listener(final AtomicReference<Object> done) {
        return new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                // A null success becomes "" so that await can tell a finished call from a pending
                // one.
                done.set(object == null ? "" : object);
            }

            @Override
            public void onError(Exception exception) {
                done.set(exception);
            }
        };
    }

    private static void await(AtomicReference<Object> ref) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and one looper idle. The method returns without
        // error when time runs out, leaving ref as it is.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
