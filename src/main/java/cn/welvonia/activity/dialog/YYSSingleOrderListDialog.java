/*
 * Shows a bottom-anchored dialog listing orders fetched from the order service, and lets the user
 * accept or reject each one. onCreate sizes the window, wires the RecyclerView and adapter, and
 * then queries the list. A click on a row's accept or refund control goes to acceptOrder or
 * rejectOrder with that row's ssId and orderId. Both actions reload the list once the service
 * answers, and on a result of 1 they send a P2P IM custom message to the account "ss"+ssId
 * carrying an OrderOperateAttachment.
 */
package cn.welvonia.activity.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.ipresenter.SingleKRoomPresenter;
import cn.welvonia.adapter.SingerOrderListAdapter;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.im.domain.OrderOperateAttachment;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IOrderServiceImpl;
import cn.welvonia.widget.BaseDialog;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class YYSSingleOrderListDialog extends BaseDialog {
    private RecyclerView orderRecycler;
    private SingerOrderListAdapter orderAdapter;
    /**
     * Starts empty, so the dialog shows no rows until the first query answers.
     */
    private List<OrderDomain> dataList=new ArrayList<>();
    private TextView tv_orderNum;
    private Activity activity;

    public YYSSingleOrderListDialog(Activity mActivity, SingleKRoomPresenter presenter){
        super(mActivity, R.style.send_gift_dialog);
        // The activity is kept because initViews builds the layout manager and the adapter from
        // it.
        this.activity=mActivity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.singer_order_list);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setGravityType(0);
        setCanceledOnTouchOutside(true);
        setWidthPercent(0.0);
        setHeightDp(342.0F);
        applyLayoutParams();

        // initViews must run before loadOrders, because the query callback writes to tv_orderNum
        // and orderAdapter, which are null until initViews assigns them.
        initViews();
        loadOrders();
    }

    private void initViews() {
        orderRecycler = (RecyclerView) findView(R.id.mRecyclerView);
        tv_orderNum= (TextView) findView(R.id.tv_orderNum);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        orderRecycler.setLayoutManager(manager);
        // The adapter holds dataList itself. loadOrders therefore clears and refills this same
        // list instead of replacing it.
        orderAdapter = new SingerOrderListAdapter(activity, dataList);
        orderRecycler.setAdapter(orderAdapter);
        orderAdapter.setOnItemClickListener(new SingerOrderListAdapter.OnItemClickListener() {
            @Override
            public void onReceiveClick(OrderDomain data,int position) {
                long ssId = data.getSsId();
                long orderId = data.getOrderId();
                acceptOrder(ssId, orderId);
            }

            @Override
            public void onRefundClick(OrderDomain data,int position) {
                long ssId = data.getSsId();
                long orderId = data.getOrderId();
                rejectOrder(ssId, orderId);
            }
        });

    }

    /**
     * Also called by acceptOrder and rejectOrder after each service answer. The list is cleared
     * before the reply is checked, so a null or empty reply leaves no rows and a header count of
     * 0.
     */
    public void loadOrders() {
        IOrderServiceImpl.getInstance().queryOrderList(new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                // The cast is unchecked: a value that is not a List throws here, while a list with
                // the wrong element type only fails later, when its elements are read.
                List<OrderDomain> datas = (List<OrderDomain>) data;
                dataList.clear();
                if (datas != null && datas.size() > 0) {
                    dataList.addAll(datas);
                    // The header count is the size of this reply. For example, 3 orders give
                    // 订单(新订单3).
                    tv_orderNum.setText("订单(" + "新订单" + datas.size() + ")");
                } else {
                    tv_orderNum.setText("订单(" + "新订单" + "0" + ")");
                }
                // Needed because the adapter's list was changed in place; without it the rows on
                // screen would not change.
                orderAdapter.notifyDataSetChanged();
            }

            // On failure the list and the header stay as they were.
            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * ssId is used only for the IM message; the service call takes just the order id. The list is
     * reloaded before the result is checked, so it refreshes on both success and failure.
     */
    private void acceptOrder(final long ssId, final long oId){
        IOrderServiceImpl.getInstance().acceptOrder(oId, new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                Long result = (Long) data;
                loadOrders();
                // Only a result of exactly 1 counts as success. Any other value shows the failure
                // toast and sends no message.
                if (result == 1) {
                    showToast("接受订单成功");
                    //唱将接单后，发送信息告诉用户
                    sendOrderOperateMessage(ssId,oId,true);
                } else {
                    showToast("接受订单失败");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("接受订单异常");
            }
        });
    }

    /**
     * Same flow as acceptOrder, except the message carries isReceive=false and is sent before the
     * success toast.
     */
    private void rejectOrder(final long ssId, final long oId){
        IOrderServiceImpl.getInstance().rejectOrder(oId, new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                Long result=(Long)data;
                loadOrders();
                if (result==1) {
                    //唱将拒单后，发送信息告诉用户
                    sendOrderOperateMessage(ssId,oId,false);
                    showToast("拒绝订单成功");
                } else {
                    showToast("拒绝订单失败");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("拒绝订单异常");
            }
        });
    }

    /**
     * The target account is "ss" followed by ssId; for example, ssId 1024 gives "ss1024". The
     * attachment gets the accept flag, an empty string and the order id. The false argument to
     * sendMessage marks this as a new send, not a resend.
     */
    private void sendOrderOperateMessage(long ssId, long oId, boolean isReceive){
        // IM自定义消息传递订单状态
        OrderOperateAttachment attachment=new OrderOperateAttachment(isReceive, "",oId);
        IMMessage customMessage= MessageBuilder.createCustomMessage("ss"+ssId, SessionTypeEnum.P2P,attachment);
        NIMClient.getService(MsgService.class).sendMessage(customMessage,false);
    }
}
