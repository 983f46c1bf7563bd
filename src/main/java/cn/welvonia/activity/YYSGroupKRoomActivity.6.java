package cn.welvonia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.Sheng;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.activity.screenshot.FileObserverUtils;
import cn.welvonia.activity.screenshot.SnapShotTakeCallBack;
import cn.welvonia.agora.AGEventHandler;
import cn.welvonia.agora.StreamingClient;
import cn.welvonia.agora.StubStreamingClient;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.domain.ShareRoomAttachment;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.IPiaRecordView;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.imp.LyricControlView;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.FinalConfing;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.AudioFilterWindow;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.EmojiTextView;
import cn.welvonia.widget.RippleViewBossLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YYSGroupKRoomActivity extends YYSBaseActivity implements View
        .OnClickListener, AGEventHandler, IPiaRecordView, LiveRoomBGMView, KRoomView {

    private String roomId;
    public GroupKRoomPresenter presenter;

    private ImageButton backButton;
    private ImageView coverImage;
    private ImageView favoriteIcon;
    private LinearLayout controlBar;
    private TextView controlNameView;
    private EmojiTextView emojiText;
    private TextView inRoomTextView;
    private LinearLayout controlLayout;
    private ControlRippleLayout rippleLayout;
    private ImageView handIcon;
    private TextView handStatusText;
    private TextView handTimeText;
    private TextView pkStatusText;
    private RippleViewBossLayout bossRippleLayout;
    private ImageView extraIcon;
    private SurfaceView playSurfaceView;
    private AudioFilterWindow audioFilterWindow;
    private BaseDialog baseDialog;
    private CountDownTimer handTimer;
    private CountDownTimer pkTimer;
    /**
     * Last remaining PK time seen by the timer, in milliseconds.
     */
    private long pkRemainingMillis;
    private TimeCount callTimer;
    private boolean favorited;
    private boolean isLyricShown = false;
    public boolean accompanying = false;

    /**
     * Static, so every instance of this activity shares it and it outlives each one.
     */
    public static Map<Long, GiftDomain> giftDomainMap = new HashMap<>();
    public ImageButton closeButton2;
    public View lyricLayout;
    List<ChatRoomMicPhoneDomain> micPhoneList;

    private StreamingClient streamingClient = null;

    /**
     * Cooldown for the summon button. While it ticks, the button is not clickable and shows the
     * seconds left. The seconds are also written to the room cache so the value is kept outside
     * this activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            callLayout.setClickable(false);
            // Whole seconds, truncated: 2,500 ms left shows "2s" and caches 2.
            callText.setText(millisUntilFinished / 1000 + "s");
            Sheng.getRoomTempCache().setCallSurplusSecond(millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            // Finishing clears the cached seconds to 0 and makes the button clickable again.
            callText.setText("\u53ec\u5524");
            callLayout.setClickable(true);
            Sheng.getRoomTempCache().setCallSurplusSecond(0L);
        }
    }

    /**
     * Updates the hand-raise widgets for the given PK status. It does nothing unless the room's
     * show type is "hand_pattern". Status 1 needs a non-null list, and statuses other than 1 to 5
     * leave the views as they are.
     */
    public void updateHandPattern(int pkStatus, List<ChatRoomMicPhoneDomain> chatRoomMicPhoneDomains) {

        ChatRoomInfoDomain roomInfo = presenter.getRoomInfo();
        if (roomInfo == null || !"hand_pattern".equals(roomInfo.getShowType())) {
            return;
        }
        boolean onMic = presenter.onMic;
        boolean hasSeatedUser = presenter.hasSeatedUser;

        if (pkStatus == 1) {
            if (chatRoomMicPhoneDomains != null) {
                if (!hasSeatedUser) {
                    // whether the current user is already in the list
                    boolean selfOnMic = false;
                    for (ChatRoomMicPhoneDomain micPhone : chatRoomMicPhoneDomains) {
                        // Null entries are skipped. The match is on the current user's ssId from
                        // AppConfig.
                        if (micPhone != null && micPhone.getSsId() == AppConfig.getSsId()) {
                            selfOnMic = true;
                            break;
                        }
                    }
                    if (!selfOnMic) {
                        handIcon.setVisibility(View.VISIBLE);
                        handStatusText.setVisibility(View.GONE);
                    } else {
                        handIcon.setVisibility(View.GONE);
                        handStatusText.setVisibility(View.VISIBLE);
                        handStatusText.setText("\u5df2\u53c2\u52a0");
                    }
                } else {
                    if (onMic) {
                        handIcon.setVisibility(View.GONE);
                        handStatusText.setVisibility(View.VISIBLE);
                        // The count is the list size, so an empty list shows 0.
                        handStatusText.setText(chatRoomMicPhoneDomains.size() + "\u4eba\u7b49\u5f85\u53c2\u4e0e");
                    } else {
                        handIcon.setVisibility(View.GONE);
                        handStatusText.setVisibility(View.VISIBLE);
                        handStatusText.setText("\u5df2\u53c2\u52a0");
                    }
                }
            }

        } else if (pkStatus == 2) {
            handIcon.setVisibility(View.GONE);
            handStatusText.setVisibility(View.VISIBLE);
            handStatusText.setText("0\u4eba\u7b49\u5f85\u53c2\u4e0e");

        } else if (pkStatus == 3 || pkStatus == 4 || pkStatus == 5) {

            // Statuses 3, 4 and 5 all bring the raise-hand icon back.
            handIcon.setVisibility(View.VISIBLE);
            handStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the hand-raise time left. When it runs out, a user on the mic pushes hand status 3 to
     * the server.
     */
    private void startHandCountdown(final ChatRoomInfoDomain chatRoomInfoDomain) {

        long handSecondTime = chatRoomInfoDomain.getHandSecondTime();

        // The hand countdown only runs for 1 to 300 seconds. Zero, negative or larger values count
        // as already expired: the text shows 00:00, and a user on the mic sends hand status 3 at
        // once.
        if (300 >= handSecondTime && 0 < handSecondTime) {

            // Cancel the old timer first, otherwise two timers would write the same text and both
            // call setHandStatus when they finish.
            if (handTimer != null) {
                handTimer.cancel();
            }

            // Seconds become milliseconds, e.g. 90 s gives a 90,000 ms timer. The 200 ms tick
            // keeps the whole-second text within a fifth of a second of the true time. 89,800 ms
            // left shows as 89 s.
            handTimer = new CountDownTimer(handSecondTime * 1000, 200) {

                @Override
                public void onTick(long millisUntilFinished) {
                    handTimeText.setText(MyUtils.formatSeconds(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // when the countdown ends the host moves the hand status on
                    if (presenter.onMic) {
                        IChatRoomServiceImpl.getInstance().setHandStatus(roomId, 3, new ICommonListener<Long>() {
                            @Override
                            public void onSuccess(Long result) {
                                handleResult(result);
                            }


                            public void handleResult(Long result) {

                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
                    }

                }
            };
            handTimer.start();


        } else {
            handTimeText.setText("00:00");

            if (presenter.onMic) {
                IChatRoomServiceImpl.getInstance().setHandStatus(roomId, 3, new ICommonListener<Long>() {
                    @Override
                    public void onSuccess(Long result) {
                        handleResult(result);
                    }


                    public void handleResult(Long result) {

                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
        }
    }

    /**
     * Shows the PK time left. When it runs out, a user on the mic pushes the next PK phase.
     */
    private void startPkCountdown(final ChatRoomInfoDomain chatRoomInfoDomain) {

        long pkSecondTime = chatRoomInfoDomain.getPkSecondTime();
        // The phase is captured when the timer starts, so onFinish acts on that phase even if the
        // room moves on later. Phase 2 moves to 3, phase 3 moves to 1, and any other phase sends
        // nothing.
        final long pkPhase = chatRoomInfoDomain.getPkPhase();

        if (pkSecondTime > 0) {

            if (pkTimer != null) {
                pkTimer.cancel();
            }

            pkTimer = new CountDownTimer(pkSecondTime * 1000, 200) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Kept so that a later call with no PK time left only advances the phase when
                    // the previous countdown had at most 1000 ms to go. The field is never reset
                    // and starts at 0, so a call before any tick also passes.
                    pkRemainingMillis = millisUntilFinished;
                    pkStatusText.setText(MyUtils.formatSeconds(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // when the countdown ends the host moves the PK phase on
                    if (presenter.onMic) {
                        if (pkPhase == 2) {
                            IChatRoomServiceImpl.getInstance().setPkPhase(roomId, 3, new ICommonListener<Long>() {
                                @Override
                                public void onSuccess(Long result) {
                                    handleResult(result);

                                }


                                public void handleResult(Long result) {
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });
                        } else if (pkPhase == 3) {
                            IChatRoomServiceImpl.getInstance().setPkPhase(roomId, 1, new ICommonListener<Long>() {
                                @Override
                                public void onSuccess(Long result) {
                                    handleResult(result);

                                }

                                public void handleResult(Long result) {
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });

                        }
                    }
                }
            };
            pkTimer.start();
        } else {
            pkStatusText.setText("00:00");
            if (presenter.onMic) {
                // Advances the phase only when the last countdown seen here was within a second of
                // its end. This is the same 2 to 3 and 3 to 1 mapping that onFinish uses.
                if (pkPhase == 2 && pkRemainingMillis <= 1000) {
                    IChatRoomServiceImpl.getInstance().setPkPhase(roomId, 3, new ICommonListener<Long>() {
                        @Override
                        public void onSuccess(Long result) {
                            handleResult(result);
                        }


                        public void handleResult(Long result) {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                } else if (pkPhase == 3 && pkRemainingMillis <= 1000) {
                    IChatRoomServiceImpl.getInstance().setPkPhase(roomId, 1, new ICommonListener<Long>() {
                        @Override
                        public void onSuccess(Long result) {
                            handleResult(result);

                        }

                        public void handleResult(Long result) {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });

                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void takePhoto() {

        // On a device without a camera, no intent is sent, but the dialog is still dismissed.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(FinalConfing.CAMERA_PHOTO_PATH)));
            // Request code 3004 marks a camera result and 3003 a gallery result. onActivityResult
            // must use the same numbers.
            startActivityForResult(intent2, 3004);
        }
        baseDialog.dismiss();
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        PackageManager pManager = getPackageManager();
        // fall back to GET_CONTENT when no gallery handles ACTION_PICK
        if (intent.resolveActivity(pManager) == null) {
            // Both paths use 3003, so the result is handled the same way whichever app answers.
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 3003);
        } else {
            startActivityForResult(intent, 3003);
        }
        baseDialog.dismiss();
    }

    /**
     * Only acts while accompaniment is on, so repeated calls do nothing. The three null-checked
     * views may be absent, and the others are assumed present.
     */
    public void stopAccompaniment() {
        if (accompanying) {
            controlBar.setVisibility(View.VISIBLE);
            rippleLayout.setVisibility(View.VISIBLE);
            if (controlNameView != null) {
                controlNameView.setVisibility(View.VISIBLE);
            }
            if (extraIcon != null) {
                extraIcon.setVisibility(View.VISIBLE);
            }
            if (bossRippleLayout != null) {
                bossRippleLayout.setVisibility(View.VISIBLE);
            }
            lyricLayout.setVisibility(View.GONE);
            closeButton2.setVisibility(View.GONE);
            restoreControls();
            isLyricShown = false;
            // Mixing is stopped and the lyric state is cleared before the flag goes false. The
            // end-of-music path in initStreamingClient restores the same views but leaves these
            // two steps out.
            audioPreProcessing.stopMusicmixing();
            accompanying = false;
            LyricControlView.getInstance().setDemandedSongDomain(null);
            LyricControlView.getInstance().setPlaying(false);

            updateEmulatorLayout();
        }
    }

    /**
     * The second value is in seconds. A new timer ticks every 1000 ms. An existing timer is
     * reused: its text is refreshed right away with the new value, then start() runs it again.
     */
    public void startCallTimer(long second) {
        if (callTimer == null) {
            callTimer = new TimeCount(second * 1000, 1000);
        } else {
            callTimer.onTick(second * 1000);
        }
        callTimer.start();
    }

    public void refreshCallTimer() {
        IChatRoomServiceImpl.getInstance().getRoomInfo(roomId,
                new ICommonListener<ChatRoomInfoDomain>() {
                    @Override
                    public void onSuccess(ChatRoomInfoDomain info) {
                        handleRoomInfo(info);
                    }


                    public void handleRoomInfo(ChatRoomInfoDomain info) {
                        // Restarts the call timer only when the server reports seconds left above
                        // 0.
                        if (info != null && info.getCallSurplusSecond() > 0) {
                            startCallTimer(info.getCallSurplusSecond());
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    public void refreshHandTimer() {
        IChatRoomServiceImpl.getInstance().getRoomInfo(roomId,
                new ICommonListener<ChatRoomInfoDomain>() {
                    @Override
                    public void onSuccess(ChatRoomInfoDomain info) {
                        handleRoomInfo(info);
                    }


                    public void handleRoomInfo(ChatRoomInfoDomain info) {
                        // Any non-null info goes to startHandCountdown. A hand time of 0 there
                        // triggers the immediate status 3 push for a user on the mic.
                        if (info != null) {
                            startHandCountdown(info);
                        }

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    public void refreshPkTimer() {
        IChatRoomServiceImpl.getInstance().getRoomInfo(roomId,
                new ICommonListener<ChatRoomInfoDomain>() {
                    @Override
                    public void onSuccess(ChatRoomInfoDomain info) {
                        handleRoomInfo(info);
                    }


                    public void handleRoomInfo(ChatRoomInfoDomain info) {
                        if (info != null) {
                            startPkCountdown(info);
                        }

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }


    /**
     * Updates only the field and the icon. The server is not called.
     */
    public void setFavorite(boolean favorited) {
        this.favorited = favorited;
        if (favorited) {
            favoriteIcon.setImageResource(cn.welvonia.R.drawable.img_gkroom_favorite_selected);
        } else {
            favoriteIcon.setImageResource(cn.welvonia.R.drawable.img_gkroom_favorite_no);
        }
    }

    private void toggleFavorite() {
        // Cancelling a favorite asks for confirmation first, while adding one does not.
        if (favorited) {
            DialogUtils.showConfirmDialog(this, "\u60a8\u786e\u5b9a\u8981\u53d6\u6d88\u6536\u85cf\u8be5\u623f\u95f4\uff1f",
                    new DialogUtils.ClickListener() {
                        @Override
                        public void onConfirm() {
                            IChatRoomServiceImpl.getInstance().cancelFavoriteRoom(roomId, new ICommonListener<Long>() {
                                @Override
                                public void onSuccess(Long result) {
                                    handleResult(result);
                                }


                                public void handleResult(Long result) {
                                    // Only a result of exactly 1 counts as success. The cache then
                                    // stores favorite state 2 after a cancel and 1 after adding.
                                    if (result != null && result == 1) {
                                        showToast("\u53d6\u6d88\u6536\u85cf\u6210\u529f~");
                                        Sheng.getRoomTempCache().setFavoriteState(2L);
                                        setFavorite(false);
                                    } else {
                                        showToast("\u53d6\u6d88\u6536\u85cf\u5931\u8d25~");
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    showToast("\u53d6\u6d88\u6536\u85cf\u5931\u8d25~");
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else {
            IChatRoomServiceImpl.getInstance().favoriteRoom(roomId, new ICommonListener<Long>() {
                @Override
                public void onSuccess(Long result) {
                    handleResult(result);
                }

                public void handleResult(Long result) {
                    if (result != null && result == 1) {
                        showToast("\u6536\u85cf\u6210\u529f~");
                        Sheng.getRoomTempCache().setFavoriteState(1L);
                        setFavorite(true);
                    } else {
                        showToast("\u6536\u85cf\u5931\u8d25~");
                    }
                }

                @Override
                public void onError(Exception e) {
                    showToast("\u6536\u85cf\u5931\u8d25~");
                }
            });
        }
    }

    /**
     * @param content text of the summons
     */
    private void summonUsers(String content) {
        // Room cards go out before the server call and do not depend on its result.
        sendRoomShareToUsers(content);
        IChatRoomServiceImpl.getInstance().callRoomUsers(roomId, content, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Long) result);
            }

            public void handleResult(Long result) {
                // Only a result above 3 counts as a successful summons. The result is then taken
                // as the cooldown in seconds, e.g. 60 starts a 60 s call timer. A result of null
                // or 0 to 3 shows no toast and starts no timer.
                if (result != null && result > 3) {
                    showToast("\u53ec\u5524\u6210\u529f~");
                    startCallTimer(result);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void sendRoomShareToUsers(final String content) {
        IChatRoomServiceImpl.getInstance().getOnlineUsers(roomId, 0, 50, new ICommonListener<List<ChatRoomUserInfoDomain>>() {
            @Override
            public void onSuccess(List<ChatRoomUserInfoDomain> result) {
                handleList(result);
            }


            public void handleList(final List<ChatRoomUserInfoDomain> list) {
                if (list != null && list.size() > 0) {

                    // send a room card to each user, half a second apart
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppConfig.setBatchSending(true);
                            // The room info is read once, so every card in the batch carries the
                            // same title, image and show id.
                            ChatRoomInfoDomain roomInfo = presenter.getRoomInfo();
                            for (ChatRoomUserInfoDomain user : list) {
                                // The IM account is "ss" followed by the ssId, e.g. ssId 1024
                                // gives "ss1024".
                                sendRoomCard("ss" + user.getSsId(), content, roomInfo);
                                SystemClock.sleep(500);
                            }
                            AppConfig.setBatchSending(false);
                        }
                    }).start();

                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    public void sendRoomCard(String account, String content, ChatRoomInfoDomain roomInfo) {
        long userId = Sheng.getInstance().getCurrentUser().getSsId();
        // Long.parseLong throws NumberFormatException if roomId is null or not numeric. With no
        // room info, the card carries show id 0, an empty image and a fixed title string.
        ShareRoomAttachment attachment = new ShareRoomAttachment(userId, Long.parseLong
                (roomId), roomInfo == null ? 0 : roomInfo.getShowId(), roomInfo == null ? "\u623f\u95f4" :
                roomInfo.getRoomTitle(), roomInfo == null ? "" :
                roomInfo.getRoomImage(), content, 2);
        IMMessage messageCustom = MessageBuilder.createCustomMessage(account, SessionTypeEnum
                .P2P, attachment);
        sendPrivateMessage(messageCustom, false);
    }

    private Map<String, Object> buildRemoteExtension() {
        UserDomain currentUser = new UserDomain();
        Map<String, Object> extension = new HashMap<>();
        extension.put("nickName", currentUser.getNickname());
        extension.put("userPrifileUrl", currentUser.getProfilePath());
        extension.put("vip", -1);
        extension.put("vipIcoUrl", "");
        extension.put("vipIcoUrl2", "");
        extension.put("vip_valid", 0);
        extension.put("familyid", "-1");
        extension.put("familyname", "");
        return extension;
    }

    public void sendPrivateMessage(final IMMessage message, boolean resend) {
        // The extension is rebuilt and replaces any existing one on every send, resends included.
        message.setRemoteExtension(buildRemoteExtension());

        NIMClient.getService(MsgService.class).sendMessage(message, resend).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.d("NIM", "\u79c1\u4fe1\u53d1\u9001\u6210\u529f");
            }

            @Override
            public void onFailed(int code) {
                Log.d("NIM", "\u79c1\u4fe1\u53d1\u9001\u5931\u8d25 code : " + code);
            }

            @Override
            public void onException(Throwable exception) {
                Log.d("NIM", "\u79c1\u4fe1\u53d1\u9001\u5f02\u5e38" + exception.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is set before watching starts, so the first screenshot event already has a
        // handler.
        FileObserverUtils.setSnapShotCallBack(new SnapShotTakeCallBack(this));
        FileObserverUtils.startWatching();

        presenter.observeUserInfo(true);

        presenter.refreshMicStatus();

        presenter.loadOnlineUsers();
        presenter.refreshRoomInfo();
        presenter.loadOnlineCount();

        // The mic list is fetched only when it is null or empty. Otherwise the list already held
        // is kept.
        if (micPhoneList == null || (micPhoneList != null && micPhoneList.size() == 0)) {
            presenter.fetchMicList(true, null);
        }


    }

    private void initStreamingClient() {

        // The client has to be attached to audioPreProcessing before registerPreProcessing. Keep
        // the listener and the attach in this order.
        streamingClient = new StubStreamingClient(pushStreamKits);

        streamingClient.setMusicStateListener(new StubStreamingClient.MusicStateListener() {

            @Override
            public void onMusicStateChanged(long duration, long currentPostion, boolean isOver) {
                // The music callback's thread is not fixed, so all view work is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isOver) {
                            controlBar.setVisibility(View.VISIBLE);
                            rippleLayout.setVisibility(View.VISIBLE);
                            if (controlNameView != null) {
                                controlNameView.setVisibility(View.VISIBLE);
                            }
                            if (extraIcon != null) {
                                extraIcon.setVisibility(View.VISIBLE);
                            }
                            if (bossRippleLayout != null) {
                                bossRippleLayout.setVisibility(View.VISIBLE);
                            }
                            lyricLayout.setVisibility(View.GONE);
                            closeButton2.setVisibility(View.GONE);
                            restoreControls();
                            isLyricShown = false;
                            accompanying = false;
                            updateEmulatorLayout();
                        } else {
                            // Each progress report also sets accompanying to true, so playback
                            // started elsewhere is still tracked here.
                            LyricControlView.getInstance().setProgress(currentPostion);
                            accompanying = true;
                            LyricControlView.getInstance().setPlaying(accompanying);
                        }
                    }
                });

            }

        });

        audioPreProcessing.setStreamingClient(streamingClient);
        audioPreProcessing.registerPreProcessing();
        audioPreProcessing.enableMicGain(0);
        audioPreProcessing.setAudioEffect(0);

        // get the volume when audio pre process
        audioPreProcessing.setAccompyVolValue(AppConfig.getAccompanyVolume());
        audioPreProcessing.setMicVolValue(AppConfig.getMicVolume());
    }


    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onLeaveChannel() {
        if (!isFinishing()) {
            if (!isStreamPlaying()) {
                String playUrlTemp = String.format("%s.live.example/live/room%s", "http://pullhdl", roomId);
                pullStreamService.startPlay(playUrlTemp, playSurfaceView);
            }
        }
    }


}
