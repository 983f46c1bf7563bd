/*
 * Lets the user order another user's skill: it loads that user's skills, lets one be picked,
 * collects a quantity, an optional start time and a note, then creates the order and opens the
 * payment screen. Loading starts in onCreate; adapter item clicks set selectedSkill, which
 * showSelectedSkill and updateCountText read to toggle the song section and show the amount.
 * Chosen songs come back as a state-1001 message event from the music list screen and raise the
 * quantity floor. The time dialog is built once, its wheels write day, hour and minute indices,
 * and updateTimeText turns them into orderTime for submitOrder.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.adapter.FuwuOrderAdapter;
import cn.welvonia.cityadaper.widget.OnWheelChangedListener;
import cn.welvonia.cityadaper.widget.WheelView;
import cn.welvonia.cityadaper.widget.adapters.ArrayWheelAdapter;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.FuwuClassBean;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.OrderDomain;
import cn.welvonia.domain.UserSkillSongSheetDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IOrderServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.FixLinearLayoutManager;
import cn.welvonia.widget.MyFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class YYSPlaceOrderActivity extends YYSBaseActivity implements View.OnClickListener{
    private long userSsid;
    private ImageView backButton;
    BaseDialog orderDialog;
    private LinearLayout timeLayout;
    private TextView dateText, timeText;

    // 选择时间
    private BaseDialog timeDialog;
    /**
     * The three wheels are looked up again on every showTimePicker call, because they live inside
     * timeDialog.
     */
    private WheelView dayWheel, hourWheel, minuteWheel;
    /**
     * Wheel labels; the selected index of each wheel indexes straight into the matching array when
     * the time text and orderTime are built.
     */
    private String[] dayNames = { "今天" };
    private String[] hourNames = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23" };
    private String[] minuteNames = { "00", "15", "30", "45" };
    /**
     * Backing list shared with skillAdapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<ChatUserSkillModelDomain> skills = new ArrayList<>();// chatter的可接单的技能和价格
    private FuwuOrderAdapter skillAdapter;
    /**
     * Stays null until a skill is loaded or tapped; showSelectedSkill, updateCountText,
     * submitOrder and the song picker all depend on it.
     */
    private ChatUserSkillModelDomain selectedSkill;// 选中的技能
    private LinearLayout songLayout;
    private MyFlowLayout songFlowLayout;
    private ImageView minusButton, plusButton;
    private TextView countText;
    /**
     * quantity never drops below minQuantity through the minus button; updateSongs raises both to
     * the number of checked songs.
     */
    private int quantity = 1, minQuantity = 1;
    private EditText contentEdit;
    private Button confirmButton;
    private List<FuwuClassBean> fuwuClasses = new ArrayList<>();
    private RecyclerView songRecyclerView;
    private int skillType;
    private List<UserSkillSongSheetDomain> songSheets = new ArrayList<>();
    /**
     * Set only by the confirm button of the time dialog; until then submitOrder ignores orderTime
     * and asks MyUtils for a default.
     */
    private boolean timeChosen = false;// 时间是否手动选择
    private String orderTime = "";
    /**
     * Unit shown after the amount; updateCountText replaces it for price types 0, 1 and 2 and
     * keeps the previous value for any other type.
     */
    private String priceUnit = "首";
    private int checkedCount = 0;
    private List<String> checkedSongNames = new ArrayList<>();// 选中的歌名

    /**
     * Start positions of the wheels: today, hour "10", minute "00". The wheel listeners update
     * these as the user scrolls, so they carry over to the next time the dialog opens.
     */
    private int dayIndex = 0, hourIndex = 10, minuteIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        // Views must be bound first, because initData writes to them and starts loading
        // skills.
        initViews();
        initData();
    }

    private void initViews() {
        // Both extras default to 0; a skillType of 0 makes handleSkills preselect the first loaded
        // skill.
        userSsid = getIntent().getLongExtra("tag_order_user_ssid", 0);
        skillType = getIntent().getIntExtra("tag_order_skill_type", 0);
        backButton = (ImageView) findView(R.id.iv_back);
        timeLayout = (LinearLayout) findView(R.id.ll_time);
        dateText = (TextView) findView(R.id.tv_date);
        timeText = (TextView) findView(R.id.tv_time);
        songLayout = (LinearLayout) findView(R.id.ll_gequ);
        songFlowLayout = (MyFlowLayout) findView(R.id.mFlowLayout);
        minusButton = (ImageView) findView(R.id.iv_jian);
        plusButton = (ImageView) findView(R.id.iv_jia);
        countText = (TextView) findView(R.id.tv_geNum);
        contentEdit = (EditText) findView(R.id.et_content);
        confirmButton = (Button) findView(R.id.bt_confirm);

        songRecyclerView = (RecyclerView) findView(R.id.fwRecyclerView);
        skillAdapter = new FuwuOrderAdapter(this, skills);
        songRecyclerView.setAdapter(skillAdapter);
        // Horizontal list of the skills the other user offers.
        FixLinearLayoutManager mgr = new FixLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        songRecyclerView.setLayoutManager(mgr);

        backButton.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        songLayout.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Single selection: every skill is unchecked before the tapped one is checked, then the
        // song section and amount are refreshed for it.
        skillAdapter.setOnItemClickListener(new FuwuOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatUserSkillModelDomain skill, int position) {
                for (int i = 0; i < skills.size(); i++) {
                    skills.get(i).setChecked(false);
                }
                skills.get(position).setChecked(true);
                skillAdapter.notifyDataSetChanged();
                selectedSkill = skill;
                showSelectedSkill();
            }
        });
    }

    private void initData() {
        // Until the user confirms a time, this shows a default time text from MyUtils.
        timeText.setText("[" + MyUtils.getStrDateDlay() + "]");
        // Placeholder amount in songs shown before any skill has loaded.
        countText.setText(quantity + "首");
        loadSkills();
    }

    private void showSelectedSkill() {
        if (selectedSkill != null) {
            // The song picker rows are shown only for skills whose type name contains "歌手"; all
            // other skills hide them.
            if (selectedSkill.getSkillTypeName() != null && selectedSkill.getSkillTypeName().contains("歌手")) {
                songLayout.setVisibility(View.VISIBLE);
                songFlowLayout.setVisibility(View.VISIBLE);
            } else {
                songLayout.setVisibility(View.GONE);
                songFlowLayout.setVisibility(View.GONE);
            }
            updateCountText();
        }
    }

    /**
     * Shows priceTypeNum times quantity with the unit for the price type, e.g. price type 2,
     * priceTypeNum 30, quantity 2 gives "60分钟".
     */
    private void updateCountText() {
        if (selectedSkill != null) {
            int priceType = selectedSkill.getPriceType();
            long priceTypeNum = selectedSkill.getPriceTypeNum();
            if (priceType == 0) {
                priceUnit = "首";
            } else if (priceType == 1) {
                priceUnit = "次";
            } else if (priceType == 2) {
                priceUnit = "分钟";
            }
            countText.setText(priceTypeNum * quantity + priceUnit);
        }
    }

    private void loadSkills() {
        // Asks the service for the skills of the user in userSsid; failures are dropped silently,
        // leaving the list empty.
        UserSkillInfoImpl.getInstance().loadSkillModelsBySsId(String.valueOf(userSsid), new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                handleSkills((List<ChatUserSkillModelDomain>) result);
            }

            @Override
            public void onError(Exception e) {

            }

            public void handleSkills(List<ChatUserSkillModelDomain> s_skills) {
                // A null or empty result leaves the current list and selection unchanged.
                if (s_skills != null && s_skills.size() > 0) {
                    skills.clear();
                    skills.addAll(s_skills);
                    // With a requested skill type, the first skill of that type is preselected; if
                    // none matches, nothing is checked and selectedSkill stays as it was.
                    if (skillType > 0) {
                        for (ChatUserSkillModelDomain skill : skills) {
                            if (skillType == skill.getSkillTypeId()) {
                                skill.setChecked(true);
                                selectedSkill = skill;
                                break;
                            }
                        }
                    } else {
                        skills.get(0).setChecked(true);
                        selectedSkill = skills.get(0);
                    }
                    skillAdapter.notifyDataSetChanged();
                    showSelectedSkill();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_confirm:
                submitOrder();
                break;
            case R.id.ll_time:
                showTimePicker();
                break;
            case R.id.iv_jian:
                // The minus button stops at minQuantity, which is 1 or the number of songs already
                // checked.
                if (quantity > minQuantity) {
                    quantity--;
                    updateCountText();
                }
                break;
            case R.id.iv_jia:
                quantity++;
                updateCountText();
                break;
            case R.id.ll_gequ:
                // Opens the song list for the selected skill in order mode (type_order_music 1);
                // the picked songs arrive later through the state-1001 event handled below.
                Intent intent = new Intent(hostActivity, YYSMusicListDetailActivity.class);
                intent.putExtra("user_skill_id", selectedSkill.getSkillId());
                intent.putExtra("type_order_music", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onMessageEventMainThread(MessageEvent event) {
        super.onMessageEventMainThread(event);
        int state = event.getState();
        // State 1001 carries the song sheet list from the music screen; a null or empty list keeps
        // the current songs.
        if (state == 1001) {
            List<UserSkillSongSheetDomain> tmpSongSheets = (List<UserSkillSongSheetDomain>) event.getObj();
            if (tmpSongSheets != null && tmpSongSheets.size() > 0) {
                songSheets.clear();
                songSheets.addAll(tmpSongSheets);
                updateSongs();
            }
        }
    }

    /**
     * Rebuilds the song selection from songSheets: checked names are joined with "、" into the note
     * field, the quantity floor becomes their count, and the flow layout gets one chip per name.
     */
    private void updateSongs() {
        checkedSongNames.clear();
        checkedCount = 0;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i<songSheets.size(); i++) {
            UserSkillSongSheetDomain tmpSong = songSheets.get(i);
            if (tmpSong.isChecked()) {
                builder.append(tmpSong.getOmName()).append("、");
                checkedCount ++;
                checkedSongNames.add(tmpSong.getOmName());
            }
        }
        if (builder.length() > 0) {
            // Drops the trailing separator, e.g. "A、B、" becomes "A、B". The note field is
            // overwritten only when at least one song is checked.
            String songNames = builder.substring(0, builder.length()-1);
            contentEdit.setText(songNames);
        }
        // With 3 checked songs, quantity and minQuantity both become 3 and the count reads "3首";
        // with none they fall back to 1.
        if (checkedCount > 0) {
            quantity = checkedCount;
            minQuantity = checkedCount;
            countText.setText(checkedCount + "首");
        } else {
            quantity = 1;
            minQuantity = 1;
            countText.setText(quantity + "首");
        }

        // Removes old chips and row breaks before adding the new ones, so repeated song picks do
        // not stack up.
        songFlowLayout.removeAllViews();
        songFlowLayout.clearRowBreaks();
        for (String songName : checkedSongNames)  {
            View musicName = View.inflate(this, R.layout.layout_flow_music, null);
            TextView tvMusicName = (TextView) musicName.findViewById(R.id.tv_musicName);
            tvMusicName.setText(songName);
            songFlowLayout.addView(musicName);
        }
    }

    private void submitOrder() {
        // Nothing is sent until a skill is selected.
        if (selectedSkill != null) {
            String content = contentEdit.getText().toString().trim();// 歌名或其它说明
            if (TextUtils.isEmpty(content)) content = "";
            // Without a confirmed pick, the time comes from MyUtils.getDefaultOrderTime at submit
            // time, not when the screen opened.
            if (TextUtils.isEmpty(orderTime) || !timeChosen) {
                orderTime = MyUtils.getDefaultOrderTime();
            }
            // Price type, price-per-unit and price come from the selected skill; only quantity,
            // time and note come from this screen.
            IOrderServiceImpl.getInstance().createOrder(selectedSkill.getSkillTypeId(), selectedSkill.getPriceType(), selectedSkill.getPriceTypeNum(), quantity, selectedSkill.getPrice(), selectedSkill.getSsId(), orderTime, content, new ICommonListener() {
                @Override
                public void onSuccess(Object result) {
                    handleOrderResult((OrderDomain) result);
                }

                public void handleOrderResult(OrderDomain order) {
                    // A non-null order opens the payment screen with it as the tag_my_order extra;
                    // a null one only shows the failure toast. Request errors are ignored.
                    if (order != null) {
                        showToast("下单成功");
                        Intent intent = new Intent(hostActivity, YYSPayOrderActivity.class);
                        intent.putExtra("tag_my_order", order);
                        startActivity(intent);
                    } else {
                        showToast("下单失败");
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    private void showTimePicker() {
        // The dialog is built and styled once, then reused, with a fixed 195dp height.
        boolean firstShow = timeDialog == null;
        if (timeDialog == null) {
            timeDialog = new BaseDialog(hostActivity, R.style.send_gift_dialog);
            timeDialog.setContentView(R.layout.dialog_select_time);
            timeDialog.getWindow().setWindowAnimations(R.style.AnimBottom); // 添加动画
            timeDialog.setCanceledOnTouchOutside(true);
            timeDialog.setGravityType(0);
            timeDialog.setWidthDp(0.0F);
            timeDialog.setHeightDp(195.0F);
        }
        // Layout params are applied before each show.
        timeDialog.applyLayoutParams();
        timeDialog.show();

        TextView tvCancel = (TextView) timeDialog.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) timeDialog.findViewById(R.id.tv_confirm);
        dayWheel = (WheelView) timeDialog.findViewById(R.id.wv_day);
        hourWheel = (WheelView) timeDialog.findViewById(R.id.wv_hours);
        minuteWheel = (WheelView) timeDialog.findViewById(R.id.wv_minutes);

        // Each opening repositions the wheels at the last stored indices.
        setupWheels();

        // Wheel listeners are attached only on the first show, since the same wheels are reused
        // and extra listeners would pile up.
        if (firstShow) {
            dayWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    dayIndex = newValue;
                }
            });
            hourWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    hourIndex = newValue;
                }
            });
            minuteWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    minuteIndex = newValue;
                }
            });
        }

        // The click listeners are set again on every show, each replacing the previous one. Cancel
        // only closes the dialog, but any scrolling done before it has already changed the stored
        // indices.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
                // Confirm builds the time text and orderTime first, then marks the time as chosen
                // so submitOrder keeps it.
                updateTimeText();
                timeChosen = true;
            }
        });
    }

    /**
     * For hour index 14 and minute index 2 this shows "[14:30]" and sets orderTime to today's date
     * string from MyUtils followed by " 14:30:00"; day index 1 or 2 moves the date forward that
     * many days.
     */
    private void updateTimeText() {
        String time = "[" + hourNames[hourIndex] + ":" + minuteNames[minuteIndex] + "]";
        dateText.setText(dayNames[dayIndex]);
        timeText.setText(time);
        String date = MyUtils.getTodayDate();
        String timeStr = " " + hourNames[hourIndex] + ":" + minuteNames[minuteIndex] + ":00";
        if (dayIndex == 1) {
            orderTime = MyUtils.addDaysToDate(date, 1) + timeStr;
        } else if (dayIndex == 2) {
            orderTime = MyUtils.addDaysToDate(date, 2) + timeStr;
        } else {
            orderTime = date + timeStr;
        }
    }

    private void setupWheels() {
        ArrayWheelAdapter dayAdapter = new ArrayWheelAdapter<>(hostActivity, dayNames);
        dayWheel.setViewAdapter(dayAdapter);
        // Each wheel shows five rows at once.
        dayWheel.setVisibleItems(5);
        dayWheel.setCurrentItem(dayIndex);

        ArrayWheelAdapter hourAdapter = new ArrayWheelAdapter<>(hostActivity, hourNames);
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setVisibleItems(5);
        hourWheel.setCurrentItem(hourIndex);

        ArrayWheelAdapter minuteAdapter = new ArrayWheelAdapter<>(hostActivity, minuteNames);
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.setVisibleItems(5);
        minuteWheel.setCurrentItem(minuteIndex);
    }

    @Override
    public void handleMessageEvent(MessageEvent messageEvent) {
        int state = messageEvent.getState();
        // State 2 closes this screen.
        if (state == 2) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
