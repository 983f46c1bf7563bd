/*
 * Shows the seats of a room as a RecyclerView list, one row per ChatRoomMicPhoneDomain, and hands
 * button taps back to the owner through two callback interfaces. The owner supplies rows with
 * setChatRoomMicPhones, which replaces the list and redraws all rows. onBindViewHolder fills each
 * row's nickname, seat label and mute state from the stored entry. Click listeners are attached
 * once per holder and read the list and listener fields at tap time, so the setters may be called
 * before or after rows exist.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;

import java.util.List;

/**
 * 包厢--房间信息--坐席
 */
public class RoomSitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Left null until the first onCreateViewHolder, which takes it from the parent view, since no
     * constructor sets it.
     */
    private Context context;
    /**
     * May be null, and getItemCount then reports zero rows; the adapter keeps the reference it is
     * given, so changes the owner makes to that list show only after setChatRoomMicPhones or
     * another notify call.
     */
    private List<ChatRoomMicPhoneDomain> micPhones;                           //坐席列表信息
    private OnLeaveSitClickListener leaveSitListener;                         //立即下麦的监听
    private OnProhibitedWordsClickListener prohibitedWordsListener;           //禁麦监听

    /**
     * Replacing the list and calling notifyDataSetChanged rebinds every visible row; passing null
     * empties the list.
     */
    public void setChatRoomMicPhones(List<ChatRoomMicPhoneDomain> micPhones) {
        this.micPhones = micPhones;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //没有构造函数设置context，从父布局获取
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_sit, parent, false);
        return new SitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The entry is looked up by adapter position, so the list must not shrink without a notify
        // call or this index can fall out of range.
        final ChatRoomMicPhoneDomain domain = micPhones.get(position);
        SitViewHolder sitViewHolder = (SitViewHolder) holder;
        sitViewHolder.nickText.setText(domain.getNickname());
        // The label is the fixed prefix followed by the microphone id, so an id of 3 shows as 麦序3.
        sitViewHolder.positionText.setText("麦序" + domain.getMicrophoneId());
        //禁言提示
        if (domain.getVoiceType() == 0) {//禁言
            sitViewHolder.jinyanImage.setVisibility(View.VISIBLE);
            sitViewHolder.noTalkButton.setBackgroundResource(R.drawable.btn_sit_no_talk);
            sitViewHolder.noTalkButton.setText("开启");
            sitViewHolder.noTalkButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            sitViewHolder.jinyanImage.setVisibility(View.GONE);
            sitViewHolder.noTalkButton.setBackgroundResource(R.drawable.btn_sit_down);
            sitViewHolder.noTalkButton.setText("禁音");
            sitViewHolder.noTalkButton.setTextColor(Color.parseColor("#fe9376"));
        }
    }

    @Override
    public int getItemCount() {
        return micPhones == null ? 0 : micPhones.size();
    }

    class SitViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImage;
        private TextView nickText;
        private Button leaveButton;
        private Button noTalkButton;
        private ImageView jinyanImage;
        private TextView positionText;

        public SitViewHolder(View view) {
            super(view);
            headImage = (ImageView) view.findViewById(R.id.iv_headimg);
            nickText = (TextView) view.findViewById(R.id.tv_nick_name_room_sit);
            leaveButton = (Button) view.findViewById(R.id.btn_leave_sit_room_sit);
            noTalkButton = (Button) view.findViewById(R.id.btn_no_talk_room_sit);
            jinyanImage = (ImageView) view.findViewById(R.id.tip_jinyan_img);
            positionText = (TextView) view.findViewById(R.id.tv_position_room_sit);

            leaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (leaveSitListener != null) {
                        // Position is read at click time rather than captured at bind time; the
                        // bounds check skips the callback when the row is not laid out (a negative
                        // position) or the list has since been replaced by a shorter one.
                        int position = getLayoutPosition();
                        if(micPhones != null && position >= 0 && micPhones.size() > position) {
                            leaveSitListener.onLeaveSitClick(micPhones.get(position), position);
                        }
                    }
                }
            });

            noTalkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (prohibitedWordsListener != null) {
                        int position = getLayoutPosition();
                        if(micPhones != null && position >= 0 && micPhones.size() > position) {
                            prohibitedWordsListener.onProhibitedWordsClick(micPhones.get(position), position);
                        }
                    }
                }
            });
        }
    }

    public void setLeaveSitListener(OnLeaveSitClickListener leaveSitListener) {
        this.leaveSitListener = leaveSitListener;
    }

    public void setProhibitedWordsListener(OnProhibitedWordsClickListener prohibitedWordsListener) {
        this.prohibitedWordsListener = prohibitedWordsListener;
    }

    //---------------------交互接口----------------------
    /**
     * 点击禁言，开启禁言的接口
     */
    public interface OnProhibitedWordsClickListener {
        public void onProhibitedWordsClick(ChatRoomMicPhoneDomain microPhone, int position);
    }

    /**
     * 立即下麦的监听
     */
    public interface OnLeaveSitClickListener {
        public void onLeaveSitClick(ChatRoomMicPhoneDomain microPhone, int position);
    }
}
