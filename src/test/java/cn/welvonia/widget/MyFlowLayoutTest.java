package cn.welvonia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.welvonia.R;

/** The room mode chips of the create-room dialog, laid out in rows by MyFlowLayout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyFlowLayoutTest {

    @Test
    public void chipsShareRowsInTheRoomGivenAndTheLastPassCentresThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyFlowLayout flow = LayoutInflater.from(activity).inflate(R.layout.dialog_select_room_mode, null)
                .findViewById(R.id.flowLayout);
        View first = flow.findViewById(R.id.rb_mode01);
        View second = flow.findViewById(R.id.rb_mode02);

        // measured at 100 px first, as a parent may, then at wrap_content in the 720 px it allows
        flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(720, flow.getMeasuredWidth());
        flow.layout(0, 0, 720, flow.getMeasuredHeight());
        assertEquals(first.getTop(), second.getTop());
        // the first row is centred from this pass's rows
        View last = first;
        for (int i = 0; i < flow.getChildCount(); i++) {
            if (flow.getChildAt(i).getTop() == first.getTop()) {
                last = flow.getChildAt(i);
            }
        }
        assertTrue(Math.abs(first.getLeft() - (720 - last.getRight())) <= 1);
    }
}
