/*
 * Shows one grab order passed in the intent and lets the viewer try to grab it. showOrder fills
 * the views and sets the button from the order state, with only state 1 leaving it clickable.
 * grabOrder sends the request and maps the numeric reply to a message, closing the screen only on
 * success.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.RapidOrderDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IRapidOrderServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.YYMusicUtils;

public class YYSGrabOrderDetailActivity extends YYSBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView headImage;
    private TextView nameText;
    private TextView skillText;
    private TextView timeText;
    private TextView numText;
    private TextView contentText;
    private Button grabButton;
    private int totalPrice;

    private RapidOrderDomain order;
    private long orderId;
    /**
     * Defaults to 1 and is replaced by the order's service count when an order is present. It is
     * shown as the quantity.
     */
    private long serviceNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_order_detail);

        initViews();
        showOrder();
    }

    private void initViews() {
        // Reads the extra written by YYSGrabOrderActivity under the same key.
        order = (RapidOrderDomain) getIntent().getSerializableExtra("tag_grab_order");
        orderId = order.getSsId();
        if (order != null) {
            serviceNum = order.getServiceNum();
        }
        totalPrice = (int) (serviceNum * order.getPriceType());

        backButton = (ImageView) findView(R.id.iv_back);
        headImage = (ImageView) findView(R.id.iv_head);
        nameText = (TextView) findView(R.id.tv_name);
        skillText = (TextView) findView(R.id.tv_fuwu);
        timeText = (TextView) findView(R.id.tv_time);
        numText = (TextView) findView(R.id.tv_num);
        contentText = (TextView) findView(R.id.tv_content);
        grabButton = (Button) findView(R.id.bt_grab);

        backButton.setOnClickListener(this);
        grabButton.setOnClickListener(this);
    }

    private void showOrder() {
        if (order.getNickname() != null) {
            nameText.setText(order.getNickname());
        }
        // The head image is loaded as a circle, with a default drawable shown until it loads or
        // when it fails.
        ImageLoader.getInstance().loadCircleUrl(this, YYMusicUtils.getImageUrl(order.getProfilePath(), 2), R.drawable.circle_head_default, headImage);
        skillText.setText("服务:" + order.getSkillTypeName());
        timeText.setText("时间:" + MyUtils.formatDateMinute(order.getServiceStartTime()));
        numText.setText("数量:" + serviceNum);
        if (!TextUtils.isEmpty(order.getOrderDesc())) {
            contentText.setText(order.getOrderDesc());
        }
        // Disabled by default. Only state 1 re-enables it, and a state outside 1 to 5 leaves the
        // layout's text on a disabled button.
        grabButton.setClickable(false);
        switch (order.getState()) {
            case 1:
                grabButton.setClickable(true);
                grabButton.setText("我要抢");
                break;
            case 2:
                grabButton.setText("已被抢");
                break;
            case 3:
                grabButton.setText("已结束");
                break;
            case 4:
                grabButton.setText("我已抢");
                break;
            case 5:
                grabButton.setText("已翻牌");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_grab:
                grabOrder();
                break;
        }
    }

    private void grabOrder() {
        if (order != null) {
            // Disabled while the request is in flight so repeated taps don't send duplicates.
            // Every reply and every error re-enables it.
            grabButton.setClickable(false);
            // The request is keyed by getId(), while the list screen and orderId use getSsId().
            IRapidOrderServiceImpl.getInstance().grabRapidOrder(order.getId(), new ICommonListener() {
                @Override
                public void onSuccess(Object object) {
                handleGrabResult((Long) object);
                }

                // Only 1 means the grab succeeded and closes the screen. Both -1 and 0 ask for a
                // retry, and 2 to 6 explain why it failed. Any other value shows nothing.
                public void handleGrabResult(Long result) {
                    grabButton.setClickable(true);
                    if (result == -1) {
                        showToast("未抢到，请重新再试！");
                    } else if (result == 0) {
                        showToast("未抢到，请重新再试");
                    } else if (result == 1) {
                        showToast("抢单成功");
                        finish();
                    } else if (result == 2) {
                        showToast("登录失效，请重新登录");
                    } else if (result == 3) {
                        showToast("订单已经被人抢了哦");
                    } else if (result == 4) {
                        showToast("你已经抢过这个订单啦");
                    } else if (result == 5) {
                        showToast("这个订单已经结束了啊");
                    } else if (result == 6) {
                        showToast("不能抢自己的订单哦");
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A failed request is shown to the user the same way as result -1.
                    grabButton.setClickable(true);
                    showToast("未抢到，请重新再试！");
                }
            });
        }
    }

}
