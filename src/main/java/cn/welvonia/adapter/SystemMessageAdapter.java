/*
 * Lists system messages as rows of title, content and publish date formatted as yyyy-MM-dd. A long
 * press on a row reports that message and its position to the OnDeleteClickListener. The listener
 * field is read at the moment of the press, so it can be set after the list is shown.
 */
package cn.welvonia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.SystemMessageDomain;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * This may be null; getItemCount then reports zero rows, so onBindViewHolder is never called.
     */
    private List<SystemMessageDomain> messages;

    public SystemMessageAdapter(Context context, List<SystemMessageDomain> messages) {
        this.context = context;
        this.messages = messages;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_system_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is cast to MessageViewHolder, which is the only holder type
        // onCreateViewHolder creates.
        SystemMessageDomain bean = messages.get(position);
        MessageViewHolder messagenHolder = (MessageViewHolder) holder;
        messagenHolder.title.setText(bean.getTitle());
        messagenHolder.content.setText(bean.getContent());
        long publishTime = bean.getPublishDate();
        // A publish time of zero is shown as blank instead of the epoch start date. Setting the
        // empty text clears the date of a recycled row.
        if (0 == publishTime) {
            messagenHolder.time.setText("");
        } else {
            Date date = new Date(publishTime);
            // The formatter is built on each bind and uses the default time zone, e.g. 86400000 ms
            // is shown as 1970-01-02 in UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            messagenHolder.time.setText(sdf.format(date));
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    //long click notifies the delete listener
    class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView title,content,time;

        public MessageViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_system_message_item_title);
            content = (TextView) itemView.findViewById(R.id.tv_system_message_item_content);
            time = (TextView) itemView.findViewById(R.id.tv_system_message_item_time);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read at press time, and NO_POSITION skips the callback as
                    // well as a missing listener.
                    int position = getLayoutPosition();
                    if (null != onDeleteClickListener && position != RecyclerView.NO_POSITION) {
                        onDeleteClickListener.onDelete(messages.get(position),position);
                    }
                    // Returning true consumes the long press even when no listener is set, so
                    // Android dispatches no normal click after it.
                    return true;
                }
            });
        }
    }

    /**
     * Declared after the holder class but used by it. A null value makes long presses do nothing
     * beyond being consumed.
     */
    private OnDeleteClickListener onDeleteClickListener;

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }


    public interface OnDeleteClickListener {
        /**
         * 删除
         */
        void onDelete(SystemMessageDomain bean,int position);

    }
}
