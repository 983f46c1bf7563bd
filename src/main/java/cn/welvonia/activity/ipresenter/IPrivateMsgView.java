package cn.welvonia.activity.ipresenter;

import cn.welvonia.adapter.ChatMsgListAdapter;
import cn.welvonia.adapter.OrderStateAdapter;

/**
 * Contract for the private message screen. Here stopPullStream returns a boolean, unlike in
 * IChatSquareView.
 */
public interface IPrivateMsgView {
    /**
     * 设置音频的比特率
     * @param bitrate
     */
    void setAudioBitrate(int bitrate);

    void showMsgItem(ChatMsgListAdapter.ChatItemViewHolder viewHolder);

    void setLoading(boolean isLoading);

    void scrollToPosition(int position);

    /**
     * 停止拉流
     */
    boolean stopPullStream();

    /**
     * 发送未读消息
     */
    void postUnreadCount();

    void cancelCountdown();

    void refreshOrderList();

    void setMsgAdapter(ChatMsgListAdapter msgAdapter);

    void setOrderAdapter(OrderStateAdapter orderAdapter);
}
