package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YYSMainTabActivityTest {

    @Test
    public void roomIdWithoutLoginOpensTheLoginScreen() {
        Intent intent = new Intent().putExtra("chatroomid", "42");
        YYSMainTabActivity main = Robolectric.buildActivity(YYSMainTabActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !YYSLoginActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        assertEquals(YYSLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
