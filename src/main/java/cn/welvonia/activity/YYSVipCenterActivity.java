/*
 * Shows a user's VIP status in two passes. onCreate first fills the avatar, nickname and VIP badge
 * from the UserDomain passed in the intent, or from Sheng's current user when none is passed.
 * Every onResume then asks IVipServiceImpl for a VipCenterDomain. When that result arrives,
 * bindVipCenter overwrites those same header views and also fills the tier names, progress bar,
 * description text and intro image.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.VipCenterDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IVipServiceImpl;
import cn.welvonia.utils.ImageLoader;

public class YYSVipCenterActivity extends YYSBaseActivity implements View.OnClickListener {

    private ImageView backView, headView, vipIconView, introImageView;
    private TextView nameView, tvVipFront, tvVipBehind, tvDesc;
    private UserDomain user;
    private ProgressBar vipProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);

        // The extra is read as a Serializable UserDomain; when it is absent, the check below falls
        // back to Sheng's current user.
        user = (UserDomain) getIntent().getSerializableExtra("user_info");

        backView = (ImageView) findView(R.id.iv_back);
        headView = (ImageView) findView(R.id.iv_head);
        nameView = (TextView) findView(R.id.tv_name);
        vipIconView = (ImageView) findView(R.id.iv_vip);
        introImageView = (ImageView) findView(R.id.imageView_intro);
        vipProgressBar = (ProgressBar) findView(R.id.progressBar_vip);
        tvVipFront = (TextView) findView(R.id.tv_vip_front);
        tvVipBehind = (TextView) findView(R.id.tv_vip_behind);
        tvDesc = (TextView) findView(R.id.tv_desc);

        backView.setOnClickListener(this);
        // Clicks on the progress bar reach onClick but fall into its default branch, which does
        // nothing.
        vipProgressBar.setOnClickListener(this);

        if (user == null) {
            user = Sheng.getInstance().getCurrentUser();
        }

        ImageLoader.getInstance().loadUrl(this, user.getProfilePath(), R.drawable.circle_head_default, headView);

        nameView.setText(user.getNickname());
        // A getVipIsValid value of 1 shows the badge, and any other value hides it.
        if (user.getVipIsValid() == 1) {
            vipIconView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadUrl(hostActivity, user.getVipIcoUrl2(), 0, vipIconView);
        } else
            vipIconView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the query runs in onResume, the VIP data is fetched again each time the screen
        // returns to the foreground, not only on the first open.
        loadVipInfo();
    }

    private void loadVipInfo() {
        // The result goes to bindVipCenter; onError is empty, so after a failure the header keeps
        // what onCreate bound from the intent user.
        IVipServiceImpl.getInstance().queryVipInfo(new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                bindVipCenter((VipCenterDomain) data);
            }

            @Override
            public void onError(Exception e) {
            }

            public void bindVipCenter(VipCenterDomain data) {
                // A null result leaves every view as onCreate set it.
                if (data == null) return;

                ImageLoader.getInstance().loadUrl(YYSVipCenterActivity.this, data.getProfilePath(), R.drawable.circle_head_default, headView);
                nameView.setText(data.getNickname());

                // 保留两位小数
                double consume = Math.round(data.getConsumeTotalNum() * 100.0) / 100.0;

                // When the next tier's value is above 100000000, only the rounded total spent is
                // shown; otherwise the remaining amount is shown, e.g. 200 - 150.46 prints as
                // 49.54.
                if (data.getVipSecondValue() > 100000000)
                    tvDesc.setText("您当前已经消费" + consume);
                else {
                    tvDesc.setText(String.format("距离升级还需消费%.2f", data.getVipSecondValue() - consume));
                }

                if (data.getVipIsValid() == 1) {
                    vipIconView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrl(hostActivity, data.getVipFirstIcoUrl2(), 0, vipIconView);
                } else {
                    vipIconView.setVisibility(View.GONE);

                    // A status of 2 with a tier above 0 replaces the spending text set above, so
                    // this check has to come after it.
                    if (data.getVip() > 0 && data.getVipIsValid() == 2) {
                        tvDesc.setText("当前爵位已暂时冻结，任意消费后即可恢复");
                    }
                }

                tvVipFront.setText(data.getVipFirstName());
                tvVipBehind.setText(data.getVipSecondName());

                // This is the percentage of the span between the current and next tier values that
                // has been spent, using the unrounded total: 150 spent with tiers 100 and 200
                // gives 50 * 100 / 100 = 50. The int cast drops any fraction.
                int progress = (int) ((data.getConsumeTotalNum() - data.getVipFirstValue()) * 100.0 / (data.getVipSecondValue() - data.getVipFirstValue()));
                vipProgressBar.setProgress(progress);

                // Until the intro image loads, the viplevel drawable is shown.
                ImageLoader.getInstance().loadUrl(hostActivity, data.getVipContentUrl(), R.drawable.viplevel, introImageView);
            }
        });
    }
}
