/*
 * Checks how BaseDialog.applyLayoutParams sizes its window. A nonzero width percent wins over the
 * dp width and takes that fraction of the display width. A height of -2 dp becomes WRAP_CONTENT.
 * Once the percent is 0, the dp sizes are converted with DensityUtil.dipToPx.
 */
package cn.welvonia.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.welvonia.utils.DensityUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseDialogTest {

    @Test
    public void widthPercentWinsOverFixedDpAndMinusTwoWrapsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDialog dialog = new BaseDialog(activity);
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

        // Gravity type 2 maps to Gravity.CENTER, as the first assertion shows.
        dialog.setGravityType(2);
        dialog.setWidthDp(100f);
        dialog.setWidthPercent(0.5);
        dialog.setHeightDp(-2.0f);
        dialog.applyLayoutParams();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        assertEquals(Gravity.CENTER, params.gravity);
        // The product is truncated to int, so a 480 px display gives 240 and a 481 px display also
        // gives 240.
        assertEquals((int) (displayWidth * 0.5), params.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);

        dialog.setWidthPercent(0.0);
        dialog.setHeightDp(40f);
        dialog.applyLayoutParams();
        params = dialog.getWindow().getAttributes();
        assertEquals(DensityUtil.dipToPx(activity, 100f), params.width);
        assertEquals(DensityUtil.dipToPx(activity, 40f), params.height);
    }
}
