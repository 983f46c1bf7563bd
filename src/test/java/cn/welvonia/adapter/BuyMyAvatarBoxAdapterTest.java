/*
 * Builds a RecyclerView on a Robolectric activity holding two shop items, one perpetual and one
 * timed, and lays it out so both rows get bound. It then reads the text and renew-button
 * visibility that the adapter chose for each row. The perpetual item is also the worn one, so it
 * is expected as the selected position.
 */
package cn.welvonia.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.R;
import cn.welvonia.domain.ShoppingCommodityDomain;

/** My items rows: an item owned for ever has no renewal; a timed one counts its days left. */
@RunWith(RobolectricTestRunner.class)
public class BuyMyAvatarBoxAdapterTest {

    @Test
    public void rowsShowHowLongEachItemLastsAndWhichOneIsWorn() {
        ShoppingCommodityDomain forEver = item("小皇冠", 1, 0, 1);
        // Expiry is now plus three days plus one extra minute (259,200,000 + 60,000 ms). The spare
        // minute keeps more than three whole days left while the test runs, so the row should
        // still read 剩余3天 however long binding takes.
        ShoppingCommodityDomain timed = item("白马", 2, System.currentTimeMillis() + 3 * 24 * 3600 * 1000L + 60000, 2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        BuyMyAvatarBoxAdapter adapter = new BuyMyAvatarBoxAdapter(activity, Arrays.asList(forEver, timed));
        list.setAdapter(adapter);
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null. A height of 1280 px leaves room for
        // both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("永久", text(first, R.id.tv_my_avatar_box_item_time_day));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_my_avatar_box_item_renew).getVisibility());
        assertEquals("使用中", text(first, R.id.tv_my_avatar_box_item_wear));
        assertEquals("剩余3天", text(second, R.id.tv_my_avatar_box_item_time_day));
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_my_avatar_box_item_renew).getVisibility());
        assertEquals("设为使用", text(second, R.id.tv_my_avatar_box_item_wear));
        // Only the first item has wear state 1, so the selected position is 0.
        assertEquals(0, adapter.getSelectedPosition());
    }

    private static ShoppingCommodityDomain item(String name, int perpetualFlag, long expireDate, int wearState) {
        ShoppingCommodityDomain item = new ShoppingCommodityDomain();
        item.setCommodityName(name);
        item.setPerpetualFlag(perpetualFlag);
        item.setExpireDate(expireDate);
        item.setWearState(wearState);
        // Every test item gets commodity state 1, so the rows differ only in perpetual flag,
        // expiry and wear state.
        item.setCommodityState(1);
        return item;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
