/*
 * Shows a pager of stranger cards, each with a voice clip, a head image and buttons to greet,
 * enter a room, follow or order. The account service loads the list, which is then filtered, and a
 * card is bound only when the pager settles on a new page. The stranger shown is picked by a
 * running count of cards already shown, not by page index, so swiping always moves on and wraps
 * through the list. That count, scrollTime, is copied when a card is bound, and late audio and
 * image callbacks are dropped if it has changed since. Greetings go out as NIM peer-to-peer text
 * messages, and follows go through the person service.
 */
package cn.welvonia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.StrangerAdapter;
import cn.welvonia.domain.StrangerModelDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.ViewPagerFirstViewCallback;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.VideoCacheUtil;
import cn.welvonia.widget.CircleProgressLayout;
import cn.welvonia.widget.EveryRoundImageView;
import cn.welvonia.widget.SquareWidthImageView;
import cn.welvonia.widget.ToastWiget;
import cn.welvonia.widget.jazzy.JazzyViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qzs.android.fuzzybackgroundlibrary.Fuzzy_Background;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YYSStrangerActivity extends YYSBaseActivity implements View.OnClickListener, ViewPagerFirstViewCallback {

    private ImageView backButton;
    private ImageView rightButton;
    private ImageView helpButton;

    private JazzyViewPager viewPager;

    private LinearLayout enterRoomLayout;
    private LinearLayout enterRoomLayoutChat;
    private ImageView enterRoomIcon;
    private ImageView chatIcon;
    private TextView enterRoomText;
    private TextView chatText;
    private CircleProgressLayout progressLayout;
    private LinearLayout flowLayout;
    private ImageView flowIcon;
    private TextView flowText;

    /**
     * Page index last reported by onPageSelected, or forced to 0 for the first card; the idle
     * handler binds the page at this index.
     */
    private int position = -1;
    /**
     * Page index of the card bound last; showStranger returns early when asked to bind it again,
     * so a drag that settles back on the same page changes nothing.
     */
    private int mLastPosition = -1;
    private int mInitialPosition = 0;
    /**
     * Counts cards bound so far and is never reset, so it picks the next stranger and serves as a
     * token to spot stale callbacks.
     */
    private int scrollTime;
    private StrangerAdapter adapter;
    private List<StrangerModelDomain> strangers;
    /**
     * Stranger on the card bound last; the action buttons and the delayed reveal read it when
     * tapped, not when bound.
     */
    private StrangerModelDomain current;
    /**
     * Reset to true on every bound card, so the user can greet each shown stranger once.
     */
    private boolean firstGreeting = true;
    /**
     * First page view handed over by the adapter, kept so a list that finishes loading later can
     * still bind it.
     */
    private View firstView;
    private MediaPlayer player;
    /**
     * True only between a clip's prepared callback and the next playAudio call; the progress loop
     * and the pause/resume toggle depend on it.
     */
    private boolean audioReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stranger);
        // Creates the list and the progress handler before the adapter and pager listeners are set
        // up in initPager, since those use them.
        initData();
        initViews();

        initPager();
    }

    /**
     * Runs on the main thread and only ever uses message 0, which the audio methods post and
     * remove.
     */
    private Handler progressHandler;
    private void initData() {
        strangers = new ArrayList<>();
        // Updates the voice progress ring every 100 ms while the audio is playing
        progressHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The ring counts down: at 3000 ms into a 12000 ms clip, percent is 1 - 0.25 =
                    // 0.75. Negative values are skipped, and a null player or an unknown duration
                    // throws, which the empty catch swallows.
                    float percent = 1 - (1f * player.getCurrentPosition() / player.getDuration());
                    if (percent >= 0) {
                        progressLayout.setPercent(percent);
                    }
                    // The loop re-posts itself only while the clip plays, so a pause or the end of
                    // the clip stops it; resumeAudio and onPrepared start it again.
                    if (audioReady && player.isPlaying()) {
                        progressHandler.sendEmptyMessageDelayed(0, 100);
                    } else {
                        progressHandler.removeMessages(0);
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        rightButton = (ImageView) findView(R.id.iv_right);
        helpButton = (ImageView) findView(R.id.iv_title_help);
        viewPager = (JazzyViewPager) findView(R.id.view_pager_stranger);
        enterRoomLayout = (LinearLayout) findView(R.id.ll_stranger_enter_room);
        enterRoomIcon = (ImageView) findView(R.id.iv_stranger_enter_room);
        enterRoomText = (TextView) findView(R.id.tv_stranger_enter_room);
        enterRoomLayoutChat = (LinearLayout) findView(R.id.ll_stranger_chat);
        chatIcon = (ImageView) findView(R.id.iv_stranger_chat);
        chatText = (TextView) findView(R.id.tv_stranger_chat);
        flowLayout = (LinearLayout) findView(R.id.ll_stranger_flow);
        flowIcon = (ImageView) findView(R.id.iv_stranger_flow);
        flowText = (TextView) findView(R.id.tv_stranger_flow);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        enterRoomLayout.setOnClickListener(this);
        enterRoomLayoutChat.setOnClickListener(this);
        flowLayout.setOnClickListener(this);
    }

    private void initPager() {
        // The pager is 75% of the screen width and 80 dp taller than that width; on a 1080 px
        // screen at 3x density that is 810 px wide and 810 + 240 = 1050 px high.
        int w = (int) (0.75f * MyUtils.getScreenWidth(this));
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.width = w;
        params.height = w + MyUtils.dpToPxByApp(80);
        viewPager.setLayoutParams(params);

        bindPager();
    }

    private void bindPager() {
        // The adapter gets the same list instance, which loadStrangers later clears and refills in
        // place.
        adapter = new StrangerAdapter(viewPager, this, strangers);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
        viewPager.setAdapter(adapter);
        // A negative margin makes neighbouring pages overlap by 20 pixels.
        viewPager.setPageMargin(-20);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll movement, even a small drag that settles back on the same page, pauses
                // the clip.
                stopAudio();
            }

            @Override
            public void onPageSelected(int position) {
                // Only the index is stored here; binding waits until the scroll goes idle, so the
                // card is filled once, after the motion ends.
                YYSStrangerActivity.this.position = position;
                Log.debug("onPageSelected() position = " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.debug("onPageScrollStateChanged() state = " + state);
                if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                } else if (ViewPager.SCROLL_STATE_IDLE == state) {
                    try {
                        // Looks up the view of the settled page. Any exception, such as a missing
                        // page view, is swallowed and the card stays unbound.
                        View currentView = viewPager.findPageView(position);
                        showStranger(position, currentView);
                    } catch (Exception e) {
                    }
                }
            }
        });
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // While a finger moves over the pager, a head image still loading is cancelled
                    // by clearing its Glide target; once bitmap is set, the loaded image is left
                    // alone. Before the first card is bound headImage is null, and the exception
                    // is swallowed.
                    if (MotionEvent.ACTION_MOVE == event.getAction()) {
                        if (null == bitmap) {
                            Glide.with(headImage.getContext()).clear(glideTarget);
                        }
                    } else if (MotionEvent.ACTION_UP == event.getAction()) {
                        // Reload the head image if it was cleared while dragging on the same page
                        if (mLastPosition == position && null == bitmap) {
                            viewPager.findPageView(position);
                            String uri = current.getProfilePath();
                            String headIconUrl = YYSCOSClient.pullSizeImagePath(YYSStrangerActivity.this.headImage.getContext(), uri, 200, 200);
                            // Same URL, size and placeholder as in showStranger, and the same
                            // target and listener, so the listener's page and count checks still
                            // apply.
                            ImageLoader.getInstance().loadBitmapInto(viewPager.getContext(), headIconUrl, R.drawable.img_bg_default, 6, headImage,
                                    glideTarget, bitmapListener);
                        }
                    }
                } catch (Exception e) {
                }
                // Returning false leaves the event to the pager, so swiping keeps working.
                return false;
            }
        });
        loadStrangers();
    }

    private void loadStrangers() {
        // The current time in milliseconds is sent as a string argument with the request.
        IAccountServiceImpl.getInstance().getStrangers(String.valueOf(System.currentTimeMillis()), new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                // The service result is cast to a list of strangers without a check.
                onStrangersLoaded((List<StrangerModelDomain>) result);
            }

            @Override
            public void onError(Exception e) {
                showToast("获取陌生人信息失败");
            }

            public void onStrangersLoaded(List<StrangerModelDomain> result) {
                if (null != result) {
                    strangers.clear();
                    for (StrangerModelDomain stranger : result) {
                        // Keeps only entries that are not the signed-in user and have a non-empty
                        // audio field, so every card bound has a clip to play.
                        if (Sheng.getInstance().getCurrentUser().getSsId() != stranger.getSsId() &&
                                !TextUtils.isEmpty(stranger.getAudioInfo())) {
                            strangers.add(stranger);
                        }
                    }
                    // Covers the case where the first page view was created before the list
                    // arrived: showStranger then returned at the empty-list check without
                    // recording the page, so this call binds it now.
                    if (null != firstView) {
                        position = 0;
                        showStranger(0, firstView);
                    }
                }
            }
        });
    }

    /**
     * These four fields belong to the head image of the card bound last and are shared with the
     * pager's touch listener; bitmap stays null until the image has arrived for that card.
     */
    private ImageView headImage;
    private ImageLoader.LoadBitmapListener bitmapListener;
    private Bitmap bitmap;
    private SimpleTarget<Bitmap> glideTarget;
    /**
     * Binds the next stranger into the given page view: it hides everything, fills in the data,
     * starts the clip and begins the image load. Details stay behind a white veil until the user
     * taps it.
     */
    private void showStranger(final int currentIndex, View currentView) {
        if (mLastPosition == currentIndex) {
            return;
        }
        if (null == strangers || 0 >= strangers.size()) {
            return;
        }
        // With 3 strangers and scrollTime 4, index is 4 % 3 = 1. The count is then incremented, so
        // the next card moves on regardless of which way the user swiped.
        int index = scrollTime % strangers.size();
        final StrangerModelDomain newStranger = strangers.get(index);
        current = newStranger;
        mLastPosition = currentIndex;
        scrollTime++;
        // The action buttons are hidden first and shown again below only when there is stranger
        // data to act on.
        enterRoomLayout.setVisibility(View.INVISIBLE);
        enterRoomLayoutChat.setVisibility(View.INVISIBLE);
        flowLayout.setVisibility(View.INVISIBLE);

        // The count after this card's increment; audio and image callbacks compare it with
        // scrollTime to see whether a newer card has been bound since.
        final int tempTime = scrollTime;
        Context context = currentView.getContext();
        final SquareWidthImageView headIcon = (SquareWidthImageView) currentView.findViewById(R.id.iv_stranger_item_user_head);
        final EveryRoundImageView headIconShadow = (EveryRoundImageView) currentView.findViewById(R.id.iv_stranger_item_user_head_shadow);
        headIconShadow.setRadius(6, 6, 6, 6);
        headIconShadow.setAlpha(1);
        // A translucent white veil with a heart covers the head until tapped; the blurred head
        // image is later drawn on it.
        headIconShadow.setImageDrawable(new ColorDrawable(Color.parseColor("#ccffffff")));
        headIconShadow.setVisibility(View.VISIBLE);
        final ImageView heartIcon = (ImageView) currentView.findViewById(R.id.iv_stranger_item_user_head_heart);
        heartIcon.setAlpha(1);
        heartIcon.setVisibility(View.VISIBLE);

        final TextView nameText = (TextView) currentView.findViewById(R.id.tv_stranger_item_name);
        nameText.setVisibility(View.INVISIBLE);
        final LinearLayout ageLayout = (LinearLayout) currentView.findViewById(R.id.ll_age);
        ageLayout.setVisibility(View.INVISIBLE);
        ImageView ageIcon = (ImageView) currentView.findViewById(R.id.iv_age);
        TextView ageText = (TextView) currentView.findViewById(R.id.tv_age);
        final TextView constText = (TextView) currentView.findViewById(R.id.tv_stranger_item_const);
        constText.setVisibility(View.INVISIBLE);
        final LinearLayout familyLayout = (LinearLayout) currentView.findViewById(R.id.ll_zone_family);
        familyLayout.setVisibility(View.INVISIBLE);
        TextView roomText = (TextView) currentView.findViewById(R.id.tv_currRoom);
        // The ring field now points at this card's ring, so the progress loop and the completion
        // listener update the visible card.
        progressLayout = (CircleProgressLayout) currentView.findViewById(R.id.circle_layout_skill_cer_voice);
        progressLayout.setPercent(1);
        final ImageView voiceIcon = (ImageView) currentView.findViewById(R.id.tv_skill_cer_voice_second);

        headIconShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Veil and heart fade out over 500 ms. The delayed task then hides them and
                // reveals name, age and constellation, plus the room row only if the stranger is
                // in a room (crId not 0).
                headIconShadow.animate().alpha(0).setDuration(500).start();
                heartIcon.animate().alpha(0).setDuration(500).start();
                headIconShadow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        headIconShadow.setVisibility(View.INVISIBLE);
                        heartIcon.setVisibility(View.INVISIBLE);

                        nameText.setVisibility(View.VISIBLE);
                        ageLayout.setVisibility(View.VISIBLE);
                        constText.setVisibility(View.VISIBLE);
                        if (current != null && 0 != current.getCrId()) {
                            familyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
            }
        });

        // current was just taken from the list, so this branch is reached only for a null entry in
        // it.
        if (null == current) {
            ToastWiget.show("获取信息失败");
        } else {
            firstGreeting = true;
            nameText.setText(current.getNickname());
            if (current.getSex() == 1) {
                ageLayout.setBackgroundResource(R.drawable.bg_stranger_item_sex_man);
                ageIcon.setImageResource(R.drawable.iv_stranger_item_sex_man); // 男
            } else {
                ageLayout.setBackgroundResource(R.drawable.bg_stranger_item_sex_woman);
                ageIcon.setImageResource(R.drawable.iv_stranger_item_sex_woman); // 女
            }
            ageText.setText("" + current.getAge());
            constText.setText(current.getConstellation());

            // Not in a room: the main button greets and the chat button stays hidden. In a room:
            // the main button enters it and the chat button greets.
            if (0 == current.getCrId()) { // 不在房间
                familyLayout.setVisibility(View.INVISIBLE);
                enterRoomIcon.setImageResource(R.drawable.iv_stranger_chat);
                enterRoomText.setText("打招呼");

                enterRoomLayoutChat.setVisibility(View.INVISIBLE);
                enterRoomLayout.setVisibility(View.VISIBLE);
            } else {
                roomText.setText(current.getRoomTitle());
                enterRoomIcon.setImageResource(R.drawable.iv_stranger_enter_room);
                enterRoomText.setText("踩TA");

                enterRoomLayoutChat.setVisibility(View.VISIBLE);
                enterRoomLayout.setVisibility(View.VISIBLE);
            }

            // The third button reads "order" when the stranger has a skill and "follow" otherwise;
            // openSkillOrFollow decides what a tap does from voiceSource.
            if (1 == current.getSkillExists()) { // 有技能
                flowIcon.setImageResource(R.drawable.iv_stranger_order);
                flowText.setText("下单");
                flowLayout.setVisibility(View.VISIBLE);
            } else {
                flowIcon.setImageResource(R.drawable.iv_stranger_flow);
                flowText.setText("关注");
                flowLayout.setVisibility(View.VISIBLE);
            }

            final String audioInfo = current.getAudioInfo();
            if (TextUtils.isEmpty(audioInfo)) {
                stopAudio();
            } else {
                if (tempTime == scrollTime) {
                    playAudio(audioInfo, tempTime);
                }
            }
            // Tapping the ring toggles pause and resume and swaps the speaker icon; before the
            // clip is prepared it only shows a toast.
            progressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(audioInfo)) {
                        showToast("该用户没有音频哦");
                    } else {
                        if (audioReady) {
                            if (player.isPlaying()) {
                                pauseAudio();
                                voiceIcon.setImageResource(R.drawable.iv_stranger_item_voice_close);
                            } else {
                                resumeAudio();
                                voiceIcon.setImageResource(R.drawable.iv_stranger_item_voice_open);
                            }
                        } else {
                            showToast("音频还没有准备好哦~");
                        }
                    }
                }
            });

            String path = current.getProfilePath();
            String headIconUrl = YYSCOSClient.pullSizeImagePath(context, path, 200, 200);
            headImage = headIcon;
            // Cleared so the touch listener knows this card's image is still pending and may
            // cancel or reload it.
            bitmap = null;
            bitmapListener = new ImageLoader.LoadBitmapListener() {
                @Override
                public void onLoadStarted() {

                }

                @Override
                public void onLoadFailed() {

                }

                @Override
                public void onResourceReady(Bitmap resource) {
                    Log.debug("cass mScrollTime = " + scrollTime + " timeTemp = " + tempTime);
                    // Only show the image if the page has not changed since loading started
                    if (scrollTime == tempTime && position == currentIndex) {
                        bitmap = resource;
                        headIconShadow.setImageBitmap(fuzzy(resource));
                        headIcon.setImageBitmap(resource);
                        headIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(YYSStrangerActivity.this, YYSUserZoneActivity.class);
                                intent.putExtra("userzonessid", current.getSsId());
                                startActivity(intent);
                            }
                        });
                    }
                }
            };
            // The Glide target only forwards to the listener, so images from Glide and from the
            // touch-listener reload go through the same checks.
            glideTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    bitmapListener.onResourceReady(resource);
                }
            };
            ImageLoader.getInstance().loadBitmapInto(viewPager.getContext(),
                    headIconUrl, R.drawable.img_bg_default, 6, headIcon, glideTarget, bitmapListener);
        }
    }

    private Bitmap fuzzy(Bitmap resource) {
        // Returns a copy of the head image blurred with radius 15, used as the veil's background.
        return Fuzzy_Background.with(getContext())
                .bitmap(resource)
                .radius(15)
                .blur();
    }

    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * requestScroll is the bound card's count; the clip starts only if no newer card was bound
     * before preparation ends.
     */
    private void playAudio(String url, int requestScroll) {
        // Cleared first so the ring toggle and progress loop treat the player as not ready while
        // it is re-prepared.
        audioReady = false;
        if (null == player) {
            // A single player is created on first use and reused for every card, until onDestroy
            // releases it.
            player = new MediaPlayer();
        }
        try {
            player.stop();
            // reset returns the player to its idle state, so it can take a new data source.
            player.reset();//把各项参数恢复到初始状态
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            VideoCacheUtil.getHttpProxyCacheServer().getProxyUrl(url);

            player.setDataSource(url);
            player.prepareAsync();
            player.start();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A clip that finishes preparing after the user has swiped on is not started,
                    // and stays marked not ready.
                    if (requestScroll == scrollTime) {
                        mp.start();
                        audioReady = true;
                        progressHandler.sendEmptyMessageDelayed(0, 100);
                    } else {
                        audioReady = false;
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of the clip the loop stops and the ring returns to full.
                    progressHandler.removeMessages(0);
                    progressLayout.setPercent(1);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            showToast("音频错误");
        }
    }

    private void stopAudio() {
        try {
            // Pauses rather than stops, so playAudio's stop and reset can reuse the player. Before
            // the first clip the player is null and the exception is swallowed.
            if (player.isPlaying()) {
                player.pause();
            }
        } catch (Exception e) {
        }
    }

    private void pauseAudio() {
        try {
            // The progress loop ends by itself on its next tick, because isPlaying is then false.
            player.pause();
        } catch (Exception e) {
        }
    }

    private void resumeAudio() {
        try {
            player.start();
            // The progress loop has stopped while paused, so it is started again here.
            progressHandler.sendEmptyMessageDelayed(0, 100);
        } catch (Exception e) {

        }
    }

    @Override
    public void firstViewCreate(View firstView) {
        this.firstView = firstView;
        position = 0;
        showStranger(0, firstView);
    }

    @Override
    public void onPrimaryPageChanged(int position) {

    }

    private void sendTextMessage(String account, String content) {
        // Sends a plain text message to one account as a single chat, with no resend.
        IMMessage message = MessageBuilder.createTextMessage(
                account, // 聊天对象的 ID，如果是单聊，为用户帐号，如果是群聊，为群组 ID
                SessionTypeEnum.P2P, // 聊天类型，单聊或群聊
                content // 文本内容
        );
        sendIMMessage(message, false);
    }

    private void sendIMMessage(IMMessage message, boolean resend) {
        // Every message carries the sender's profile in the remote extension; the send callbacks
        // only log the outcome.
        message.setRemoteExtension(buildRemoteExtension());

        // 发送消息
        NIMClient.getService(MsgService.class).sendMessage(message, resend).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                onSent((Void) param);
            }

            public void onSent(Void param) {
                android.util.Log.d("NIM", "私信发送成功");
            }

            @Override
            public void onFailed(int code) {
                android.util.Log.d("NIM", "私信发送失败 code : " + code);
            }

            @Override
            public void onException(Throwable exception) {
                android.util.Log.d("NIM", "私信发送异常" + exception.getLocalizedMessage());
            }
        });
    }

    private Map<String, Object> buildRemoteExtension() {
        // Only nickname and profile path come from the signed-in user; the VIP and family entries
        // are fixed values.
        UserDomain user = Sheng.getInstance().getCurrentUser();
        Map<String, Object> data = new HashMap<>();
        data.put("nickName", user.getNickname());
        data.put("userPrifileUrl", user.getProfilePath());
        data.put("vip", -1);
        data.put("vipIcoUrl", "");
        data.put("vipIcoUrl2", "");
        data.put("vip_valid", 0);
        data.put("familyid", "-1");
        data.put("familyname", "");
        return data;
    }

    private void enterRoom() {
        if (null != current) {
            // Not signed in leads to login. Otherwise a stranger outside any room (crId 0) is
            // greeted, and one in a room is joined through the two-argument enterRoom with the
            // room id.
            if (!Sheng.getInstance().isLogin()) {
                startActivity(new Intent(this, YYSLoginActivity.class));
            } else if (0 == current.getCrId()) {
                sayHi(); // 打招呼
            } else {
                enterRoom(current.getCrId(), null);
            }
        }
    }

    private void sayHi() {
        if (null != current) {
            if (Sheng.getInstance().isLogin()) {
                try {
                    if (firstGreeting) {
                        // The NIM account is "ss" followed by the stranger's ssId. firstGreeting
                        // is cleared as soon as the send is queued, before its result is known.
                        sendTextMessage("ss" + current.getSsId(), "你那魅力十足的声音打动了我！我在“你好，陌生人”跟你say Hi~");
                        firstGreeting = false;
                    } else {
                        showToast("矜持点~您已打过招呼！");
                    }
                } catch (Exception e) {
                }
            } else {
                startActivity(new Intent(this, YYSLoginActivity.class));
            }
        }
    }

    private void openSkillOrFollow() {
        if (null != current) {
            // With voiceSource 1 the skill page opens, and a skill id of 0 or less only shows a
            // toast. With voiceSource 2 the user's zone opens on its skill list if a skill exists,
            // otherwise a follow request is sent. Any other voiceSource does nothing.
            if (!Sheng.getInstance().isLogin()) {
                startActivity(new Intent(this, YYSLoginActivity.class));
            } else if (1 == current.getVoiceSource()) {
                long skillId = current.getSkillId();
                if (0 >= skillId) {
                    showToast("技能信息错误，无法查看");
                } else {
                    Intent intent = new Intent(this, YYSSkillActivity.class);
                    intent.putExtra("skillId", "" + skillId);
                    startActivity(intent);
                }
            } else if (2 == current.getVoiceSource()) {
                if (1 == current.getSkillExists()) { // 技能存在
                    Intent intent = new Intent(this, YYSUserZoneActivity.class);
                    intent.putExtra("userzonessid", current.getSsId());
                    intent.putExtra("jumpSkillList", true);
                    startActivity(intent);
                } else {
                    IPersonServiceImpl.getInstance().followUser(current.getSsId(), new ICommonListener() {
                        @Override
                        public void onSuccess(Object result) {
                            onFollowResult((Long) result);
                        }

                        @Override
                        public void onError(Exception e) {
                            showToast("关注失败");
                        }

                        public void onFollowResult(Long result) {
                            // Result 1 means the follow succeeded and -1 means the user was
                            // already followed; any other value is treated as failure.
                            if (result == 1) {
                                showToast("关注成功");
                            } else if (result == -1) {
                                showToast("已关注");
                            } else {
                                showToast("关注失败");
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clip is paused before release. Exceptions are swallowed, including the one for a player that
        // was never prepared or was never created.
        try {
            stopAudio();
            if (null != player) {
                player.release();
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                // The right title button toggles the help view between visible and invisible.
                if (helpButton.getVisibility() == View.VISIBLE) {
                    helpButton.setVisibility(View.INVISIBLE);
                } else {
                    helpButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_stranger_enter_room:
                enterRoom();
                break;
            case R.id.ll_stranger_chat:
                // The chat button greets only when the stranger is in a room; in that case the
                // main button enters the room instead.
                if (0 != current.getCrId()) {
                    sayHi();
                }
                break;
            case R.id.ll_stranger_flow:
                openSkillOrFollow();
                break;
            default:
                break;
        }
    }
}
