package cn.welvonia.activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSKRoomTireDialog;
import cn.welvonia.activity.dialog.YYSReceiveHBDialog;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.agora.AGEventHandler;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.HBDomain;
import cn.welvonia.im.account.RoomTempCache;
import cn.welvonia.imp.IComListener;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IPiaRecordView;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.IHBServiceImpl;
import cn.welvonia.service.impl.ShoppingServiceImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.FullGiftUtil;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.fallingview.FallingView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YYSGroupKRoomActivity extends YYSBaseActivity implements View.OnClickListener,
        AGEventHandler, IPiaRecordView, LiveRoomBGMView, KRoomView {

    public static Map<Long, GiftDomain> giftDomainMap = new HashMap<>();

    public GroupKRoomPresenter presenter;
    private TextView orderButtonText;

    /** 头饰 */
    private YYSKRoomTireDialog tireDialog;

    private void requestOrder() {
        //判断是否有权限点单
        boolean isMicPhone = presenter.isOnMic;
        boolean isSuperMicPhone = presenter.isHost;
        boolean isOneOrder = presenter.isInMicQueue;
        boolean isWaitOrder = presenter.isWaitingOrder;
        int sequenceNum = presenter.micSeatIndex;
        if (isMicPhone) {
            if (isSuperMicPhone) {
                // Being on the mic blocks ordering, except on seat 9: the host gets this toast,
                // seat 9 leaves its seat, and every other seat gets the same toast.
                showToast("\u60a8\u5f53\u524d\u6b63\u5728\u9ea6\u4e0a\uff0c\u6682\u65e0\u6cd5\u8fdb\u884c\u70b9\u5355~");
            } else if (sequenceNum == 9){
                //下单位
                presenter.leaveMicSeat(sequenceNum, Sheng.getInstance().getCurrentUserLoginKey(), new IComListener() {
                    @Override
                    public void onComplete() {
                        // sequenceNum is captured by the callback, so it must stay effectively
                        // final; the seat UI changes only after the leave request completes.
                        updateMicSeat(sequenceNum, false);
                    }
                });
            }else {
                showToast("\u60a8\u5f53\u524d\u6b63\u5728\u9ea6\u4e0a\uff0c\u6682\u65e0\u6cd5\u8fdb\u884c\u70b9\u5355~");
            }
        } else {
            // Off the mic, an entry in the mic waiting queue blocks ordering; otherwise the user
            // joins the order queue with type 1.
            if (isOneOrder) {
                showToast("\u60a8\u5f53\u524d\u6b63\u5728\u8fde\u9ea6\u7b49\u5f85\u961f\u5217\uff0c\u8bf7\u9000\u51fa\u540e\u518d\u8bd5~");
            } else {
                presenter.joinOrderQueue(1);
            }
        }
    }

    /**
     * Despite its name, this only sets the order button text. A user on seat 9 sees the leave-seat
     * label even while waiting; size is shown only while waiting to order.
     */
    public void setAudioBitrate(int size) {
        boolean isMicPhone = presenter.isOnMic;
        boolean isWaitOrder = presenter.isWaitingOrder;
        int sequenceNum = presenter.micSeatIndex;
        if (isMicPhone && sequenceNum == 9) {
            orderButtonText.setText("\u4e0b\u70b9\u5355\u4f4d");
        } else {
            if (isWaitOrder) {
                orderButtonText.setText("\u7b49\u5f85\u70b9\u5355\uff1a" + size);
            } else {
                orderButtonText.setText("\u6211\u8981\u70b9\u5355");
            }
        }
    }


    private String roomId;

    /** 抢红包 */
    private void fetchAndEnterRoom(String hbId) {
        // An empty or null id makes no request, and request errors are ignored, so nothing is
        // shown to the user.
        if (!TextUtils.isEmpty(hbId)) {
            IHBServiceImpl.getInstance().getHBInfo(roomId, hbId, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    // onSuccess expects an HBDomain; any other result type throws
                    // ClassCastException, and a null result is ignored.
                    hbResult((HBDomain) o);
                }

                public void hbResult(HBDomain hbDomain) {
                    if (hbDomain != null) {
                        // No dialog is shown once the activity is finishing, because the response
                        // can arrive after the user has left.
                        if (!isFinishing()) {
                            // This long id shadows the String parameter and is the one passed to
                            // the dialog and used as the saved key.
                            long hbId = hbDomain.getHbId();
                            int receiveState = hbDomain.getReceiveState();
                            int state = hbDomain.getState();
                            // receiveState is checked before state, so a receiveState of -1 wins
                            // over any state value. State values other than -1, -2 and -3 show no
                            // dialog.
                            if (receiveState == -1) {
                                YYSReceiveHBDialog hbDialog = new
                                        YYSReceiveHBDialog(hostActivity, hbId);
                                hbDialog.setHBWithout(hbDomain);
                                hbDialog.show();
                                // -4 is stored under the red packet id as a string, for example
                                // "1024" for id 1024.
                                AppConfig.saveLong("" + hbId, -4L);
                            } else if (state == -2) {
                                //领取已失效
                                YYSReceiveHBDialog hbDialog = new
                                        YYSReceiveHBDialog(hostActivity, hbId);
                                hbDialog.setHBRecord(hbDomain);
                                hbDialog.show();
                            } else if (state == -1 || state == -3) {
                                //红包已失效
                                YYSReceiveHBDialog hbDialog = new
                                        YYSReceiveHBDialog(hostActivity, hbId);
                                hbDialog.setHBWithout(hbDomain);
                                hbDialog.show();
                            }
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }


    /**
     * 展示全屏礼物动效
     */
    public void showGiftAnimation(String url, int spanTime) {
        // Falling gifts run for 60 by default. Only 1314 and 3344 lengthen it, to 90 and 120,
        // while 520 and any other value of at least 520 keep 60. An empty url or a value below 520
        // shows nothing.
        int duration = 60;
        if (!TextUtils.isEmpty(url) && spanTime >= 520) {
            if (520 == spanTime) {
            } else if (1314 == spanTime) {
                duration = 90;
            } else if (3344 == spanTime) {
                duration = 120;
            }
            FullGiftUtil.showFallingGift(fallingView, url, duration);
        }
    }

    private FallingView fallingView;

    /** 头饰 */
    public void initWorkerThread2() {
        // The dialog and its listener are built once and reused. Each selection passes its own
        // commodityId and commodityPic, so nothing from an earlier pick is kept.
        if (tireDialog == null) {
            tireDialog = new YYSKRoomTireDialog(hostActivity, new YYSKRoomTireDialog.ItemClickListener() {
                @Override
                public void onCommoditySelected(long commodityId, String commodityPic) {
                    ShoppingServiceImpl.getInstance().queryCommodityById(commodityId, new ICommonListener() {
                        @Override
                        public void onSuccess(Object o) {
                            // onSuccess expects a Long result code; any other type throws
                            // ClassCastException.
                            buyResult((Long) o);
                        }

                        public void buyResult(Long resultCode) {
                            // Code 1 stores the picture as the normal headdress url, and code 2
                            // gets its own toast. A null or any other code shows the generic
                            // failure toast, the same one as a request error.
                            if (resultCode != null && resultCode == 1) {
                                //设置成功
                                RoomTempCache.headdressUrlNormal = commodityPic;
                            } else if (resultCode != null && resultCode == 2) {
                                //头饰已失效
                                showToast("\u5934\u9970\u5df2\u5931\u6548~");
                            } else {
                                //设置失败
                                showToast("\u8bbe\u7f6e\u5931\u8d25~");
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            //设置失败
                            showToast("\u8bbe\u7f6e\u5931\u8d25~");
                        }
                    });
                }
            });
        }
        // The dialog is shown first, then asked to reload, so a reused dialog does not keep the
        // list from its last opening.
        tireDialog.show();
        tireDialog.refreshData();
    }

    /**
     * 进入下一阶段
     */
    public void enterNextStage(int type) {
        // Result code 1 shows nothing here, 3 means no user is on the mic, and null or any other
        // code shows the failure toast.
        IChatRoomServiceImpl.getInstance().updateStage(roomId, type, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                stageResult((Long) o);
            }

            public void stageResult(Long resultCode) {
                if (resultCode != null && resultCode == 1) {
                    //进入阶段成功
                } else if (resultCode != null && resultCode == 3) {
                    //无麦
                    showToast("\u5f53\u524d\u65e0\u9ea6\u4e0a\u7528\u6237~");
                } else {
                    //失败
                    showToast("\u8fdb\u5165\u4e0b\u4e00\u9636\u6bb5\u5931\u8d25~");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("\u8fdb\u5165\u4e0b\u4e00\u9636\u6bb5\u5931\u8d25~");
            }
        });
    }

    private ImageView goodVoicePrepIcon;
    private TextView goodVoiceRestartText;
    private ImageView goodVoiceResultIcon;
    private TextView goodVoicePerformText;
    private ImageView announceResultIcon;
    private TextView announceResultView;

    /**
     * 刷新好声音界面变更
     */
    public void setGoodVoiceChangeLayout(ChatRoomInfoDomain roomInfoDomain) {
        // This runs only for the good_voice show type, and phases other than 1, 2 and 3 leave the
        // views as they are.
        if (roomInfoDomain != null && "good_voice".equals(roomInfoDomain.getShowType())) {
            // The host flag is what picks the clickable labels; other users get plain, dimmed
            // labels.
            boolean isMicUser = presenter.isHost;
            long phase = roomInfoDomain.getPhase();
            // Each phase sets the visibility of all six views, so moving between phases leaves no
            // view shown from the one before. Colors and backgrounds are set only on the views
            // that end up visible.
            if (phase == 1) {
                //准备阶段
                goodVoicePrepIcon.setVisibility(View.VISIBLE);
                goodVoiceRestartText.setVisibility(View.GONE);
                goodVoiceResultIcon.setVisibility(View.GONE);
                goodVoicePerformText.setVisibility(View.VISIBLE);
                goodVoicePerformText.setTextColor(Color.parseColor("#ffffff"));
                goodVoicePerformText.setBackgroundResource(R.drawable.bg_round_textview5);
                announceResultIcon.setVisibility(View.GONE);
                announceResultView.setVisibility(View.VISIBLE);
                announceResultView.setText("\u516c\u5e03\u7ed3\u679c");
                announceResultView.setTextColor(Color.parseColor("#ffffff"));
                announceResultView.setBackgroundResource(R.drawable.bg_round_textview5);
                if (isMicUser) {
                    goodVoicePerformText.setText("\u70b9\u51fb\u8fdb\u5165\u8868\u6f14\u65f6\u95f4");
                } else {
                    goodVoicePerformText.setText("\u8868\u6f14\u65f6\u95f4");
                }
            } else if (phase == 2) {
                //表演阶段
                goodVoicePrepIcon.setVisibility(View.GONE);
                goodVoiceRestartText.setVisibility(View.VISIBLE);
                goodVoiceResultIcon.setVisibility(View.VISIBLE);
                goodVoicePerformText.setVisibility(View.GONE);
                announceResultIcon.setVisibility(View.GONE);
                announceResultView.setVisibility(View.VISIBLE);
                announceResultView.setTextColor(Color.parseColor("#ffffff"));
                announceResultView.setBackgroundResource(R.drawable.bg_round_textview5);
                if (isMicUser) {
                    announceResultView.setText("\u70b9\u51fb\u8fdb\u5165\u516c\u5e03\u7ed3\u679c");
                    goodVoiceRestartText.setText("\u91cd\u65b0\u5f00\u59cb");
                    goodVoiceRestartText.setTextColor(Color.parseColor("#ffffff"));
                    goodVoiceRestartText.setBackgroundResource(R.drawable.bg_round_textview5);
                } else {
                    announceResultView.setText("\u516c\u5e03\u7ed3\u679c");
                    goodVoiceRestartText.setText("\u51c6\u5907\u9636\u6bb5");
                    goodVoiceRestartText.setTextColor(Color.parseColor("#66ffffff"));
                    goodVoiceRestartText.setBackgroundResource(R.drawable.bg_round_textview6);
                }
            } else if (phase == 3) {
                //公布阶段
                goodVoicePrepIcon.setVisibility(View.GONE);
                goodVoiceRestartText.setVisibility(View.VISIBLE);
                // In phase 3 the restart text is white for everyone; only its label depends on
                // being host.
                goodVoiceRestartText.setTextColor(Color.parseColor("#ffffff"));
                goodVoiceRestartText.setBackgroundResource(R.drawable.bg_round_textview5);
                goodVoiceResultIcon.setVisibility(View.GONE);
                goodVoicePerformText.setVisibility(View.VISIBLE);
                goodVoicePerformText.setText("\u8868\u6f14\u65f6\u95f4");
                goodVoicePerformText.setTextColor(Color.parseColor("#66ffffff"));
                goodVoicePerformText.setBackgroundResource(R.drawable.bg_round_textview6);
                announceResultIcon.setVisibility(View.VISIBLE);
                announceResultView.setVisibility(View.GONE);
                if (isMicUser) {
                    goodVoiceRestartText.setText("\u91cd\u65b0\u8fdb\u5165\u51c6\u5907\u9636\u6bb5");
                } else {
                    goodVoiceRestartText.setText("\u51c6\u5907\u9636\u6bb5");
                }
            }
        }
    }

    public void enterNextRound(int type) {
        // Same result handling as enterNextStage: 1 shows nothing, 3 means no user is on the mic,
        // anything else or an error shows the failure toast.
        IChatRoomServiceImpl.getInstance().updateRound(roomId, type, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                roundResult((Long) o);
            }

            public void roundResult(Long resultCode) {
                if (resultCode != null && resultCode == 1) {
                    //进入阶段成功
                } else if (resultCode != null && resultCode == 3) {
                    //无麦
                    showToast("\u5f53\u524d\u65e0\u9ea6\u4e0a\u7528\u6237~");
                } else {
                    //失败
                    showToast("\u8fdb\u5165\u4e0b\u4e00\u9636\u6bb5\u5931\u8d25~");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("\u8fdb\u5165\u4e0b\u4e00\u9636\u6bb5\u5931\u8d25~");
            }
        });
    }

    private TextView pkCombatNumView2;
    private TextView pkCombatNumView1;
    private ControlRippleLayout rippleLayout;
    private TextView pkActionText;
    private TextView pkStatusText;
    private LinearLayout pkOngoingLayout;

    public void setPKChangeLayout(ChatRoomInfoDomain info) {
        // This runs only for the pk_pattern show type, and PK phases other than 1, 2 and 3 change
        // nothing.
        if (info != null && "pk_pattern".equals(info.getShowType())) {
            boolean isMicUser = presenter.isHost;
            long pkPhase = info.getPkPhase();
            if (pkPhase == 1) {
                //准备阶段
                pkOngoingLayout.setVisibility(View.GONE);
                if (isMicUser) {
                    pkStatusText.setText("\u70b9\u51fb\u5f00\u59cb");
                } else {
                    pkStatusText.setText("\u672a\u5f00\u59cb");
                }
                // pkTimer may not exist yet when the room starts in phase 1, hence the null check
                // before cancelling.
                if(pkTimer != null){
                    pkTimer.cancel();
                }
            } else if (pkPhase == 2) {
                //pk阶段
                pkOngoingLayout.setVisibility(View.VISIBLE);
                if (isMicUser) {
                    pkActionText.setText("\u70b9\u51fb\u91cd\u65b0\u5f00\u59cb");
                } else {
                    pkActionText.setText("PK\u8fdb\u884c\u4e2d");
                }
                // Phases 2 and 3 both restart the timer, so a change from PK to the penalty time
                // starts a new countdown rather than reusing the old one.
                refreshPkTimer();
            } else if (pkPhase == 3) {
                //pk结束，惩罚时间
                pkOngoingLayout.setVisibility(View.VISIBLE);
                if (isMicUser) {
                    pkActionText.setText("\u70b9\u51fb\u8df3\u8fc7\u60e9\u7f5a");
                } else {
                    pkActionText.setText("\u60e9\u7f5a\u65f6\u95f4");
                }
                refreshPkTimer();
            }
        }
    }

    private CountDownTimer pkTimer;

    public void updatePkScore(long phase, ChatRoomMicPhoneDomain microUser) {
        // A null mic user leaves every score and result view unchanged.
        if (microUser != null) {
            long score1 = microUser.getFightNumQueueA();
            long score2 = microUser.getFightNumQueueB();
            if (phase == 2 || phase == 3) {
                // Scores are padded to seven characters, the same width as the all-zero text used
                // outside phases 2 and 3.
                pkCombatNumView1.setText(MyUtils.padZero("" + score1, 7));
                pkCombatNumView2.setText(MyUtils.padZero("" + score2, 7));
            } else {
                pkCombatNumView1.setText("0000000");
                pkCombatNumView2.setText("0000000");
            }
            // In phase 3 the result icons replace the score views. Equal scores show the draw
            // image on both sides; otherwise queue A is on the left and queue B on the right.
            if (phase == 3) {
                if (score1 == score2) {
                    pkCombatView1.setVisibility(View.GONE);
                    pkCombatView2.setVisibility(View.GONE);
                    pkLeftResultIcon.setVisibility(View.VISIBLE);
                    pkRightResultIcon.setVisibility(View.VISIBLE);
                    pkLeftResultIcon.setImageResource(R.drawable.img_pk_flat_bg);
                    pkRightResultIcon.setImageResource(R.drawable.img_pk_flat_bg);
                } else if (score1 > score2) {
                    pkCombatView1.setVisibility(View.GONE);
                    pkCombatView2.setVisibility(View.GONE);
                    pkLeftResultIcon.setVisibility(View.VISIBLE);
                    pkRightResultIcon.setVisibility(View.VISIBLE);
                    pkLeftResultIcon.setImageResource(R.drawable.img_pk_victory_bg);
                    pkRightResultIcon.setImageResource(R.drawable.img_pk_failure_bg);
                } else {
                    pkCombatView1.setVisibility(View.GONE);
                    pkCombatView2.setVisibility(View.GONE);
                    pkLeftResultIcon.setVisibility(View.VISIBLE);
                    pkRightResultIcon.setVisibility(View.VISIBLE);
                    pkLeftResultIcon.setImageResource(R.drawable.img_pk_failure_bg);
                    pkRightResultIcon.setImageResource(R.drawable.img_pk_victory_bg);
                }
            } else {
                // Any phase other than 3 brings the score views back and hides the result icons,
                // undoing the phase 3 layout.
                pkCombatView1.setVisibility(View.VISIBLE);
                pkCombatView2.setVisibility(View.VISIBLE);
                pkLeftResultIcon.setVisibility(View.GONE);
                pkRightResultIcon.setVisibility(View.GONE);
            }
        }
    }

    private TextView pkJoinView;
    private TextView pkCombatView1;
    private TextView pkCombatView2;
    private ImageView pkLeftResultIcon;
    private ImageView pkRightResultIcon;

    public void updatePkSignUp(int hasSignUpUser, List<ChatRoomMicPhoneDomain> microList) {
        ChatRoomInfoDomain info = presenter.getRoomInfo();
        if (info != null && "pk_pattern".equals(info.getShowType())) {
            boolean isMicUser = presenter.isHost;
            boolean isMic = presenter.isOnMic;
            // The join view is made visible before the status checks, so a status other than 1 to
            // 5, or status 1 with a null list, shows it with its previous text.
            pkJoinView.setVisibility(View.VISIBLE);
            if (hasSignUpUser == 1) {
                if (microList != null) {
                    if (!isMic) {
                        boolean isNotIn = true;
                        // The count comes from microList.size(), so null entries in the list still
                        // count as signed up even though the loop skips them.
                        for (ChatRoomMicPhoneDomain microUser : microList) {
                            // An off-mic user found in the list sees the grey count; one not found
                            // sees the red join prompt.
                            if (microUser != null && microUser.getSsId() == AppConfig.getUserId()) {
                                pkJoinView.setText(microList.size() + "\u4eba\u5df2\u62a5\u540d");
                                pkJoinView.setTextColor(Color.parseColor("#ffffff"));
                                pkJoinView.setBackgroundResource(R.drawable.bg_pk_round_text_gray);
                                isNotIn = false;
                                break;
                            }
                        }
                        if (isNotIn) {
                            pkJoinView.setText("\u6211\u8981\u53c2\u6218");
                            pkJoinView.setTextColor(Color.parseColor("#ff3153"));
                            pkJoinView.setBackgroundResource(R.drawable.bg_pk_round_text_red);
                        }
                    } else {
                        // On the mic, the host sees the sign-up count, and other mic users see the
                        // already-joined label.
                        if (isMicUser) {
                            pkJoinView.setText(microList.size() + "\u4eba\u5df2\u62a5\u540d");
                            pkJoinView.setTextColor(Color.parseColor("#ffffff"));
                            pkJoinView.setBackgroundResource(R.drawable.bg_pk_round_text_gray);
                        } else {
                            pkJoinView.setText("\u5df2\u53c2\u52a0");
                            pkJoinView.setTextColor(Color.parseColor("#ffffff"));
                            pkJoinView.setBackgroundResource(R.drawable.bg_pk_round_text_gray);
                        }
                    }
                }
            } else if (hasSignUpUser == 2) {
                pkJoinView.setText("0\u4eba\u5df2\u62a5\u540d");
                pkJoinView.setTextColor(Color.parseColor("#ffffff"));
                pkJoinView.setBackgroundResource(R.drawable.bg_pk_round_text_gray);
            } else if (hasSignUpUser == 3 || hasSignUpUser == 4 || hasSignUpUser == 5) {
                pkJoinView.setText("\u6211\u8981\u53c2\u6218");
                pkJoinView.setTextColor(Color.parseColor("#ff3153"));
                pkJoinView.setBackgroundResource(R.drawable.bg_pk_round_text_red);
            }
        }
    }

    /**
     * 跳转到新的阶段
     */
    public void jumpToStage(int phase) {
        // Result handling matches enterNextStage, plus code 4, which has its own toast when the
        // phase cannot be jumped to.
        IChatRoomServiceImpl.getInstance().jumpStage(roomId, phase, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                jumpResult((Long) o);
            }

            public void jumpResult(Long resultCode) {
                if (resultCode != null && resultCode == 1) {
                    //进入阶段成功
                } else if (resultCode != null && resultCode == 3) {
                    //无麦
                    showToast("\u5f53\u524d\u65e0\u9ea6\u4e0a\u7528\u6237~");
                } else if (resultCode != null && resultCode == 4) {
                    //不可跳转当前阶段
                    showToast("\u4e0d\u53ef\u8df3\u8f6c\u5f53\u524d\u9636\u6bb5~");
                } else {
                    //失败
                    showToast("\u8fdb\u5165\u4e0b\u4e00\u9636\u6bb5\u5931\u8d25~");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("\u8fdb\u5165\u4e0b\u4e00\u9636\u6bb5\u5931\u8d25~");
            }
        });
    }

    private ImageView datingPhaseOneIcon;
    private TextView datingRestartText;
    private RelativeLayout bgLayout;
    private TextView datingSelectText;
    private ImageView announceIcon;
    private TextView announceView;
    private CountDownTimer countDownTimerA;

    /**
     * 相亲界面样式变更
     */
    public void setDatingChangeLayout(ChatRoomInfoDomain roomInfo) {
        // This runs only for the hand_pattern show type, and phases other than 1, 2 and 3 change
        // nothing. As in the good_voice layout, each phase sets the visibility of all six views.
        if (roomInfo != null && "hand_pattern".equals(roomInfo.getShowType())) {
            boolean isMicUser = presenter.isHost;
            long phase = roomInfo.getPhase();
            if (phase == 1) {
                //自我介绍阶段
                datingPhaseOneIcon.setVisibility(View.VISIBLE);
                datingRestartText.setVisibility(View.GONE);
                bgLayout.setVisibility(View.GONE);
                datingSelectText.setVisibility(View.VISIBLE);
                datingSelectText.setTextColor(Color.parseColor("#ffffff"));
                datingSelectText.setBackgroundResource(R.drawable.bg_round_textview5);
                announceIcon.setVisibility(View.GONE);
                announceView.setVisibility(View.VISIBLE);
                announceView.setText("\u516c\u5e03\u5fc3\u52a8");
                announceView.setTextColor(Color.parseColor("#ffffff"));
                announceView.setBackgroundResource(R.drawable.bg_round_textview5);
                if (isMicUser) {
                    datingSelectText.setText("\u70b9\u51fb\u8fdb\u5165\u5fc3\u52a8\u9009\u62e9");
                } else {
                    datingSelectText.setText("\u5fc3\u52a8\u9009\u62e9");
                }
            } else if (phase == 2) {
                //心动选择阶段
                datingPhaseOneIcon.setVisibility(View.GONE);
                datingRestartText.setVisibility(View.VISIBLE);
                bgLayout.setVisibility(View.VISIBLE);
                datingSelectText.setVisibility(View.GONE);
                announceIcon.setVisibility(View.GONE);
                announceView.setVisibility(View.VISIBLE);
                announceView.setTextColor(Color.parseColor("#ffffff"));
                announceView.setBackgroundResource(R.drawable.bg_round_textview5);
                if (isMicUser) {
                    announceView.setText("\u70b9\u51fb\u8fdb\u5165\u516c\u5e03\u5fc3\u52a8");
                    datingRestartText.setText("\u91cd\u65b0\u5f00\u59cb");
                    datingRestartText.setTextColor(Color.parseColor("#ffffff"));
                    datingRestartText.setBackgroundResource(R.drawable.bg_round_textview5);
                } else {
                    announceView.setText("\u516c\u5e03\u5fc3\u52a8");
                    datingRestartText.setText("\u81ea\u6211\u4ecb\u7ecd");
                    datingRestartText.setTextColor(Color.parseColor("#66ffffff"));
                    datingRestartText.setBackgroundResource(R.drawable.bg_round_textview6);
                }
                // The countdown is started in phase 2.
                refreshHandTimer();
            } else if (phase == 3) {
                //公布心动阶段
                datingPhaseOneIcon.setVisibility(View.GONE);
                datingRestartText.setVisibility(View.VISIBLE);
                datingRestartText.setTextColor(Color.parseColor("#ffffff"));
                datingRestartText.setBackgroundResource(R.drawable.bg_round_textview5);
                bgLayout.setVisibility(View.GONE);
                datingSelectText.setVisibility(View.VISIBLE);
                datingSelectText.setText("\u5fc3\u52a8\u9009\u62e9");
                datingSelectText.setTextColor(Color.parseColor("#66ffffff"));
                datingSelectText.setBackgroundResource(R.drawable.bg_round_textview6);
                announceIcon.setVisibility(View.VISIBLE);
                announceView.setVisibility(View.GONE);
                if (isMicUser) {
                    datingRestartText.setText("\u91cd\u65b0\u8fdb\u5165\u81ea\u6211\u4ecb\u7ecd");
                } else {
                    datingRestartText.setText("\u81ea\u6211\u4ecb\u7ecd");
                }
                // Phase 3 cancels countDownTimerA; the null check covers entering phase 3 before
                // any timer was made.
                if (countDownTimerA != null) {
                    countDownTimerA.cancel();
                }
            }
        }
    }

}
