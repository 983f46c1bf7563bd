package cn.welvonia.activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSPiaRecordDialog;
import cn.welvonia.activity.dialog.YYSPiaRecordReleaseDialog;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.agora.AGEventHandler;
import cn.welvonia.domain.AudioAjaxDomain;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.im.account.RoomBgCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IPiaRecordView;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.progress.target.BGDrawableResViewTarget;
import cn.welvonia.service.impl.IAudioServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.AudioFilterWindow;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.LyricsLrcView;
import cn.welvonia.widget.RippleViewLayout;
import cn.welvonia.widget.ToastWiget;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class YYSGroupKRoomActivity extends YYSBaseActivity implements View.OnClickListener, AGEventHandler, IPiaRecordView, LiveRoomBGMView, KRoomView {

    public static Map<Long, GiftDomain> giftDomainMap=new HashMap<>();

    List<ChatRoomMicPhoneDomain> micPhoneList;

    private RippleViewLayout micSeat1Layout;
    private RippleViewLayout micSeat2Layout;
    private RippleViewLayout micSeat3Layout;
    private RippleViewLayout micSeat4Layout;
    private RippleViewLayout micSeat5Layout;
    private RippleViewLayout micSeat6Layout;
    private RippleViewLayout micSeat7Layout;
    private RippleViewLayout micSeat8Layout;
    private ImageButton actionButton;
    private TextView requestMicView;
    private ImageButton giftButton;
    private ControlRippleLayout rippleLayout;
    private BGDrawableResViewTarget bgDrawableTarget;
    private View contributionView;

    private ImageView backgroundView;
    private AudioFilterWindow audioFilterWindow;

    private RelativeLayout emulatorHintLayout;
    private LyricsLrcView lrcView;
    private ImageView avatarView;

    private ImageView idleIcon;
    private AudioAjaxDomain audioAjaxDomain;
    private ImageView piaLongIcon;
    private TextView recordTimeText;
    private YYSPiaRecordDialog piaRecordDialog;
    private YYSPiaRecordReleaseDialog piaRecordReleaseDialog;
    private AlertDialog countdownDialog2;
    private RecordTimer recordTimer;
    private TextView countdownText;
    private String roomId;


    private class MyCountdown extends CountDownTimer {
        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onTick(long millisUntilFinished) {

            long millis = millisUntilFinished/1000;
            long hour = millis/3600;
            long minute = millis%3600/60;
            long second = millis%3600%60;
            // millisUntilFinished is first cut to whole seconds and then split into h:m:s. For
            // example, 3725000 ms becomes 3725 s and shows as 01:02:05. Anything under a second
            // left shows as 00:00:00.
            String currentTime = String.format("%02d:%02d:%02d",hour,minute,second);
            countdownText.setText(currentTime);
        }

        @Override
        public void onFinish() {
            // The task is cleared before dismissing. dismiss() fires the dismiss listener, which
            // calls cancelCountdown2() again, and that second call does nothing once countdownTask
            // is null.
            cancelCountdown2();
            if(countdownDialog2!=null&&countdownDialog2.isShowing()){
                countdownDialog2.dismiss();
                countdownDialog2 = null;
            }
        }
    }

    MyCountdown countdownTask=null;

    /**
     * A dialog is built only when none is showing. While one is up, a repeated call is ignored and
     * the running countdown keeps its own end time. lefttime goes straight to CountDownTimer, so
     * it is read as milliseconds.
     */
    public void showRestrictedDialog(final DialogUtils.OnClickListener listener,int lefttime){
        if (countdownDialog2 == null || !countdownDialog2.isShowing()) {
            // The content view is set after show(). AlertDialog installs its own layout when
            // shown, and setting ours afterwards replaces it.
            countdownDialog2 = new AlertDialog.Builder(hostActivity).show();

            Window window = countdownDialog2.getWindow();
            window.setContentView(R.layout.alter_lefttimer_dialog);
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Back and outside taps cannot close it. Only the button or the end of the countdown
            // dismisses it.
            countdownDialog2.setCancelable(false);
            countdownText = (TextView) window.findViewById(R.id.content);
            final TextView textViewReason = (TextView) window.findViewById(R.id.reason);
            textViewReason.setText("您被限制加入该房间");
            final Button button = (Button) window.findViewById(R.id.dialog_button);
            //为按钮绑定点击事件监听器
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countdownDialog2.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
            // Every way of closing the dialog stops the countdown, so onTick never writes to a
            // text view of a dismissed dialog.
            countdownDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelCountdown2();
                }
            });
            startCountdown2(lefttime);
        }

    }

    public void startCountdown2(int lefttime){
        // The interval is 1000 ms, so the label updates about once per second.
        countdownTask = new MyCountdown(lefttime,1000);
        countdownTask.start();
    }

    /**
     * This accepts a null task and may be called any number of times.
     */
    private void cancelCountdown2(){
        if(countdownTask!=null){
            countdownTask.cancel();
        }
        countdownTask = null;
    }

    private boolean isReloadData=false;
    private void enterRoomById(final String crId) {
        DialogUtils.showProgress(hostActivity, "正在进入房间~");
        IChatRoomServiceImpl.getInstance().queryRoomDetail(crId, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                final ChatRoomInfoDomain chatRoomInfoDomain = (ChatRoomInfoDomain)obj;
                if (chatRoomInfoDomain != null) {
                    // Entry continues only for an open room (state 1) or for the room's owner.
                    // Every other state falls through to the "room closed" toast.
                    if (chatRoomInfoDomain.getState() == 1 || chatRoomInfoDomain.getSsId() == Sheng.getInstance().getCurrentUser().getSsId()) {
                        // When the enter flag is set, the capacity and restriction checks below
                        // are skipped and the room is entered at once.
                        if (StringUtils.isNotEmpty(AppConfig.getEnterRoomFlag())) {
                            enterYunxinRoom(String.valueOf(chatRoomInfoDomain.getCrId()),
                                    String.valueOf(chatRoomInfoDomain.getNeteaseChatId()),isReloadData,chatRoomInfoDomain);
                        } else if (chatRoomInfoDomain.getType() == 0 && chatRoomInfoDomain.getOnlineNum() >= chatRoomInfoDomain.getPersonalRoomMaxNum() && chatRoomInfoDomain.getAdminType() == 0) {
                            ToastWiget.show("该房间已满员，请稍后再试");
                        } else if (chatRoomInfoDomain != null && chatRoomInfoDomain.getIsKickUser() <= 0) {
                            if (chatRoomInfoDomain.getIsPrivateRoom() == 1 && isReloadData && AccountCache.getUserType() != chatRoomInfoDomain.getSsId()) {
                                DialogUtils.dismissProgress();
                                // Event 9006 is posted first. The actual entry waits 100 ms on the
                                // main thread via avatarView, so avatarView must already be bound.
                                MessageEvent eventPassword =
                                        new MessageEvent(9006);
                                EventBus.getDefault().c(eventPassword);
                                avatarView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatRoomInfoDomain.setSingChatRoom(false);
                                        // The room info and the IM id are cached before
                                        // enterYunxinRoom runs, so they are in place when the
                                        // entry callback opens the room.
                                        Sheng.getRoomTempCache().setChatRoomInfoDomain(chatRoomInfoDomain);
                                        Sheng.getRoomTempCache().setYunxinId(String.valueOf(chatRoomInfoDomain
                                                .getNeteaseChatId()));
                                        enterYunxinRoom(String.valueOf(chatRoomInfoDomain.getCrId()),
                                                String.valueOf(chatRoomInfoDomain.getNeteaseChatId()),isReloadData, chatRoomInfoDomain);

                                    }
                                }, 100);
                            } else {
                                MessageEvent eventPassword =
                                        new MessageEvent(9006);
                                EventBus.getDefault().c(eventPassword);
                                avatarView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatRoomInfoDomain.setSingChatRoom(false);
                                        Sheng.getRoomTempCache().setChatRoomInfoDomain(chatRoomInfoDomain);
                                        Sheng.getRoomTempCache().setYunxinId(String.valueOf(chatRoomInfoDomain
                                                .getNeteaseChatId()));
                                        enterYunxinRoom(String.valueOf(chatRoomInfoDomain.getCrId()),
                                                String.valueOf(chatRoomInfoDomain.getNeteaseChatId()),isReloadData, chatRoomInfoDomain);
                                    }
                                }, 100);
                            }
                        } else if (chatRoomInfoDomain != null && chatRoomInfoDomain.getIsKickUser() > 0) {
                            DialogUtils.dismissProgress();
                            if (chatRoomInfoDomain.getIsPrivateRoom() == 1) {
                                showRestrictedDialog(new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        Sheng.getRoomTempCache().clear();
                                    }
                                }, chatRoomInfoDomain.getIsKickUser());
                            } else {
                                showRestrictedDialog(new DialogUtils.OnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        Sheng.getRoomTempCache().clear();
                                    }
                                }, chatRoomInfoDomain.getIsKickUser());
                            }
                        }
                    } else {
                        DialogUtils.dismissProgress();
                        if (TextUtils.isEmpty(chatRoomInfoDomain.getRoomTitle())) {
                            showToast("该房间已关闭,请去其他房间逛逛吧~");
                        } else {
                            showToast("房间" + chatRoomInfoDomain.getRoomTitle() + "已关闭,请去其他房间逛逛吧~");
                        }
                    }
                }

            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    public void enterYunxinRoom(final String roomId, final String yunxinId, boolean isReloadData, final ChatRoomInfoDomain chatRoomInfoDomain) {
        // A new entry happens only on reload or when no entry result is cached yet. Otherwise the
        // method returns without opening the room or closing the progress dialog.
        if(isReloadData||Sheng.getRoomTempCache().getYunxinRoomInfo()==null){
            EnterChatRoomData data = new EnterChatRoomData(yunxinId);
            final UserDomain userDomain = Sheng.getInstance().getCurrentUser();
            // This map is attached as the enter notification extension, so others in the room
            // receive the current user's VIP and avatar data and the room's remark fields. Any of
            // these values may be null.
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("vipIcoUrl",userDomain.getVipIcoUrl());
            dataMap.put("vipIcoUrl2",userDomain.getVipIcoUrl2());
            dataMap.put("vipIsValid",userDomain.getVipIsValid());
            dataMap.put("profilePath",userDomain.getProfilePath());
            dataMap.put("vestRemark",chatRoomInfoDomain.getVestRemark());
            dataMap.put("hyRemark",chatRoomInfoDomain.getHyRemark());
            dataMap.put("commodityName",chatRoomInfoDomain.getCommodityName());
            dataMap.put("dynamicUrl",chatRoomInfoDomain.getDynamicUrl());
            dataMap.put("voiceUrl",chatRoomInfoDomain.getVoiceUrl());
            data.setNotifyExtension(dataMap);
            NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    EnterChatRoomResultData result = (EnterChatRoomResultData)o;
                    // The entry result is cached before openChatRoom so that a later call takes
                    // the no-reload path and skips entering again.
                    Sheng.getRoomTempCache().setYunxinRoomInfo(result);
                    openChatRoom(roomId);
                }

                @Override
                public void onFailed(int code) {
                    // Code 13003 is shown as being blacklisted by the room owner and 404 as a
                    // plain entry failure. Any other code is shown with its number.
                    if (code == 13003) {
                        ToastWiget.show("你已被房主拉入黑名单，暂时不能进入！");
                    } else if (code == 404) {
                        ToastWiget.show("进入房间失败");
                    } else {
                        ToastWiget.show("进入房间异常" + code);
                    }

                    DialogUtils.dismissProgress();
                }

                @Override
                public void onException(Throwable throwable) {
                    DialogUtils.dismissProgress();
                    ToastWiget.show("进入房间异常");
                }
            });
        }
    }

    /**
     * On an emulator the hint is always hidden. Elsewhere it is shown only when a user is seated.
     * If neither holds, the current visibility is kept.
     */
    private void updateEmulatorLayout() {
        if(Sheng.isEmulator()) {
            // hide emulator hint layout
            emulatorHintLayout.setVisibility(View.GONE);
        } else if(presenter.hasSeatedUser) {
            emulatorHintLayout.setVisibility(View.VISIBLE);
        }
    }

    public GroupKRoomPresenter presenter;

    @Override
    public void setActivityModel(ChatRoomInfoDomain chatRoomInfoDomain) {
        if (chatRoomInfoDomain != null) {
            String roomBg=chatRoomInfoDomain.getRoomBg();
            // roomBg must be a numeric string. Integer.parseInt throws on null or non-digit
            // values, and that happens before the "0" check.
            Bitmap bitmap=RoomBgCache.getCoverBitmap(Integer.parseInt(roomBg));
            // Background "0" selects the first theme and every other value the second. In both
            // themes a cached bitmap takes priority over the bundled drawable.
            if("0".equals(roomBg)){
                if(bitmap!=null){
                    backgroundView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }else {
                    backgroundView.setBackgroundResource(R.drawable.christ_kroom_bg);
                }
                giftButton.setBackgroundResource(R.drawable.christ_gift);
                contributionView.setBackgroundResource(R.drawable.christ_gongx);
                rippleLayout.setImgUpMaiMas("0");
                micSeat1Layout.setMaskView(false, "0");
                micSeat2Layout.setMaskView(false, "0");
                micSeat3Layout.setMaskView(false, "0");
                micSeat4Layout.setMaskView(false, "0");
                micSeat5Layout.setMaskView(false, "0");
                micSeat6Layout.setMaskView(false, "0");
                micSeat7Layout.setMaskView(false, "0");
                // Seat 8 is masked unless the show type is "assign_order".
                micSeat8Layout.setMaskView(true, "0");
                if ("assign_order".equals(chatRoomInfoDomain.getShowType())) {
                    micSeat8Layout.setMaskView(false, "0");
                }
            }else {
                if(bitmap!=null){
                    backgroundView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }else {
                    // Only values 1 to 8 have a bundled drawable. Any other value with no cached
                    // bitmap leaves the background unchanged.
                    if("1".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.kroom_bg03);
                    }else if("2".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.nightblue_kroom_bg);
                    }else if("3".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.purple_kroom_bg);
                    }else if("4".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.green_kroom_bg);
                    }else if("5".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.pia_kroom_bg);
                    }else if("6".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.dating_kroom_bg);
                    }else if("7".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.pk_kroom_bg);
                    }else if("8".equals(roomBg)){
                        backgroundView.setBackgroundResource(R.drawable.goodvoice_kroom_bg);
                    }
                }
                giftButton.setBackgroundResource(R.drawable.img_gkroom_gift);
                contributionView.setBackgroundResource(R.drawable.kroom_gongxian);
                rippleLayout.setImgUpMaiMas("1");
                micSeat1Layout.setMaskView(false, "1");
                micSeat2Layout.setMaskView(false, "1");
                micSeat3Layout.setMaskView(false, "1");
                micSeat4Layout.setMaskView(false, "1");
                micSeat5Layout.setMaskView(false, "1");
                micSeat6Layout.setMaskView(false, "1");
                micSeat7Layout.setMaskView(false, "1");
                micSeat8Layout.setMaskView(true, "1");
                if ("assign_order".equals(chatRoomInfoDomain.getShowType())) {
                    micSeat8Layout.setMaskView(false, "1");
                }
            }

            // Each show type below marks all eight seats. The second flag splits them into two
            // groups of four. Nothing here clears these flags for other show types.
            if ("hand_pattern".equals(chatRoomInfoDomain.getShowType())) {
                rippleLayout.setDatingView(true);
                micSeat1Layout.setDatingView(true, false);
                micSeat2Layout.setDatingView(true, false);
                micSeat3Layout.setDatingView(true, true);
                micSeat4Layout.setDatingView(true, true);
                micSeat5Layout.setDatingView(true, false);
                micSeat6Layout.setDatingView(true, false);
                micSeat7Layout.setDatingView(true, true);
                micSeat8Layout.setDatingView(true, true);
            }
            if ("pk_pattern".equals(chatRoomInfoDomain.getShowType())) {
                rippleLayout.setDatingView(true);
                micSeat1Layout.setPKView(true, true);
                micSeat2Layout.setPKView(true, true);
                micSeat3Layout.setPKView(true, false);
                micSeat4Layout.setPKView(true, false);
                micSeat5Layout.setPKView(true, true);
                micSeat6Layout.setPKView(true, true);
                micSeat7Layout.setPKView(true, false);
                micSeat8Layout.setPKView(true, false);
            }
            if ("good_voice".equals(chatRoomInfoDomain.getShowType())) {
                rippleLayout.setDatingView(true);
                micSeat1Layout.setGoodVoiceView(true, false);
                micSeat2Layout.setGoodVoiceView(true, false);
                micSeat3Layout.setGoodVoiceView(true, false);
                micSeat4Layout.setGoodVoiceView(true, false);
                micSeat5Layout.setGoodVoiceView(true, true);
                micSeat6Layout.setGoodVoiceView(true, true);
                micSeat7Layout.setGoodVoiceView(true, true);
                micSeat8Layout.setGoodVoiceView(true, true);
            }
        }

    }

    @Override
    public void showRecordPrepare(){
        if(piaRecordDialog!=null) {
            piaRecordDialog.showRecording();
        }
        // The countdown starts even when the record dialog is null.
        pia4sCountdown.start();
    }

    private RecordTimer createRecordTimer() {
        // 1800000 ms is 30 minutes, matching the "/30:00" limit in the time label. Ticks come
        // every 200 ms.
        return new RecordTimer(1800000, 200);
    }

    @Override
    public void showRecordStart(){
        // The dialog warns of a 10-second minimum. onConfirm keeps recording, and onCancel
        // abandons it.
        DialogUtils.showTwoButtonDialog(YYSGroupKRoomActivity.this, "提示", "您至少需要录制10秒钟", "放弃录制", "继续录制", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                // Abandoning stops the timer, resets the record dialog and puts the label and
                // icons back to the idle state before the audio request is sent.
                if(piaRecordDialog!=null){
                    if(recordTimer!=null) {
                        recordTimer.cancel();
                    }
                    piaRecordDialog.initWindow();
                }
                recordTimeText.setText("00:00/30:00");
                recordTimeText.setVisibility(View.INVISIBLE);
                piaLongIcon.setVisibility(View.INVISIBLE);
                idleIcon.setVisibility(View.VISIBLE);
                IAudioServiceImpl.getInstance().playAudio(roomId, new ICommonListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The result of playAudio is not used, and errors are ignored.
                        final AudioAjaxDomain audioAjaxDomain = (AudioAjaxDomain)obj;
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        });
    }

    final void endRecording(){
        DialogUtils.showProgress(YYSGroupKRoomActivity.this, "正在结束录制");
        IAudioServiceImpl.getInstance().likeAudio(roomId, new ICommonListener() {
            @Override
            public void onSuccess(Object obj) {
                final AudioAjaxDomain audioAjaxDomain = (AudioAjaxDomain)obj;
                // Progress is dismissed before the result is inspected. A null result therefore
                // just closes the progress dialog with no other change.
                DialogUtils.dismissProgress();
                if(audioAjaxDomain!=null){
                    // Audio code 200 is success. Only then is the result stored and the release
                    // dialog shown with the audio memo as its URL. piaRecordReleaseDialog must not
                    // be null here.
                    if(200L==audioAjaxDomain.getAudioCode()){
                        if(recordTimer!=null) {
                            recordTimer.cancel();
                        }
                        if(piaRecordDialog!=null){
                            piaRecordDialog.initWindow();
                        }
                        recordTimeText.setText("00:00/30:00");
                        recordTimeText.setVisibility(View.INVISIBLE);
                        piaLongIcon.setVisibility(View.INVISIBLE);
                        idleIcon.setVisibility(View.VISIBLE);
                        YYSGroupKRoomActivity.this.audioAjaxDomain = audioAjaxDomain;
                        piaRecordReleaseDialog.initWindow();
                        piaRecordReleaseDialog.setAudioUrl(audioAjaxDomain.getAudioMemo());
                        piaRecordReleaseDialog.show();
                    }else {
                        // Every failure code resets the recording UI to idle the same way as
                        // success does.
                        if(recordTimer!=null) {
                            recordTimer.cancel();
                        }
                        if(piaRecordDialog!=null){
                            piaRecordDialog.initWindow();
                        }
                        recordTimeText.setText("00:00/30:00");
                        recordTimeText.setVisibility(View.INVISIBLE);
                        piaLongIcon.setVisibility(View.INVISIBLE);
                        idleIcon.setVisibility(View.VISIBLE);
                        if(-1L==audioAjaxDomain.getAudioCode()){
                            showToast("结束录制失败");
                        }else if(502L==audioAjaxDomain.getAudioCode()){
                            showToast("生成录制文件失败");
                        }else if(503L==audioAjaxDomain.getAudioCode()){
                            showToast("结束录制失败");
                        }else {
                            showToast("结束录制失败");
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();
                showToast("结束录制失败");
            }
        });
    }

    @Override
    public void showRecordPause(){
        // onConfirm finishes the recording through endRecording. onCancel leaves the recording
        // running.
        DialogUtils.showTwoButtonDialog(YYSGroupKRoomActivity.this, "提示", "您确定是否已录制完成", "继续录制", "确定完成", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                endRecording();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
