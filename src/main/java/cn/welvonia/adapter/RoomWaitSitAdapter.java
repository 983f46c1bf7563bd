/*
 * Lists users waiting for a microphone seat, one row per ChatRoomMicPhoneDomain, with queue
 * number, nickname, avatar, sex background, age and an optional VIP icon. Two owner-set flags
 * steer each row: selectMode chooses between a clickable status label and the sit button, and
 * pkStatus picks the label wording and whether the sit button shows. A tap on either control
 * reports the entry, its position and the row's sit button through one OnItemClickListener, which
 * is read at tap time.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

/**
 * 房间等待上麦适配器
 */
public class RoomWaitSitAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ChatRoomMicPhoneDomain> micPhones;
    private OnItemClickListener itemClickListener;
    private boolean selectMode;// 是否是选择队列模式
    /**
     * Only the value 2 is tested; every other value, including the default 0, takes the non-PK
     * branches.
     */
    private int pkStatus;

    //构造函数
    public RoomWaitSitAdapter(Context context, List<ChatRoomMicPhoneDomain> micPhones) {
        this.context = context;
        this.micPhones = micPhones;
    }

    /**
     * Keeps the given reference and redraws every row; null yields zero rows.
     */
    public void setChatRoomMicPhone(List<ChatRoomMicPhoneDomain> micPhones) {
        this.micPhones = micPhones;
        notifyDataSetChanged();
    }

    /**
     * 设置PK状态
     */
    public void setPkStatus(int pkStatus) {
        // Redraws all rows because both the status label wording and the sit button visibility
        // depend on this value.
        this.pkStatus = pkStatus;
        notifyDataSetChanged();
    }

    //是否是队列模式
    public void setSelectMode(boolean selectMode) {
        // Unlike the other setters this does not notify the adapter, so the new mode appears only
        // when rows are next bound, for example after setChatRoomMicPhone or setPkStatus.
        this.selectMode = selectMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    //创建ItemViewholder
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wait_sit, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return micPhones == null ? 0 : micPhones.size();
    }

    //绑定
    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        // The resets below come first because holders are recycled: hidden controls, no ring
        // background and a clickable button are the baseline that the later branches build on.
        final ChatRoomMicPhoneDomain domain = micPhones.get(position);
        holder.sitStatusText.setVisibility(View.INVISIBLE);
        holder.sitButton.setVisibility(View.INVISIBLE);
        // Resource id 0 removes any ring drawn for a previous entry.
        holder.headRing.setBackgroundResource(0);
        // Clickable is restored on each bind since the owner receives this button in the click
        // callback and may have changed it.
        holder.sitButton.setClickable(true);

        // Shows a one-based queue number: position 0 displays 1 and position 4 displays 5.
        holder.posText.setText((position + 1) + "");
        holder.nickText.setText(domain.getNickname());

        ImageLoader.getInstance().loadUrl(context, domain.getProfilePath(), R.drawable.default_head_img, holder.avatar);

        if (selectMode) {//选择队列的模式
            holder.sitStatusText.setVisibility(View.VISIBLE);
            holder.sitButton.setVisibility(View.GONE);

            // Comparisons below call equals on the literal, so a null queue falls through to the
            // random branch without error.
            String queue = domain.getQueue();
            // Each branch sets background, text, colour and ring together; only the wording
            // differs between the PK and non-PK halves, while the drawables and colours match for
            // the same queue value.
            if (pkStatus == 2) {// PK中
                if ("A".equals(queue)) {
                    holder.sitStatusText.setBackgroundResource(R.drawable.tv_bg_pk_wait_mic_red);
                    holder.sitStatusText.setText("抱上红队");
                    holder.sitStatusText.setTextColor(Color.parseColor("#ffffff"));
                    holder.headRing.setBackgroundResource(R.drawable.bg_pk_wait_head_ring_red);
                } else if ("B".equals(queue)) {
                    holder.sitStatusText.setBackgroundResource(R.drawable.tv_bg_pk_wait_mic_blue);
                    holder.sitStatusText.setText("抱上蓝队");
                    holder.sitStatusText.setTextColor(Color.parseColor("#ffffff"));
                    holder.headRing.setBackgroundResource(R.drawable.bg_bg_pk_wait_head_ring_blue);
                } else {
                    holder.sitStatusText.setBackgroundResource(R.drawable.tv_bg_pk_wait_mic_random);
                    holder.sitStatusText.setText("随机上麦");
                    holder.sitStatusText.setTextColor(Color.parseColor("#1f1f1f"));
                    holder.headRing.setBackgroundResource(R.drawable.bg_pk_wait_head_ring_random);
                }
            } else {// 非PK模式
                if ("A".equals(queue)) {
                    holder.sitStatusText.setBackgroundResource(R.drawable.tv_bg_pk_wait_mic_red);
                    holder.sitStatusText.setText("已选红队");
                    holder.sitStatusText.setTextColor(Color.parseColor("#ffffff"));
                    holder.headRing.setBackgroundResource(R.drawable.bg_pk_wait_head_ring_red);
                } else if ("B".equals(queue)) {
                    holder.sitStatusText.setBackgroundResource(R.drawable.tv_bg_pk_wait_mic_blue);
                    holder.sitStatusText.setText("已选蓝队");
                    holder.sitStatusText.setTextColor(Color.parseColor("#ffffff"));
                    holder.headRing.setBackgroundResource(R.drawable.bg_bg_pk_wait_head_ring_blue);
                } else {
                    holder.sitStatusText.setBackgroundResource(R.drawable.tv_bg_pk_wait_mic_random);
                    holder.sitStatusText.setText("已选随机");
                    holder.sitStatusText.setTextColor(Color.parseColor("#1f1f1f"));
                    holder.headRing.setBackgroundResource(R.drawable.bg_pk_wait_head_ring_random);
                }
            }
        } else {//非选择队列的模式
            // Outside select mode the status label is removed and the sit button shows only when
            // pkStatus is 2; INVISIBLE rather than GONE keeps the button's space in the row.
            holder.sitStatusText.setVisibility(View.GONE);
            if (pkStatus == 2) {// PK中
                holder.sitButton.setVisibility(View.VISIBLE);
            } else {// 非PK模式
                holder.sitButton.setVisibility(View.INVISIBLE);
            }
        }

        //----------设置性别-----------
        if (domain.getSex() == 1) {
            holder.ageLayout.setBackgroundResource(R.drawable.bg_nan_img);
        } else {
            holder.ageLayout.setBackgroundResource(R.drawable.bg_nv_img);
        }

        //-----------设置年龄-----------
        holder.ageText.setText(domain.getAge() + "");

        //-----------vip-----------
        if (domain.getVipIsValid() == 1) {
            holder.vipIcon.setVisibility(View.VISIBLE);
            // Passes 0 as the placeholder resource; the GONE branch keeps a recycled row from
            // showing a previous user's icon.
            ImageLoader.getInstance().loadUrl(context, domain.getVipIcoUrl2(), 0, holder.vipIcon);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }
    }

    //局部ViewHolder
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView posText;
        TextView nickText;
        Button sitButton;
        ImageView avatar;
        private TextView ageText;
        private LinearLayout ageLayout;
        ImageView vipIcon;
        TextView sitStatusText;
        RelativeLayout headRing;

        public ItemViewHolder(View view) {
            super(view);
            posText = (TextView) view.findViewById(R.id.pos_tv);
            nickText = (TextView) view.findViewById(R.id.tv_item_nick);
            sitButton = (Button) view.findViewById(R.id.btn_sit_room_sit);
            avatar = (ImageView) view.findViewById(R.id.userIcon);
            ageText = (TextView) view.findViewById(R.id.tv_age);
            ageLayout = (LinearLayout) view.findViewById(R.id.ll_age);
            vipIcon = (ImageView) view.findViewById(R.id.tv_vip);
            sitStatusText = (TextView) view.findViewById(R.id.tv_sit_room_sit);
            headRing = (RelativeLayout) view.findViewById(R.id.rl_wait_ist_head_ring);

            //点击上麦按钮的监听
            sitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Position is read at click time; the check skips rows that are no longer
                        // laid out or that lie beyond a replaced, shorter list.
                        int position = getLayoutPosition();
                        if (micPhones != null && position >= 0 && micPhones.size() > position) {
                            itemClickListener.onItemClick(micPhones.get(position), position, sitButton);
                        }
                    }
                }
            });

            sitStatusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        int position = getLayoutPosition();
                        if (micPhones != null && position >= 0 && micPhones.size() > position) {
                            // Reports the same sitButton as the button handler, so the callback
                            // gets the button even when the status label was tapped and the button
                            // is GONE.
                            itemClickListener.onItemClick(micPhones.get(position), position, sitButton);
                        }
                    }
                }
            });
        }
    }

    //创建interface，用于和外部交互
    public interface OnItemClickListener {
        public void onItemClick(ChatRoomMicPhoneDomain microPhone, int position, Button sitButton);
    }

    /**
     * 设置item选项的点击监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
