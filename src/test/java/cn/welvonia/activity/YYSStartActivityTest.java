package cn.welvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class YYSStartActivityTest {

    @Test
    public void roomLinkReachesTheMainTabWithItsRoomId() {
        AppConfig.setKeepPassword(false);
        AppConfig.setLoginMethod(1);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("welvonia://room?roomId=42"));
        YYSStartActivity start = Robolectric.buildActivity(YYSStartActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(YYSMainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("chatroomid"));
    }
}
