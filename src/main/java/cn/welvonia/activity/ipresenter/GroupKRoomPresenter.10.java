package cn.welvonia.activity.ipresenter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSBaseActivity;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.YYSKRoomZhoubangActivity;
import cn.welvonia.activity.dialog.YYSSearchSongDialog;
import cn.welvonia.domain.ChatRoomExpenseInfoBean;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.DemandedSongDomain;
import cn.welvonia.domain.GiftBannerBean;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.LiveRoomBGMView;
import cn.welvonia.imp.LyricControlView;
import cn.welvonia.imp.impl.DecodeImpl;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.service.view.RoomMessageView;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.IFSServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.widget.AnimationImageView;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.GifMsgView;
import cn.welvonia.widget.RippleViewBossLayout;
import cn.welvonia.widget.RippleViewLayout;
import cn.welvonia.widget.flycotablayout.SlidingTabLayout;
import cn.ixteren.service.karaoke.NativeMrcParse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Presenter for the group K-room screen: seat animations, user and admin dialogs, lyrics, song
 * search and room lists. The queues are public so the activity can read and fill them directly.
 */
public class GroupKRoomPresenter extends BasePresnter implements
        IGroupKRoomPresenter, DecodeView, RoomMessageView {

    public Queue<String> avatarUrlQueue = new LinkedList<>();
    public Queue<String> extraUrlQueue = new LinkedList<>();
    public Queue<String> pendingGiftQueue = new LinkedList<>();

    private DemandedSongDomain currentSong;
    private YYSSearchSongDialog searchSongDialog;
    private LiveRoomBGMView bgmView;

    public List<ChatRoomMicPhoneDomain> micPhoneList;
    public boolean pendingFlag;
    public boolean hasSeatedUser = false;
    private int countdownSeconds = 0;

    private AlertDialog alertDialog2;
    private YYSKRoomZhoubangActivity zhoubangActivity;

    public boolean inOrderQueue;
    public Queue<String> chatQueue = new LinkedList<>();

    public ChatRoomMessaePresenter messagePresenter;
    private KRoomView roomView;
    private Activity activity3;

    public Queue<String> broadcastQueue = new LinkedList<>();

    private ChatRoomInfo chatRoomInfo;
    public String roomId;
    public Queue<GiftBannerBean> giftBannerQueue = new LinkedList<>();
    private ControlRippleLayout controlRippleLayout;
    private RippleViewLayout[] micLayouts;
    private RippleViewBossLayout bossMicLayout;

    private TextView queueCountText;
    private ImageButton btnExtra;
    private TextView hintText;
    private RelativeLayout contentLayout;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private RecyclerView recyclerView;

    /**
     * The cached avatar URL and nickname are cleared before the async lookup, so a reused holder
     * does not keep the previous user's values if the lookup fails or is slow.
     */
    public void bindUserInfo(final UserInfoHolder holder) {
        holder.avatarUrl = "";
        holder.nickname = "";

        IAccountServiceImpl.getInstance().unbindAccountById(
                holder.getDomain().getSsId(), new ICommonListener() {
                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        UserDomain userDomain = (UserDomain) t;
                        bindUser(userDomain);
                    }

                    public void bindUser(UserDomain domain) {
                        if (domain.getNickname() != null) {
                            holder.nicknameText.setText(domain.getNickname());
                            holder.nickname = domain.getNickname();
                        } else {
                            holder.nicknameText.setText("");
                        }
                        if (domain.getVipIsValid() == 1) {
                            holder.vipIcon.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance()
                                    .loadUrl(context, domain.getVipIcoUrl2(), 0,
                                            holder.vipIcon);
                        } else {
                            holder.vipIcon.setVisibility(View.GONE);
                        }
                        if (domain.getSex() == 1) {
                            holder.sexView.setBackgroundResource(R.drawable.bg_nan_img);
                        } else {
                            holder.sexView.setBackgroundResource(R.drawable.bg_nv_img);
                        }
                        holder.ageText.setText("" + domain.getAge());
                        // The profile image is requested at 58 by 58, and that sized URL is what
                        // holder.avatarUrl keeps.
                        String avatarUrl = YYSCOSClient.pullSizeImagePath(context,
                                domain.getProfilePath(), 58, 58);
                        holder.avatarUrl = avatarUrl;
                        ImageLoader.getInstance().loadCircleUrl(activity3, avatarUrl,
                                R.drawable.circle_head_default, holder.avatarView);
                        holder.skillLayout.setVisibility(domain.getSkillNum() == 0 ? View.GONE
                                : View.VISIBLE);
                    }
                });
    }

    public void bindSkillInfo(final UserInfoHolder holder) {
        UserSkillInfoImpl.getInstance().loadSkillModelsBySsId(
                holder.getDomain().getSsId() + "", new ICommonListener() {
                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        bindSkills((List<ChatUserSkillModelDomain>) t);
                    }

                    // An empty or null list leaves skillText as it was; otherwise names are joined
                    // with a space after each, e.g. "A B ".
                    public void bindSkills(List<ChatUserSkillModelDomain> list) {
                        StringBuffer sb = new StringBuffer();
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                ChatUserSkillModelDomain skillModel = list.get(i);

                                sb.append(skillModel.getSkillTypeName() + " ");
                            }
                            holder.skillText.setText(sb.toString());
                        }
                    }
                });
    }

    public void sendRoomMessage(String fromAccount, String toAccount, int type,
                                String content, long micPhoneIndex) {
        messagePresenter.sendCommodityPreview(fromAccount, toAccount, type,
                content, micPhoneIndex);
    }


    public void loadContributeList() {
        // The second argument picks the list: 1 here feeds setGongxianList, 2 in
        // loadContributeTotalList feeds setGongxianTotalList.
        IChatRoomServiceImpl.getInstance().banRoomUser(roomId, 1, new ICommonListener() {

            @Override
            public void onSuccess(Object t) {
                List<ChatRoomExpenseInfoBean> expenseList = (List<ChatRoomExpenseInfoBean>) t;
                handleContributeList(expenseList);
            }

            @Override
            public void onError(Exception e) {
                zhoubangActivity.setGongxianList(null);
            }

            public void handleContributeList(List<ChatRoomExpenseInfoBean> expenseList) {
                // Results are dropped when the list view is not showing.
                if (zhoubangActivity.isShowing()) {
                    zhoubangActivity.setGongxianList(expenseList);
                }
            }
        });
    }

    public void loadContributeTotalList() {
        IChatRoomServiceImpl.getInstance().banRoomUser(roomId, 2, new ICommonListener() {

            @Override
            public void onSuccess(Object t) {
                List<ChatRoomExpenseInfoBean> totalList = (List<ChatRoomExpenseInfoBean>) t;
                handleTotalList(totalList);
            }

            @Override
            public void onError(Exception e) {
                if (zhoubangActivity != null && zhoubangActivity.isShowing()) {
                    zhoubangActivity.setGongxianTotalList(null);
                }
            }

            public void handleTotalList(List<ChatRoomExpenseInfoBean> expenseList) {
                if (zhoubangActivity != null && zhoubangActivity.isShowing()) {
                    zhoubangActivity.setGongxianTotalList(expenseList);
                }
            }
        });
    }

    public void loadOnlineCount() {
        IChatRoomServiceImpl.getInstance().queryRoomRules(roomId, new ICommonListener() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess(Object t) {
                Long onlineUserCount = (Long) t;
                showOnlineCount(onlineUserCount);
            }

            public void showOnlineCount(Long onlineUserCount) {
                // A null count leaves the previous number on screen.
                if (onlineUserCount != null) {
                    hintText.setText("" + onlineUserCount);
                }
            }
        });
    }

    public void showUserActionDialog(final ChatRoomUserInfoDomain info, int sourceType) {
        final BaseDialog dialog = new BaseDialog(context, R.style.send_gift_dialog);
        dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        dialog.setContentView(R.layout.handle_onlineuser_dialog);
        dialog.setOffsetY(0);
        dialog.setWidthScale(0.0);
        // Sources 2 to 4 need 182dp for all rows; source 1 hides the admin row and needs 140dp;
        // any other source keeps the dialog's default height.
        switch (sourceType) {
            case 2:
            case 3:
            case 4:
                dialog.setHeightDp(182f);
                break;
            case 1:
                dialog.setHeightDp(140f);
                break;
        }
        dialog.alignBottom();
        dialog.show();
        final TextView adminView = (TextView) dialog.findViewById(R.id.tv_setAdmin);
        final TextView muteView = (TextView) dialog.findViewById(R.id.tv_banPost);
        TextView kickView = (TextView) dialog.findViewById(R.id.tv_kickRoom);
        TextView cancelView = (TextView) dialog.findViewById(R.id.tv_cancle);

        if (sourceType == 1) {
            adminView.setVisibility(View.GONE);
        }

        // Only admin types 1 and 0 get a label and listener; any other value leaves the admin row
        // with the layout's text and no action.
        int adminType = info.getAdminType();
        if (adminType == 1) {
            adminView.setText("取消管理员身份");
            adminView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    setRoomAdmin(0, info.getSsId());
                }
            });
        } else if (adminType == 0) {
            adminView.setText("设为管理员");
            adminView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    setRoomAdmin(1, info.getSsId());
                }
            });
        }

        if (info.getMuted() == 1) {
            muteView.setText("取消禁言");
        } else {
            muteView.setText("禁言发言");
        }
        muteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The flag is the new state: true mutes a user who is not muted now, false lifts
                // the mute.
                messagePresenter.markMuted(chatRoomInfo.getRoomId() + ""
                        , info.getAccId(), info.getMuted() != 1);
            }
        });

        kickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // 5 * 60 = 300 is passed as the kick length together with the user's seat, looked
                // up by ssId.
                kickUser(info.getSsId(), 5 * 60, info.getAccId(),
                        getMicrophoneIdBySsId(info.getSsId()));
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    //用户管理员身份的设置
    public void setRoomAdmin(final int type, final long userSsId) {//type参数----1：设置管理员,0：取消管理员
        IChatRoomServiceImpl.getInstance().queryRoomByOwner(roomId, type, userSsId, new ICommonListener() {
            @Override
            public void onSuccess(Object t) {
                Long status = (Long) t;
                handleAdminResult(status);
            }

            // Status 1 is success and 2 means no permission; anything else is a failure. The
            // online list is reloaded whatever the status, but not on error.
            public void handleAdminResult(Long status) {
                if (type == 1) {
                    if (status == 1) {
                        showToast("设置管理员成功");
                    } else if (status == 2) {
                        showToast("您目前没有该权限");
                    } else {
                        showToast("设置失败");
                    }
                } else {
                    if (status == 1) {
                        showToast("取消管理员成功");
                    } else if (status == 2) {
                        showToast("您目前没有该权限");
                    } else {
                        showToast("取消失败");
                    }
                }
                loadOnlineUsers();
            }

            @Override
            public void onError(Exception e) {
                showToast("设置失败");
            }
        });

    }


    public void showSongSearch(LiveRoomBGMView bgmView) {
        this.bgmView = bgmView;
        // The search dialog is built once and reused; reloadAll runs on every show to refresh its
        // contents.
        if (searchSongDialog == null) {
            searchSongDialog = new YYSSearchSongDialog(
                    (YYSBaseActivity) activity3, new SeletedSongCallBack());
        }
        searchSongDialog.show();
        searchSongDialog.reloadAll();
    }

    public void loadLyric(String lyricPath, int lyricType, String lyricName) {
        // Lyrics are stopped first, so a missing file, a failed parse or a lyric type other than 1
        // or 2 leaves them stopped rather than showing the old song.
        LyricControlView.getInstance().setPlaying(false);
        if (IFSServiceImpl.fileExists(lyricPath)) {
            if (lyricType == 1) {
                if (parseLyric(lyricPath, lyricName) < 0) {
                    LyricControlView.getInstance().setPlaying(false);
                } else {
                    LyricControlView.getInstance().setPlaying(true);
                }
            } else if (lyricType == 2) {
                if (NativeMrcParse.init(lyricPath) < 0) {
                    LyricControlView.getInstance().setPlaying(false);
                } else {
                    LyricControlView.getInstance().setPlaying(true);
                }
            }
        }
    }

    /**
     * Maps the parser's boolean to 0 or -1 so type 1 can be checked the same way as
     * NativeMrcParse.init, where a negative value means failure.
     */
    public int parseLyric(String lyricPath, String lyricName) {
        int code = LyricControlView.getInstance().getLyricParser().parse(lyricPath, lyricName) ? 0 : -1;
        return code;
    }


    public DemandedSongDomain getCurrentSongDomain() {
        return currentSong;
    }

    public void setCurrentSongDomain(DemandedSongDomain currentSong) {
        this.currentSong = currentSong;
    }


    @Override
    public void onDecodeFailed() {
        DialogUtils.dismissProgress();
    }

    @Override
    public void onDecodeFinished() {
        // bgmView is only set in showSongSearch, so decoding must not finish before that has run
        // at least once.
        bgmView.leaveChannel(DecodeImpl.getWavPath());
        DialogUtils.dismissProgress();
    }

    @Override
    public void updateProgress(int size) {
    }

    @Override
    public void onDecodeStart() {
        DialogUtils.showProgress(context, "加载中...");
    }


    public void showLimitedDialog(final DialogUtils.OnClickListener onClickListener) {
        if (alertDialog2 == null || !alertDialog2.isShowing() || !activity3.isFinishing()) {
            alertDialog2 = new AlertDialog.Builder(activity3).show();
            Window window = alertDialog2.getWindow();
            // The custom layout replaces the builder's content after show(), and the transparent
            // background removes the default frame behind it.
            window.setContentView(R.layout.alter_lefttimer_dialog);
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Not cancelable, so the button is the only way to close it; closing it stops the
            // countdown through the dismiss listener.
            alertDialog2.setCancelable(false);
            countdownView = (TextView) window.findViewById(R.id.content);
            TextView reasonView = (TextView) window.findViewById(R.id.reason);
            reasonView.setText("您被限制加入该房间");
            Button btn = (Button) window.findViewById(R.id.dialog_button);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog2.dismiss();
                    if (onClickListener != null) {
                        onClickListener.onConfirm();
                    }
                }
            });
            alertDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelCountdown();
                }
            });
            startCountdown();
        }
    }

    private TextView countdownView;
    /**
     * Null whenever no countdown is running; cancelCountdown resets it so the next start makes a
     * new timer.
     */
    MyCountdown countdownTimer = null;

    public void startCountdown() {
        // Ticks once a second, starting from countdownSeconds.
        countdownTimer = new MyCountdown(countdownSeconds, 1000L);
        countdownTimer.start();
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
    }


    public void sendPresetGift(int mode) {
        messagePresenter.sendMicrophoneMode(9, mode);
    }

    /**
     * @param content   图片路径
     * @param fromIndex 开始麦位
     * @param toIndex   结束麦位
     */
    private void playGiftAnimation(String content, int fromIndex, int toIndex) {
        if (content != null) {
            AnimationImageView view = new AnimationImageView(context);
            ImageLoader.getInstance().loadUrl(activity3, content, 0, view);

            int[] positionStart = new int[2];
            int[] positionEnd = new int[2];
            // The gift button's position is only a fallback start; any fromIndex in 0..9
            // overwrites it with that seat's centre, and if the button is null and the index is
            // out of range the start stays at (0, 0).
            ImageButton ibtGift = ((YYSGroupKRoomActivity) activity3).getGiftIbt();
            if (ibtGift != null) {
                ibtGift.getLocationInWindow(positionStart);
            }
            // Seat indexes map as 0 to controlRippleLayout, 1..8 to micLayouts[index - 1] and 9 to
            // bossMicLayout; the same mapping is used for the end point and in playZhiPaiGif.
            if (fromIndex == 0) {
                ControlRippleLayout fromLayout = controlRippleLayout;
                fromLayout.getLocationInWindow(positionStart);
                // Window location is the top-left corner, so half the size is added to aim at the
                // centre: a seat at (100, 400) that is 80 by 60 gives (140, 430).
                positionStart[0] += fromLayout.getWidth() / 2;
                positionStart[1] += fromLayout.getHeight() / 2;
            } else if (fromIndex > 0 && fromIndex <= 8) {
                RippleViewLayout fromLayout = micLayouts[fromIndex - 1];
                fromLayout.getLocationInWindow(positionStart);
                positionStart[0] += fromLayout.getWidth() / 2;
                positionStart[1] += fromLayout.getHeight() / 2;
            } else if (fromIndex == 9) {
                RippleViewBossLayout fromLayout = bossMicLayout;
                fromLayout.getLocationInWindow(positionStart);
                positionStart[0] += fromLayout.getWidth() / 2;
                positionStart[1] += fromLayout.getHeight() / 2;
            }

            if (toIndex == 0) {
                ControlRippleLayout toLayout = controlRippleLayout;
                toLayout.getLocationInWindow(positionEnd);
                positionEnd[0] += toLayout.getWidth() / 2;
                positionEnd[1] += toLayout.getHeight() / 2;
            } else if (toIndex > 0 && toIndex <= 8) {
                RippleViewLayout toLayout = micLayouts[toIndex - 1];
                toLayout.getLocationInWindow(positionEnd);
                positionEnd[0] += toLayout.getWidth() / 2;
                positionEnd[1] += toLayout.getHeight() / 2;
            } else if (toIndex == 9) {
                RippleViewBossLayout toLayout = bossMicLayout;
                toLayout.getLocationInWindow(positionEnd);
                positionEnd[0] += toLayout.getWidth() / 2;
                positionEnd[1] += toLayout.getHeight() / 2;
            }
            // Start and end are both lifted by 65dp so the image travels between points above the
            // seat centres.
            view.setStartPosition(new Point(positionStart[0], positionStart[1] - MyUtils.dpToPxByApp(65.0F)));
            ((ViewGroup) roomView.getSecondView()).addView(view);
            // The path bends through two thirds of the screen size, e.g. (720, 1280) on a 1080 by
            // 1920 screen.
            view.setCenterPosition(new Point(
                    MyUtils.getScreenWidth(context) * 2 / 3, MyUtils.getScreenHeight(context) * 2 / 3));
            view.setEndPosition(new Point(positionEnd[0], positionEnd[1] - MyUtils.dpToPxByApp(65.0F)));
            view.play();
        }
    }

    private void playZhiPaiGif(String url,
                               final int index, final int toSsid, final String fromAccId,
                               final String toAccId, final String staticUrl) {
        if (!StringUtils.isEmpty(url)) {
            ImageLoader.getInstance().preloadUrl(activity3, url, 0,
                    new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource,
                                                       Object model, Target<GifDrawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            StandardGifDecoder decoder =
                                    new StandardGifDecoder(
                                            new GifBitmapProvider(Glide.get(GroupKRoomPresenter.this.context).getBitmapPool()));
                            GifHeaderParser parser = new GifHeaderParser();
                            parser.setData(resource.getBuffer());
                            decoder.setData(parser.parseHeader(), resource.getBuffer());
                            final GifMsgView gifView;
                            // total duration of all frames
                            int duration = 0;
                            for (int i = 0; i < resource.getFrameCount(); i++) {
                                int temp = decoder.getDelay(i);
                                duration += temp;
                            }
                            if (index == 0) {
                                ControlRippleLayout layout = GroupKRoomPresenter.this.controlRippleLayout;
                                gifView = layout.getGifView();
                                layout.setLlZhiPaiVisibility(View.GONE);
                            } else if (index > 0 && index <= 8) {
                                RippleViewLayout layout = GroupKRoomPresenter.this.micLayouts[index - 1];
                                gifView = layout.getGifView();
                                layout.setLlZhiPaiVisibility(View.GONE);
                            } else if (index == 9) {
                                RippleViewBossLayout layout = GroupKRoomPresenter.this.bossMicLayout;
                                gifView = layout.getGifView();
                                layout.setLlZhiPaiVisibility(View.GONE);
                            } else {
                                // An index outside 0..9 has no seat view, so the GIF is not shown;
                                // returning false, like the other returns here, leaves Glide to
                                // deliver the resource to its target as usual.
                                return false;
                            }

                            gifView.setImageDrawable(resource);
                            gifView.setDuration(duration);
                            // Only the client whose current user is the recipient (toSsid) sends
                            // the result message below, so it goes out from that one client rather
                            // than from every client that plays the same animation; the other
                            // clients only update the seat image locally.
                            if (toSsid != Sheng.getInstance().getCurrentUser().getSsId()) {
                                gifView.setAnimatorFinishListener(new GifMsgView.AnimatorFinishListener() {
                                    @Override
                                    public void onAnimatorFinish() {
                                        if (!TextUtils.isEmpty(staticUrl)) {
                                            if (!TextUtils.isEmpty(fromAccId)
                                                    && !TextUtils.isEmpty(toAccId)) {
                                                if (index == 0) {
                                                    controlRippleLayout.setZhiPaiImage(toAccId, staticUrl);
                                                } else if (index > 0 && index <= 8) {
                                                    RippleViewLayout layout = micLayouts[index - 1];
                                                    layout.setZhiPaiImage(toAccId, staticUrl);
                                                } else if (index == 9) {
                                                    bossMicLayout.setZhiPaiImage(toAccId, staticUrl);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                gifView.setAnimatorFinishListener(new GifMsgView.AnimatorFinishListener() {
                                    @Override
                                    public void onAnimatorFinish() {
                                        if (!TextUtils.isEmpty(staticUrl)) {
                                            if (!TextUtils.isEmpty(fromAccId)
                                                    && !TextUtils.isEmpty(toAccId)) {

                                            } else {
                                                return;
                                            }
                                            if (index == 0) {
                                                controlRippleLayout.setZhiPaiImage(toAccId, staticUrl);
                                            } else if (index > 0 && index <= 8) {
                                                RippleViewLayout layout = micLayouts[index - 1];
                                                layout.setZhiPaiImage(toAccId, staticUrl);
                                            } else if (index == 9) {
                                                bossMicLayout.setZhiPaiImage(toAccId, staticUrl);
                                            }
                                            messagePresenter.sendExpressionWithStaticUrl(fromAccId, toAccId, staticUrl);
                                        } else {
                                            if (!TextUtils.isEmpty(fromAccId)
                                                    && !TextUtils.isEmpty(toAccId)) {
                                                messagePresenter.sendExpressionResult(fromAccId, toAccId);
                                            }
                                        }
                                    }
                                });
                            }
                            resource.start();
                            gifView.startAnimator();
                            return false;
                        }
                    });
        }

    }


    /**
     * Pass true to register userInfoObserver and false to remove it; each true call needs a
     * matching false call before the presenter is dropped.
     */
    public void observeUserInfo(boolean enable) {
        NIMClient.getService(UserServiceObserve.class)
                .observeUserInfoUpdate(userInfoObserver, enable);
    }


    public void sendSystemMessage(String newerAccountId, String aid, String content) {
        messagePresenter.sendExpression(newerAccountId, aid, content);
    }

    public void updateRoomAnnounce(String content) {
        // The result is ignored both ways, so the user gets no feedback when the announcement
        // update fails.
        IChatRoomServiceImpl.getInstance().setRoomCover(roomId, content, new ICommonListener() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onSuccess(Object t) {
            }
        });
    }
}
