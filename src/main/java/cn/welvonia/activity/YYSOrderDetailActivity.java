/*
 * Shows one order passed in the intent and offers the actions its state allows. The screen closes
 * at once when no order is passed. Otherwise the header shows the other party and the order
 * details, and the local state field drives both the label and which buttons are visible, through
 * showState. Accept, refuse and confirm-done go to the order service through a StateListener,
 * which on success moves state forward and redraws. Pay and complaint open their own screens with
 * the same order.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IOrderServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.YYMusicUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One order (extra "tag_my_order"). "order_my_isaccept" 0: one's own order, which can be paid
 * while it waits for payment, complained of (refund) once paid until done, and confirmed done once
 * accepted; 1: an order one received, which can be accepted or refused while it waits.
 */
public class YYSOrderDetailActivity extends YYSBaseActivity implements View.OnClickListener {

    /** Labels of the order states 0 to 12; any other state shows as closed. */
    private static final String[] STATE_NAMES = {"已关闭", "待支付", "待接单", "已拒绝", "已接单", "进行中", "进行中",
            "已完成", "已完成", "已完成", "已评分", "投诉中", "已退款"};

    private OrderDomain order;
    /**
     * True only when the extra equals 1. A missing extra or any other value is treated as one's
     * own order.
     */
    private boolean accepted;
    /** The state shown; moves on when an action here succeeds. */
    private int state;

    private TextView stateText;
    private Button payButton;
    private Button acceptButton;
    private Button refuseButton;
    private Button finishButton;
    private Button complaintButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // finish and return come before any view lookup, so showState never runs without an order.
        order = (OrderDomain) getIntent().getSerializableExtra("tag_my_order");
        accepted = getIntent().getIntExtra("order_my_isaccept", 0) == 1;
        if (order == null) {
            finish();
            return;
        }
        // Only this copy moves when an action succeeds. The order object keeps its original state,
        // including the one passed on to the pay and complaint screens.
        state = order.getState();

        findView(R.id.iv_back).setOnClickListener(this);
        stateText = findView(R.id.tv_state);
        payButton = findView(R.id.bt_pay);
        acceptButton = findView(R.id.bt_accept);
        refuseButton = findView(R.id.bt_refuse);
        finishButton = findView(R.id.bt_finish);
        complaintButton = findView(R.id.bt_complaint);
        complaintButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // the other side of the order: the singer of one's own order, the buyer of a received one
        ((TextView) findView(R.id.tv_name)).setText(accepted ? order.getNickname() : order.getToNickname());
        // The avatar follows the same rule as the name: the buyer's profile for a received order
        // and the singer's for one's own.
        ImageLoader.getInstance().loadUrl(this, YYMusicUtils.getImageUrl(accepted ? order.getProfilePath() : order.getToProfilePath(), 2),
                R.drawable.round_head_default, (ImageView) findView(R.id.iv_avatar));
        ((TextView) findView(R.id.tv_skill)).setText(order.getSkillTypeName() + " 数量:" + order.getServiceNum());
        ((TextView) findView(R.id.tv_price)).setText(order.getPrice() * order.getServiceNum() + "K币");
        ((TextView) findView(R.id.tv_start_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(order.getServiceStartTime())));
        ((TextView) findView(R.id.tv_desc)).setText(TextUtils.isEmpty(order.getOrderDesc()) ? "" : order.getOrderDesc());
        // Runs after every button is bound, so the first visibility pass can reach them all.
        showState();
    }

    private void showState() {
        // An index outside 0..12, such as -1 or 13, falls back to label 0, the closed label.
        stateText.setText(state >= 0 && state < STATE_NAMES.length ? STATE_NAMES[state] : STATE_NAMES[0]);
        payButton.setVisibility(!accepted && state == 1 ? View.VISIBLE : View.GONE);
        finishButton.setVisibility(!accepted && state >= 4 && state <= 6 ? View.VISIBLE : View.GONE);
        // && binds tighter than ||, so this reads as state 2 or state 4 to 6. Complaint is thus
        // offered while waiting for acceptance and while the order is accepted or in progress.
        complaintButton.setVisibility(!accepted && (state == 2 || state >= 4 && state <= 6) ? View.VISIBLE : View.GONE);
        // Accepting moves state 2 to 4 and refusing moves it to 3, so either success hides both
        // buttons.
        acceptButton.setVisibility(accepted && state == 2 ? View.VISIBLE : View.GONE);
        refuseButton.setVisibility(accepted && state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_pay:
                Intent intent = new Intent(this, YYSPayOrderActivity.class);
                intent.putExtra("tag_my_order", order);
                startActivity(intent);
                // The pay screen replaces this one, so returning from payment does not land on a
                // stale state.
                finish();
                break;
            case R.id.bt_complaint:
                Intent complaint = new Intent(this, YYSApplyRefundActivity.class);
                complaint.putExtra("tag_my_order", order);
                startActivity(complaint);
                break;
            case R.id.bt_accept:
                // On success, accepting moves the order to 4 and refusing moves it to 3.
                IOrderServiceImpl.getInstance().acceptOrder(order.getOrderId(), new StateListener(4, "接受订单"));
                break;
            case R.id.bt_refuse:
                IOrderServiceImpl.getInstance().rejectOrder(order.getOrderId(), new StateListener(3, "拒绝订单"));
                break;
            case R.id.bt_finish:
                // Completion needs a confirm dialog first. Cancelling sends nothing, and success
                // moves the order to 7.
                DialogUtils.showMsgDialog(this, "确认完成订单?", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        IOrderServiceImpl.getInstance().confirmOrder(order.getOrderId(), new StateListener(7, "完成订单"));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            default:
                break;
        }
    }

    /** An order action: the server answers 1 when it took effect, and the order moves to newState. */
    private class StateListener implements ICommonListener {
        /**
         * The state set, and the buttons redrawn, when the server reports success. Because this is
         * an inner class, it writes the activity's state field directly.
         */
        private final int newState;
        private final String action;

        StateListener(int newState, String action) {
            this.newState = newState;
            this.action = action;
        }

        @Override
        public void onSuccess(Object data) {
            // Only a Long equal to 1 counts. null or any other value leaves the state unchanged
            // and shows the failure toast, and a transport error shows the exception toast
            // instead.
            if (data != null && (Long) data == 1L) {
                state = newState;
                showState();
                showToast(action + "成功");
            } else {
                showToast(action + "失败");
            }
        }

        @Override
        public void onError(Exception e) {
            showToast(action + "异常");
        }
    }
}
