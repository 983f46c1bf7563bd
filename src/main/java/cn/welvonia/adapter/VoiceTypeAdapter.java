/*
 * Feeds room tags to an AdapterView as tab rows and highlights one selected position. setData
 * replaces the list and setSelectedPosition moves the highlight; both redraw through
 * notifyDataSetChanged. getView reuses rows through a ViewHolder stored as the view's tag.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.SSChatRoomTagModelDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:房间标签栏适配器
 */
public class VoiceTypeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SSChatRoomTagModelDomain> tags = new ArrayList<>();

    /**
     * This starts at 0, so the first tag shows as selected until setSelectedPosition is called; a
     * value outside the list's range leaves no row selected.
     */
    private int selectedPosition;

    public VoiceTypeAdapter(Context ctx){
        context = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setData(List<SSChatRoomTagModelDomain> tags){
        // The list must be non-null, because getCount and getView use it directly.
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    public SSChatRoomTagModelDomain getTagAt(int i){
        return tags.get(i);
    }

    @Override
    public Object getItem(int position) {
        return getTagAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is made once per inflated view and stored in its tag, so a recycled view skips
        // findViewById and reads the holder back.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tab_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(tags.get(position).getRoomTag());
        // Both branches are needed because a recycled view may still carry the selected state from
        // an earlier position.
        if(selectedPosition == position){
            holder.titleView.setSelected(true);
        }else{
            holder.titleView.setSelected(false);
        }
        return convertView;
    }

    class ViewHolder{

        private TextView titleView;

        public ViewHolder(View view){
            titleView = (TextView) view.findViewById(R.id.title);
        }
    }
}
