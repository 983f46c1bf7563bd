package cn.welvonia.activity.ipresenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.PKResultDomain;
import cn.welvonia.im.account.AccountCache;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.service.view.KRoomView;
import cn.welvonia.service.view.RoomMessageView;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DensityUtil;
import cn.welvonia.utils.FullGiftUtil;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.ControlRippleLayout;
import cn.welvonia.widget.RippleViewBossLayout;
import cn.welvonia.widget.RippleViewLayout;

import com.airbnb.lottie.LottieAnimationView;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;

public class GroupKRoomPresenter extends BasePresnter implements IGroupKRoomPresenter, DecodeView, RoomMessageView {
    public interface ResultListener {
        void onResult();
    }

    private LottieAnimationView giftAnimationView;
    private RippleViewBossLayout bossMicLayout;
    private FrameLayout piaLayout;
    private FrameLayout pkBottomPanel;
    private ImageView pkBottomArrow;
    private FrameLayout pkBottomLayout;
    private ImageView pkBottomImage;
    private FrameLayout pkTopLayout;
    private ImageView pkTopImage;
    private ImageView pkTopGlow;
    private ImageView firstWinnerAvatar;
    private TextView firstWinnerName;
    private ImageView secondWinnerAvatar;
    private ImageView secondWinnerCrown;
    private TextView secondWinnerName;
    private ImageView thirdWinnerAvatar;
    private ImageView thirdWinnerCrown;
    private TextView thirdWinnerName;
    private ImageView fourthWinnerAvatar;
    private ImageView fourthWinnerCrown;
    private TextView fourthWinnerName;
    private FrameLayout firstRing;
    private FrameLayout secondRing;
    private FrameLayout thirdRing;
    private FrameLayout fourthRing;
    private TextView hintTextView;
    /**
     * Cleared after the first non-empty mic list, so the loading view is offered only once per
     * presenter.
     */
    private boolean isFirstLoad = true;
    MyCountdown countdownTimer = null;
    private KRoomView roomView;
    public boolean pendingFlag;
    public Queue<String> pendingGiftQueue = new LinkedList<>();
    public Queue<String> chatQueue = new LinkedList<>();
    public Queue<String> broadcastQueue = new LinkedList<>();
    public String roomId;
    public boolean hasSeatedUser = false;
    public boolean onMic;
    public ChatRoomInfoDomain roomInfo;
    public List<ChatRoomMicPhoneDomain> micPhoneList;
    /**
     * -1 means no seat. Values 1..8 are read as 1-based indexes into micLayouts.
     */
    public int currentMicIndex = -1;
    private Activity activity3;
    private RippleViewLayout[] micLayouts;
    private ControlRippleLayout controlRippleLayout;
    private RecyclerView messageList;
    private TwinklingRefreshLayout onlineRefreshLayout;
    private Button actionButton;
    private TextView statusText;
    private boolean bannerAnimating;

    private void showPkResults(List<PKResultDomain> domains, int isBig) {
        // isBig 1 selects the red ring set and 2 the plain set. Any other value leaves the ring
        // backgrounds as they were.
        if (1 == isBig) {
            firstRing.setBackgroundResource(R.drawable.bg_kroom_main_pk_win_ring_big_red);
            secondRing.setBackgroundResource(R.drawable.bg_kroom_main_pk_win_ring_red);
            thirdRing.setBackgroundResource(R.drawable.bg_kroom_main_pk_win_ring_red);
            fourthRing.setBackgroundResource(R.drawable.bg_kroom_main_pk_win_ring_red);
        }
        else if (2 == isBig) {
            firstRing.setBackgroundResource(R.drawable.bg_kroom_main_pk_win_ring_big);
            secondRing.setBackgroundResource(R.drawable.bg_kroom_main_pk_win_ring);
            thirdRing.setBackgroundResource(R.drawable.bg_kroom_main_pk_win_ring);
            fourthRing.setBackgroundResource(R.drawable.bg_kroom_main_pk_win_ring);
        }
        // With null results the slots keep their old contents, but the bottom panel is still shown
        // below. With an empty list all four slots fall back to the placeholder.
        if (null != domains) {
            if (domains.size() <= 0) {
                ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                        R.drawable.img_gkroom_plus_mic, firstWinnerAvatar);
                firstWinnerName.setText("");

                ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                        R.drawable.img_gkroom_plus_mic, secondWinnerAvatar);
                secondWinnerCrown.setVisibility(View.GONE);
                secondWinnerName.setText("");

                ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                        R.drawable.img_gkroom_plus_mic, thirdWinnerAvatar);
                thirdWinnerCrown.setVisibility(View.GONE);
                thirdWinnerName.setText("");

                ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                        R.drawable.img_gkroom_plus_mic, fourthWinnerAvatar);
                fourthWinnerCrown.setVisibility(View.GONE);
                fourthWinnerName.setText("");
            }
            else {
                // A crown appears on slots two to four only when at least one entry has a positive
                // fightNum and that slot's own fightNum is not positive. For example, fightNums
                // [5, 0, 0, 3] put crowns on the second and third slots only.
                boolean fightNumFlag = false;
                for (PKResultDomain item : domains) {
                    if (0 < item.getFightNum()) {
                        fightNumFlag = true;
                        break;
                    }
                }

                // The first entry always fills the first slot, whatever its ssId, and that slot
                // never gets a crown.
                PKResultDomain firstDomain = domains.get(0);
                String picFirstPath = YYSCOSClient.pullSizeImagePath(activity3,
                        firstDomain.getProFilePath(), 60, 60);
                ImageLoader.getInstance().loadImage(activity3, picFirstPath,
                        R.drawable.img_gkroom_plus_mic, firstWinnerAvatar);
                firstWinnerName.setText(firstDomain.getNickname());

                // Slots two to four are filled only when a second entry exists with a non-zero
                // ssId. Otherwise all three show the placeholder even if later entries exist.
                if (1 < domains.size() && 0 != domains.get(1).getSsId()) {
                    PKResultDomain secondDomain = domains.get(1);
                    if (0 == secondDomain.getSsId()) {
                        ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                                R.drawable.img_gkroom_plus_mic, secondWinnerAvatar);
                        secondWinnerCrown.setVisibility(View.GONE);
                        secondWinnerName.setText("");
                    }
                    else {
                        String picSecondPath = YYSCOSClient.pullSizeImagePath(activity3,
                                secondDomain.getProFilePath(), 60, 60);
                        ImageLoader.getInstance().loadImage(activity3, picSecondPath,
                                R.drawable.img_gkroom_plus_mic, secondWinnerAvatar);
                        secondWinnerName.setText(secondDomain.getNickname());
                        if (0 < secondDomain.getFightNum() || !fightNumFlag) {
                            secondWinnerCrown.setVisibility(View.GONE);
                        }
                        else {
                            secondWinnerCrown.setVisibility(View.VISIBLE);
                        }
                    }

                    if (2 < domains.size()) {
                        PKResultDomain thirdDomain = domains.get(2);
                        if (0 == thirdDomain.getSsId()) {
                            ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                                    R.drawable.img_gkroom_plus_mic, thirdWinnerAvatar);
                            thirdWinnerCrown.setVisibility(View.GONE);
                            thirdWinnerName.setText("");
                        }
                        else {
                            String picThirdPath = YYSCOSClient.pullSizeImagePath(activity3,
                                    thirdDomain.getProFilePath(), 60, 60);
                            ImageLoader.getInstance().loadImage(activity3, picThirdPath,
                                    R.drawable.img_gkroom_plus_mic, thirdWinnerAvatar);
                            thirdWinnerName.setText(thirdDomain.getNickname());
                            if (0 < thirdDomain.getFightNum() || !fightNumFlag) {
                                thirdWinnerCrown.setVisibility(View.GONE);
                            }
                            else {
                                thirdWinnerCrown.setVisibility(View.VISIBLE);
                            }
                        }

                        if (3 < domains.size()) {
                            PKResultDomain fourthDomain = domains.get(3);
                            if (0 == fourthDomain.getSsId()) {
                                ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                                        R.drawable.img_gkroom_plus_mic, fourthWinnerAvatar);
                                fourthWinnerCrown.setVisibility(View.GONE);
                                fourthWinnerName.setText("");
                            }
                            else {
                                String picFourthPath = YYSCOSClient.pullSizeImagePath(activity3,
                                        fourthDomain.getProFilePath(), 60, 60);
                                ImageLoader.getInstance().loadImage(activity3, picFourthPath,
                                        R.drawable.img_gkroom_plus_mic, fourthWinnerAvatar);
                                fourthWinnerName.setText(fourthDomain.getNickname());
                                if (0 < fourthDomain.getFightNum() || !fightNumFlag) {
                                    fourthWinnerCrown.setVisibility(View.GONE);
                                }
                                else {
                                    fourthWinnerCrown.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else {
                            ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                                    R.drawable.img_gkroom_plus_mic, fourthWinnerAvatar);
                            fourthWinnerCrown.setVisibility(View.GONE);
                            fourthWinnerName.setText("");
                        }
                    }
                    else {
                        ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                                R.drawable.img_gkroom_plus_mic, thirdWinnerAvatar);
                        thirdWinnerCrown.setVisibility(View.GONE);
                        thirdWinnerName.setText("");

                        ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                                R.drawable.img_gkroom_plus_mic, fourthWinnerAvatar);
                        fourthWinnerCrown.setVisibility(View.GONE);
                        fourthWinnerName.setText("");
                    }
                }
                else {
                    ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                            R.drawable.img_gkroom_plus_mic, secondWinnerAvatar);
                    secondWinnerCrown.setVisibility(View.GONE);
                    secondWinnerName.setText("");

                    ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                            R.drawable.img_gkroom_plus_mic, thirdWinnerAvatar);
                    thirdWinnerCrown.setVisibility(View.GONE);
                    thirdWinnerName.setText("");

                    ImageLoader.getInstance().loadResource(activity3, R.drawable.img_gkroom_plus_mic,
                            R.drawable.img_gkroom_plus_mic, fourthWinnerAvatar);
                    fourthWinnerCrown.setVisibility(View.GONE);
                    fourthWinnerName.setText("");
                }
            }
        }

        showPkBottomPanel();
    }

    private void showPkBottomPanel() {
        // The top and bottom PK panels are mutually exclusive: each show method hides the other
        // panel first.
        pkTopLayout.setVisibility(View.GONE);

        // Height is forced to 0 before the set starts, so the panel grows from nothing instead of
        // briefly showing at full size during the arrow pulse.
        FrameLayout.LayoutParams pkBottomLP = (FrameLayout.LayoutParams) pkBottomLayout.getLayoutParams();
        pkBottomLP.height = 0;
        pkBottomLayout.setLayoutParams(pkBottomLP);

        AnimatorSet arrowImgAnimatorSet = new AnimatorSet();

        ObjectAnimator downAnimatorX = ObjectAnimator.ofFloat(pkBottomArrow, "scaleX", new float[]{1.0f, 0.8f});
        downAnimatorX.setDuration(500);
        ObjectAnimator downAnimatorY = ObjectAnimator.ofFloat(pkBottomArrow, "scaleY", new float[]{1.0f, 0.8f});
        downAnimatorY.setDuration(500);

        ObjectAnimator upAnimatorX = ObjectAnimator.ofFloat(pkBottomArrow, "scaleX", new float[]{0.8f, 1.0f});
        upAnimatorX.setDuration(500);
        ObjectAnimator upAnimatorY = ObjectAnimator.ofFloat(pkBottomArrow, "scaleY", new float[]{0.8f, 1.0f});
        upAnimatorY.setDuration(500);

        // The animator targets a throwaway View only to produce a 0..1 value over 1000 ms. The
        // update listener turns that value into a height of 200dp times the value, so 0.5 gives
        // half of 200dp.
        ObjectAnimator showLayoutAnimator = ObjectAnimator.ofFloat(new View(activity3), "scaleX", new float[]{0.0f, 1.0f});
        showLayoutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting the full 200dp again on end makes the final height exact, whatever
                // rounding the last update frame produced.
                FrameLayout.LayoutParams pkBottomLP = (FrameLayout.LayoutParams) pkBottomLayout.getLayoutParams();
                pkBottomLP.height = DensityUtil.dip2px(activity3, 200.0f);
                pkBottomLayout.setLayoutParams(pkBottomLP);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FrameLayout.LayoutParams pkBottomLP = (FrameLayout.LayoutParams) pkBottomLayout.getLayoutParams();
                pkBottomLP.height = (int) ((float) DensityUtil.dip2px(activity3, 200.0f) * (float) animation.getAnimatedValue());
                pkBottomLayout.setLayoutParams(pkBottomLP);

                Log.debug("cass1", "mFLPKBottom height = "
                        + (int) ((float) DensityUtil.dip2px(activity3, 200.0f) * (float) animation.getAnimatedValue()));
            }
        });
        showLayoutAnimator.setDuration(1000);

        ObjectAnimator showImgAnimator = ObjectAnimator.ofFloat(pkBottomImage, "alpha", new float[]{0.0f, 1.0f});
        showImgAnimator.setDuration(500);

        // The interpolator is set on the set, so it applies to every child animator. The sequence
        // runs the arrow shrink (500 ms), the arrow grow (500 ms), the panel growth (1000 ms) and
        // the image fade (500 ms), 2.5 s in total.
        arrowImgAnimatorSet.setInterpolator(new DecelerateInterpolator());
        // The Y animators are tied to their X partners with with(), so all ordering is expressed
        // on the X animators alone.
        arrowImgAnimatorSet.play(downAnimatorX).with(downAnimatorY);
        arrowImgAnimatorSet.play(upAnimatorX).with(upAnimatorY);
        arrowImgAnimatorSet.play(upAnimatorX).after(downAnimatorX);
        arrowImgAnimatorSet.play(upAnimatorX).before(showLayoutAnimator);
        arrowImgAnimatorSet.play(showLayoutAnimator).before(showImgAnimator);

        pkBottomPanel.setVisibility(View.VISIBLE);
        arrowImgAnimatorSet.start();
    }

    private void showPkTopPanel() {
        pkBottomPanel.setVisibility(View.GONE);

        // Same pulse as the bottom panel without the height growth: shrink, grow, then the glow
        // fade, 500 ms each, 1.5 s in total.
        AnimatorSet arrowImgAnimatorSet = new AnimatorSet();

        ObjectAnimator downAnimatorX = ObjectAnimator.ofFloat(pkTopImage, "scaleX", new float[]{1.0f, 0.8f});
        downAnimatorX.setDuration(500);
        ObjectAnimator downAnimatorY = ObjectAnimator.ofFloat(pkTopImage, "scaleY", new float[]{1.0f, 0.8f});
        downAnimatorY.setDuration(500);

        ObjectAnimator upAnimatorX = ObjectAnimator.ofFloat(pkTopImage, "scaleX", new float[]{0.8f, 1.0f});
        upAnimatorX.setDuration(500);
        ObjectAnimator upAnimatorY = ObjectAnimator.ofFloat(pkTopImage, "scaleY", new float[]{0.8f, 1.0f});
        upAnimatorY.setDuration(500);

        ObjectAnimator showImgAnimator = ObjectAnimator.ofFloat(pkTopGlow, "alpha", new float[]{0.0f, 1.0f});
        showImgAnimator.setDuration(500);

        arrowImgAnimatorSet.setInterpolator(new DecelerateInterpolator());
        arrowImgAnimatorSet.play(downAnimatorX).with(downAnimatorY);
        arrowImgAnimatorSet.play(upAnimatorX).with(upAnimatorY);
        arrowImgAnimatorSet.play(upAnimatorX).after(downAnimatorX);
        arrowImgAnimatorSet.play(upAnimatorX).before(showImgAnimator);

        pkTopLayout.setVisibility(View.VISIBLE);
        arrowImgAnimatorSet.start();
    }

    // 手势模式下刷新麦位列表时的状态设置
    public void refreshHandPatternState() {
        // currentMicIndex is a 1-based seat number, so index 1..8 maps to micLayouts[0..7].
        // toMicId stays -1 when there is no usable seat, and then toMicId - 1 matches no index.
        if (null != micLayouts && null != roomInfo && "hand_pattern".equals(roomInfo.getShowType())) {
            long toMicId = -1;
            if (hasSeatedUser && 1 <= currentMicIndex && 8 >= currentMicIndex
                    && null != micLayouts[currentMicIndex - 1].getChatRoomMicPhoneDomain()) {
                toMicId = micLayouts[currentMicIndex - 1].getChatRoomMicPhoneDomain().getToMicrophoneId();
            }

            boolean isCharm;
            for (int i = 0; i < micLayouts.length; i++) {
                isCharm = MyUtils.isCharmSeat(micLayouts, i);

                // toMicId is also 1-based. Only the layout it points at gets the selected flag,
                // and indexes 2, 3, 6 and 7 get the second argument set to true.
                if (toMicId - 1 == i) {
                    if (2 == i || 3 == i || 6 == i || 7 == i) {
                        micLayouts[i].setSelectStateView(roomInfo.getPhase(), true, onMic, hasSeatedUser, true, isCharm);
                    }
                    else {
                        micLayouts[i].setSelectStateView(roomInfo.getPhase(), false, onMic, hasSeatedUser, true, isCharm);
                    }
                }
                else {
                    if (2 == i || 3 == i || 6 == i || 7 == i) {
                        micLayouts[i].setSelectStateView(roomInfo.getPhase(), true, onMic, hasSeatedUser, false, isCharm);
                    }
                    else {
                        micLayouts[i].setSelectStateView(roomInfo.getPhase(), false, onMic, hasSeatedUser, false, isCharm);
                    }
                }
            }
        }
    }

    // PK麦位状态更新
    public void setPKSitStateView(List<ChatRoomMicPhoneDomain> micPhoneDomainList) {
        if (null != micPhoneDomainList) {
            // Every seat receives the same PK phase. Only the first list entry is passed to the
            // activity, and an empty list updates the seats alone.
            if (null != micLayouts && null != roomInfo && "pk_pattern".equals(roomInfo.getShowType())) {
                for (int i = 0; i < micLayouts.length; i++) {
                    micLayouts[i].setPKStateView(roomInfo.getPkPhase());
                }

                if (0 < micPhoneDomainList.size()) {
                    ChatRoomMicPhoneDomain chatRoomMicPhoneDomain = micPhoneDomainList.get(0);
                    ((YYSGroupKRoomActivity) activity3).updatePkPhase(roomInfo.getPkPhase(), chatRoomMicPhoneDomain);
                }
            }
        }
    }

    // 抢好声状态更新
    public void refreshGoodVoiceState() {
        if (null != micLayouts && null != roomInfo && "good_voice".equals(roomInfo.getShowType())) {
            long toMicId = -1;
            // Same 1-based seat mapping as the hand pattern, but here indexes 4 to 7 get the
            // second argument set to true.
            if (hasSeatedUser && 1 <= currentMicIndex && 8 >= currentMicIndex
                    && null != micLayouts[currentMicIndex - 1].getChatRoomMicPhoneDomain()) {
                toMicId = micLayouts[currentMicIndex - 1].getChatRoomMicPhoneDomain().getToMicrophoneId();
            }
            for (int i = 0; i < micLayouts.length; i++) {
                if (toMicId - 1 == i) {
                    if (4 == i || 5 == i || 6 == i || 7 == i)
                        micLayouts[i].setGoodVoiceStateView(roomInfo.getPhase(), true, onMic, hasSeatedUser, true);
                    else
                        micLayouts[i].setGoodVoiceStateView(roomInfo.getPhase(), false, onMic, hasSeatedUser, true);
                } else {
                    if (4 == i || 5 == i || 6 == i || 7 == i) 
                        micLayouts[i].setGoodVoiceStateView(roomInfo.getPhase(), true, onMic, hasSeatedUser, false);
                    else
                        micLayouts[i].setGoodVoiceStateView(roomInfo.getPhase(), false, onMic, hasSeatedUser, false);
                }
            }

        }
    }

    public void resetMicAnimation(long formMicId, long toMicId) {
        int localMicId = getMicrophoneIdBySsId(formMicId);
        // Only seats 5 to 8 are reset. The host seat, seats 1 to 4 and the boss seat are left
        // alone.
        if (5 <= localMicId && 8 >= localMicId) {
            micLayouts[localMicId - 1].resetAnimation();
        }
    }

    public void playGiftAnimation() {
        FullGiftUtil.playAnimation(giftAnimationView);
    }

    public void updateTireDrawable(long tagSsId, String tirePath) {
        if (null != micLayouts && null != roomInfo && !"good_voice".equals(roomInfo.getShowType())) {
            // The local id maps 0 to the host control layout, 1..8 to micLayouts[id - 1] and 9 to
            // the boss layout. Other values change nothing, and good_voice rooms are skipped
            // entirely.
            int localMicId = getMicrophoneIdBySsId(tagSsId);
            if (0 == localMicId) {
                controlRippleLayout.setTireDrawable(tirePath, roomInfo);
            } 
            else if (1 <= localMicId && 8 >= localMicId) {
                micLayouts[localMicId - 1].setTireDrawable(tirePath, roomInfo);
            }
            else if (9 == localMicId) {
                bossMicLayout.setTireDrawable(tirePath, roomInfo);
            }
        }
    }
    
    public void fetchMicList(boolean result, final ResultListener listener) {
        // assign_order rooms use their own list call and skip the hand, PK and good-voice
        // refreshes. Each of those checks the show type itself, so the other branch can call all
        // three.
        if (null != roomInfo && "assign_order".equals(roomInfo.getShowType())) {
            IChatRoomServiceImpl.getInstance().getAssignOrderMicList(roomId, new ICommonListener() {
                @Override
                public void onSuccess(Object object) {
                    List<ChatRoomMicPhoneDomain> dataList = (List<ChatRoomMicPhoneDomain>) object;
                    applyResult(dataList);
                }

                public void applyResult(List<ChatRoomMicPhoneDomain> dataList) {
                    applyMicList(dataList, result, listener);
                }

                @Override
                public void onError(Exception exception) {
                    // On failure micPhoneList is emptied but the seat layouts keep what they
                    // showed, and the listener is not called.
                    micPhoneList.clear();
                    updateHostControls();
                }
            });
        }
        else {
            IChatRoomServiceImpl.getInstance().getMicList(roomId, 1, new ICommonListener() {
                @Override
                public void onSuccess(Object object) {
                    List<ChatRoomMicPhoneDomain> dataList = (List<ChatRoomMicPhoneDomain>) object;
                    applyResult(dataList);
                }

                public void applyResult(List<ChatRoomMicPhoneDomain> dataList) {
                    applyMicList(dataList, result, listener);
                    refreshHandPatternState();
                    setPKSitStateView(dataList);
                    refreshGoodVoiceState();
                }

                @Override
                public void onError(Exception exception) {
                    micPhoneList.clear();
                    updateHostControls();
                }
            });
        }
    }

    public void applyMicList(List<ChatRoomMicPhoneDomain> dataList, boolean result, ResultListener listener) {
        // Each slot starts out holding its own seat id, 0 for the host seat, 1..8 for the regular
        // seats and 9 for the boss seat. Occupied seats are overwritten with -1 further down
        // before refreshRipple reads the array.
        Long[] onMicPhoneList = new Long[]{0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L};
        if (null != dataList && 0 < dataList.size()) {
            micPhoneList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                // An ssId of 0 is an empty seat. It is applied to its layout but kept out of
                // micPhoneList and out of the occupied marking, and an empty seat 0 also clears
                // onMic.
                if (0 == dataList.get(i).getSsId()) {
                    int micId = dataList.get(i).getMicrophoneId();
                    if (dataList.get(i).getMicrophoneId() != 0) {
                        if (1 <= micId && 8 >= micId) {
                            micLayouts[micId - 1].setOnMicPhoneUser(dataList.get(i));
                        } else if (9 == micId) {
                            bossMicLayout.setOnMicPhoneUser(dataList.get(i));
                        }
                    } else {
                        onMic = false;
                    }
                } else {
                    micPhoneList.add(dataList.get(i));
                    if (dataList.get(i).getMicrophoneId() == 0) {
                        // onMic is only ever set while handling seat 0, so it tracks whether the
                        // current user holds the host seat, not any seat. The pia layout is shown
                        // only for the current user on seat 0 in pia_pattern rooms.
                        if (dataList.get(i).getSsId()
                                == Sheng.getInstance().getCurrentUser().getSsId()) {
                            onMic = true; // 自己在麦上
                            if (null != roomInfo && "pia_pattern".equals(roomInfo.getShowType()))
                                piaLayout.setVisibility(View.VISIBLE);
                            else
                                piaLayout.setVisibility(View.GONE);
                        } else {
                            onMic = false;
                        }
                        controlRippleLayout.setOnMicPhoneUser(dataList.get(i));
                    } else {
                        int microPhoneId = dataList.get(i).getMicrophoneId();
                        if (1 <= microPhoneId && 8 >= microPhoneId) {
                            // The mute flag is set before the user is assigned, for both regular
                            // and boss seats, so setOnMicPhoneUser runs with the flag already in
                            // place.
                            micLayouts[microPhoneId - 1].setMicMuit(true);
                            micLayouts[microPhoneId - 1].setOnMicPhoneUser(dataList.get(i));
                        } else if (9 == microPhoneId) {
                            bossMicLayout.setMicMuit(true);
                            bossMicLayout.setOnMicPhoneUser(dataList.get(i));
                        }
                    }
                    // Each reported seat marks its slot in onMicPhoneList as -1, so the microphone
                    // id must lie in 0..9 or the array index throws. Empty seats (ssId 0) never
                    // reach here and keep their own index; for example, with seats 0 and 3 taken,
                    // the array ends as {-1, 1, 2, -1, 4, 5, 6, 7, 8, 9}.
                    onMicPhoneList[dataList.get(i).getMicrophoneId()] = -1L;
                    if (dataList.get(i).getSsId() == AccountCache.getUserSsId()) {
                        MessageEvent event = new MessageEvent(9005);
                        event.setEventInt(dataList.get(i).getMicrophoneId());
                        EventBus.getDefault().c(event);
                    }
                }
            }
            // hasSeatedUser is recomputed after micPhoneList is rebuilt, so it reflects this
            // response, not the previous one.
            hasSeatedUser = hasSelfOnMic();
            // 仅首次加载且自己不在麦上时显示加载
            if (hasHostMic() && !isStreamPushEnabled() && isFirstLoad && !hasSeatedUser) {
                roomView.showLoading();
            }
            isFirstLoad = false;
            if (hasSeatedUser) {
                ((YYSGroupKRoomActivity)context).onSelfOnMic(); // 本地用户在麦上
            }
        }
        else {
            micPhoneList.clear();
            hasSeatedUser = hasSelfOnMic();
        }

        refreshRipple(onMicPhoneList, dataList);
        updateHostControls();
        // result picks between a full list refresh and an updateMicState(0) call on the activity.
        // The listener is called only after all UI updates, and it is never called from the error
        // paths in fetchMicList.
        if (result) {
            refreshMicList();
        }
        else {
            ((YYSGroupKRoomActivity)activity3).updateMicState(0);
        }

        if (null != listener) {
            listener.onResult();
        }
    }
}
