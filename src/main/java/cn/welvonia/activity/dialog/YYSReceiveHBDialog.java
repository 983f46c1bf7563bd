/*
 * Shows one red packet in a fixed-size popup and lets the user either open its detail page or try
 * to claim it. The caller fills the shared header views (avatar, name, blessing) through one of
 * two setters, and each setter also chooses which of two message layouts is visible. A claim
 * request goes through the red packet service. Its result code decides whether the dialog closes
 * and opens the detail activity or stays open with a status text. Each result path saves a code in
 * AppConfig under the packet id.
 */
package cn.welvonia.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSHBDetailActivity;
import cn.welvonia.domain.HBDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IHBServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;
import cn.welvonia.widget.BaseDialog;

public class YYSReceiveHBDialog extends BaseDialog implements View.OnClickListener {

    private final String tag = YYSReceiveHBDialog.class.getSimpleName();

    private Activity activity;
    private long hbId;
    private ImageView avatarView;
    private TextView nameView;
    private TextView blessingView;
    private LinearLayout unclaimedLayout;
    private TextView detailView;
    private TextView stateView;
    private LinearLayout claimedLayout;
    private ImageView robView;

    public YYSReceiveHBDialog(Activity activity, long hbId) {
        super(activity, R.style.send_gift_dialog);
        this.activity = activity;
        this.hbId = hbId;
        // Views are bound here rather than in onCreate, so the setters below can be called before
        // show().
        initWindow();
    }

    protected void initWindow() {
        setContentView(R.layout.dialog_receive_hb);
        getWindow().setWindowAnimations(R.style.AnimCenter);
        setCanceledOnTouchOutside(true);
        setGravityType(2);
        setWidthDp(235.0F);
        setHeightDp(315.0F);
        applyLayoutParams();
        bindViews();
    }

    private void bindViews() {
        avatarView = (ImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        blessingView = (TextView) findViewById(R.id.tv_blessing);

        unclaimedLayout = (LinearLayout) findViewById(R.id.ll_mesg1);
        detailView = (TextView) findViewById(R.id.tv_detail);
        stateView = (TextView) findViewById(R.id.tv_hb_state);

        claimedLayout = (LinearLayout) findViewById(R.id.ll_mesg2);
        robView = (ImageView) findViewById(R.id.iv_robHB);

        // Only these two views get the click listener; onClick switches on their two ids.
        detailView.setOnClickListener(this);
        robView.setOnClickListener(this);
    }

    /**
     * Fills the header from the record and shows the second message layout. A null record leaves
     * every view unchanged.
     */
    public void setHBRecord(HBDomain hbDomain) {
        if (hbDomain != null) {
            unclaimedLayout.setVisibility(View.GONE);
            claimedLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(activity, hbDomain.getProfilePath(), R.drawable.default_head_img, avatarView);
            nameView.setText(hbDomain.getNickName());
            blessingView.setText(hbDomain.getMessage());
        }
    }

    /**
     * Fills the same header but shows the first layout with a status text. receiveState -1 is
     * checked before state, so a record with receiveState -1 and state -1 reads as already
     * claimed. Otherwise state -1 gives the sold-out text, and any other state, -3 included, gives
     * the timeout text.
     */
    public void setHBWithout(HBDomain hbDomain) {
        if (hbDomain != null) {
            unclaimedLayout.setVisibility(View.VISIBLE);
            claimedLayout.setVisibility(View.GONE);
            ImageLoader.getInstance().loadImage(activity, hbDomain.getProfilePath(), R.drawable.default_head_img, avatarView);
            nameView.setText(hbDomain.getNickName());
            blessingView.setText(hbDomain.getMessage());
            int state = hbDomain.getState();
            if (hbDomain.getReceiveState() == -1) {
                stateView.setText("已领取过该红包");
            } else if (state == -1) {
                stateView.setText("红包已抢完，下次请早");
            } else if (state == -3) {
                stateView.setText("(红包已超时)");
            } else {
                stateView.setText("(红包已超时)");
            }
        }
    }

    /**
     * Maps a claim result code to a status text and switches to the first layout. Here -4 means
     * sold out, while -3, 0 and any other code give the timeout text, so the codes do not match
     * those read by setHBWithout.
     */
    private void showState(long code) {
        unclaimedLayout.setVisibility(View.VISIBLE);
        claimedLayout.setVisibility(View.GONE);

        if (code == -3L) {
            stateView.setText("(红包已超时)");
        } else if (code == -4L) {
            stateView.setText("红包已抢完，下次请早");
        } else {
            stateView.setText("(红包已超时)");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_detail:
                dismiss();
                // The packet id travels under the extra key hb_detail_hbId; the claim success path
                // below uses the same key.
                Intent intent = new Intent(activity, YYSHBDetailActivity.class);
                intent.putExtra("hb_detail_hbId", hbId);
                activity.startActivity(intent);
                break;
            case R.id.iv_robHB:
                receiveHB(hbId);
                break;
        }
    }

    private void receiveHB(final long hbId) {
        IHBServiceImpl.getInstance().receiveRedPacket(hbId, new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                // The service must deliver a Long here; any other type throws ClassCastException
                // on this cast.
                handleReceiveResult((Long) data);
            }

            public void handleReceiveResult(Long result) {
                Log.debug("toReceiveHB() receiveHB alon = " + result);
                // A result of 1 or more counts as a successful claim. The dialog closes, the
                // detail page opens, and -4 is stored for this packet; for hbId 1234 the key is
                // "1234".
                if (result != null && result >= 1) {
                    dismiss();
                    Intent intent = new Intent(activity, YYSHBDetailActivity.class);
                    intent.putExtra("hb_detail_hbId", hbId);
                    activity.startActivity(intent);
                    AppConfig.setLongByKey(hbId + "", -4L);
                } else if (result != null && (result == 0 || result == -3L || result == -4L)) {
                    showState(result);
                    AppConfig.setLongByKey(hbId + "", result);
                } else {
                    // A null result or any other code, such as -2, is shown and stored as 0, which
                    // displays the timeout text.
                    result = 0L;
                    showState(result);
                    AppConfig.setLongByKey(hbId + "", result);
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed request shows the timeout text but, unlike the result paths, stores
                // nothing in AppConfig.
                showState(0);
            }
        });
    }
}
