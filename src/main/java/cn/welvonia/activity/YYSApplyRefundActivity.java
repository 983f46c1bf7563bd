/*
 * Lets the user file a refund complaint against the order passed in the launching Intent.
 * Complaint types are fetched from the order service on every onResume and shown in a
 * RecyclerView. Tapping an item checks only that type and stores it in selectedComplaint. Choosing
 * a type whose text contains "其他" shows a free-text box. Submitting first asks for confirmation,
 * then sends the type id, the order id and the text. On success it posts a MessageEvent on
 * EventBus and closes the screen.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.welvonia.R;
import cn.welvonia.adapter.ComplaintOrderAdapter;
import cn.welvonia.domain.ComplaintDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IOrderServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 申请退款
 */
public class YYSApplyRefundActivity extends YYSBaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private ImageView backButton;
    private RadioGroup complaintGroup;
    private EditText contentEdit;
    private Button submitButton;
    private ComplaintOrderAdapter complaintAdapter;
    private OrderDomain order;
    private RecyclerView complaintList;
    private FullyLinearLayoutManager layoutManager;
    /**
     * Holds the index, 0 to 4, of the radio button last checked in complaintGroup. Only
     * onCheckedChanged sets it.
     */
    private int selectedIndex = 0;
    /**
     * Stays null until the types load or an item is tapped, and submitComplaint does nothing while
     * it is null.
     */
    private ComplaintDomain selectedComplaint;
    /**
     * Shared with complaintAdapter, so it is changed in place and followed by notifyDataSetChanged
     * instead of being replaced.
     */
    private List<ComplaintDomain> complaints = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);
        initViews();
    }

    private void initViews() {
        // The order must be passed under "tag_my_order", because submitComplaint reads its order
        // id.
        order = (OrderDomain) getIntent().getSerializableExtra("tag_my_order");
        backButton = (ImageView) findView(R.id.iv_back);
        complaintGroup = (RadioGroup) findView(R.id.rg_complaint);
        contentEdit = (EditText) findView(R.id.et_content);
        submitButton = (Button) findView(R.id.bt_submit);
        complaintList = (RecyclerView) findView(R.id.mRecyclerView);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        complaintGroup.setOnCheckedChangeListener(this);

        //投诉类别列表
        layoutManager = new FullyLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        complaintList.setLayoutManager(layoutManager);
        complaintList.setNestedScrollingEnabled(false);
        complaintAdapter = new ComplaintOrderAdapter(this, complaints);
        complaintList.setAdapter(complaintAdapter);

        complaintAdapter.setOnItemClickListener(new ComplaintOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ComplaintDomain complaintDomain, int position) {
                // Every check is cleared first, so only the tapped position ends up checked.
                for (int i = 0; i < complaints.size(); i++) {
                    complaints.get(i).setChecked(false);
                }
                complaints.get(position).setChecked(true);
                complaintAdapter.notifyDataSetChanged();
                selectedComplaint = complaintDomain;
                //显示输入原因
                if (selectedComplaint.getContent().contains("其他")) {
                    contentEdit.setVisibility(View.VISIBLE);
                } else {
                    contentEdit.setVisibility(View.GONE);
                }

            }
        });


    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_comp01:
                selectedIndex = 0;
                // Only rb_comp05 shows the text box, and the other four buttons hide it.
                contentEdit.setVisibility(View.GONE);
                break;
            case R.id.rb_comp02:
                selectedIndex = 1;
                contentEdit.setVisibility(View.GONE);
                break;
            case R.id.rb_comp03:
                selectedIndex = 2;
                contentEdit.setVisibility(View.GONE);
                break;
            case R.id.rb_comp04:
                selectedIndex = 3;
                contentEdit.setVisibility(View.GONE);
                break;
            case R.id.rb_comp05:
                selectedIndex = 4;
                contentEdit.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_submit:
                // The complaint is sent only from onConfirm, and cancelling the dialog does
                // nothing.
                DialogUtils.showMsgDialog(hostActivity, "您确定要提交退款投诉吗？", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        submitComplaint();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This reload runs every time the screen comes back. A non-empty reply checks the first
        // type again and replaces any earlier pick.
        loadComplaintTypes();
    }

    //提交投诉类别
    private void submitComplaint() {
        if (selectedComplaint == null) {
            return;
        }

        String content = contentEdit.getText().toString().trim();
        // Blank text is sent as an empty string, so the reason is optional.
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        IOrderServiceImpl.getInstance().submitComplaint(selectedComplaint.getTypeId(), order.getOrderId(), content, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleComplaintResult((Long)object);


            }

            @Override
            public void onError(Exception e) {
                showToast("投诉失败");
            }

            public void handleComplaintResult(Long result) {
                // Only 1 counts as success. The event with code 1060 is posted on the default
                // EventBus before the screen closes.
                if (result == 1) {
                    showToast("投诉成功，请赖心等待客服处理！");
                    MessageEvent complaintEvent = new MessageEvent(1060);
                    EventBus.getDefault().post(complaintEvent);
                    finish();
                } else {
                    showToast("投诉失败");
                }
            }


        });

    }


    //请求退款类别
    private void loadComplaintTypes() {

        String date = MyUtils.getStringDate();
        IOrderServiceImpl.getInstance().queryComplaintTypes(date, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleComplaintList((List<ComplaintDomain>)object);
            }

            @Override
            public void onError(Exception e) {

            }

            public void handleComplaintList(List<ComplaintDomain> domains) {
                // A null or empty list leaves the current types and the current selection as they
                // were.
                if (domains != null && domains.size() > 0) {
                    complaints.clear();
                    complaints.addAll(domains);
                    // The first type is checked and selected by default, so a type is always
                    // chosen once a non-empty list arrives.
                    complaints.get(0).setChecked(true);
                    selectedComplaint = complaints.get(0);
                    complaintAdapter.notifyDataSetChanged();
                }
            }
        });

    }


}
