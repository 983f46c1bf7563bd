package cn.welvonia.activity.ipresenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.RoomWaitSitAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.imp.DecodeView;
import cn.welvonia.imp.IComListener;
import cn.welvonia.service.IAgoraMsgService;
import cn.welvonia.service.view.RoomMessageView;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.RippleViewBossLayout;
import cn.welvonia.widget.RippleViewLayout;
import cn.welvonia.widget.flycotablayout.SlidingTabLayout;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class GroupKRoomPresenter extends BasePresnter implements IGroupKRoomPresenter, DecodeView, RoomMessageView {
    public Queue<String> extraUrlQueue = new LinkedList<>();
    public Queue<String> noticeMsgQueue = new LinkedList<>();
    public Queue<String> chatQueue = new LinkedList<>();
    public Queue<String> broadcastQueue = new LinkedList<>();
    /**
     * Follows the seat numbering described in the mic-list click handler: 0 means none picked, 1
     * to 8 are ordinary seats, 9 is the boss seat.
     */
    private int selectedMicPos;
    private BaseDialog waitSitDialog, dialog;
    private Button actionButton;
    private RoomWaitSitAdapter micAdapter, orderAdapter;
    /**
     * Mirrors the selected ViewPager page (0 or 1) and is only written by the page-change
     * listener.
     */
    private int pageIndex = 0;
    private ImageView imageView;
    private RippleViewLayout[] micLayouts;
    private RippleViewBossLayout bossMicLayout;
    private TextView statusText;
    private TextView queueCountText;
    public List<ChatRoomMicPhoneDomain> micPhoneList;
    private RecyclerView micListView, onlineListView;
    private RecyclerView secondSitList, rvSitList;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private RadioGroup modeRadioGroup;
    private RadioButton freeModeRadio, lockModeRadio;
    private RelativeLayout rlRequestTab;
    private LinearLayout containerLayout;
    private Activity hostActivity;
    private IAgoraMsgService agoraMsgService;
    public ChatRoomMessaePresenter messagePresenter;
    public boolean hasSeatedUser = false;
    private ChatRoomInfo chatRoomInfo;
    private View contentView;
    public ChatRoomInfoDomain roomInfo;
    public boolean onMic;
    public boolean pendingFlag;
    public boolean inOrderQueue;

    /**
     * 选择座位弹窗（随机，红方，蓝方）
     */
    private void initSelectSitDialog() {
        dialog = new BaseDialog(context, R.style.send_gift_dialog);
        dialog.setContentView(R.layout.dialog_room_pk_select_sit);
        dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        dialog.setGravityType(0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setWidthPercent(0.0);
        dialog.setHeightDp(171.0F);
        dialog.applyLayoutParams();
        TextView radBtn = dialog.findViewById(R.id.tv_select_random);
        TextView redBtn = dialog.findViewById(R.id.tv_select_red);
        TextView blueBtn = dialog.findViewById(R.id.tv_select_blue);
        radBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                applyMicWith("C");
            }
        });
        redBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                applyMicWith("A");
            }
        });
        blueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                applyMicWith("B");
            }
        });
    }

    /**
     * 显示排麦列表弹窗
     */
    public void showWaitSit() {
        if (roomInfo != null && "assign_order".equals(roomInfo.getShowType())) {
            queueCountText.setVisibility(View.GONE);
            rlRequestTab.setVisibility(View.VISIBLE);
            // In assign_order rooms, a user who is on a mic, or who is the host, sees both tabs.
            // Others see only the tab for the list they are in. If neither flag is set, the radios
            // keep the visibility from the last show.
            if (onMic || isHostSelf()) {
                freeModeRadio.setVisibility(View.VISIBLE);
                lockModeRadio.setVisibility(View.VISIBLE);
            } else {
                if (pendingFlag) {
                    freeModeRadio.setVisibility(View.VISIBLE);
                    lockModeRadio.setVisibility(View.GONE);
                    viewPager.setCurrentItem(0);
                } else if (inOrderQueue) {
                    freeModeRadio.setVisibility(View.GONE);
                    lockModeRadio.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(1);
                }
            }
        } else {
            // Outside assign_order rooms the tab bar is hidden and the dialog always opens on the
            // first page.
            queueCountText.setVisibility(View.VISIBLE);
            rlRequestTab.setVisibility(View.GONE);
            viewPager.setCurrentItem(0);
        }
        waitSitDialog.show();
        actionButton.setEnabled(true);
        // The listener is set again on every show, so it reads the current flags rather than those
        // at init. The button is re-enabled above because each click disables it to block repeat
        // requests until the dialog is shown again.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionButton.setEnabled(false);
                // pendingFlag is checked before inOrderQueue, so if both are set only stepDownMic
                // runs. handleMicAction gets 1 or 0 from pageIndex, which the page-change listener
                // keeps up to date.
                if (pendingFlag) {
                    stepDownMic();
                } else if (inOrderQueue) {
                    stepDownOrder();
                } else {
                    if (pageIndex == 1) {
                        handleMicAction(1);
                    } else {
                        handleMicAction(0);
                    }
                }
            }
        });
    }

    /**
     * 排麦列表弹窗初始化
     */
    private void initWaitSitDialog() {
        waitSitDialog = new BaseDialog(context, R.style.dialog_tran);
        waitSitDialog.setContentView(R.layout.dialog_room_wait_sit);
        waitSitDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        waitSitDialog.setGravityType(0);
        waitSitDialog.setCanceledOnTouchOutside(true);
        waitSitDialog.setWidthPercent(0.0);
        waitSitDialog.setHeightDp(340.0F);
        // The list is refreshed on every show, so it does not display entries left over from the
        // last time it was open.
        waitSitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                refreshMicList();
            }
        });
        waitSitDialog.applyLayoutParams();
        queueCountText = waitSitDialog.findViewById(R.id.tips_posit_tv);
        rlRequestTab = waitSitDialog.findViewById(R.id.rl_reqesTab);
        tabLayout = waitSitDialog.findViewById(R.id.tab_layout);
        viewPager = waitSitDialog.findViewById(R.id.viewPager);
        modeRadioGroup = waitSitDialog.findViewById(R.id.rg_reqTab);
        freeModeRadio = waitSitDialog.findViewById(R.id.rb_reqTab1);
        lockModeRadio = waitSitDialog.findViewById(R.id.rb_reqTab2);
        actionButton = waitSitDialog.findViewById(R.id.cancle_micphone_req);
        List<View> pageViews = new ArrayList<>();
        View card1 = View.inflate(hostActivity, R.layout.layout_recycler_view, null);
        View card2 = View.inflate(hostActivity, R.layout.layout_recycler_view, null);
        micListView = card1.findViewById(R.id.recycler_view);
        onlineListView = card2.findViewById(R.id.recycler_view);
        micListView.setLayoutManager(new LinearLayoutManager(context));
        micAdapter = new RoomWaitSitAdapter(context, new ArrayList<>());
        micListView.setAdapter(micAdapter);
        onlineListView.setLayoutManager(new LinearLayoutManager(context));
        orderAdapter = new RoomWaitSitAdapter(context, new ArrayList<>());
        onlineListView.setAdapter(orderAdapter);
        // 添加页
        pageViews.add(card1);
        pageViews.add(card2);
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(pageViews);
        // With only two pages, a limit of 2 keeps both RecyclerViews attached, so neither
        // adapter's views are torn down when swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        // Page swipes drive the radios and radio taps drive the page, so the two stay in step in
        // both directions. pageIndex only changes here, so a radio tap updates it through the page
        // change it causes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    freeModeRadio.setChecked(true);
                    pageIndex = 0;
                } else if (position == 1) {
                    lockModeRadio.setChecked(true);
                    pageIndex = 1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_reqTab1:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_reqTab2:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        // 获取房间信息
        ChatRoomInfoDomain cache = Sheng.getRoomTempCache().getChatRoomInfoDomain();
        if (cache != null)
            micAdapter.setSelectMode("pk_pattern".equals(cache.getShowType()));
        micAdapter.setOnItemClickListener(new RoomWaitSitAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatRoomMicPhoneDomain micPhone, int position, Button button) {
                // Seat numbers here are 1-based: 0 means no seat has been picked, 1 to 8 are the
                // ordinary seats backed by micLayouts[0..7], and 9 is the boss seat, which this
                // list may not fill.
                if (selectedMicPos < 0 || selectedMicPos > 8) {
                    showToast("\u8fde\u9ea6\u961f\u5217\u7528\u6237\u4e0d\u80fd\u4e0a\u70b9\u5355\u4f4d\u54e6~");
                    return;
                }
                // PK模式
                if (roomInfo != null && "pk_pattern".equals(roomInfo.getShowType())) {
                    // 已选择麦位
                    if (selectedMicPos > 0) {
                        if ("A".equals(micPhone.getQueue())) {
                            if (selectedMicPos == 1 || selectedMicPos == 2
                                    || selectedMicPos == 5 || selectedMicPos == 6) {
                                applyMicSeat(Sheng.getInstance().getCurrentUserLoginKey(),
                                        selectedMicPos, micPhone.getSsId(), new IComListener() {
                                            @Override
                                            public void onComplete() {
                                                agoraMsgService.setRoomMicState(chatRoomInfo, micPhone.getAccId(), selectedMicPos);
                                            }
                                        }, button);
                                waitSitDialog.dismiss();

                            } else {
                                showToast("\u8be5\u5ea7\u4f4d\u53ea\u9650\u84dd\u961f\u54e6~");
                            }
                        } else if ("B".equals(micPhone.getQueue())) {
                            if (selectedMicPos == 3 || selectedMicPos == 4
                                    || selectedMicPos == 7 || selectedMicPos == 8) {
                                applyMicSeat(Sheng.getInstance().getCurrentUserLoginKey(),
                                        selectedMicPos, micPhone.getSsId(), new IComListener() {
                                            @Override
                                            public void onComplete() {
                                                agoraMsgService.setRoomMicState(chatRoomInfo, micPhone.getAccId(), selectedMicPos);
                                            }
                                        }, button);
                                waitSitDialog.dismiss();
                            } else {
                                showToast("\u8be5\u5ea7\u4f4d\u53ea\u9650\u7ea2\u961f\u54e6~");
                            }
                        } else {
                            applyMicSeat(Sheng.getInstance().getCurrentUserLoginKey(),
                                    selectedMicPos, micPhone.getSsId(), new IComListener() {
                                        @Override
                                        public void onComplete() {
                                            agoraMsgService.setRoomMicState(chatRoomInfo, micPhone.getAccId(), selectedMicPos);
                                        }
                                    }, button);
                            waitSitDialog.dismiss();
                        }
                    } else {
                        // 未选择麦位时自动查找空闲麦位
                        if ("A".equals(micPhone.getQueue()) || "B".equals(micPhone.getQueue())) {
                            int index = findFreeSeatInTeam("B".equals(micPhone.getQueue()));
                            if (index > -1) {
                                // index is a 0-based array position, so it is shifted by one to
                                // get the seat number. It is final, so the callback reports the
                                // same seat that was requested.
                                applyMicSeat(Sheng.getInstance().getCurrentUserLoginKey(),
                                        index + 1, micPhone.getSsId(), new IComListener() {
                                            @Override
                                            public void onComplete() {
                                                agoraMsgService.setRoomMicState(chatRoomInfo, micPhone.getAccId(), index + 1);
                                            }
                                        }, button);
                            } else {
                                showToast("\u6ca1\u6709\u7a7a\u95f2\u4f4d\u7f6e\u4e86~");
                            }
                        } else {
                            int index = findFirstFreeSeat();
                            if (index > -1) {
                                applyMicSeat(Sheng.getInstance().getCurrentUserLoginKey(),
                                        index + 1, micPhone.getSsId(), new IComListener() {
                                            @Override
                                            public void onComplete() {
                                                agoraMsgService.setRoomMicState(chatRoomInfo, micPhone.getAccId(), index + 1);
                                            }
                                        }, button);

                            } else {
                                showToast("\u6ca1\u6709\u7a7a\u95f2\u4f4d\u7f6e\u4e86~");
                            }
                        }
                    }
                } else if (roomInfo != null && "hand_pattern".equals(roomInfo.getShowType())) {
                    // 已选择麦位
                    if (selectedMicPos > 0) {
                        if (micPhone.getSex() == 1) {
                            if (selectedMicPos == 3 || selectedMicPos == 4 || selectedMicPos == 7 || selectedMicPos == 8) {
                                applyMicSeat(Sheng.getInstance().getCurrentUserLoginKey(),
                                        selectedMicPos, micPhone.getSsId(), new IComListener() {
                                            @Override
                                            public void onComplete() {
                                                agoraMsgService.setRoomMicState(chatRoomInfo, micPhone.getAccId(), selectedMicPos);
                                            }
                                        }, button);
                                waitSitDialog.dismiss();
                            } else {
                                showToast("\u8be5\u5ea7\u4f4d\u53ea\u9650\u5973\u6027\u54e6~");
                            }
                        } else {
                            if (selectedMicPos == 1 || selectedMicPos == 2 || selectedMicPos == 5 || selectedMicPos == 6) {
                                applyMicSeat(Sheng.getInstance().getCurrentUserLoginKey(),
                                        selectedMicPos, micPhone.getSsId(), new IComListener() {
                                            @Override
                                            public void onComplete() {
                                                agoraMsgService.setRoomMicState(chatRoomInfo, micPhone.getAccId(), selectedMicPos);
                                            }
                                        }, button);
                                waitSitDialog.dismiss();
                            } else {
                                showToast("\u8be5\u5ea7\u4f4d\u53ea\u9650\u7537\u6027\u54e6~");
                            }
                        }
                    } else {
                        // 未选择麦位时按性别自动查找空闲麦位
                        int index = findFreeSeatInTeam(micPhone.getSex() == 1);
                        if (index > -1) {
                            applyMicSeat(Sheng.getInstance().getCurrentUserLoginKey(),
                                    index + 1, micPhone.getSsId(), new IComListener() {
                                        @Override
                                        public void onComplete() {
                                            agoraMsgService.setRoomMicState(chatRoomInfo, micPhone.getAccId(), index + 1);
                                        }
                                    }, button);
                        } else {
                            showToast("\u6ca1\u6709\u7a7a\u95f2\u4f4d\u7f6e\u4e86~");
                        }
                    }
                } else {
                    // 其他模式
                    if (selectedMicPos > 0) {
                        applyMicSeat(Sheng.getInstance().getCurrentUserLoginKey(),
                                selectedMicPos, micPhone.getSsId(), new IComListener() {
                                    @Override
                                    public void onComplete() {
                                        agoraMsgService.setRoomMicState(chatRoomInfo, micPhone.getAccId(), selectedMicPos);
                                    }
                                }, button);
                        waitSitDialog.dismiss();
                    } else {
                        // 未选择麦位时自动查找第一个空闲麦位
                        int index = findFirstFreeSeat();
                        if (index > -1) {
                            applyMicSeat(Sheng.getInstance().getCurrentUserLoginKey(),
                                    index + 1, micPhone.getSsId(), new IComListener() {
                                        @Override
                                        public void onComplete() {
                                            agoraMsgService.setRoomMicState(chatRoomInfo, micPhone.getAccId(), index + 1);
                                        }
                                    }, button);
                        } else {
                            showToast("\u6ca1\u6709\u7a7a\u95f2\u4f4d\u7f6e\u4e86~");
                        }
                    }
                }

            }
        });
        orderAdapter.setOnItemClickListener(new RoomWaitSitAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatRoomMicPhoneDomain micPhone, int position, Button button) {
                // Users on the order list can only go to seat 9. A pick of 0 (none) defaults to
                // it, and picks from 1 to 8 are refused.
                if (selectedMicPos == 0 || selectedMicPos == 9) {
                    // Seat 9 is backed by bossMicLayout, not micLayouts, so its free check is
                    // separate.
                    if (bossMicLayout.isSeatEmpty()) {
                        applyMicSeat(Sheng.getInstance().getCurrentUserLoginKey(),
                                9, micPhone.getSsId(), new IComListener() {
                                    @Override
                                    public void onComplete() {
                                        agoraMsgService.setRoomMicState(chatRoomInfo, micPhone.getAccId(), 9);
                                    }
                                }, button);
                        waitSitDialog.dismiss();
                    } else {
                        showToast("\u6ca1\u6709\u7a7a\u95f2\u4f4d\u7f6e\u4e86~");
                    }
                } else {
                    showToast("\u70b9\u5355\u961f\u5217\u7528\u6237\u53ea\u80fd\u4e0a\u70b9\u5355\u4f4d\u54e6~");
                }
            }
        });
    }


    /**
     * 查找第一个未被占用的麦位
     */
    private int findFirstFreeSeat() {
        if (null != micLayouts) {
            for (int i = 0; i < micLayouts.length; i++) {
                if (micLayouts[i].isSeatEmpty()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 查找指定一组中未被占用的麦位
     * true：下标 2、3、6、7；false：下标 0、1、4、5
     */
    private int findFreeSeatInTeam(boolean secondGroup) {
        if (micLayouts != null) {
            for (int i = 0; i < micLayouts.length; i++) {
                if (secondGroup && (i == 2 || i == 3 || i == 6 || i == 7)) {
                    if (micLayouts[i].isSeatEmpty()) {
                        return i;
                    }
                } else if (!secondGroup && (i == 0 || i == 1 || i == 4 || i == 5)) {
                    if (micLayouts[i].isSeatEmpty()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 两组麦位（下标 0、1、4、5 与 2、3、6、7）是否都有人
     */
    public boolean hasEmptySeatsInBothGroups() {
        boolean occupied = false;
        boolean secondGroupOccupied = false;
        boolean firstGroupOccupied = false;
        if (null != micLayouts) {
            for (int i = 0; i < micLayouts.length; i++) {
                if (i == 2 || i == 3 || i == 6 || i == 7) {
                    if (!micLayouts[i].isSeatEmpty()) {
                        secondGroupOccupied = true;
                    }
                } else if (i == 0 || i == 1 || i == 4 || i == 5) {
                    if (!micLayouts[i].isSeatEmpty()) {
                        firstGroupOccupied = true;
                    }
                }
            }
        }
        if (secondGroupOccupied && firstGroupOccupied) {
            occupied = true;
        }
        return occupied;
    }

    /**
     * 两组麦位（下标 0～3 与 4～7）是否都有人
     */
    public boolean hasEmptySeatsInSwappedGroups() {
        boolean occupied = false;
        boolean secondGroupOccupied = false;
        boolean firstGroupOccupied = false;
        if (null != micLayouts) {
            for (int i = 0; i < micLayouts.length; i++) {
                if (i == 4 || i == 5 || i == 6 || i == 7) {
                    if (!micLayouts[i].isSeatEmpty()) {
                        secondGroupOccupied = true;
                    }
                } else if (i == 0 || i == 1 || i == 2 || i == 3) {
                    if (!micLayouts[i].isSeatEmpty()) {
                        firstGroupOccupied = true;
                    }
                }
            }
        }
        if (secondGroupOccupied && firstGroupOccupied) {
            occupied = true;
        }
        return occupied;
    }

    /**
     * 是否为PK模式
     */
    public boolean isPkPattern() {
        // A null roomInfo counts as not pk.
        return roomInfo != null && "pk_pattern".equals(roomInfo.getShowType());
    }

    /**
     * Fixed two-page adapter over views made in advance. The count comes from pageTitles, so
     * pageViews must hold at least two views.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        public List<View> pageViews;
        private String[] pageTitles = {"", ""};

        public MyViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are only detached, never recreated, so the same RecyclerView and adapter come
            // back when the page is added again.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key object, which is why isViewFromObject
            // can compare by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
