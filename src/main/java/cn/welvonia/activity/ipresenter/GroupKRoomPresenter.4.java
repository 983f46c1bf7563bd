package cn.welvonia.activity.ipresenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSMyWalletActivity;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.GiftBannerBean;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.view.RoomMessageView;
import cn.welvonia.utils.DensityUtil;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.EmojiTextView;
import cn.welvonia.widget.ExpressionViewLayout;
import cn.welvonia.widget.RippleViewLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Presenter for a group room. It shows queued gift banners, broadcasts and entry notices one at a
 * time, and runs the chat input dialog.
 */
public class GroupKRoomPresenter extends BasePresnter implements IGroupKRoomPresenter, DecodeView, RoomMessageView
{
    private EditText inputEditText;

    public List<ChatRoomMicPhoneDomain> micPhoneList;

    public String roomId = null;

    private RecyclerView recyclerView;

    private Activity activity;

    private LinearLayout giftBannerLayout, slideBannerLayout;

    private TextView giftBannerText, slideBannerText;

    private ImageView giftBannerImage, slideBannerImage;

    private TextView giftBannerCount, slideBannerCount;

    private FrameLayout broadcastLayout;

    private ImageView broadcastAvatar, broadcastBadge;

    private EmojiTextView broadcastText;

    /**
     * Cleared when either the broadcast or the entry animation ends, so both share this one flag.
     */
    private boolean bannerAnimating;

    public Queue<String> broadcastQueue = new LinkedList<>();

    public Queue<String> bannerQueue = new LinkedList<>();

    public Queue<String> avatarUrlQueue = new LinkedList<>();

    private LinearLayout enterRoomLayout;

    private EmojiTextView announceText;

    private RippleViewLayout[] micLayouts;

    public ChatRoomInfoDomain roomInfo;

    public Queue<String> chatQueue = new LinkedList<>();

    public boolean pendingFlag;

    //礼物条
    public Queue<GiftBannerBean> giftBannerQueue = new LinkedList<>();

    /**
     * Checked only for ordinary chat messages. An empty list blocks nothing.
     */
    private List<String> bannedWords = new ArrayList<>();

    private BaseDialog inputDialog;

    public ChatRoomMessaePresenter messagePresenter;

    /* 展示广播 */
    private void showBroadcast(String content)
    {
        //这里是这样的，因为有文字和图片，计算不同大小的情况
        int height = broadcastAvatar.getVisibility() == View.VISIBLE ? 110 : 110 + 49;
        height = broadcastBadge.getVisibility() == View.VISIBLE ? height : height + 30;
        final int finalHeight = height;
        final float firstTranslation = MyUtils.dpToPx(activity, 259);
        final float secondTranslation = MyUtils.dpToPx(activity, finalHeight);

        broadcastText.setEmojiText(content);
        // The width includes the view's total left and right padding, so it compares with the slot
        // width in the same pixel units.
        final float textLength = broadcastText.getPaint().measureText(content) + broadcastText.getTotalPaddingLeft() + broadcastText.getTotalPaddingRight();

        final ObjectAnimator roundInAnim = ObjectAnimator.ofFloat(broadcastLayout, "translationX", -firstTranslation, 0f);
        roundInAnim.setDuration(200);

        // Hold time grows with how far the text overflows its slot: 4000 ms times textLength /
        // secondTranslation. Example: 600 px of text in a 300 px slot holds for 8000 ms. Text that
        // fits holds for a flat 4000 ms.
        final long gradientDuration = secondTranslation < textLength ? Math.round(4000 * (textLength / secondTranslation)) : 4000;
        final ObjectAnimator roundHoldAnim = ObjectAnimator.ofFloat(broadcastLayout, "alpha", 1f, 1f);
        roundHoldAnim.setDuration(gradientDuration);

        final ObjectAnimator roundOutAnim = ObjectAnimator.ofFloat(broadcastLayout, "alpha", 1f, 0f);
        roundOutAnim.setDuration(1000);

        final AnimatorSet roundAnimatorSet = new AnimatorSet();

        roundInAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation)
            {
                broadcastLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Each listener detaches itself on end so it runs only once per message.
                roundInAnim.removeListener(this);
                if (secondTranslation < textLength)
                {
                    roundHoldAnim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        roundHoldAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {
                if (secondTranslation < textLength)
                {
                    // Shifts the text left by exactly the overflow, so its last character lands at
                    // the slot's right edge.
                    ObjectAnimator move = ObjectAnimator.ofFloat(broadcastText, "translationX", 0f, -(textLength - secondTranslation));
                    // The scroll runs for 3000 ms times the same ratio, so it always ends before
                    // the hold does. At ratio 2 it takes 6000 ms of an 8000 ms hold, leaving the
                    // end of the text still for 2000 ms.
                    move.setDuration(Math.round((textLength / secondTranslation) * 3000));
                    move.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (secondTranslation < textLength)
                {
                    roundOutAnim.start();
                }
                roundHoldAnim.removeListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        roundOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Undo the fade and the scroll before handing over, so the reused layout starts
                // the next message opaque with its text unshifted.
                broadcastLayout.setVisibility(View.GONE);
                broadcastLayout.setAlpha(1f);
                if (secondTranslation < textLength)
                {
                    broadcastText.setTranslationX(0);
                }
                // 广播消失代表完全消失， 所以将广播的状态设置成false
                bannerAnimating = false;
                roundOutAnim.removeListener(this);
                showNextRide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        // Overflowing text is chained by hand through the listeners (in, then hold with scroll,
        // then out), and the set is never started. Text that fits runs through the AnimatorSet,
        // and the listener branches guarded by this same test stay idle.
        if (secondTranslation < textLength)
        {
            roundAnimatorSet.playSequentially(roundInAnim, roundHoldAnim, roundOutAnim);
            roundInAnim.start();
        }
        else
        {
            roundAnimatorSet.playSequentially(roundInAnim,roundHoldAnim,roundOutAnim);
            roundAnimatorSet.start();
        }
    }

    /* 进入直播间的动画 */
    private void showEnterRoomAnimation(String username, boolean vip)
    {
        final String enterText = username + " 进入房间";
        // Slot width is 159 dp for VIP users and 174 dp otherwise. The entry text is the name
        // followed by " 进入房间".
        int height = vip ? 159 : 174;
        final int finalHeight = height;
        final float firstTranslation = MyUtils.dpToPx(activity, 233);
        final float secondTranslation = MyUtils.dpToPx(activity, finalHeight);

        announceText.setEmojiText(enterText);
        final float textLength = announceText.getPaint().measureText(enterText) + announceText.getTotalPaddingLeft() + announceText.getTotalPaddingRight();

        final ObjectAnimator roundInAnim = ObjectAnimator.ofFloat(enterRoomLayout, "translationX", -firstTranslation, 0f);
        roundInAnim.setDuration(200);

        final ObjectAnimator roundHoldAnim = ObjectAnimator.ofFloat(enterRoomLayout, "alpha", 1f, 1f);
        roundHoldAnim.setDuration(3000);

        final ObjectAnimator roundOutAnim = ObjectAnimator.ofFloat(enterRoomLayout, "alpha", 1f, 0f);
        roundOutAnim.setDuration(1000);

        final AnimatorSet roundAnimatorSet = new AnimatorSet();
        roundInAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation)
            {
                enterRoomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                roundInAnim.removeListener(this);
                if (secondTranslation < textLength)
                {
                    roundHoldAnim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        roundHoldAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {
                if (secondTranslation < textLength)
                {
                    ObjectAnimator move = ObjectAnimator.ofFloat(announceText, "translationX", 0f, -(textLength - secondTranslation));
                    // Scroll time is fixed at 2000 ms inside a 3000 ms hold, so a long name rests
                    // at its end for about 1000 ms whatever its length.
                    move.setDuration(2000);
                    move.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (secondTranslation < textLength)
                {
                    roundOutAnim.start();
                }
                roundHoldAnim.removeListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        roundOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                enterRoomLayout.setVisibility(View.GONE);
                // Alpha is put back to 1 because the fade leaves it at 0 and the layout is reused
                // for the next entry.
                enterRoomLayout.setAlpha(1f);
                if (secondTranslation < textLength)
                {
                    announceText.setTranslationX(0);
                }
                // 广播消失代表完全消失， 所以将广播的状态设置成false
                bannerAnimating = false;
                roundOutAnim.removeListener(this);
                showNextRide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        // Same split as in showBroadcast: overflowing text is chained by hand through the
        // listeners, and text that fits runs through the set.
        if (secondTranslation < textLength)
        {
            roundAnimatorSet.playSequentially(roundInAnim, roundHoldAnim, roundOutAnim);
            roundInAnim.start();
        }
        else
        {
            roundAnimatorSet.playSequentially(roundInAnim,roundHoldAnim,roundOutAnim);
            roundAnimatorSet.start();
        }
    }

    /**
     * Guards the gift banner slot only. It is set under the lock in showNextGiftBanner and cleared
     * when a banner's animation ends.
     */
    private boolean bannerBusy = false;

    /** 在输入框中@指定用户 */
    public void mentionUser(String nickName)
    {
        showInputDialog(nickName);
    }

    /** 显示输入框,发送信息 */
    public void showInputDialog(String nickName)
    {
        // When the dialog is already open, a mention is only inserted at the cursor. The dialog
        // and its listeners are left as they are.
        if (inputDialog != null && inputDialog.isShowing() && !TextUtils.isEmpty(nickName))
        {
            int currentPosition = inputEditText.getSelectionStart();
            Editable editable = inputEditText.getText();
            editable.insert(currentPosition, "@" + nickName + " ");
        }
        else
        {
            // The dialog is built once and reused, so the text, the toggle state and the emoji
            // panel persist between openings.
            if (inputDialog == null)
            {
                inputDialog = new BaseDialog(context, R.style.dialog_tran);
                inputDialog.setContentView(R.layout.layout_room_editmess);
                inputDialog.setCanceledOnTouchOutside(true);
                inputDialog.setGravityType(0);
                inputDialog.setWidthPercent(0.0);
                inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            // Height is reset to 45 dp on every opening because the emoji panel may have left it
            // at 252 dp.
            inputDialog.setHeightDp(45);
            inputDialog.applyLayoutParams();
            inputDialog.show();
            // Looked up after show(). The mention branch above relies on this field on later
            // calls.
            inputEditText = (EditText) inputDialog.findViewById(R.id.private_msg_content);

            if (!TextUtils.isEmpty(nickName))
            {
                int currentPosition = inputEditText.getSelectionStart();
                Editable editable = inputEditText.getText();
                editable.insert(currentPosition, "@" + nickName + " ");
            }


            final ToggleButton roundToggle = (ToggleButton) inputDialog.findViewById(R.id.tb_radio);
            Button expressionBtn = (Button) inputDialog.findViewById(R.id.expression);
            Button sendTextView = (Button) inputDialog.findViewById(R.id.send_button);
            final ExpressionViewLayout viewLayout = (ExpressionViewLayout) inputDialog.findViewById(R.id.expresViewLayout);
            viewLayout.setInputMes(inputEditText);
            viewLayout.setVisibility(View.GONE);
            viewLayout.setService(getSsId2());
            viewLayout.refresh();

            //只有类型为1或2的房间显示广播开关
            if (roomInfo!=null&& (roomInfo.getType()==1||roomInfo.getType()==2)){
                roundToggle.setVisibility(View.VISIBLE);
            }else {
                roundToggle.setVisibility(View.GONE);
            }
            String hint = "请输入聊天内容";
            // The hint follows the toggle's current state, which carries over from the last
            // opening because the dialog is reused.
            if (roundToggle.isChecked())
            {
                hint = "300贝壳一条仅限会员";
            }
            else
            {
                hint = "请输入聊天内容";
            }
            inputEditText.setHint(hint);
            // Listeners are set again on every opening. Each setter replaces the previous
            // listener, so they do not stack.
            roundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    String hint = "请输入聊天内容";
                    if (isChecked)
                    {
                        hint = "300贝壳一条仅限会员";
                    }
                    else
                    {
                        hint = "请输入聊天内容";
                    }
                    inputEditText.setHint(hint);
                }
            });
            inputEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    inputDialog.setHeightDp(45);
                    inputDialog.applyLayoutParams();
                    viewLayout.setVisibility(View.GONE);
                }
            });
            expressionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (!viewLayout.isShown())
                    {
                        // The keyboard is hidden and the dialog grown to 252 dp to make room for
                        // the emoji panel. Tapping the input field shrinks it back to 45 dp.
                        MyUtils.hideKeyboard(context, inputEditText);
                        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        inputDialog.setHeightDp(252);
                        inputDialog.applyLayoutParams();
                        viewLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            sendTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // 发送广播
                    if (roundToggle.isChecked())
                    {
                        /* 说明是开启了的，判断是不是会员，不是会员不让发送广播 */
                        if (Sheng.getInstance().getCurrentUser().getVip() > 1)
                        {
                            // Reached only when getVip() is above 1. Emptiness is judged on the
                            // trimmed text, but the untrimmed text is sent.
                            String content = inputEditText.getText().toString();
                            if (content.trim().length() > 0)
                            {
                                if (inputDialog != null)
                                {
                                    // Dismissed before sending and cleared after, so the next
                                    // opening starts with an empty field.
                                    inputDialog.dismiss();
                                    sendBroadcast(content);
                                    inputEditText.setText("");
                                }
                            }
                            else
                            {
                                showToast("请输入发送的广播内容~");
                            }
                        }
                        else
                        {
                            showToast("会员才能发送广播哦~");
                        }
                    }
                    else
                    {
                        String content = inputEditText.getText().toString();
                        if (content.trim().length() > 0)
                        {
                            /* 系统禁用词汇检测*/
                            for (int i = 0; i < bannedWords.size(); i++)
                            {
                                // Plain substring match, case included: any banned word anywhere
                                // in the text aborts the send and leaves the dialog open with the
                                // text intact. With an empty list nothing is blocked.
                                if (content.contains(bannedWords.get(i)))
                                {
                                    showToast("发送失败：文本含有违禁字!");
                                    return;
                                }
                            }

                            if (inputDialog != null)
                            {
                                inputDialog.dismiss();
                                messagePresenter.sendTextMessage(content);
                                inputEditText.setText("");
                            }
                        }
                        else
                        {
                            showToast("说点什么吧~");
                        }
                    }
                }
            });
        }
    }

    /* 发送广播信息*/
    private void sendBroadcast(final String content)
    {

        // The result code decides the feedback. 1 shows nothing, 3 offers to open
        // YYSMyWalletActivity, 4 reports missing permission, and anything else, null included,
        // reports failure.
        IChatRoomServiceImpl.getInstance().checkRoomPassword(roomId, content, new ICommonListener<Long>() {
            @Override
            public void onSuccess(Long result)
            {
                handleOperateResult(result);
            }

            @Override
            public void onError(Exception exception)
            {
                    showToast("发送失败~");
            }

            public void handleOperateResult(Long result)
            {
                // null is tested before each comparison because unboxing a null Long would throw.
                if(result==null||result!=1){
                    if(result!=null&&result==3){
                        DialogUtils.showMsgDialog(context, "余额不足,去充值？", new DialogUtils.ClickListener() {
                            @Override
                            public void onConfirm() {
                                context.startActivity(new Intent(context, YYSMyWalletActivity.class));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }else if(result!=null&&result==4){
                        showToast("当前没有权限~");
                    }else {
                        showToast("发送失败~");
                    }
                }
            }
        });
    }



    private void showNextGiftBanner()
    {
        // Unsynchronized early exit for the common case. The flag is tested again under the lock
        // so that only one caller claims the banner slot.
        if (bannerBusy || giftBannerQueue.size() <= 0)
        {
            return;
        }

        synchronized (this)
        {
            if (bannerBusy)
            {
                return;
            }
            bannerBusy = true;
        }

        // Polled only after the flag is claimed, so two callers never take banners at the same
        // time.
        final GiftBannerBean giftBean = giftBannerQueue.poll();
        ImageLoader.getInstance().loadBitmap(context, giftBean.getGiftUrl(), 0, new ImageLoader.LoadBitmapListener()
        {
            @Override
            public void onLoadStarted()
            {

            }

            @Override
            public void onResourceReady(Bitmap bitmap)
            {
                // bannerBusy stays true until the chosen animation ends and clears it, and only
                // then is the next queued banner shown.
                showGiftBanner(giftBean, bitmap);
            }

            @Override
            public void onLoadFailed()
            {

            }
        });
    }



    private void showGiftBanner(GiftBannerBean giftBannerBean, Bitmap bitmap)
    {
        // Type 0 pops in place with scale and fade. Any other type slides across the screen.
        if (giftBannerBean.getAnimType() == 0)
        {
            // isAllUser 1 uses roomBanner_txt1 with the sender name only. Otherwise
            // roomBanner_txt2 takes both sender and recipient.
            if (giftBannerBean.getIsAllUser() == 1)
            {
                giftBannerText.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.roomBanner_txt1), "<font color='#fff04d'>" + giftBannerBean.getName() + "</font>")));
            }
            else
            {
                giftBannerText.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.roomBanner_txt2), "<font color='#fff04d'>" + giftBannerBean.getName() + "</font>", "<font color='#fff04d'>" + giftBannerBean.getToName() + "</font>")));
            }
            giftBannerImage.setImageBitmap(bitmap);
            // Adds the "X" prefix only when the count does not already contain one, so "X5" and
            // "5" both display as X5.
            if(giftBannerBean.getGiftNum().contains("X")){
                giftBannerCount.setText(giftBannerBean.getGiftNum());
            }else {
                giftBannerCount.setText("X" + giftBannerBean.getGiftNum());
            }

            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(giftBannerLayout, "scaleX", 0.5f, 1.0f);
            scaleXAnim.setDuration(1000);

            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(giftBannerLayout, "scaleY", 0.5f, 1.0f);
            scaleYAnim.setDuration(1000);

            final ObjectAnimator roundOutAnim = ObjectAnimator.ofFloat(giftBannerLayout, "alpha", 0.2f, 1.0f);
            roundOutAnim.setDuration(1000);
            roundOutAnim.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    giftBannerLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    roundOutAnim.removeListener(this);
                    // After the 1000 ms pop-in, the banner stays for 4500 ms before hiding and
                    // freeing the slot.
                    giftBannerLayout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            giftBannerLayout.setVisibility(View.GONE);
                            bannerBusy = false;
                            showNextGiftBanner();
                        }
                    }, 4500);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }
            });

            scaleXAnim.start();
            scaleYAnim.start();
            roundOutAnim.start();
        }
        else
        {
            final int width = DensityUtil.dipToPx(activity, 220);

            TextPaint paint = slideBannerText.getPaint();
            // Each name gets half of the 220 dp width left over after " 打赏 ". Example: at 2 px per
            // dp the width is 440 px. If the separator measures 60 px, each name is cut to 190 px
            // with a trailing ellipsis.
            int textWidth = (int) (width - paint.measureText(" 打赏 "))/2;
            String nickName = TextUtils.ellipsize(giftBannerBean.getName(), paint, textWidth, TextUtils.TruncateAt.END).toString();
            String anchorName = TextUtils.ellipsize(giftBannerBean.getToName(), paint, textWidth, TextUtils.TruncateAt.END).toString();
            slideBannerText.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.roomBanner_txt2), "<font color='#fff04d'>" + nickName + "</font>", "<font color='#fff04d'>" + anchorName + "</font>")));
            slideBannerImage.setImageBitmap(bitmap);
            // Unlike the pop-in path, "X" is always prefixed here.
            slideBannerCount.setText("X" + giftBannerBean.getGiftNum());
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            final int display = wm.getDefaultDisplay().getWidth();

            // Starts one screen width to the right, holds at 0 for 4500 ms, then leaves one screen
            // width to the left: 8500 ms in total.
            final ObjectAnimator roundInAnim = ObjectAnimator.ofFloat(slideBannerLayout, "translationX", display, 0f);
            final ObjectAnimator roundHoldAnim = ObjectAnimator.ofFloat(slideBannerLayout, "translationX", 0f, 0f);
            final ObjectAnimator roundOutAnim = ObjectAnimator.ofFloat(slideBannerLayout, "translationX", 0f, -display);

            roundInAnim.setDuration(2000);
            roundHoldAnim.setDuration(4500);
            roundOutAnim.setDuration(2000);
            roundInAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    slideBannerLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    roundHoldAnim.start();
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }
            });

            roundHoldAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    roundOutAnim.start();
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }
            });

            roundOutAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    slideBannerLayout.setVisibility(View.GONE);
                    // Translation is reset after leaving at -display, so the hidden layout sits at
                    // its home position.
                    slideBannerLayout.setTranslationX(0);
                    bannerBusy = false;
                    showNextGiftBanner();
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }
            });

            roundInAnim.start();
        }
    }

}
