package cn.welvonia.activity;
import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSPiaRecordDialog;
import cn.welvonia.activity.dialog.YYSPiaRecordReleaseDialog;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.agora.AGEventHandler;
import cn.welvonia.domain.AudioAjaxDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MuteUserInfoDomain;
import cn.welvonia.imp.IComListener;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IPiaRecordView;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.service.impl.IAudioServiceImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.LyricsMrcView;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群K房
 */
public class YYSGroupKRoomActivity extends YYSBaseActivity implements
        View.OnClickListener, AGEventHandler, IPiaRecordView, LiveRoomBGMView,
        KRoomView {

    private ImageView headImage;
    private TextView titleText;
    private ControlRippleLayout rippleLayout;
    private LinearLayout contentLayout;
    private ImageButton controlButton;
    private View contentView;
    private TextView numText;
    private String roomId;
    private FrameLayout callLayout;
    private TextView callText;
    private LyricsMrcView lyricsView;
    private ChatRoomInfo chatRoomInfo;
    private ImageView idleIcon;
    private YYSPiaRecordDialog piaRecordDialog;
    private YYSPiaRecordReleaseDialog piaRecordReleaseDialog;
    private ImageView piaLongIcon;
    private TextView recordTimeText;
    private AlertDialog countdownDialog2;
    private TextView countdownText;
    private RecordTimer recordTimer;
    public GroupKRoomPresenter presenter;

    @Override
    public void showRecordStop() {

        // Only the confirm choice resets anything. The timer is cancelled before the dialog is
        // reinitialised, so a late tick cannot write a time back into the reset display.
        DialogUtils.showTwoButtonDialog(this, "\u63d0\u793a", "\u60a8\u662f\u5426\u8981\u653e\u5f03\u6b64\u6bb5\u5f55\u97f3", "\u53d6\u6d88", "\u786e\u5b9a", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                if (piaRecordDialog != null) {
                    if (recordTimer != null) {
                        recordTimer.cancel();
                    }
                    piaRecordDialog.initWindow();
                }
                // Resets the counter text to zero and hides it, then switches the icons back to
                // the idle state.
                recordTimeText.setText("00:00/30:00");
                recordTimeText.setVisibility(View.INVISIBLE);
                piaLongIcon.setVisibility(View.INVISIBLE);
                idleIcon.setVisibility(View.VISIBLE);

                // playAudio is called for the room after the reset. Neither of its callbacks does
                // anything with the result.
                IAudioServiceImpl.getInstance().playAudio(roomId, new ICommonListener() {
                    @Override
                    public void onSuccess(Object object) {
                        AudioAjaxDomain audioDomain = (AudioAjaxDomain) object;

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void showRecordComplete() {
        pickImage();
    }


    private BaseDialog baseDialog;
    private Button cameraButton, albumButton, cancelButton;

    private void initHeadDialog() {
        // Builds the camera / album / cancel sheet: it is bottom-aligned, 137 dp high and closes
        // on an outside touch. All three buttons send their clicks to this activity's onClick.
        baseDialog = new BaseDialog(this, cn.welvonia.R.style.send_gift_dialog);
        baseDialog.setContentView(cn.welvonia.R.layout.dialog_user_info_head);
        baseDialog.getWindow().setWindowAnimations(cn.welvonia.R.style.AnimBottom);
        baseDialog.setGravityType(0);
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setWidthPercent(0.0);
        baseDialog.setHeightDp(137.0F);
        baseDialog.applyLayoutParams();
        cameraButton = (Button) baseDialog.findViewById(cn.welvonia.R.id.btn_user_camera);
        albumButton = (Button) baseDialog.findViewById(cn.welvonia.R.id.btn_user_album);
        cancelButton = (Button) baseDialog.findViewById(cn.welvonia.R.id.btn_user_cancel);
        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void showRecordResult(final String name, final int second, final String imgUrl, final String audio) {

        // The progress dialog opened here is closed in both handlePublishResult and onError.
        DialogUtils.showProgress(this, "\u6b63\u5728\u53d1\u5e03");

        IAudioServiceImpl.getInstance().publishAudio(roomId, name, second, imgUrl, audio, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                Long result = (Long) object;

                handlePublishResult(result);

            }

            public void handlePublishResult(Long result) {

                DialogUtils.dismissProgress();

                // A null result only closes the progress dialog. Only the code 1 closes the
                // release dialog, and any other value leaves it open with a failure toast.
                if (result != null) {

                    if (1 == result.intValue()) {
                        showToast("\u53d1\u5e03\u6210\u529f");
                        piaRecordReleaseDialog.dismiss();
                    } else {
                        showToast("\u53d1\u5e03\u5931\u8d25");
                    }

                }

            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissProgress();

                showToast("\u53d1\u5e03\u5931\u8d25");
            }

        });
    }

    /**
     * Counts recording time toward a 30-minute limit. bindViews must be called before start().
     * onFinish and the stop callbacks use the bound views and dialogs without null checks, and
     * only the onTick update is guarded by recordDialog.
     */
    public class RecordTimer extends CountDownTimer {

        private ImageView startIcon;

        private TextView timeText;

        private ImageView stopIcon;

        private YYSGroupKRoomActivity activity;

        private YYSPiaRecordDialog recordDialog;

        private AudioAjaxDomain audioResult;

        private YYSPiaRecordReleaseDialog releaseDialog;

        public RecordTimer(long time, long countDown) {
            super(time, countDown);
        }

        public void bindViews(YYSGroupKRoomActivity activity,
                              YYSPiaRecordDialog recordDialog, ImageView startIcon,
                              TextView timeText, ImageView stopIcon,
                              AudioAjaxDomain audioResult,
                              YYSPiaRecordReleaseDialog releaseDialog) {
            this.activity = activity;
            this.recordDialog = recordDialog;
            this.startIcon = startIcon;
            this.timeText = timeText;
            this.stopIcon = stopIcon;
            this.audioResult = audioResult;
            this.releaseDialog = releaseDialog;
        }

        @Override
        public void onTick(long time) {

            if (recordDialog != null) {
                // The elapsed time is the fixed 30-minute total (1,800,000 ms) minus the time
                // left. So this timer must be built with a 30-minute duration, or the display is
                // off. Example: 1,750,000 ms left gives 50,000 ms elapsed, shown as "00:50/30:00"
                // and passed on as 50 seconds.
                long recordTime = 1000 * 30 * 60 - time;
                String recordTimeStr = MyUtils.formatDateWithPattern(recordTime,
                        "mm:ss") + "/30:00";
                recordDialog.setRecordInfo(recordTimeStr, (int) (recordTime / 1000));
                timeText.setText(recordTimeStr);
            }

        }

        @Override
        public void onFinish() {

            // When the limit is reached, the recording dialog is closed and the user chooses
            // whether to publish or give up.
            if (recordDialog != null) {
                recordDialog.dismiss();
            }
            DialogUtils.showTwoButtonDialog(activity,
                    "\u5df2\u8fbe\u5230\u6700\u5927\u65f6\u9650", "\u60a8\u786e\u5b9a\u662f\u5426\u53d1\u5e03", "\u653e\u5f03\u53d1\u5e03", "\u53d1\u5e03",
                    new DialogUtils.ClickListener() {
                        @Override
                        public void onConfirm() {

                            DialogUtils.showProgress(
                                    YYSGroupKRoomActivity.this, "\u6b63\u5728\u7ed3\u675f\u5f55\u5236");

                            // The progress dialog opened above is closed on both paths, success
                            // and error. If the result is null, only the progress dialog is closed
                            // and the UI is left as it was.
                            IAudioServiceImpl.getInstance().likeAudio(roomId, new ICommonListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    AudioAjaxDomain result = (AudioAjaxDomain) object;

                                    handleStopResult(result);

                                }

                                public void handleStopResult(AudioAjaxDomain audioAjaxDomain) {
                                    // 检测录音停止是否成功

                                    DialogUtils.dismissProgress();

                                    if (audioAjaxDomain != null) {
                                        // On code 200 the timer and UI are reset and the release
                                        // dialog opens with the audio memo. Any other code resets
                                        // the same state and shows an error toast, with a
                                        // different message for 502.
                                        if (200 == audioAjaxDomain.getAudioCode()) {

                                            RecordTimer.this.cancel();

                                            if (recordDialog != null) {
                                                recordDialog.initWindow();
                                            }
                                            timeText.setText("00:00/30:00");
                                            timeText.setVisibility(View.INVISIBLE);
                                            stopIcon.setVisibility(View.INVISIBLE);
                                            startIcon.setVisibility(View.VISIBLE);

                                            audioResult = audioAjaxDomain;
                                            releaseDialog.initWindow();
                                            releaseDialog.setAudioUrl(audioAjaxDomain.getAudioMemo());
                                            releaseDialog.show();
                                        } else {
                                            RecordTimer.this.cancel();

                                            if (recordDialog != null) {
                                                recordDialog.initWindow();
                                            }
                                            timeText.setText("00:00/30:00");
                                            timeText.setVisibility(View.INVISIBLE);
                                            stopIcon.setVisibility(View.INVISIBLE);
                                            startIcon.setVisibility(View.VISIBLE);

                                            if (-1 == audioAjaxDomain.getAudioCode()) {
                                                showToast("\u7ed3\u675f\u5f55\u5236\u5931\u8d25");
                                            } else if (502 == audioAjaxDomain.getAudioCode()) {
                                                showToast("\u751f\u6210\u5f55\u5236\u6587\u4ef6\u5931\u8d25");
                                            } else if (503 == audioAjaxDomain.getAudioCode()) {
                                                showToast("\u7ed3\u675f\u5f55\u5236\u5931\u8d25");
                                            } else {
                                                showToast("\u7ed3\u675f\u5f55\u5236\u5931\u8d25");
                                            }
                                        }
                                    }

                                }

                                @Override
                                public void onError(Exception e) {

                                    DialogUtils.dismissProgress();

                                    showToast("\u7ed3\u675f\u5f55\u5236\u5931\u8d25");
                                }

                            });
                        }

                        @Override
                        public void onCancel() {

                            // Giving up publishing resets the recording UI and calls playAudio for
                            // the room. Its result is ignored.
                            if (recordDialog != null) {
                                recordDialog.initWindow();
                            }

                            IAudioServiceImpl.getInstance().playAudio(roomId, new ICommonListener() {
                                @Override
                                public void onSuccess(Object object) {

                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });

                            timeText.setText("00:00/30:00");
                            timeText.setVisibility(View.INVISIBLE);
                            stopIcon.setVisibility(View.INVISIBLE);
                            startIcon.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }


    private class MyCountdown extends CountDownTimer {

        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into hours, minutes and seconds. Example: 3,725,000 ms is
            // 3725 s, which gives 1 h, 2 min and 5 s, shown as "01:02:05". Hours have no upper
            // cap, so 100 hours shows as "100:..".
            long hour = millisUntilFinished / 1000 / (60 * 60);
            long minute = millisUntilFinished / 1000 % (60 * 60) / 60;
            long seconds = millisUntilFinished / 1000 % (60 * 60) - (minute * 60);
            String mHour = String.format("%02d", hour);
            String mMinute = String.format("%02d", minute);
            String mSecond = String.format("%02d", seconds);
            String times = mHour + ":" + mMinute + ":" + mSecond;
            countdownText.setText(times);

        }

        @Override
        public void onFinish() {
            cancelCountdown2();
            // The dialog is dismissed only while it is showing. The reference is then dropped.
            if (countdownDialog2 != null && countdownDialog2.isShowing()) {
                countdownDialog2.dismiss();
                countdownDialog2 = null;
            }
        }
    }

    public class MyOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The online-user list is reloaded every time the first page is selected, not only the
            // first time.
            if (position == 0) {
                presenter.loadOnlineUsers();
            }
        }

    }

    private class MyViewPagerAdapter extends PagerAdapter {

        public List<View> views;

        public MyViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, so isViewFromObject can compare by
            // identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    class RoomControlBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The branches are checked in order and together cover every case. With no host seat
            // taken, the result depends on whether the admin type is 0. With a host seat taken, a
            // type-2 user who is not on a mic takes over, a user on a mic steps down, and anyone
            // else gets the mute action.
            if (!presenter.hasHostMic()
                    && presenter.getAdminType2() != 0) {
                // 没有主持位时申请上主持位
                DialogUtils.showMsgDialog(YYSGroupKRoomActivity.this, "\u662f\u5426\u786e\u5b9a\u4e0a\u4e3b\u6301\u4f4d\uff1f", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        // A user already on an ordinary mic must leave it before the session
                        // starts. startRoomSession runs only after leaveMic has completed.
                        if (presenter.hasSelfOnMic()) {
                            // 先下麦
                            presenter.leaveMic(
                                    presenter.currentMicIndex,
                                    Sheng.getInstance().getCurrentUserLoginKey(),
                                    new IComListener() {
                                        @Override
                                        public void onComplete() {
                                            startRoomSession();
                                        }
                                    }
                            );

                        } else {
                            presenter.takeHostMic(new IComListener() {
                                @Override
                                public void onComplete() {
                                    updateHostMicView(0);
                                    // Checked first so a second push stream is not started when
                                    // one is already running. The room id is appended after the
                                    // fixed "sheng" in the stream path.
                                    if (!isPushingStream()) {
                                        YYSBaseActivity.audioPreProcessing.startPushStream(
                                                String.format("%s.media.example/live/sheng%s", "rtmp://push",
                                                        roomId)
                                        );
                                    }
                                }
                            });

                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });


            } else if (presenter.hasHostMic() && !presenter.onMic && presenter.getAdminType2() == 2) {
                // 接替当前主持
                DialogUtils.showMsgDialog(YYSGroupKRoomActivity.this, "\u662f\u5426\u63a5\u66ff\u5f53\u524d\u4e3b\u6301\uff1f", new DialogUtils.ClickListener() {

                    @Override
                    public void onConfirm() {
                        presenter.changeHostMic(Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                            @Override
                            public void onComplete() {
                                // Runs only after changeHostMic has completed, so the new control
                                // account is already in place when it is broadcast.
                                agoraMsgService.notifyHostChanged(
                                        chatRoomInfo,
                                        presenter.getCurRoomControlAccount());
                            }
                        });

                    }

                    @Override
                    public void onCancel() {
                    }
                });

            } else if (presenter.hasHostMic() && presenter.onMic) {
                // 自己是主持时可以下主持位
                DialogUtils.showMsgDialog(YYSGroupKRoomActivity.this, "\u662f\u5426\u786e\u5b9a\u4e0b\u4e3b\u6301\u4f4d\uff1f", new DialogUtils.ClickListener() {

                    @Override
                    public void onConfirm() {
                        presenter.changeHostMic(Sheng.getInstance().getCurrentUserLoginKey(),
                                new IComListener() {
                                    @Override
                                    public void onComplete() {
                                        // The host seat is cleared first, then the push stream
                                        // this user was sending is stopped.
                                        updateHostSeat(0, false);

                                        YYSBaseActivity.audioPreProcessing.stopPushStream();
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if (presenter.hasHostMic()
                    && presenter.getAdminType2() != 2) {

                // The mute action uses the user shown on the host seat. Nothing happens if the
                // seat holds no user data.
                ChatRoomMicPhoneDomain domain = rippleLayout
                        .getChatRoomMicPhoneDomain();

                if (domain != null) {
                    MuteUserInfoDomain muteUserInfoDomain = new MuteUserInfoDomain(
                            domain.getVoiceType(), domain.getSsId(),
                            domain.getAccId(), domain.getAdminType());
                    presenter.onMuteVoice(muteUserInfoDomain, domain.getSsId(),
                            domain.getNickname());
                }
            } else if (!presenter.hasHostMic()
                    && presenter.getAdminType2() == 0) {
                showToast("\u60a8\u6ca1\u6709\u6743\u9650\u4e0a\u4e3b\u6301\u4f4d~");
            }
        }
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The call button stays unclickable for the whole countdown. The remaining whole
            // seconds are mirrored into the room cache; for example, 4,999 ms left shows "4s".
            callLayout.setClickable(false);
            callText.setText((millisUntilFinished / 1000) + "s");
            Sheng.getRoomTempCache().setCallCountdown(millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            callText.setText("\u53ec\u5524");
            callLayout.setClickable(true);
            // Resetting the cached countdown to 0 marks the call as available again, matching the
            // button being clickable once more.
            Sheng.getRoomTempCache().setCallCountdown(0L);
        }
    }

    /**
     * Static, so one map keyed by Long ids is shared by every instance of this activity.
     */
    public static Map<Long, GiftDomain> giftDomainMap = new HashMap<Long, GiftDomain>();

}
