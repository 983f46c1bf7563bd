package cn.welvonia.activity.ipresenter;

import cn.welvonia.adapter.ChatMsgListAdapter;
import cn.welvonia.adapter.OrderStateAdapter;

/**
 * Contract for the private message screen: the message and order lists, the keyboard and the
 * recording state.
 */
public interface IPrivateMsgView {
    /**
     * 滑动到指定位置
     * @param position
     */
    void scrollToMessage(int position);

    void showMsgItem(ChatMsgListAdapter.ChatItemViewHolder viewHolder);

    void setLoading(boolean isLoading);

    void showOrderCount(int orderSize);

    /**
     * 消息列表是否已滚动到底部
     */
    boolean isMessageListAtBottom();

    /**
     * 隐藏键盘
     */
    void hideSoftInput();

    void showRecordingState();

    void hideRecordingState();

    void setMsgAdapter(ChatMsgListAdapter msgAdapter);

    void setOrderAdapter(OrderStateAdapter orderAdapter);
}
