/*
 * Bottom sheet of extra room actions. showMore stores the presenter and callback, shows the sheet
 * and sets which rows are visible. One shared listener routes each row tap either to a
 * MoreCallBack method or, for the game row, to a web page, and then dismisses the sheet. Two
 * asynchronous loaders fill shared state: loadRoomInfo sets roomInfo, which gates the
 * accompaniment and filter taps and restyles their icons, and loadGameSwitch sets gameSwitch,
 * which the game row needs before it opens anything. loadRoomInfo falls back to the presenter's
 * room info, so showMore must have run before its result arrives.
 */
package cn.welvonia.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSWebViewActivity;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.SSResSwitchInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.widget.BaseDialog;

import java.util.List;

public class YYSKRoomMoreDialog extends BaseDialog {

    /**
     * Set on each showMore call; while it is null, every row tap returns early and the sheet stays
     * open.
     */
    private MoreCallBack callBack;
    /**
     * Source of fallback room info for showMore and for both loadRoomInfo callbacks.
     */
    private GroupKRoomPresenter presenter;

    private LinearLayout feedbackLayout;
    private LinearLayout roomMsgLayout;
    private LinearLayout familyLayout;
    private LinearLayout banzouLayout;
    private LinearLayout filterLayout;
    private LinearLayout hongbaoLayout;
    private LinearLayout tireLayout;
    private LinearLayout gameLayout;
    private ImageView banzouIcon;
    private TextView banzouLevel;
    private ImageView audioIcon;
    private TextView audioLevel;
    /**
     * Written only by loadRoomInfo's success path, and still null if both the result and the
     * presenter's room info are null; while null, the accompaniment and filter taps always reach
     * the callback.
     */
    private ChatRoomInfoDomain roomInfo;
    /**
     * First queried switch with code "game" and state 1; until one is found, the game row opens
     * nothing.
     */
    private SSResSwitchInfoDomain gameSwitch;

    /**
     * Builds and binds the whole sheet at once; row visibility is decided later by showMore and
     * the two loaders.
     */
    public YYSKRoomMoreDialog(Context context) {
        super(context, R.style.send_gift_dialog);
        init();
    }

    private void init() {
        getWindow().setWindowAnimations(R.style.AnimBottom);
        // Content must be in place before bindViews looks up its views.
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_kroom_more, null, false));
        bindViews();

        setCanceledOnTouchOutside(true);
        setGravityType(0);
        setWidthPercent(0.0);
        setHeightDp(-2);
        applyLayoutParams();
    }

    /**
     * Every clickable row shares clickListener, which tells the rows apart by view id; the two
     * icons and two level labels are only restyled by updateLevelIcons.
     */
    private void bindViews() {
        feedbackLayout = (LinearLayout) findView(R.id.llay_feedback);
        roomMsgLayout = (LinearLayout) findView(R.id.ll_roommsg);
        familyLayout = (LinearLayout) findView(R.id.llay_family);
        banzouLayout = (LinearLayout) findView(R.id.llay_banzou);
        filterLayout = (LinearLayout) findView(R.id.llay_filter);
        hongbaoLayout = (LinearLayout) findView(R.id.llay_hongbao);
        tireLayout = (LinearLayout) findView(R.id.llay_tire);
        gameLayout = (LinearLayout) findView(R.id.llay_game);

        banzouIcon = (ImageView) findView(R.id.iv_banzou);
        banzouLevel = (TextView) findView(R.id.tv_banzou_level);
        audioIcon = (ImageView) findView(R.id.iv_audio);
        audioLevel = (TextView) findView(R.id.tv_audio_level);
        feedbackLayout.setOnClickListener(clickListener);
        roomMsgLayout.setOnClickListener(clickListener);
        familyLayout.setOnClickListener(clickListener);
        banzouLayout.setOnClickListener(clickListener);
        filterLayout.setOnClickListener(clickListener);
        hongbaoLayout.setOnClickListener(clickListener);
        tireLayout.setOnClickListener(clickListener);
        gameLayout.setOnClickListener(clickListener);
    }

    /**
     * show() runs before the visibility changes, so the rows are updated on a sheet that is
     * already visible. Only the accompaniment row follows showBanzou; the filter row ends up
     * hidden in both branches.
     */
    public void showMore(GroupKRoomPresenter presenter, boolean showBanzou, MoreCallBack callBack) {
        this.presenter = presenter;
        this.callBack = callBack;
        this.show();
        if (showBanzou) {
            banzouLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.GONE);
        } else {
            banzouLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        }
        // The family row appears only when room info exists and getChildChatRoom() is 1, e.g. 1
        // shows it, while 0 or missing room info hides it.
        if (presenter.getRoomInfo() != null
                && presenter.getRoomInfo().getChildChatRoom() == 1) {
            familyLayout.setVisibility(View.VISIBLE);
        } else {
            familyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every tap that passes the null-callback check ends in dismiss(), including a blocked tap
     * that only shows the toast.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null == callBack) {
                return;
            }
            switch (v.getId()) {
                case R.id.llay_feedback:
                    callBack.onFeedback();
                    break;
                case R.id.ll_roommsg:
                    callBack.onRoomMsg();
                    break;
                case R.id.llay_family:
                    callBack.onFamily();
                    break;
                case R.id.llay_banzou:
                    // With no loaded roomInfo the tap always passes. It is blocked only when
                    // getType() is 0 and getVip() is 5 or less, e.g. type 0 with vip 6 reaches
                    // onBanzou, while type 0 with vip 5 shows the toast; updateLevelIcons greys
                    // the icon in exactly these cases.
                    if (roomInfo != null && roomInfo.getType() == 0 && roomInfo.getVip() <= 5) {
                        showToast("房主需达到骑士1以上才开放哦~");
                    } else {
                        callBack.onBanzou();
                    }
                    break;
                case R.id.llay_filter:
                    // Same gate as the accompaniment row, applied to onFilter.
                    if (roomInfo != null && roomInfo.getType() == 0 && roomInfo.getVip() <= 5) {
                        showToast("房主需达到骑士1以上才开放哦~");
                    } else {
                        callBack.onFilter();
                    }
                    break;
                case R.id.llay_hongbao:
                    callBack.onHongbao();
                    break;

                case R.id.llay_tire:
                    callBack.onTire();
                    break;
                case R.id.llay_game:
                    // Until loadGameSwitch has found an enabled game switch, this tap only closes the
                    // sheet.
                    if (gameSwitch != null) {
                        // Opens the switch's action URL in the web view activity, with share flag
                        // 1 and a fixed share page.
                        Intent intent = new Intent(context, YYSWebViewActivity.class);
                        intent.putExtra("weburltag", gameSwitch.getActionUrl());
                        intent.putExtra("websharetag", 1);
                        intent.putExtra("webshare_url", "https://share.example/web-share/h5Share/Gameshare.html");
                        context.startActivity(intent);
                    }
                    break;
            }
            dismiss();
        }
    };

    /**
     * Asynchronous switch query. The first item with code "game" and state 1 is stored and reveals
     * the game row, and later matches are skipped. A null, empty or matchless result changes
     * nothing, while an error hides the row but leaves any earlier gameSwitch in place.
     */
    public void loadGameSwitch() {
        IChatRoomServiceImpl.getInstance().querySwitches("game", new ICommonListener<List<SSResSwitchInfoDomain>>() {
            @Override
            public void onSuccess(List<SSResSwitchInfoDomain> data) {
                if (data != null && data.size() > 0) {
                    for (SSResSwitchInfoDomain item : data) {
                        if ("game".equals(item.getCode()) && 1 == item.getState()) {
                            gameSwitch = item;
                            gameLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                gameLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Null input does nothing. Only rooms of type 0 get their accompaniment and audio-filter views
     * restyled: vip above 5 shows the normal icon and hides the level label, otherwise the grey
     * icon and label appear. Other types keep the layout's defaults. Regardless of type, a
     * showType of "good_voice" hides the tire row, and nothing in this class shows it again.
     */
    private void updateLevelIcons(ChatRoomInfoDomain roomInfo) {
        if (roomInfo != null) {
            if (roomInfo.getType() == 0) {
                if (roomInfo.getVip() > 5) {
                    banzouIcon.setImageResource(R.drawable.img_gkroom_banzou);
                    banzouLevel.setVisibility(View.GONE);
                } else {
                    banzouIcon.setImageResource(R.drawable.img_gkroom_banzou_gray);
                    banzouLevel.setVisibility(View.VISIBLE);
                }
                if (roomInfo.getVip() > 5) {
                    audioIcon.setImageResource(R.drawable.img_gkroom_audiofilter);
                    audioLevel.setVisibility(View.GONE);
                } else {
                    audioIcon.setImageResource(R.drawable.img_gkroom_audiofilter_gray);
                    audioLevel.setVisibility(View.VISIBLE);
                }
            }

            if ("good_voice".equals(roomInfo.getShowType())) {
                tireLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asynchronous room detail query. On success the result, or the presenter's room info if the
     * result is null, is stored in roomInfo so the tap gates see it. On error the presenter's room
     * info only restyles the icons, and roomInfo keeps its previous value.
     */
    public void loadRoomInfo(String roomId) {
        IChatRoomServiceImpl.getInstance().queryRoomDetail(roomId, new ICommonListener<ChatRoomInfoDomain>() {
            @Override
            public void onSuccess(ChatRoomInfoDomain data) {
                onRoomInfoLoaded(data);
            }

            public void onRoomInfoLoaded(ChatRoomInfoDomain roomInfo) {
                if (roomInfo == null) {
                    // Reads presenter, so showMore must have set it before this callback fires.
                    YYSKRoomMoreDialog.this.roomInfo = presenter.getRoomInfo();
                } else {
                    YYSKRoomMoreDialog.this.roomInfo = roomInfo;
                }
                updateLevelIcons(YYSKRoomMoreDialog.this.roomInfo);
            }

            @Override
            public void onError(Exception e) {
                //获取房间信息失败时，使用presenter中的房间信息
                updateLevelIcons(presenter.getRoomInfo());
            }
        });
    }

    /**
     * A later showMore with showBanzou true shows the accompaniment row again.
     */
    public void hideBanzouAndFilter() {
        banzouLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.GONE);
    }

    /**
     * One method per row except the game row, which the dialog handles itself; each call happens
     * right before the sheet dismisses.
     */
    public interface MoreCallBack {
        void onFeedback();

        void onRoomMsg();

        void onFamily();

        void onBanzou();

        void onFilter();

        void onHongbao();

        void onTire();
    }
}
