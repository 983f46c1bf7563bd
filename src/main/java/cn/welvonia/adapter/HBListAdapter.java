/*
 * Adapts a list of HBDomain entries into a RecyclerView with two row layouts: entries with a
 * non-empty token use the token layout, and all others use the regular layout. getItemViewType
 * picks the type, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it.
 * Binding uses the domain plus a per-entry status long that AppConfig stores under the entry's
 * hbId. Taps and long presses go to four optional listeners held in fields. The click handlers
 * read those fields only when they fire, so listeners can be set before or after rows are bound.
 */
package cn.welvonia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.HBDomain;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//红包列表 适配
public class HBListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Serves both as the LayoutInflater context and as the context passed to image loading.
     */
    private Activity activity;

    /**
     * Replaced by the constructor argument, which may be null; getItemCount and getItemViewType
     * treat a null list as zero rows.
     */
    private List<HBDomain> hbList = new ArrayList<>();

    /**
     * Each listener is optional, and a null field makes the matching tap do nothing;
     * headClickListener serves the avatar in both row types.
     */
    private OnItemClickListener itemClickListener;
    private OnItemClickListener headClickListener;
    private OnItemClickListener hbTokenClickListener;
    private OnLongItemClickListener longHbTokenClickListener;

    /**
     * Keeps the caller's list object itself, so later changes to it appear only after the caller
     * notifies the adapter.
     */
    public HBListAdapter(Activity activity, List<HBDomain> hbList){
        this.activity = activity;
        this.hbList = hbList;
    }

    @Override
    public int getItemCount() {
        return (hbList == null ? 0 : hbList.size());
    }

    //1是普通，2是口令红包
    @Override
    public int getItemViewType(int position) {
        // A null list or an out-of-range position falls back to type 1 instead of throwing, and a
        // null entry is also type 1.
        if(hbList == null|| position <0 || position >= hbList.size()){
            return 1;
        }
        HBDomain hbDomain = hbList.get(position);
        // Only a non-empty token selects type 2; a null or empty token keeps the regular layout.
        if(hbDomain != null && !TextUtils.isEmpty(hbDomain.getHbToken())){
            return 2;
        }
        return 1;
    }

    /**
     * Any viewType other than 2 inflates the regular layout, which matches the fallback in
     * getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;


        if(viewType == 2){
            view = LayoutInflater.from(activity).inflate(R.layout.item_hb_token_list,parent,false);
            holder = new HbTokenViewHolder(view);
        } else{
            view = LayoutInflater.from(activity).inflate(R.layout.item_hb_list,parent,false);
            holder = new ItemViewHolder(view);
        }

        return holder;
    }

    /**
     * Fills whichever holder type the row received. Holders come only from onCreateViewHolder, so
     * exactly one of the two instanceof checks matches. A null entry leaves the row's views
     * untouched.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final HBDomain domain = hbList.get(position);

        if(holder instanceof ItemViewHolder){
            ItemViewHolder item = (ItemViewHolder)holder;
            if(domain != null){
                // The profile path becomes a 50x50 image URL before loading, with the default head
                // drawable as placeholder.
                String avatarUrl = YYSCOSClient.pullSizeImagePath(activity,domain.getProfilePath(),50,50);
                ImageLoader.getInstance().loadUrl(activity,avatarUrl,R.drawable.default_head_img,item.headImage);
                item.nameText.setText(domain.getNickName());
                // The name colour follows the VIP level through vipLevelColor.
                item.nameText.setTextColor(vipLevelColor(domain.getVip()));
                String vipIcoUrl2 = domain.getVipIcoUrl2();
                // Visibility is set in both branches because rows are recycled and must not keep a
                // badge from an earlier entry.
                if(!TextUtils.isEmpty(vipIcoUrl2)){
                    ImageLoader.getInstance().loadUrl(activity, vipIcoUrl2, 0, item.vipImage);
                    item.vipImage.setVisibility(View.VISIBLE);
                }else{
                    item.vipImage.setVisibility(View.GONE);
                }
                item.blessingText.setText(domain.getMessage());
                // The status is read from AppConfig using the hbId as a string key. The negative
                // codes below choose the label and whether the mask covers the row; any other
                // value shows the tap-to-claim text.
                long hbStatus = AppConfig.getLongByKey(""+domain.getHbId());

                // Reset first so that a recycled row shows the mask only when a branch below asks
                // for it.
                item.maskImage.setVisibility(View.GONE);

                if (hbStatus == -2) {
                    item.stateText.setText("点击领取红包");
                } else if (hbStatus == -1) {
                    item.stateText.setText("红包已被领完");
                    item.maskImage.setVisibility(View.VISIBLE);
                } else if (hbStatus == -3) {
                    item.stateText.setText("红包已过期");
                    item.maskImage.setVisibility(View.VISIBLE);
                } else if (hbStatus == -4) {
                    item.stateText.setText("已领取该红包");
                    item.maskImage.setVisibility(View.VISIBLE);
                } else {
                    item.stateText.setText("点击领取红包");
                }
                // A receiveState of -1 overrides the stored status. For example, stored -2 would
                // give the claim prompt without a mask, but with receiveState -1 the row ends with
                // the already-claimed text and the mask visible.
                if (domain.getReceiveState() == -1) {
                    item.stateText.setText("已领取该红包");
                    item.maskImage.setVisibility(View.VISIBLE);
                }

                item.redPacketLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener != null){
                            // getLayoutPosition is read at tap time rather than capturing
                            // position, so the reported index stays current if rows move after
                            // binding.
                            itemClickListener.onItemClick(domain,holder.getLayoutPosition());
                        }
                    }
                });

                item.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(headClickListener != null){
                            headClickListener.onItemClick(domain,holder.getLayoutPosition());
                        }
                    }
                });

            }
        }
        if(holder instanceof HbTokenViewHolder){

            HbTokenViewHolder item = (HbTokenViewHolder)holder;
            if(domain != null){
                String avatarUrl = YYSCOSClient.pullSizeImagePath(activity,domain.getProfilePath(),50,50);
                ImageLoader.getInstance().loadUrl(activity,avatarUrl,R.drawable.default_head_img,item.headImage);
                item.nameText.setText(domain.getNickName());
                item.nameText.setTextColor(vipLevelColor(domain.getVip()));
                String vipIcoUrl2 = domain.getVipIcoUrl2();
                if(!TextUtils.isEmpty(vipIcoUrl2)){
                    ImageLoader.getInstance().loadUrl(activity, vipIcoUrl2, 0, item.vipImage);
                    item.vipImage.setVisibility(View.VISIBLE);
                }else{
                    item.vipImage.setVisibility(View.GONE);
                }

                // Example: crId 88, extension "hi" and token "ab" give 【我的口令红包，房间ID:88】hi
                // ###ab####. The same string is displayed in the row.
                final String tokenText = "【我的口令红包，房间ID:"+domain.getCrId()+"】"+domain.getExtension()+" ###"+domain.getHbToken()+"####";

                item.passwordText.setText(tokenText);


                // Unlike the regular row, a token row is masked only for status -4; every other
                // stored value clears the mask.
                if(AppConfig.getLongByKey(""+domain.getHbId()) == -4){
                    item.maskImage.setVisibility(View.VISIBLE);
                }else{
                    item.maskImage.setVisibility(View.GONE);
                }


                item.passwordLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(hbTokenClickListener != null){
                            hbTokenClickListener.onItemClick(domain,holder.getLayoutPosition());
                        }
                    }
                });

                // The full copied text tokenText goes out as the extension argument, not the domain's own
                // extension field.
                item.passwordLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(longHbTokenClickListener != null){
                            longHbTokenClickListener.onLongItemClick(domain,tokenText,holder.getLayoutPosition());
                        }

                        // Returning true consumes the long press, so the tap listener on the same
                        // layout does not also fire.
                        return true;
                    }
                });

                item.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(headClickListener != null){
                            headClickListener.onItemClick(domain,holder.getLayoutPosition());
                        }
                    }
                });

            }

        }

    }

    /**
     * Maps a VIP level to a name colour through fixed inclusive ranges and three single levels.
     * Levels of 1 or below, and levels above 24, match no branch and keep the default colour. For
     * example, vip 25 returns the default, and vip 21 returns the 20–21 colour.
     */
    private int vipLevelColor(long vip){
        int color = Color.parseColor("#1f1f1f");
        if (vip > 1 && vip <= 5) {// 2~5级
            color = Color.parseColor("#d5b56b");
        } else if (vip > 5 && vip <= 9) {// 6~9级
            color = Color.parseColor("#92d65a");
        } else if (vip > 9 && vip <= 13) {// 10~13
            color = Color.parseColor("#8cb43c");
        } else if (vip > 13 && vip <= 16) {// 14~16
            color = Color.parseColor("#d7a800");
        } else if (vip > 16 && vip <= 19) {// 17~19
            color = Color.parseColor("#52badd");
        } else if (vip > 19&&vip<=21) {// 20~21
            color = Color.parseColor("#ff8dc8");
        } else if (vip==22){//22
            color = Color.parseColor("#ffb518");
        }else if (vip==23){//23
            color = Color.parseColor("#de71e6");
        }else if (vip==24){//24
            color = Color.parseColor("#fe7c7c");
        }
        return color;
    }

    /**
     * Looks up its views once at creation so that binding does no view searches; the avatar, name,
     * badge and mask ids are the same as in ItemViewHolder.
     */
    public class HbTokenViewHolder extends RecyclerView.ViewHolder{
        private ImageView headImage;
        private TextView nameText;
        private ImageView vipImage;

        private FrameLayout passwordLayout;
        private TextView passwordText;
        private ImageView maskImage;

        public HbTokenViewHolder(View view) {
            super(view);
            headImage = (ImageView) view.findViewById(R.id.iv_userhead);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            vipImage = (ImageView) view.findViewById(R.id.iv_vip);

            passwordLayout = (FrameLayout) view.findViewById(R.id.fra_hbPassword);
            passwordText = (TextView) view.findViewById(R.id.tv_hbPassword);
            maskImage = (ImageView) view.findViewById(R.id.iv_mask);

        }
    }

    /**
     * Holder for regular rows; beyond the shared views it holds the tappable packet area, the
     * message text and the status text.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        private ImageView headImage;
        private TextView nameText;
        private ImageView vipImage;

        private FrameLayout redPacketLayout;
        private TextView blessingText;
        private TextView stateText;
        private ImageView maskImage;

        public ItemViewHolder(View view) {
            super(view);
            headImage = (ImageView) view.findViewById(R.id.iv_userhead);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            vipImage = (ImageView) view.findViewById(R.id.iv_vip);

            redPacketLayout = (FrameLayout) view.findViewById(R.id.fra_hongbao);
            blessingText = (TextView) view.findViewById(R.id.tv_blessing);
            stateText = (TextView) view.findViewById(R.id.tv_hb_state);
            maskImage = (ImageView) view.findViewById(R.id.iv_mask);

        }
    }

    /**
     * Shared by the row tap, avatar tap and token tap callbacks; position is the layout position
     * at the moment of the tap.
     */
    public interface OnItemClickListener{
        void onItemClick(HBDomain domain,int position);
    }

    public interface OnLongItemClickListener{
        void onLongItemClick(HBDomain domain, String extension, int position);
    }

    /**
     * Only stores the listener; passing null turns that callback off.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener){ this.itemClickListener = itemClickListener;}

    public void setOnHeadClickListener(OnItemClickListener itemClickListener){ this.headClickListener = itemClickListener;}

    public void setOnHbTokenClickListener(OnItemClickListener hbTokenClickListener){ this.hbTokenClickListener = hbTokenClickListener;}
    public void setOnLongHbTokenClickListener(OnLongItemClickListener longHbTokenClickListener){ this.longHbTokenClickListener = longHbTokenClickListener;}

}
