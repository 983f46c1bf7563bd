/*
 * Click handler whose only action is to dismiss the orderDialog held by the YYSPlaceOrderActivity
 * it is given.
 */
package cn.welvonia.activity;

import android.view.View;

class OrderDialogConfirmListener implements View.OnClickListener {
    YYSPlaceOrderActivity activity;

    public OrderDialogConfirmListener(YYSPlaceOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.orderDialog.dismiss();
    }
}
