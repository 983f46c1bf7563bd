/*
 * Collects a total amount, a packet count and an optional blessing for a red packet, checks them,
 * and sends them through IHBServiceImpl.sendRedPacket. The Long the service returns decides what
 * happens next: a value above 1000 is used as the packet id, announced through
 * ChatSquarePresenter.sendHbMessage and passed to YYSHBFansListActivity; 1 opens a prompt that can
 * lead to YYSMyWalletActivity; anything else shows a failure toast. The window and views are set
 * up in the constructor, so the send button is wired as soon as the dialog exists.
 */
package cn.welvonia.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.welvonia.R;
import cn.welvonia.activity.YYSHBFansListActivity;
import cn.welvonia.activity.YYSMyWalletActivity;
import cn.welvonia.activity.ipresenter.ChatSquarePresenter;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IHBServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.BaseDialog;

public class YYSSendHBDialog extends BaseDialog implements View.OnClickListener {
    private final String tag = YYSSendHBDialog.class.getSimpleName();
    private Activity activity;
    private ChatSquarePresenter presenter;

    private EditText totalAmountEdit;
    private EditText totalNumEdit;
    private EditText blessingEdit;
    private Button sendButton;
    /**
     * Raw text of the three inputs from the latest send attempt. The service callback reads
     * blessingText again later, so it carries the default blessing when the field was left empty.
     */
    private String amountText,totalNumText,blessingText;

    public YYSSendHBDialog(Activity activity,ChatSquarePresenter presenter) {
        super(activity, R.style.dialog_tran);
        this.activity = activity;
        this.presenter = presenter;
        initWindow();
    }

    protected void initWindow() {
        setContentView(R.layout.dialog_send_hb_chatsquare);
        Window window = getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        setCanceledOnTouchOutside(true);
        setGravityType(0);
        setWidthPercent(0.0);
        setHeightDp(316.0f);
        applyLayoutParams();
        bindViews();
    }

    private void bindViews() {
        totalAmountEdit = (EditText) findViewById(R.id.et_total_amount);
        totalNumEdit = (EditText) findViewById(R.id.et_totalNum);
        blessingEdit = (EditText) findViewById(R.id.et_blessing);
        sendButton = (Button) findViewById(R.id.bt_sendHb);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_sendHb:
                sendRedPacket();
                break;
        }
    }

    /**
     * The checks run in order: empty amount, empty count, then the parsed values. The first
     * failure shows a field error or a toast and returns without calling the service.
     */
    private void sendRedPacket(){
        amountText = totalAmountEdit.getText().toString();
        totalNumText = totalNumEdit.getText().toString();
        blessingText = blessingEdit.getText().toString();

        if(TextUtils.isEmpty(amountText)){
            totalAmountEdit.setError("请输入总金额");
            return;
        }

        if(TextUtils.isEmpty(totalNumText)){
            totalNumEdit.setError("请输入红包个数");
            return;
        }

        // Long.parseLong accepts only whole numbers within long range; other text, such as "1.5",
        // makes it throw NumberFormatException.
        long amount = Long.parseLong(amountText);
        long totalNum = Long.parseLong(totalNumText);

        if(amount <= 0){
            showToast("总金额不能为0");
            return;
        }

        if(totalNum <= 0l){
            showToast("红包个数不能为0");
            return;
        }

        // Every packet must get at least one unit of the amount. For example, an amount of 5 with
        // 6 packets is rejected, while an amount of 6 with 6 packets passes.
        if(totalNum > amount){
            showToast("红包个数不能大于总金额");
            return;
        }

        if(TextUtils.isEmpty(blessingText)){
            blessingText = "恭喜发财，大吉大利";
        }

        IHBServiceImpl.getInstance().sendRedPacket("0", totalNum, amount, blessingText, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            private void handleResult(Long result) {
                // Only results above 1000 are treated as a packet id: this dialog closes, the chat
                // message is sent, and the list screen opens with the id under "hb_detail_hbId".
                // Null and values from 2 to 1000 fall through to the failure toast.
                if(result != null && result > 1000){
                    dismiss();
                    //发聊天消息
                    presenter.sendHbMessage(result,blessingText);

                    Intent intent = new Intent(activity, YYSHBFansListActivity.class);
                    intent.putExtra("hb_detail_hbId",result);
                    activity.startActivity(intent);
                }else if(result != null && result == 1){
                    // Only confirming closes this dialog and opens the wallet; cancelling leaves
                    // the filled-in form on screen.
                    DialogUtils.showMsgDialog(activity, "余额不足,去充值？", new DialogUtils.ClickListener() {
                        @Override
                        public void onConfirm() {
                            dismiss();
                            activity.startActivity(new Intent(activity, YYSMyWalletActivity.class));
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }else{
                    showToast("红包发送失败");
                }
            }

            @Override
            public void onError(Exception exception) {
                // A service error only shows the toast; the dialog and its inputs stay as they
                // were, so the user can send again.
                showToast("红包发送失败");
            }
        });

    }

}
