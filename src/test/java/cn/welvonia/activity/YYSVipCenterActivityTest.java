/*
 * Registers a phone account against an in-process BackendServer, sets it up through
 * ShopEndpoints.operator, logs it in and opens the VIP centre to check the level names, the text
 * of what is left to spend, the progress bar and the badge. The server is started once for the
 * class and stopped after all its tests. Each service call reports through an ICommonListener that
 * writes into an AtomicReference. await polls that reference while idling the main looper, so each
 * call's callback has arrived before the next step reads its result.
 */
package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.ILoginServiceImpl;
import server.BackendServer;
import server.ShopEndpoints;

/** The VIP centre: the level reached by what the user spent and what the next one needs. */
@RunWith(RobolectricTestRunner.class)
public class YYSVipCenterActivityTest {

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
    public void showsTheLevelAndWhatIsLeftToSpendForTheNext() throws Exception {
        String mobile = "13900000601";
        AtomicReference<Object> done = new AtomicReference<>();
        // sendSmsCode must finish before register, because register passes server.smsCode(mobile),
        // the code the server issued for this number.
        IAccountServiceImpl.getInstance().sendSmsCode(mobile, 1, listener(done));
        await(done);
        // Clears the last result so the next await waits for register's own callback instead of
        // returning at once on the SMS call's result.
        done.set(null);
        IAccountServiceImpl.getInstance().register(mobile, "pw1234", server.smsCode(mobile), "m1", listener(done));
        await(done);
        // register's success result is the new UserDomain, and its ssId addresses the account for
        // the operator call. That call runs before the login, so the user the login returns is
        // read after the change.
        ShopEndpoints.operator(server, ((UserDomain) done.get()).getSsId(), 0, 600);
        done.set(null);
        ILoginServiceImpl.getInstance().loginByPhone(mobile, "pw1234", 1, "1.0", "m1", listener(done));
        await(done);
        // The VIP screen is built after this, so it finds the logged-in user as current when it
        // loads.
        Sheng.getInstance().setCurrentUser((UserDomain) done.get());

        YYSVipCenterActivity vip = Robolectric.buildActivity(YYSVipCenterActivity.class).setup().get();
        TextView desc = vip.findViewById(R.id.tv_desc);
        // Polls for about 5 seconds (500 rounds of 10 ms), idling the main looper each round so
        // the screen's posted results run, until tv_desc has text. It does not assert on timeout;
        // the assertEquals below reports that case.
        for (int i = 0; i < 500 && desc.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("距离升级还需消费400.00", desc.getText().toString());
        assertEquals("男爵2", ((TextView) vip.findViewById(R.id.tv_vip_front)).getText().toString());
        assertEquals("男爵3", ((TextView) vip.findViewById(R.id.tv_vip_behind)).getText().toString());
        assertEquals(20, ((ProgressBar) vip.findViewById(R.id.progressBar_vip)).getProgress());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.iv_vip).getVisibility());
    }

    /**
     * A null success is stored as "" because await treats null as still pending. An error stores
     * the exception, which also ends the wait, and the later UserDomain cast then fails.
     */
    private static ICommonListener listener(final AtomicReference<Object> done) {
        return new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                done.set(object == null ? "" : object);
            }

            @Override
            public void onError(Exception exception) {
                done.set(exception);
            }
        };
    }

    /**
     * Uses the same polling as the test's loop and ends early once ref is set. When the 500 rounds
     * run out it returns without reporting anything.
     */
    private static void await(AtomicReference<Object> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
