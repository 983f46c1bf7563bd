/*
 * Places a rapid order for one skill type. The screen loads skill types into a horizontal list,
 * lets the user pick one, set a count and choose a time, then submits them to the rapid-order
 * service. The picked item is tracked in skillTypeDomain, and showServiceAmount redraws the amount
 * as the item's price-type number times num, with a unit chosen by price type. The time dialog is
 * built once and reused: its wheels write daySelect, hourSelect and minuteSelect, and confirming
 * it sets orderTime and chooseTimeFlg. placeOrder falls back to the current time when no time was
 * confirmed, and on success or an unfinished order it opens the grab screen and finishes.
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
import cn.welvonia.adapter.AllFuwuOrderAdapter;
import cn.welvonia.cityadaper.widget.OnWheelChangedListener;
import cn.welvonia.cityadaper.widget.WheelView;
import cn.welvonia.cityadaper.widget.adapters.ArrayWheelAdapter;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserSkillTypeDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IRapidOrderServiceImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.utils.Log;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能概要：闪电下单页
 */
public class YYSFastPlaceOrderActivity extends YYSBaseActivity implements View.OnClickListener {
    private final String tag = getClass().getSimpleName();
    //以下时间的选择
    private String[] dayArr = new String[]{"今天"};
    /**
     * Wheel labels; the select indexes below point into these arrays, so each index must stay
     * within its array's length.
     */
    private String[] hourArr = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    private String[] minuteArr = new String[]{"00","15","30","45"};
    //时间默认值
    private int daySelect = 0,hourSelect = 10,minuteSelect=0;

    private RecyclerView recyclerView;
    private AllFuwuOrderAdapter fwOrderAdapter;
    /**
     * Backing list shared with the adapter. handleSkillList clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private List<UserSkillTypeDomain> datas = new ArrayList<>();
    /**
     * Currently selected skill type. It is null until the list loads or an item is tapped, and
     * placeOrder does nothing while it is null.
     */
    private UserSkillTypeDomain skillTypeDomain;
    private ImageView backView,jianView,jiaView;
    private TextView geNumView, dateView,hourView;
    private EditText contentView;
    private LinearLayout selectTimeView;
    private Button confirmView;//点击下单

    /**
     * Order count. The minus button never takes it below minNum (1), and the plus button has no
     * upper bound here.
     */
    private int num = 1,minNum = 1;
    private BaseDialog timeDialog;
    private WheelView dayWheel, hourWheel, minuteWheel;
    /**
     * Set by setTimeValues or by placeOrder's fallback. chooseTimeFlg records that the picker was
     * confirmed; without it placeOrder replaces orderTime with the current time.
     */
    private String orderTime = "";
    private boolean chooseTimeFlg = false;
    /**
     * Unit label appended to the amount. It keeps its last value when the price type is not 0, 1
     * or 2.
     */
    private String fwNumStr = "首";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_place_order);
        initViews();
        // The item listener is attached before the skill list loads asynchronously in
        // loadSkillTypes.
        initListeners();
        loadSkillTypes();
    }

    private void initViews() {
        backView = findView(R.id.iv_back);
        selectTimeView = findView(R.id.ll_time);
        dateView = findView(R.id.tv_date);//日期
        hourView = findView(R.id.tv_time);//时间
        jianView = findView(R.id.iv_jian);
        jiaView = findView(R.id.iv_jia);
        geNumView = findView(R.id.tv_geNum);
        contentView = findView(R.id.et_content);
        confirmView = findView(R.id.bt_confirm);
        recyclerView = findView(R.id.fwRecyclerView);
        // The adapter holds datas itself, so later changes to that list need notifyDataSetChanged.
        fwOrderAdapter = new AllFuwuOrderAdapter(this,datas);
        recyclerView.setAdapter(fwOrderAdapter);
        FixLinearLayoutManager linearLayoutManager = new FixLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        backView.setOnClickListener(this);
        selectTimeView.setOnClickListener(this);
        jianView.setOnClickListener(this);
        jiaView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }


    private void initListeners() {
        // Before any time is picked, the label shows MyUtils.getStrDateDlay() in brackets, yet
        // placeOrder still sends the current time until the picker is confirmed.
        hourView.setText("[" + MyUtils.getStrDateDlay() + "]");
        fwOrderAdapter.setOnItemClickListener(new AllFuwuOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserSkillTypeDomain item, int position) {
                // Single selection: every item is unchecked, then the tapped position is checked
                // and the whole list is redrawn.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setChecked(false);
                }
                datas.get(position).setChecked(true);
                fwOrderAdapter.notifyDataSetChanged();
                skillTypeDomain = item;
                showServiceAmount();
            }
        });
    }


    /**
     * Example: price type 2 with getPriceTypeNum 30 and num 3 shows "90分钟". Nothing is redrawn
     * while no skill type is selected.
     */
    private void showServiceAmount() {
        if (skillTypeDomain != null) {
            int fwType = skillTypeDomain.getPriceType();
            long fwNum = skillTypeDomain.getPriceTypeNum();
            if (fwType == 0) {
                fwNumStr = "首";
            }
            if (fwType == 1) {
                fwNumStr = "次";
            }
            if (fwType == 2) {
                fwNumStr = "分钟";
            }
            geNumView.setText(fwNum*num + fwNumStr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_confirm:
                placeOrder();
                break;
            case R.id.ll_time:
                showTimePicker();
                break;
            case R.id.iv_jian:
                // Minus stops at minNum, so with num 1 the tap does nothing; plus always
                // increments and redraws.
                if (num>minNum){
                    num --;
                    showServiceAmount();
                }
                break;
            case R.id.iv_jia:
                num ++;
                showServiceAmount();
                break;
        }

    }

    /**
     * 获取技能类型列表
     */
    private void loadSkillTypes() {
         // Load errors show a message. The list then stays empty and the order button does nothing.
         UserSkillInfoImpl.getInstance().loadSkillTypes(MyUtils.getStringDate(), new ICommonListener() {
             @Override
             public void onSuccess(Object o) {
                 // Unchecked cast: the service result is treated as a list of skill types.
                 handleSkillList((List<UserSkillTypeDomain>)o);
             }
             @Override
             public void onError(Exception e) {
                 showToast("获取技能类型失败");
                 Log.verbose(tag,"获取技能类型异常："+e.getLocalizedMessage());
             }
         });
    }

    private void handleSkillList(List<UserSkillTypeDomain> skillTypeDomains) {
        // A null or empty result leaves the previous list and selection unchanged. Otherwise the
        // first item is checked and selected, so an order can be placed without tapping the list.
        if (skillTypeDomains!=null && skillTypeDomains.size()>0){
            datas.clear();
            datas.addAll(skillTypeDomains);
            datas.get(0).setChecked(true);
            skillTypeDomain = datas.get(0);
            fwOrderAdapter.notifyDataSetChanged();
            showServiceAmount();
        }
    }

    /**
     * 显示选择时间
     */
    private void showTimePicker() {
        // The dialog is created and configured once; later calls reuse it and only reapply the
        // layout params and show it.
        if (timeDialog == null) {
            timeDialog = new BaseDialog(hostActivity, R.style.send_gift_dialog);
            timeDialog.setContentView(R.layout.dialog_select_time);
            timeDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
            timeDialog.setCanceledOnTouchOutside(true);
            timeDialog.setGravityType(0);
            timeDialog.setWidthDp(0);
            timeDialog.setHeightDp(195);
        }
        timeDialog.applyLayoutParams();
        timeDialog.show();
        // The dialog's views are looked up after show() each time the picker opens.
        TextView cancel = (TextView) timeDialog.findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) timeDialog.findViewById(R.id.tv_confirm);
        dayWheel = (WheelView) timeDialog.findViewById(R.id.wv_day);
        hourWheel = (WheelView) timeDialog.findViewById(R.id.wv_hours);
        minuteWheel = (WheelView) timeDialog.findViewById(R.id.wv_minutes);
        // Wheels are first placed on the saved indexes, so reopening shows the last scrolled
        // position.
        setWheelView();
        dayWheel.addChangingListener(new OnWheelChangedListener() {//添加滑动监听
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Indexes change as the wheels scroll, before confirm. Cancel keeps them, so the
                // next opening starts there, but orderTime and the labels stay unchanged.
                daySelect = newValue;
            }
        });

        hourWheel.addChangingListener(new OnWheelChangedListener() {//添加滑动监听
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hourSelect = newValue;
            }
        });
        minuteWheel.addChangingListener(new OnWheelChangedListener() {//添加滑动监听
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minuteSelect = newValue;
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm dismisses the dialog, builds orderTime from the indexes, then sets the
                // flag so placeOrder uses that time.
                timeDialog.dismiss();
                setTimeValues();
                chooseTimeFlg = true;
            }
        });
    }

    private void setTimeValues() {
        // With hour index 14 and minute index 2, this gives "[14:30]" and orderTime becomes
        // getTodayDate() + " 14:30:00".
        String timeStr = "[" + hourArr[hourSelect] + ":" + minuteArr[minuteSelect] + "]";
        dateView.setText(dayArr[daySelect]);
        hourView.setText(timeStr);
        String oldTime = MyUtils.getTodayDate();
        String afterStr = " " + hourArr[hourSelect] + ":" + minuteArr[minuteSelect]+":00";
        // Day index 1 or 2 adds that many days to today's date through MyUtils.addDays; any other
        // index uses today's date.
        if (daySelect == 1) {
            orderTime = MyUtils.addDays(oldTime,1) + afterStr;
        } else if (daySelect == 2) {
            orderTime = MyUtils.addDays(oldTime,2) + afterStr;
        } else {
            orderTime = oldTime + afterStr;
        }
    }

    /**
     * 设置时间滚动
     */
    private void setWheelView() {

        // Each wheel gets an array adapter over its labels, five visible rows and its saved index
        // as the current item.
        ArrayWheelAdapter<String> dayWheelAdapter = new ArrayWheelAdapter<>(hostActivity, dayArr);
        dayWheel.setViewAdapter(dayWheelAdapter);
        dayWheel.setVisibleItems(5);
        dayWheel.setCurrentItem(daySelect);

        ArrayWheelAdapter<String> hourWheelAdapter = new ArrayWheelAdapter<>(hostActivity, hourArr);
        hourWheel.setViewAdapter(hourWheelAdapter);
        hourWheel.setVisibleItems(5);
        hourWheel.setCurrentItem(hourSelect);

        ArrayWheelAdapter<String> minuteWheelAdapter = new ArrayWheelAdapter<>(hostActivity, minuteArr);
        minuteWheel.setViewAdapter(minuteWheelAdapter);
        minuteWheel.setVisibleItems(5);
        minuteWheel.setCurrentItem(minuteSelect);
    }



    /**
     * 立即下单
     */
    private void placeOrder() {
        // Without a selected skill type the tap does nothing, for example after the list failed to
        // load.
        if (skillTypeDomain != null) {
            String liuyan = contentView.getText().toString().trim();
            // The note is trimmed; an empty note is sent as an empty string.
            if (TextUtils.isEmpty(liuyan)) {
                liuyan = "";
            }

            // If the picker was never confirmed, the order uses the current time as yyyy-MM-dd
            // HH:mm:ss, the same shape setTimeValues builds.
            if (TextUtils.isEmpty(orderTime) || !chooseTimeFlg){
                orderTime = MyUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            }
            // num is sent as a Long together with the selected skill type id, the order time and
            // the note.
            IRapidOrderServiceImpl.getInstance().createRapidOrder(skillTypeDomain.getSkillTypeId(),Long.valueOf(num),orderTime,liuyan, new ICommonListener() {
                @Override
                public void onSuccess(Object o) {
                    handleOrderResult((Long) o);
                }

                public void handleOrderResult(Long result) {
                    // On 1 the screen shows success, opens the grab screen, posts a MessageEvent
                    // with code 2003 and finishes. On 3 (unfinished order) it also opens the grab
                    // screen and finishes but posts nothing. 0 and 2 only show toasts.
                    if (result == 0) {
                        showToast("下单失败");
                    } else if (result == 1) {
                        showToast("下单成功");
                        startActivity(new Intent(hostActivity, YYSGrabSingerActivity.class));
                        MessageEvent messageEvent = new MessageEvent(2003);
                        EventBus.getDefault().post(messageEvent);
                        finish();
                    } else if (result == 2) {
                        showToast("登录失效,请重新登录");
                    } else if (result == 3) {
                        showToast("你有未完成的订单");
                        startActivity(new Intent(hostActivity, YYSGrabSingerActivity.class));
                        finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    showToast("下单异常");
                    Log.verbose(tag,"闪电下单异常："+e.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * This override and onBackPressed below only call the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
