/*
 * Shows one user's profile data: onCreateView reads the user id from the arguments, binds the
 * views and requests the user info asynchronously, and the callback fills in id, birthday,
 * constellation, signature and voice signature, then prepares a single reusable MediaPlayer for
 * that voice. Each onResume reloads the received-gift grid and up to three contributor avatars
 * through service callbacks that write straight into the bound views. Tapping the voice area
 * starts or pauses playback and posts messages to UIHandler, which cycles three icon frames every
 * 500 ms while the player is playing. onPause pauses the player and onDestroy releases it, and the
 * handler checks for that through getVoiceMediaPlayer.
 */
package cn.welvonia.activity.tabfragment;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSKRoomZhoubangActivity;
import cn.welvonia.activity.YYSUserVoiceSignRecordActivity;
import cn.welvonia.adapter.UserGiftGridAdapter;
import cn.welvonia.domain.ChatRoomExpenseInfoBean;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.RoomUtil;
import cn.welvonia.utils.StringUtils;
import cn.welvonia.utils.VideoCacheUtil;
import cn.welvonia.widget.FullyGridLayoutManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDataFragment extends BaseFragment implements View.OnClickListener {
    private UserGiftGridAdapter giftAdapter;
    /**
     * Passed to the adapter at construction; loadGifts clears and refills this same instance and
     * then calls notifyDataSetChanged instead of creating a new list.
     */
    private List<GiftDomain> gifts = new ArrayList<>();

    /**
     * Read from the "key" argument in onCreateView and stays 0 when there are no arguments; every
     * loader and the own-profile check use it.
     */
    private long userId;

    private TextView idText;
    private TextView birthText;
    private TextView starText;
    private TextView signatureText;
    private RecyclerView giftRecycler;
    private TextView acceptGiftText;
    private View topStarView;
    private ImageView headImage1;
    private ImageView headImage2;
    private ImageView headImage3;

    private RelativeLayout voiceLayout;
    private ImageView voicePlayIcon;
    private TextView voiceLengthText;
    private ImageView editVoiceIcon;
    private TextView noVoiceText;

    private MediaPlayer voicePlayer;
    /**
     * Set true only by the prepared listener; toggleVoicePlayback will not start or pause the
     * player until it is true.
     */
    private boolean voicePrepared;
    private String voiceUrl;
    /**
     * Copied from the audio duration only when that duration is positive, so 0 means no voice
     * signature, which toggleVoicePlayback checks.
     */
    private long voiceDuration;

    private UIHandler handler;
    private YYSKRoomZhoubangActivity zhoubangActivity;

    /**
     * putLong takes a primitive long, so the boxed uid is unboxed here and a null uid throws
     * NullPointerException.
     */
    public static UserDataFragment newInstance(Long uid) {
        UserDataFragment fragment = new UserDataFragment();
        Bundle args = new Bundle();
        args.putLong("key", uid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_data, container, false);
        if (getArguments() != null) {
            this.userId = getArguments().getLong("key");
        }
        // Built with the profile's user id as its room id before the views are bound, so the
        // top-star click in onClick can show it straight away.
        zhoubangActivity = new YYSKRoomZhoubangActivity(getActivity(), null, null, 3);
        zhoubangActivity.setRoomId(this.userId);
        initViews(view);
        // The request is asynchronous and its callback writes into the views, so it must run after
        // initViews has bound them.
        loadUserInfo();
        return view;
    }

    private void initViews(View view) {

        // Created before any click can happen, because toggleVoicePlayback posts animation
        // messages to it.
        this.handler = new UIHandler(this);

        this.idText = (TextView) findView(view, R.id.tv_data_id);
        this.birthText = (TextView) findView(view, R.id.tv_data_birth);
        this.starText = (TextView) findView(view, R.id.tv_data_star);
        this.signatureText = (TextView) findView(view, R.id.tv_data_signature);

        this.acceptGiftText = (TextView) findView(view, R.id.tv_acceptGift);
        this.giftRecycler = (RecyclerView) findView(view, R.id.mRecyclerView);
        this.topStarView = findView(view, R.id.fra_top_star);
        this.headImage1 = (ImageView) findView(view, R.id.iv_head_top1);
        this.headImage2 = (ImageView) findView(view, R.id.iv_head_top2);
        this.headImage3 = (ImageView) findView(view, R.id.iv_head_top3);

        this.voiceLayout = (RelativeLayout) findView(view, R.id.layout_user_info_voice);
        this.voicePlayIcon = (ImageView) findView(view, R.id.iv_user_info_voice_play);
        this.voiceLengthText = (TextView) findView(view, R.id.tv_user_info_voice_length);
        this.noVoiceText = (TextView) findView(view, R.id.tv_noVoice);
        this.editVoiceIcon = (ImageView) findView(view, R.id.iv_edit_voice);


        // Four gift columns; nested scrolling is turned off so the grid does not scroll on its own
        // inside the surrounding page.
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(getContext(), 4);
        giftRecycler.setLayoutManager(gridLayoutManager);
        giftRecycler.setNestedScrollingEnabled(false);
        //设置适配器
        giftAdapter = new UserGiftGridAdapter(activity, gifts);
        giftRecycler.setAdapter(giftAdapter);

        topStarView.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        editVoiceIcon.setOnClickListener(this);

        // The edit icon appears only on the logged-in user's own profile with a positive id, so a
        // missing argument (userId 0) keeps it hidden even if the stored login id is also 0.
        if (AppConfig.getLoginUserSsid() == this.userId && this.userId > 0) {
            this.editVoiceIcon.setVisibility(View.VISIBLE);
        } else {
            this.editVoiceIcon.setVisibility(View.GONE);
        }
    }

    public void loadUserInfo() {
        IAccountServiceImpl.getInstance().getUserInfo(this.userId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                onUserLoaded((UserDomain) result);
            }

            // A null result leaves every view as it was.
            public void onUserLoaded(UserDomain userDomain) {
                if (userDomain != null) {
                    idText.setText("" + userDomain.getUsername());
                    // The birthday is a millisecond timestamp: the same value is formatted as
                    // yyyy-MM-dd and wrapped in a Date to work out the constellation.
                    birthText.setText(MyUtils.formatDateWithPattern(userDomain.getBirthday(), "yyyy-MM-dd"));
                    starText.setText(StringUtils.getConstellation(new Date(userDomain.getBirthday())));
                    // A null or empty signature shows placeholder text in light grey; a real
                    // signature is shown in dark text.
                    if (TextUtils.isEmpty(userDomain.getInfo())) {
                        signatureText.setText("暂无签名哦~");
                        signatureText.setTextColor(Color.parseColor("#bbbbbb"));
                    } else {
                        signatureText.setText(userDomain.getInfo());
                        signatureText.setTextColor(Color.parseColor("#1f1f1f"));
                    }
                    // For a duration of 12 the label reads 12'' and voiceDuration becomes 12; with
                    // 0 the voice row is hidden and voiceDuration keeps its earlier value.
                    if (userDomain.getAudioDuration() > 0) {
                        voiceLayout.setVisibility(View.VISIBLE);
                        noVoiceText.setVisibility(View.GONE);
                        voiceLengthText.setText(userDomain.getAudioDuration() + "''");
                        voiceDuration = userDomain.getAudioDuration();
                    } else {
                        voiceLayout.setVisibility(View.GONE);
                        noVoiceText.setVisibility(View.VISIBLE);
                    }
                    // The URL is stored and the player prepared even when there is no duration;
                    // playback is blocked later by the voiceDuration check.
                    voiceUrl = userDomain.getAudioInfo();
                    prepareVoice();
                    // The top-star area is shown only when someone is logged in and their ssid
                    // equals the loaded user's ssid.
                    if (Sheng.getInstance().isLogin()) {
                        if (Sheng.getInstance().getCurrentUser().getSsId() == userDomain.getSsId()) {
                            topStarView.setVisibility(View.VISIBLE);
                        } else {
                            topStarView.setVisibility(View.GONE);
                        }
                    } else {
                        topStarView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Reuses one player: stop and reset return it to the idle state so setDataSource can be called
     * again on each reload. prepareAsync returns at once, and the prepared listener sets
     * voicePrepared later. Any exception is printed and swallowed, which leaves voicePrepared
     * unchanged.
     */
    private void prepareVoice() {
        if (this.voicePlayer == null) {
            this.voicePlayer = new MediaPlayer();
        }
        try {
            this.voicePlayer.stop();
            this.voicePlayer.reset();
            this.voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Playback goes through the proxy URL of the cache server rather than the remote URL.
            String proxyUrl = VideoCacheUtil.getHttpProxyCacheServer().getProxyUrl(voiceUrl);
            this.voicePlayer.setDataSource(proxyUrl);
            this.voicePlayer.prepareAsync();
            this.voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    voicePrepared = true;
                }
            });
            this.voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_user_info_voice:
                toggleVoicePlayback();
                break;
            case R.id.fra_top_star:
                // The lists are loaded only when the object is not already showing, so repeated
                // taps do not reload them.
                if (zhoubangActivity != null && !zhoubangActivity.isShowing()) {
                    zhoubangActivity.show();
                    zhoubangActivity.loadContributionList();
                    zhoubangActivity.loadTotalContributionList();
                }
                break;
            case R.id.iv_edit_voice:
                // This is only reachable on the user's own profile, because the icon is hidden
                // otherwise.
                startActivity(new Intent(getActivity(), YYSUserVoiceSignRecordActivity.class));
                break;
            default:
                break;
        }
    }

    private void toggleVoicePlayback() {
        // While the user is in a chat room a notice dialog is shown instead and nothing is played.
        if (RoomUtil.isInRoom()) {
            DialogUtils.showKnownDialog(getActivity(), "当前正在聊天室中，需要先关闭聊天室再进行哦~", new DialogUtils.OnClickListener() {
                @Override
                public void onConfirm() {

                }
            });
        } else {
            // Playback needs both a positive duration and a non-empty URL.
            if (0 == this.voiceDuration || TextUtils.isEmpty(this.voiceUrl)) {
                showToast("没有声音签名哦");
            } else {
                // Starting sends 1000 to begin the frame loop, and pausing sends 1002 to show the
                // resting frame. While playing, the frames run 1000, then 1001 after 500 ms, then
                // 1002, then back to 1000.
                if (voicePlayer != null && voicePrepared) {
                    if (voicePlayer.isPlaying()) {
                        voicePlayer.pause();
                        handler.sendEmptyMessage(1002);
                    } else {
                        voicePlayer.start();
                        handler.sendEmptyMessage(1000);
                    }
                } else {
                    showToast("音频还没有准备好哦");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are reloaded on every resume, so gifts and contributors refresh when the user
        // returns to this screen.
        loadGifts();
        loadTopHeads();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is paused, not reset, so the prepared state stays; the handler's next message
        // sees it is not playing and settles on frame 1002.
        if (this.voicePlayer != null && this.voicePlayer.isPlaying()) {
            this.voicePlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release the field is nulled, so getVoiceMediaPlayer returns null and the handler's
        // null checks stop the loop.
        if (this.voicePlayer != null) {
            this.voicePlayer.stop();
            this.voicePlayer.release();
            this.voicePlayer = null;
        }
    }

    /**
     * Argument 1 is passed through unchanged. A null or empty result leaves all three avatars
     * visible with whatever images they had.
     */
    private void loadTopHeads() {
        IChatRoomServiceImpl.getInstance().queryUserContributors(this.userId, 1, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                onChatRoomLoaded((List) result);
            }

            public void onChatRoomLoaded(List<ChatRoomExpenseInfoBean> list) {
                // All three slots are made visible first, so a shorter list than last time hides
                // only the slots it does not fill.
                headImage1.setVisibility(View.VISIBLE);
                headImage2.setVisibility(View.VISIBLE);
                headImage3.setVisibility(View.VISIBLE);
                // One contributor fills only the first slot, two fill the first two, and three or
                // more fill all three; entries after the third are ignored.
                if (list != null && list.size() == 1) {
                    headImage2.setVisibility(View.GONE);
                    headImage3.setVisibility(View.GONE);
                    // The avatar is requested at a 40 by 40 size, with the default head image as
                    // placeholder.
                    String url = YYSCOSClient.pullSizeImagePath(activity, list.get(0).getProfilePath(), 40, 40);
                    ImageLoader.getInstance().loadUrl(activity, url, R.drawable.default_head_img, headImage1);
                } else if (list != null && list.size() == 2) {
                    headImage3.setVisibility(View.GONE);
                    String url = YYSCOSClient.pullSizeImagePath(activity, list.get(0).getProfilePath(), 40, 40);
                    ImageLoader.getInstance().loadUrl(activity, url, R.drawable.default_head_img, headImage1);
                    url = YYSCOSClient.pullSizeImagePath(activity, list.get(1).getProfilePath(), 40, 40);
                    ImageLoader.getInstance().loadUrl(activity, url, R.drawable.default_head_img, headImage2);
                } else if (list != null && list.size() > 2) {
                    String url = YYSCOSClient.pullSizeImagePath(activity, list.get(0).getProfilePath(), 40, 40);
                    ImageLoader.getInstance().loadUrl(activity, url, R.drawable.default_head_img, headImage1);
                    url = YYSCOSClient.pullSizeImagePath(activity, list.get(1).getProfilePath(), 40, 40);
                    ImageLoader.getInstance().loadUrl(activity, url, R.drawable.default_head_img, headImage2);
                    url = YYSCOSClient.pullSizeImagePath(activity, list.get(2).getProfilePath(), 40, 40);
                    ImageLoader.getInstance().loadUrl(activity, url, R.drawable.default_head_img, headImage3);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void loadGifts() {
        IAccountServiceImpl.getInstance().queryReceivedGifts(this.userId, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                onGiftsLoaded((List) result);
            }

            public void onGiftsLoaded(List<GiftDomain> list) {
                // A null or empty response keeps the previous gifts rather than clearing them.
                if (list != null && list.size() > 0) {
                    gifts.clear();
                    gifts.addAll(list);
                    giftAdapter.notifyDataSetChanged();
                }
                // The label follows whatever list is kept, so it stays visible if earlier gifts
                // remain.
                if (gifts.size() > 0) {
                    acceptGiftText.setVisibility(View.VISIBLE);
                } else {
                    acceptGiftText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure the old gifts remain, and the label is matched to them in the same
                // way.
                if (gifts.size() > 0) {
                    acceptGiftText.setVisibility(View.VISIBLE);
                } else {
                    acceptGiftText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Lets UIHandler check whether playback is still running.
     */
    public MediaPlayer getVoiceMediaPlayer() {
        return this.voicePlayer;
    }

    /**
     * Maps 1000, 1001 and 1002 to the three voice icon frames; any other value changes nothing.
     */
    public void showVoiceFrame(int frameType) {
        switch (frameType) {
            case 1000:
                voicePlayIcon.setBackgroundResource(R.drawable.skill_voice_one);
                break;
            case 1001:
                voicePlayIcon.setBackgroundResource(R.drawable.skill_voice_two);
                break;
            case 1002:
                voicePlayIcon.setBackgroundResource(R.drawable.skill_voice_three);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep it alive;
     * once it has been collected, messages are ignored.
     */
    private static final class UIHandler extends Handler {

        private final WeakReference<UserDataFragment> fragmentRef;

        public UIHandler(UserDataFragment fragment) {
            this.fragmentRef = new WeakReference<UserDataFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            UserDataFragment fragment = fragmentRef.get();
            if (fragment != null) {
                MediaPlayer mediaPlayer = fragment.getVoiceMediaPlayer();
                switch (msg.what) {
                    case 1000:
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            sendEmptyMessageDelayed(1001, 500);
                        } else {
                            // When playback has stopped, the message is rewritten to 1002 so the
                            // resting third frame is drawn and no further message is queued.
                            msg.what = 1002;
                        }
                        fragment.showVoiceFrame(msg.what);
                        break;
                    case 1001:
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            sendEmptyMessageDelayed(1002, 500);
                        } else {
                            msg.what = 1002;
                        }
                        fragment.showVoiceFrame(msg.what);
                        break;
                    case 1002:
                        // Frame 1002 queues 1000 only while playing; otherwise the loop ends on
                        // this frame.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            sendEmptyMessageDelayed(1000, 500);
                        }
                        fragment.showVoiceFrame(msg.what);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
